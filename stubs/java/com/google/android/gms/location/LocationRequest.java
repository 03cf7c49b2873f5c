// Stand-in for Google Play services' LocationRequest (Play services can't run here: it needs the Play services
// app). The wished update interval and priority of a location request.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60L * 60L * 1000L;
    private long fastestInterval = 10L * 60L * 1000L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest{interval=" + interval + ", fastestInterval=" + fastestInterval
                + ", priority=" + priority + "}";
    }
}
