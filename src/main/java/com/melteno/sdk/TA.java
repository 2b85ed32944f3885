/*
 * Events flow through _track, which merges the shared super properties under the event's own and
 * logs the result; the user-property operations log in the same way. The ad and attribution
 * trackers only build property objects and feed them into these. isOn needs DGAdUtils to have a
 * context, and init must run after that for any call to pass the gate.
 */
package com.melteno.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.ixnotia.admediation.common.DGAdUtils;
import com.lanvavo.diguogameshow.AppConfig;
import com.tinypiece.android.common.support.ADSupport;
import com.unity.melteno.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

/**
 * The game's ThinkingAnalytics (TA) calls. TA is on when the game configuration turns it on for
 * the app's country and this process falls inside its sampling rate; until {@link #init} has run
 * with TA on, calls are dropped. Each call is logged.
 */
public class TA {
    private static final String TAG = "TA";
    private static final String COUNTRY_CODE = "CN";

    private static final String DISTINCT_ID = "ta_distinct_id";

    /**
     * Null until decided; once decided, the answer holds for the whole process.
     */
    private static Boolean sOn;
    /** Set by init while TA is on; the calls below are dropped until then. */
    private static String sDistinctId;
    /** Properties sent with every event. */
    static final JSONObject sSuperProperties = new JSONObject();

    public static synchronized boolean isOn() {
        if (sOn == null) {
            Context context = DGAdUtils.getContext();
            // With no context yet it answers false without caching, so a later call can still
            // decide.
            if (context == null) {
                return false;
            }
            // Sampling draws once: nextFloat()*100 is uniform over 0 to 100, so a rate of 30 turns
            // TA on in about 30% of processes, and a rate of 0 never does.
            sOn = AppConfig.isTAOn(context, COUNTRY_CODE)
                    && new Random().nextFloat() * 100f < AppConfig.getTARate(context);
        }
        return sOn;
    }

    public static void _setSuperProperties(JSONObject properties) {
        if (sDistinctId == null) {
            return;
        }
        // Locked because _track and unsetSuperProperty read or change the same object.
        synchronized (sSuperProperties) {
            try {
                // Keys already present are overwritten; if a put throws, the keys after it are
                // left out.
                copy(properties, sSuperProperties);
            } catch (JSONException e) {
            }
        }
        Log.d(TAG, "setSuperProperties " + properties);
    }

    /** Starts TA with the install's distinct id, made at the first start. */
    public static void init(Context context) {
        if (!isOn()) {
            return;
        }
        // An empty or missing stored id means a first start: a random UUID is made and saved, so
        // the same id returns on every later start.
        sDistinctId = UserPrefs.getStringForKey(DISTINCT_ID, "");
        if (TextUtils.isEmpty(sDistinctId)) {
            sDistinctId = UUID.randomUUID().toString();
            UserPrefs.setStringForKey(DISTINCT_ID, sDistinctId);
        }
        Log.d(TAG, "init " + sDistinctId);
    }

    /** The install's distinct id once TA has started, else null. */
    public static String getDistinctId() {
        return sDistinctId;
    }

    public static void _track(String event, JSONObject properties) {
        if (sDistinctId == null) {
            return;
        }
        JSONObject all = new JSONObject();
        try {
            synchronized (sSuperProperties) {
                // Super properties are copied first so the event's own properties win: super {a:1}
                // with event {a:2} gives a:2.
                copy(sSuperProperties, all);
            }
            copy(properties, all);
        } catch (JSONException e) {
        }
        Log.d(TAG, "track " + event + " " + all);
    }

    public static void _userSet(JSONObject properties) {
        user("user_set", properties);
    }

    public static void _userSetOnce(JSONObject properties) {
        user("user_set_once", properties);
    }

    public static void _userAdd(JSONObject properties) {
        user("user_add", properties);
    }

    public static void unsetSuperProperty(String key) {
        if (sDistinctId == null) {
            return;
        }
        synchronized (sSuperProperties) {
            sSuperProperties.remove(key);
        }
        Log.d(TAG, "unsetSuperProperty " + key);
    }

    /** An impression: the ad becomes the playing ad of every later event until it is dismissed. */
    public static void trackAdRevenue(ADSupport.AdInfo ad, String container) {
        JSONObject playing = new JSONObject();
        try {
            playing.put("playing_ad_id", ad.getTransactionId());
        } catch (JSONException e) {
        }
        // Set before tracking, so the ad_revenue event itself already carries its own id as
        // playing_ad_id.
        _setSuperProperties(playing);
        _track("ad_revenue", adProperties(ad, container));
    }

    public static void trackAdClick(ADSupport.AdInfo ad, String container) {
        _track("ad_click", adProperties(ad, container));
    }

    public static void trackAdClose(ADSupport.AdInfo ad, String container) {
        _track("ad_close", adProperties(ad, container));
    }

    public static void trackAttribution(AdjustAttribution attribution) {
        JSONObject properties = new JSONObject();
        try {
            // A null attribution field removes the key, as JSONObject.put does with null, so that
            // user property is left out.
            properties.put("adjust_network", attribution.network);
            properties.put("adjust_campaign", attribution.campaign);
            properties.put("adjust_adgroup", attribution.adgroup);
            properties.put("adjust_creative", attribution.creative);
        } catch (JSONException e) {
        }
        _userSet(properties);
    }

    /** Reyun's attribution: kept, so that the query is not asked again, and set on the user. */
    public static void trackTrackingAttribution(TrackingAttribution attribution) {
        // Saved before the TA gate in _userSet, so the result is kept even when TA is off.
        UserPrefs.setStringForKey("track_attr_result", attribution.result);
        JSONObject properties = new JSONObject();
        try {
            properties.put("reyun_attribution", attribution.result);
        } catch (JSONException e) {
        }
        _userSet(properties);
    }

    private static JSONObject adProperties(ADSupport.AdInfo ad, String container) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ad_type", ad.getAdType());
            properties.put("ad_platform", ad.getPlatform());
            properties.put("ad_unit_id", ad.getUnitId());
            properties.put("ad_network_placement_id", ad.getNetworkPlacementId());
            properties.put("ad_id", ad.getTransactionId());
            // A put that throws ends this block, so the keys after it are left out.
            properties.put("price", ad.getPrice());
            properties.put("currency", ad.getCurrency());
            properties.put("container", container);
        } catch (JSONException e) {
        }
        return properties;
    }

    private static void user(String operation, JSONObject properties) {
        if (sDistinctId == null) {
            return;
        }
        // Only logs the operation name with its properties, and only once init has run.
        Log.d(TAG, operation + " " + properties);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.opt(key));
        }
    }
}
