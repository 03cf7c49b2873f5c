// Stand-in for Google Play services' GooglePlayServicesRepairableException (Play services can't run here: it
// needs the Play services app). Declared by PlacePicker.IntentBuilder.build; the stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (status " + connectionStatusCode + ")");
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
