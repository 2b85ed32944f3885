package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

/** Stand-in for the GroMore SDK's interstitial ad (GroMore is not served by any registry). */
public class GMInterstitialAd extends GMBaseAd {
    private GMInterstitialAdListener mListener;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Calls back before returning and ignores the slot, unlike GroMore, which loads over the
     * network and calls back later.
     */
    public void loadAd(GMAdSlotInterstitial adSlot, GMInterstitialAdLoadCallback callback) {
        AdError error = load();
        if (error != null) {
            callback.onInterstitialLoadFail(error);
            return;
        }
        callback.onInterstitialLoad();
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
        mListener = listener;
    }

    public void showAd(Activity activity) {
        boolean shown = show(activity, () -> {
            if (mListener != null) {
                mListener.onInterstitialShow();
            }
        }, () -> {
            if (mListener != null) {
                mListener.onInterstitialAdClick();
            }
        }, () -> {
            if (mListener != null) {
                mListener.onInterstitialClosed();
            }
        });
        if (!shown && mListener != null) {
            mListener.onInterstitialShowFail(notReady());
        }
    }
}
