package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GroMore mediation SDK's entry point (GroMore is not served by any registry).
 * After start-up the mediation config arrives on the main thread and every registered config
 * callback hears of it; starting with new settings loads the config again. Each ad unit answers
 * what was set for it: a fill (an eCPM, or native ads) or an error; unset, no fill.
 */
public class GMMediationAdSdk {
    private static final String SDK_VERSION = "stand-in";
    private static final List<GMSettingConfigCallback> sConfigCallbacks = new ArrayList<>();
    private static final Map<String, Object> sFills = new HashMap<>();
    private static GMAdConfig sConfig;
    private static boolean sConfigLoaded;

    public static void init(Context context, GMAdConfig config) {
        sConfig = config;
        sConfigLoaded = false;
    }

    public static void startUp() {
        new Handler(Looper.getMainLooper()).post(() -> {
            sConfigLoaded = true;
            for (GMSettingConfigCallback callback : new ArrayList<>(sConfigCallbacks)) {
                callback.configLoad();
            }
        });
    }

    /** The settings GroMore was last started with; null before it was started. */
    public static GMAdConfig getConfig() {
        return sConfig;
    }

    public static boolean configLoadSuccess() {
        return sConfigLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        sConfigCallbacks.add(callback);
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        sConfigCallbacks.remove(callback);
    }

    /**
     * A fixed string here; GroMore returns its own version.
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void setFill(String adUnitId, GMAdEcpmInfo ecpm) {
        sFills.put(adUnitId, ecpm);
    }

    public static void setFill(String adUnitId, GMNativeAd... nativeAds) {
        sFills.put(adUnitId, Arrays.asList(nativeAds));
    }

    public static void setFill(String adUnitId, AdError error) {
        sFills.put(adUnitId, error);
    }

    /** What the ad unit answers: a GMAdEcpmInfo, a list of GMNativeAd, or an AdError. */
    public static Object getFill(String adUnitId) {
        Object fill = sFills.get(adUnitId);
        return fill != null ? fill : new AdError(AdError.ERROR_CODE_NO_FILL, "no fill");
    }
}
