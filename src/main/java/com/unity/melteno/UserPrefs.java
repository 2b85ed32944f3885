/*
 * Reads and writes String, boolean and long values in one private SharedPreferences file named
 * UserPrefs. The file is looked up on every call through UnityGame's stored application context.
 * UnityGame.setContext must run first, or prefs() dereferences a null context.
 */
package com.unity.melteno;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the game keeps between launches, in the app's SharedPreferences.
 */
public class UserPrefs {
    private static final String PREFS_NAME = "UserPrefs";

    private static SharedPreferences prefs() {
        return UnityGame.sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background. A get
        // that follows immediately therefore already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
