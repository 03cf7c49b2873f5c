// Stand-in for Google Play services' ConnectionResult (Play services can't run here: it needs the Play services
// app). The result code of a connection attempt; SUCCESS is what the stand-in's availability check reports.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
