// Stand-in for Google Play services' LocationSettingsRequest (Play services can't run here: it needs the Play
// services app). The location requests whose settings SettingsApi.checkLocationSettings checks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the Play services class, which is Parcelable, this stub is a plain object; within it, the
 * copied requests and the alwaysShow flag are read only by toString.
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> requests;
    private final boolean alwaysShow;

    private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
        this.requests = Collections.unmodifiableList(new ArrayList<>(requests));
        this.alwaysShow = alwaysShow;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            alwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests, alwaysShow);
        }
    }

    @Override
    public String toString() {
        return "LocationSettingsRequest{requests=" + requests + ", alwaysShow=" + alwaysShow + "}";
    }
}
