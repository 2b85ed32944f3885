package com.taptap.sdk;

import android.app.Activity;

/**
 * Stand-in for TapTap's login helper (TapSDK v3; no registry serves it): it keeps the client id it
 * is started with. No TapTap login runs here.
 */
public class TapLoginHelper {
    public static String clientId;

    public static void init(Activity activity, String clientId) {
        TapLoginHelper.clientId = clientId;
    }
}
