// Stand-in for Google Play services' PlacePicker (Play services can't run here: it needs the Play services app).
// IntentBuilder.build gives the picker intent (action PICK_PLACE; no activity of this app answers it), and
// getPlace reads the chosen place from the extras of the picking activity's result intent: EXTRA_PLACE_LAT and
// EXTRA_PLACE_LNG (doubles) and EXTRA_PLACE_ADDRESS (a string).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_PLACE_LAT = "com.google.android.gms.location.places.ui.EXTRA_PLACE_LAT";
    public static final String EXTRA_PLACE_LNG = "com.google.android.gms.location.places.ui.EXTRA_PLACE_LNG";
    public static final String EXTRA_PLACE_ADDRESS = "com.google.android.gms.location.places.ui.EXTRA_PLACE_ADDRESS";

    private PlacePicker() {
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    /** The place the result intent carries, or null when it carries no position. */
    public static Place getPlace(Intent intent, Context context) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_LAT) || !intent.hasExtra(EXTRA_PLACE_LNG)) {
            return null;
        }
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LAT, 0d),
                intent.getDoubleExtra(EXTRA_PLACE_LNG, 0d));
        CharSequence address = intent.getCharSequenceExtra(EXTRA_PLACE_ADDRESS);
        return new PickedPlace(latLng, address != null ? address : "");
    }

    private static final class PickedPlace implements Place {
        private final LatLng latLng;
        private final CharSequence address;

        PickedPlace(LatLng latLng, CharSequence address) {
            this.latLng = latLng;
            this.address = address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public String toString() {
            return "Place{" + latLng + ", address=" + address + "}";
        }
    }
}
