/*
 * Holds the mediation layer's shared state: the application context from setContext, the activity
 * in front as lifecycle callbacks report it, and a main-thread handler. The other helpers read
 * manifest meta-data, open the layer's preferences, post work to the UI thread and turn JSON into
 * maps. setContext must run first, since getContext, getSharedPreferences and the activity
 * tracking all depend on it.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unity.melteno.UnityActivityLifecycleCallbacks;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DGAdUtils {
    private static final String PREFS_NAME = "dg_ad_mediation";

    private static Context sContext;
    /**
     * Weak, so a tracked activity is not kept alive after it finishes; it starts empty, so
     * getActivity gives null before any activity is created.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
        // Only an Application context can register lifecycle callbacks; with any other context the
        // activity is never tracked.
        if (sContext instanceof Application) {
            ((Application) sContext).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    sActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Clears only when the destroyed activity is the tracked one, so destroying an
                    // activity behind the front one leaves the reference in place.
                    if (sActivity.get() == activity) {
                        sActivity = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /** The activity in front, as the lifecycle callbacks last saw it. */
    public static Activity getActivity() {
        return sActivity.get();
    }

    public static String getPackageName() {
        return sContext == null ? null : sContext.getPackageName();
    }

    public static SharedPreferences getSharedPreferences() {
        // Needs setContext to have run; with sContext still null this throws NullPointerException.
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Bundle getMetaDataBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaDataBundle(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        Object value = metaData.get(key);
        // Any value type becomes text, so an integer entry 5 gives "5" and a boolean true gives
        // "true".
        return value == null ? null : String.valueOf(value);
    }

    public static long getMetaDataLong(Context context, String key, long defaultValue) {
        String value = getMetaData(context, key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Whitespace is trimmed first: " 42 " gives 42, while "4.2" or "abc" give
            // defaultValue.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getMetaDataBoolean(Context context, String key, boolean defaultValue) {
        String value = getMetaData(context, key);
        // Any text other than "true", ignoring case, gives false rather than defaultValue; only a
        // missing key uses the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so the runnable never runs inline.
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Nested objects become maps recursively; arrays and JSONObject.NULL are kept as they
            // are.
            map.put(key, value instanceof JSONObject ? jsonToMap((JSONObject) value) : value);
        }
        return map;
    }
}
