package com.lanvavo.diguogameshow;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static JSONObject sCache = null;

    public static native boolean getIsLocalCBInterstititial();

    public static native boolean getIsCBVideoFirst();

    public static native boolean getIsStartInterstitial();

    public static native String getCBInterstitialLocation();

    public static native float getCBInterstitialRate();

    public static native boolean getIsRewardVideo();

    public static native float getCBVideoRate();

    public static native float getHBannerShowTime();

    public static native float getStaTARate();

    public static native int getCustomCBDataTheId();

    public static native String getCustomCBDataName();

    public static native String getCustomCBDataLocalImagePath();

    public static native String getCustomCBDataStoreURL();

    public static native String getCustomCBDataBundleId();

    public static native boolean getIsStickee();

    public static native boolean getIsMoreGame();

    public static native boolean getIsFriendGame();

    public static native boolean getIsGameWall();

    public static native boolean getIsRatingPage();

    public static native boolean getIsChargingBoost();

    private static AppConfigListener sListener;

    public static void setListener(AppConfigListener listener) {
        sListener = listener;
    }

    /**
     * Posts to the UI thread. The listener is read when the task runs, so one set after posting
     * still gets the result.
     */
    public static void onCacheAppConfig(final boolean cacheResult) {
        //在主线程回调监听器
        FGHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onCacheAppConfig(cacheResult);
                }
            }
        });
    }

    public static native void cacheAppConfig();

    public static native void setCurrentCustomCBShowed();

    /**
     * Loads the config once per process, and a copy in the app's files directory wins over the
     * bundled asset. Empty or unparsable text leaves the cache null, so every later call reads and
     * parses again.
     */
    public static JSONObject getCache(Context context) {
        if (sCache == null) {
            File appConfigFile = new File(context.getFilesDir().getAbsolutePath() + "/appconfig.json");
            String jsonString = "";
            if (appConfigFile.exists()) {
                jsonString = FGHelper.getFileData(appConfigFile);
            } else {
                jsonString = FGHelper.getAssetFileData(context, "Configs/JSON/appconfig.json");
            }
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    sCache = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return sCache;
    }

    /**
     * Both keys are optional. "sta_ta" can only switch it off: false returns false, while absent
     * or true falls through. Without "sta_ta_countries", or with it empty, the answer is false.
     */
    public static boolean isTAOn(Context context, String currentCountryCode) {
        JSONObject cache = getCache(context);
        if (cache != null) {
            if (cache.has("sta_ta")) {
                boolean sta_ta_on = cache.optBoolean("sta_ta", true);
                if (!sta_ta_on) return false;
            }
            if (cache.has("sta_ta_countries")) {
                String country_codes = cache.optString("sta_ta_countries", null);
                if (TextUtils.isEmpty(country_codes)) return false;
                // Case-insensitive substring test, so a list like "US,GB" matches "gb".
                return country_codes.toUpperCase().contains(currentCountryCode.toUpperCase());
            }
        }
        return false;
    }

    /**
     * Uses the same source switch as the settings getters, and 100 when nothing is configured.
     */
    public static float getTARate(Context context) {
        if (MeltenoGameShow.isInited()) {
            return getStaTARate();
        }
        JSONObject cache = getCache(context);
        if (cache != null) {
            return (float) cache.optDouble("sta_ta_rate", 100f);
        }
        return 100f;
    }


    /**
     * Before MeltenoGameShow is initialized, values come from the "game_function_setting" section
     * of the cached JSON; after that the native store answers. A missing cache, section or key
     * yields defaultValue.
     */
    public static boolean getGameFunctionSetting(Context context, String key, boolean defaultValue) {
        if (MeltenoGameShow.isInited()) {
            return getGameFunctionSettingBool(key, defaultValue);
        } else {
            JSONObject cache = getCache(context);
            if (cache != null && cache.has("game_function_setting")) {
                JSONObject jsonObject = cache.optJSONObject("game_function_setting");
                if (jsonObject != null) {
                    return jsonObject.optBoolean(key, defaultValue);
                }
            }
        }
        return defaultValue;
    }

    public static String getGameFunctionSetting(Context context, String key, String defaultValue) {
        if (MeltenoGameShow.isInited()) {
            return getGameFunctionSettingString(key, defaultValue);
        } else {
            JSONObject cache = getCache(context);
            if (cache != null && cache.has("game_function_setting")) {
                JSONObject jsonObject = cache.optJSONObject("game_function_setting");
                if (jsonObject != null) {
                    return jsonObject.optString(key, defaultValue);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Numbers are read as double and narrowed to float.
     */
    public static float getGameFunctionSetting(Context context, String key, float defaultValue) {
        if (MeltenoGameShow.isInited()) {
            return getGameFunctionSettingFloat(key, defaultValue);
        } else {
            JSONObject cache = getCache(context);
            if (cache != null && cache.has("game_function_setting")) {
                JSONObject jsonObject = cache.optJSONObject("game_function_setting");
                if (jsonObject != null) {
                    return (float) jsonObject.optDouble(key, defaultValue);
                }
            }
        }
        return defaultValue;
    }

    public static native boolean getGameFunctionSettingBool(String key, boolean defaultValue);

    public static native String getGameFunctionSettingString(String key, String defaultValue);

    public static native float getGameFunctionSettingFloat(String key, float defaultValue);

    /**
     * Shorter forms of the native lookups, with false, null and 0 as defaults.
     */
    public static boolean getGameFunctionSettingBool(String key) {
        return getGameFunctionSettingBool(key, false);
    }

    public static String getGameFunctionSettingString(String key) {
        return getGameFunctionSettingString(key, null);
    }

    public static float getGameFunctionSettingFloat(String key) {
        return getGameFunctionSettingFloat(key, 0f);
    }

}
