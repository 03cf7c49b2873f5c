// Stand-in for Google Play services' VisibleRegion (Play services can't run here: it needs the Play services
// app). The part of the world the map view shows, as Projection.getVisibleRegion computes it.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
