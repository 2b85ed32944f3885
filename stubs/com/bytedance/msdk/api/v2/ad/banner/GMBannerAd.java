package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;

/** Stand-in for the GroMore SDK's banner ad (GroMore is not served by any registry). */
public class GMBannerAd extends GMBaseAd {
    /**
     * Cannot load or show here, unlike GroMore's banner ad.
     */
    public GMBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }
}
