/*
 * Debug logging under one tag; the message goes through String.format only when arguments are
 * given.
 */
package com.ixnotia.admediation.common;

import android.util.Log;

public class DGAdLog {
    private static final String TAG = "DGAd";

    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
