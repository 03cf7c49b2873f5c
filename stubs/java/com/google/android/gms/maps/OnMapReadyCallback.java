// Stand-in for Google Play services' OnMapReadyCallback (Play services can't run here: it needs the Play services
// app). Receives the GoogleMap from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
