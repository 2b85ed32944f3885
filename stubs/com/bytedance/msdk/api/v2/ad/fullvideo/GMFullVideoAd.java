package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

/**
 * Stand-in for the GroMore SDK's full-screen video ad (GroMore is not served by any registry);
 * closing the shown ad ends its video.
 */
public class GMFullVideoAd extends GMBaseAd {
    private GMFullVideoAdListener mListener;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Calls back before returning and ignores the slot, while GroMore loads over the network and
     * calls back later.
     */
    public void loadAd(GMAdSlotFullVideo adSlot, GMFullVideoAdLoadCallback callback) {
        AdError error = load();
        if (error != null) {
            callback.onFullVideoLoadFail(error);
            return;
        }
        callback.onFullVideoAdLoad();
        callback.onFullVideoCached();
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        mListener = listener;
    }

    public void showFullAd(Activity activity) {
        boolean shown = show(activity, () -> {
            if (mListener != null) {
                mListener.onFullVideoAdShow();
            }
        }, () -> {
            if (mListener != null) {
                mListener.onFullVideoAdClick();
            }
        }, () -> {
            if (mListener != null) {
                // Reported on any close, whether or not a video played.
                mListener.onVideoComplete();
                mListener.onFullVideoAdClosed();
            }
        });
        if (!shown && mListener != null) {
            mListener.onFullVideoAdShowFail(notReady());
        }
    }
}
