// Stand-in for Google Play services' Status (Play services can't run here: it needs the Play services app).
// The status code of an API call; the stand-in's calls all end with SUCCESS (0).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Starts the resolution of this status. Like the real method when a status has no resolution, it does
     * nothing: no status made by this stand-in asks the user to change a setting.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
