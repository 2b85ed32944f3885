package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;

/** Stand-in for the GroMore SDK's full-screen interstitial load callback (GroMore is not served by any registry). */
public interface GMInterstitialFullAdLoadCallback {
    void onInterstitialFullLoadFail(AdError adError);

    void onInterstitialFullAdLoad();

    void onInterstitialFullCached();
}
