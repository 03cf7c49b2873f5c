// Stand-in for Google Play services' BitmapDescriptor (Play services can't run here: it needs the Play services
// app). A marker image as BitmapDescriptorFactory made it: a bitmap, or the default marker tinted with a hue.
// getBitmap and getHue are additions of the stand-in, so tests can see which image a marker was given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The bitmap it was made from, null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue of a default marker, NaN when it was made from a bitmap. */
    public float getHue() {
        return hue;
    }
}
