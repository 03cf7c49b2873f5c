// Stand-in for Google Play services' location LocationListener (Play services can't run here: it needs the
// Play services app). Receives the fixes that FusedLocationProviderApi.requestLocationUpdates delivers.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
