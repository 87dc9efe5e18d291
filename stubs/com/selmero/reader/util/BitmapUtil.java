// Stand-in for the host app's BitmapUtil (the host app is absent).
package com.selmero.reader.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {

    /** Blurs by shrinking the bitmap by the radius and scaling it back up with filtering. */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        float factor = Math.max(1f, radius);
        int width = Math.max(1, Math.round(source.getWidth() / factor));
        int height = Math.max(1, Math.round(source.getHeight() / factor));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
