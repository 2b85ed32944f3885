/*
 * Converts pixels to dp with rounding: 90 px at density 3.0 gives 30.
 */
package com.tp.adx.sdk.util;

import android.content.Context;

public class ViewUtils {
    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
