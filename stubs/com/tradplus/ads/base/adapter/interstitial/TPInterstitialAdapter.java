package com.tradplus.ads.base.adapter.interstitial;

import android.os.SystemClock;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

/**
 * Stand-in for TradPlus's base of interstitial adapters (TradPlus is not served by any registry):
 * TradPlus sets the show listener before showAd; a loaded ad stays valid for a fixed time.
 */
public abstract class TPInterstitialAdapter extends TPBaseAdapter {
    /** How long a loaded ad may wait to be shown. */
    private static final long AD_VALID_MILLIS = 30 * 60 * 1000L;

    public TPShowAdapterListener mShowListener;
    private long mFirstLoadedTime;

    public abstract void showAd();

    public void setFirstLoadedTime() {
        mFirstLoadedTime = SystemClock.elapsedRealtime();
    }

    public boolean isAdsTimeOut() {
        return mFirstLoadedTime > 0 && SystemClock.elapsedRealtime() - mFirstLoadedTime > AD_VALID_MILLIS;
    }
}
