package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/** Stand-in for Rangers AppLog (ByteDance; no registry serves it): it notes its start and sends nothing. */
public class AppLog {
    public static void init(Context context, InitConfig config) {
        Log.d("AppLog", "started for app " + config.appId + " on channel " + config.channel);
    }
}
