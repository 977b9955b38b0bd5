package com.garvivo.echomirrormagic.Activity;

import android.graphics.Bitmap;

public class BitmapScaler {

    // scales the bitmap to fit inside width x height, keeping its aspect ratio
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Example: a 320 x 420 bitmap fitted into 600 x 600 gives scale 600 / 420, so it comes out
        // about 457 x 600.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
