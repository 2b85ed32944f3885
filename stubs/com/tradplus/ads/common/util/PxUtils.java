package com.tradplus.ads.common.util;

import android.content.Context;

/**
 * Stand-in for TradPlus's unit helper (TradPlus is not served by any registry).
 */
public class PxUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
