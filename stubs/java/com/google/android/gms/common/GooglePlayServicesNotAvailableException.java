// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (Play services can't run here: it
// needs the Play services app). Declared by PlacePicker.IntentBuilder.build; the stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
        this.errorCode = errorCode;
    }
}
