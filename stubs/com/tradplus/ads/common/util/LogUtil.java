package com.tradplus.ads.common.util;

import android.util.Log;

/**
 * Stand-in for TradPlus's logger (TradPlus is not served by any registry).
 */
public class LogUtil {
    public static void ownShow(String msg) {
        Log.d("TradPlus", String.valueOf(msg));
    }
}
