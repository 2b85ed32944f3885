package com.bytedance.msdk.api.v2.ad.interstitial;

import com.bytedance.msdk.api.AdError;

/** Stand-in for the GroMore SDK's interstitial load callback (GroMore is not served by any registry). */
public interface GMInterstitialAdLoadCallback {
    void onInterstitialLoadFail(AdError adError);

    void onInterstitialLoad();
}
