/*
 * Relays ad and purchase events from the game to one listener set by setListener, and records the
 * first app open in UserPrefs. Each relay method checks the listener first. Events that arrive
 * before setListener, or after it was set to null, are dropped and never queued. The activation
 * time lives under a single key: onAppOpen writes it only while it still reads 0, and
 * getAppActivateTime returns it.
 */
package com.unity.melteno;

import com.tinypiece.android.common.support.ADSupport;
import com.unity.melteno.iap.IUnityPurchase;
import com.unity.melteno.iap.IUnitySkuDetails;

/** The game's statistics bridge: the app's activation time, and the listener for ad and purchase events. */
public class UnitySta {
    /**
     * A UserPrefs key, so UnityGame.setContext must have run before either activation-time method
     * is called.
     */
    private static final String APP_ACTIVATE_TIME = "app_activate_time";

    /**
     * A single slot: a second setListener replaces the first listener instead of adding to it.
     */
    private static Listener sListener;

    public interface Listener {
        void onAdImpression(ADSupport.AdInfo ad, String container);

        void onAdRewarded(ADSupport.AdInfo ad, String container);

        void onRevenuePaid(ADSupport.AdInfo ad, String container);

        void onAdDidClick(ADSupport.AdInfo ad, String container);

        void onAdDidDismiss(ADSupport.AdInfo ad, String container);

        void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails);

        void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails);

        void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String failedReason);
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    // The game's events, each handed on to the registered listener; without one it is dropped.
    public static void onAdImpression(ADSupport.AdInfo ad, String container) {
        if (sListener != null) {
            sListener.onAdImpression(ad, container);
        }
    }

    public static void onAdRewarded(ADSupport.AdInfo ad, String container) {
        if (sListener != null) {
            sListener.onAdRewarded(ad, container);
        }
    }

    public static void onRevenuePaid(ADSupport.AdInfo ad, String container) {
        if (sListener != null) {
            sListener.onRevenuePaid(ad, container);
        }
    }

    public static void onAdDidClick(ADSupport.AdInfo ad, String container) {
        if (sListener != null) {
            sListener.onAdDidClick(ad, container);
        }
    }

    public static void onAdDidDismiss(ADSupport.AdInfo ad, String container) {
        if (sListener != null) {
            sListener.onAdDidDismiss(ad, container);
        }
    }

    public static void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails) {
        if (sListener != null) {
            sListener.onIapStartPurchase(sku, skuDetails);
        }
    }

    public static void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        if (sListener != null) {
            sListener.onIapPurchased(purchase, skuDetails);
        }
    }

    public static void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String failedReason) {
        if (sListener != null) {
            sListener.onIabPurchaseFailed(sku, skuDetails, failedReason);
        }
    }

    /** The first open of the install stores its time; later opens keep it. */
    public static void onAppOpen() {
        // 0 serves as the "never opened" marker. Since currentTimeMillis is far above 0, a stored
        // time is never mistaken for it, and later opens leave it unchanged.
        if (getAppActivateTime() == 0L) {
            UserPrefs.setLongForKey(APP_ACTIVATE_TIME, System.currentTimeMillis());
        }
    }

    /** When the app was first opened, in epoch milliseconds; 0 before that. */
    public static long getAppActivateTime() {
        return UserPrefs.getLongForKey(APP_ACTIVATE_TIME, 0L);
    }
}
