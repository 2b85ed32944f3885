package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * Stand-in for the GroMore SDK's full-screen interstitial ad (GroMore is not served by any
 * registry); closing the shown ad ends its video.
 */
public class GMInterstitialFullAd extends GMBaseAd {
    private GMInterstitialFullAdListener mListener;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Calls back before returning and ignores the slot, while GroMore loads over the network and
     * calls back later.
     */
    public void loadAd(GMAdSlotInterstitialFull adSlot, GMInterstitialFullAdLoadCallback callback) {
        AdError error = load();
        if (error != null) {
            callback.onInterstitialFullLoadFail(error);
            return;
        }
        callback.onInterstitialFullAdLoad();
        callback.onInterstitialFullCached();
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        mListener = listener;
    }

    public void showAd(Activity activity) {
        boolean shown = show(activity, () -> {
            if (mListener != null) {
                mListener.onInterstitialFullShow();
            }
        }, () -> {
            if (mListener != null) {
                mListener.onInterstitialFullClick();
            }
        }, () -> {
            if (mListener != null) {
                // Reported on any close, whether or not a video played.
                mListener.onVideoComplete();
                mListener.onInterstitialFullClosed();
            }
        });
        if (!shown && mListener != null) {
            mListener.onInterstitialFullShowFail(notReady());
        }
    }
}
