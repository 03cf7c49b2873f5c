// Stand-in for Google Play services' SettingsApi (Play services can't run here: it needs the Play services app).
// The location settings check answers SUCCESS: the stand-in's fused location is the device location, which
// needs no further setting.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        return new PendingResult<>(client,
                new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
    }
}
