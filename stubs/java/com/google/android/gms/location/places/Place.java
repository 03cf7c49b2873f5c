// Stand-in for Google Play services' Place (Play services can't run here: it needs the Play services app).
// A place chosen with PlacePicker: its position and address.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();

    /** The address, "" when the place came without one. */
    CharSequence getAddress();
}
