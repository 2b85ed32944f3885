/*
 * init only records the country code and the debug switch; each ad callback then reads its running
 * total from UserPrefs, adds to it and writes it back, and does nothing before init.
 */
package com.ixnotia.android;

import android.content.Context;
import android.util.Log;

import com.tinypiece.android.common.support.ADSupport;
import com.unity.melteno.UserPrefs;

/**
 * The game's tool kit: once started with the player's country, it keeps the install's ad revenue
 * and ad clicks for the game's own panels.
 */
public class ToolKitHelper {
    private static final String TAG = "ToolKitHelper";
    static final String AD_REVENUE = "toolkit_ad_revenue";
    static final String AD_CLICKS = "toolkit_ad_clicks";

    /**
     * Null until init; it doubles as the started flag, so init with a null code leaves the helper
     * off.
     */
    private static String sCountryCode;
    private static boolean sDebug;

    public static void init(Context context, String countryCode, boolean isChina, boolean debug) {
        sCountryCode = countryCode;
        sDebug = debug;
    }

    public static void onAdRevenue(ADSupport.AdInfo ad) {
        if (sCountryCode == null) {
            return;
        }
        // The total is kept as text and summed as a double: a stored "12.5" plus a price of 3.0 is
        // written back as "15.5".
        double total = Double.parseDouble(UserPrefs.getStringForKey(AD_REVENUE, "0")) + ad.getPrice();
        UserPrefs.setStringForKey(AD_REVENUE, String.valueOf(total));
        if (sDebug) {
            Log.d(TAG, "ad revenue " + ad.getPrice() + ", total " + total + " (" + sCountryCode + ")");
        }
    }

    public static void onAdDidClick(ADSupport.AdInfo ad) {
        if (sCountryCode == null) {
            return;
        }
        // Each click adds one to the stored count, which starts from 0.
        UserPrefs.setLongForKey(AD_CLICKS, UserPrefs.getLongForKey(AD_CLICKS, 0L) + 1);
    }
}
