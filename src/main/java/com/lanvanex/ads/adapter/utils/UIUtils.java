/*
 * Converts the screen width from pixels to dp: 1080 px at density 3.0 gives 360.
 */
package com.lanvanex.ads.adapter.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {

    /** The screen width in dp. */
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }
}
