// Stand-in for Google Play services' BitmapDescriptorFactory (Play services can't run here: it needs the Play
// services app). Makes marker images from a bitmap or as the default marker tinted with a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image, Float.NaN);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0f && hue < 360f)) {
            throw new IllegalArgumentException("hue must be at least 0 and below 360: " + hue);
        }
        return new BitmapDescriptor(null, hue);
    }
}
