// Stand-in for Google Play services' Marker (Play services can't run here: it needs the Play services app).
// A marker on a GoogleMap. The map it belongs to (its Host) shows and hides its info window and removes it;
// Host and the public constructor are the stand-in's link to GoogleMap, which lives in another package.
// getIcon is test-facing: which image the marker was given.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map a marker is on. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void remove(Marker marker);
    }

    private final Host host;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Test-facing: the image the marker was given, null for the map's default. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{title=" + title + ", position=" + position + "}";
    }
}
