package com.melteno.sdk;

import android.content.Context;
import android.util.Log;

import com.ixnotia.admediation.common.DGAdUtils;
import com.lanvavo.diguogameshow.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;

/**
 * The game's ThinkingAnalytics (TA) calls. TA is on when the game configuration turns it on for
 * the app's country and this process falls inside its sampling rate; while it is off, calls are
 * dropped. Each call is logged.
 */
public class TA {
    private static final String TAG = "TA";
    private static final String COUNTRY_CODE = "CN";

    private static Boolean sOn;
    /** Properties sent with every event. */
    static final JSONObject sSuperProperties = new JSONObject();

    public static synchronized boolean isOn() {
        if (sOn == null) {
            Context context = DGAdUtils.getContext();
            if (context == null) {
                return false;
            }
            sOn = AppConfig.isTAOn(context, COUNTRY_CODE)
                    && new Random().nextFloat() * 100f < AppConfig.getTARate(context);
        }
        return sOn;
    }

    public static void _setSuperProperties(JSONObject properties) {
        if (!isOn()) {
            return;
        }
        synchronized (sSuperProperties) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    sSuperProperties.put(key, properties.opt(key));
                } catch (JSONException e) {
                }
            }
        }
        Log.d(TAG, "setSuperProperties " + properties);
    }
}
