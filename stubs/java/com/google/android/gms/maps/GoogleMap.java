// Stand-in for Google Play services' GoogleMap (Play services can't run here: it needs the Play services app).
// A map that keeps its markers, camera, listeners and info window, without drawing tiles. Its info window is
// the view the InfoWindowAdapter gives (getInfoWindow, else getInfoContents, else a plain title/snippet view),
// measured and laid out as the real map does before drawing it.
// Test-facing additions, acting as the user or reading what the map shows: clickMarker(Marker), getMarkers(),
// getInfoWindowView().
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final View mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.Host markerHost = new MarkerHost();
    private CameraPosition camera = new CameraPosition(new LatLng(0d, 0d), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(View mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker (and so the info window). */
    public void clear() {
        markers.clear();
        closeInfoWindow();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.toPosition();
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight(),
                mapView.getResources().getDisplayMetrics().density);
    }

    /**
     * Test-facing: the user taps the marker. The marker-click listener is told first; unless it consumes the
     * click (returns true), the map does what it does by default: centres the camera on the marker and shows
     * its info window. Returns whether the listener consumed the click.
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("The marker is not on this map: " + marker);
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        camera = new CameraPosition(marker.getPosition(), camera.zoom);
        showInfoWindow(marker);
        return false;
    }

    /** Test-facing: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test-facing: the view of the info window shown now, or null when none is shown. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            view = defaultInfoWindow(marker);
        }
        if (view == null) {
            closeInfoWindow();
            return;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        infoWindowMarker = marker;
        infoWindowView = view;
    }

    /** The map's own info window: title and snippet; none for a marker that has neither. */
    private View defaultInfoWindow(Marker marker) {
        if (marker.getTitle() == null && marker.getSnippet() == null) {
            return null;
        }
        TextView text = new TextView(mapView.getContext());
        String title = marker.getTitle() != null ? marker.getTitle() : "";
        text.setText(marker.getSnippet() != null ? title + "\n" + marker.getSnippet() : title);
        return text;
    }

    private void closeInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    private final class MarkerHost implements Marker.Host {
        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            hideInfoWindow(marker);
        }
    }
}
