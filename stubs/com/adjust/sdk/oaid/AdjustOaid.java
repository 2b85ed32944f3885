package com.adjust.sdk.oaid;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Adjust's OAID plug-in (adjust-android-oaid is not served by Maven Central): it only
 * notes that the app asked Adjust to read the OAID.
 */
public class AdjustOaid {
    public static void readOaid(Context context) {
        Log.i("AdjustOaid", "OAID reading on");
    }
}
