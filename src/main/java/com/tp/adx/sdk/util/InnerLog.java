/*
 * Writes verbose log lines under the tag "InnerSDK" unless a tag is given, and logs a null message
 * as "null".
 */
package com.tp.adx.sdk.util;

import android.util.Log;

/**
 * Verbose log of the inner ADX.
 */
public class InnerLog {
    private static final String TAG = "InnerSDK";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
