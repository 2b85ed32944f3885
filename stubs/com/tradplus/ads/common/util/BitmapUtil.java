package com.tradplus.ads.common.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for TradPlus's bitmap helper (TradPlus is not served by any registry): blurs by scaling
 * the picture down to an eighth and back up with filtering.
 */
public class BitmapUtil {
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        int width = Math.max(1, bitmap.getWidth() / 8);
        int height = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
