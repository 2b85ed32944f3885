/*
 * Wraps the Adjust SDK for the game. onCreate keeps the application context and starts Adjust with
 * a config built elsewhere. The other methods turn game data into Adjust calls: plain event
 * tokens, ad impressions, in-app purchases, session parameters, and attribution converted to JSON.
 * onCreate must run before onEventIapRevenue, which needs the stored context to read its event
 * token from manifest meta-data.
 */
package com.unity.melteno;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.support.ADSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's Adjust calls.
 */
public class UnityAdjust {
    /** Manifest meta-data naming the Adjust event that carries in-app purchase revenue. */
    static final String k_event_adjust_purchase = "com.melteno.adjust.event.adjust_purchase";

    /**
     * Set only by onCreate. While it is null, purchase revenue is dropped without being tracked.
     */
    private static Context sContext;

    public static void onCreate(Context context, AdjustConfig config) {
        sContext = context.getApplicationContext();
        Adjust.onCreate(config);
    }

    public static void adjustTrackEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /** One impression's revenue; the ad's price is in hundredths of its currency, as Reyun gets it. */
    public static void onEventAdRevenue(ADSupport.AdInfo ad) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_SOURCE_PUBLISHER);
        // Dividing by 100 turns hundredths into whole currency units, so a price of 250 in CNY is
        // reported as about 2.5 CNY. If getPrice returns an integral type, the division truncates
        // first and gives 2.
        adRevenue.setRevenue(ad.getPrice() / 100, ad.getCurrency());
        adRevenue.setAdRevenueNetwork(ad.getPlatform());
        adRevenue.setAdRevenueUnit(ad.getUnitId());
        adRevenue.setAdRevenuePlacement(ad.getNetworkPlacementId());
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void onEventIapRevenue(double amount, String currency, String orderId) {
        // A missing context, or a missing or empty meta-data token, means no purchase event is
        // configured. In that case the revenue is dropped rather than sent under an empty token.
        String eventToken = sContext == null ? null : DGAdUtils.getMetaData(sContext, k_event_adjust_purchase);
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(amount, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }

    /**
     * Copies the attribution's string fields under Adjust's own names. org.json's put removes a
     * key whose value is null, so unset fields are absent from the JSON rather than null.
     */
    public static JSONObject attrToJson(AdjustAttribution attribution) {
        JSONObject json = new JSONObject();
        try {
            json.put("trackerToken", attribution.trackerToken);
            json.put("trackerName", attribution.trackerName);
            json.put("network", attribution.network);
            json.put("campaign", attribution.campaign);
            json.put("adgroup", attribution.adgroup);
            json.put("creative", attribution.creative);
            json.put("clickLabel", attribution.clickLabel);
            json.put("adid", attribution.adid);
        } catch (JSONException e) {
        }
        return json;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }
}
