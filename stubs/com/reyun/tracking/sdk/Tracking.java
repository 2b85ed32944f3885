package com.reyun.tracking.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Reyun TrackingIO (no registry serves it). It keeps what it is given and sends
 * nothing: the start parameters, and each report as [method, arguments...] in order. It makes its
 * device id once, at the first start, and keeps it in its own preferences; before a start it has
 * no id and answers "unknown", as the real SDK does.
 */
public class Tracking {
    private static final String TAG = "Tracking";

    public static InitParameters initParameters;
    public static boolean debugMode;
    public static final List<List<Object>> reports = new ArrayList<>();
    private static String sDeviceId;

    public static void initWithKeyAndChannelId(Context context, InitParameters parameters) {
        initParameters = parameters;
        SharedPreferences prefs = context.getSharedPreferences("reyun_tracking", Context.MODE_PRIVATE);
        sDeviceId = prefs.getString("device_id", null);
        if (sDeviceId == null) {
            sDeviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", sDeviceId).apply();
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getDeviceId() {
        return sDeviceId == null ? "unknown" : sDeviceId;
    }

    private static synchronized void keep(Object... report) {
        reports.add(Arrays.asList(report));
        if (debugMode) {
            Log.d(TAG, reports.get(reports.size() - 1).toString());
        }
    }

    public static void setAdShow(String platform, String adId, String fill) {
        keep("setAdShow", platform, adId, fill);
    }

    public static void setAdClick(String platform, String adId) {
        keep("setAdClick", platform, adId);
    }

    public static void setEvent(String eventName, Map<String, Object> params) {
        keep("setEvent", eventName, params);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
        keep("setPayment", transactionId, paymentType, currencyType, amount);
    }

    public static void setAppDuration(long durationMs) {
        keep("setAppDuration", durationMs);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        keep("setLoginSuccessBusiness", accountId);
    }

    /** Stops the SDK: it has no device id again until the next start. */
    public static void exitSdk() {
        keep("exitSdk");
        sDeviceId = null;
    }
}
