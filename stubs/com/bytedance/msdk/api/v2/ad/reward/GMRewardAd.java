package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;

/** Stand-in for the GroMore SDK's rewarded video ad (GroMore is not served by any registry). */
public class GMRewardAd extends GMBaseAd {
    /**
     * Cannot load or show here, unlike GroMore's rewarded ad.
     */
    public GMRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }
}
