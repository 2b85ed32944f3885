package com.tapsdk.tapad;

import android.content.Context;

/** Stand-in for the TapTap ad SDK's entry point (the SDK is not served by any registry). */
public class TapAdSdk {
    private static TapAdConfig sConfig;

    public static void init(Context context, TapAdConfig config) {
        sConfig = config;
    }

    /** The settings the SDK was last started with; null before it was started. */
    public static TapAdConfig getConfig() {
        return sConfig;
    }
}
