package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GroMore SDK's native loader (GroMore is not served by any registry): it hands
 * over up to the requested number of the native ads the ad unit answers with.
 */
public class GMUnifiedNativeAd {
    private final Context mContext;
    private final String mAdUnitId;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    /**
     * Answers before loadAd returns here; GroMore calls back later, after loading.
     */
    public void loadAd(GMAdSlotNative adSlot, GMNativeAdLoadCallback callback) {
        Object fill = GMMediationAdSdk.getFill(mAdUnitId);
        if (!(fill instanceof List)) {
            callback.onAdLoadedFail(fill instanceof AdError ? (AdError) fill
                    : new AdError(AdError.ERROR_CODE_NO_FILL, "no fill"));
            return;
        }
        List<GMNativeAd> ads = new ArrayList<>();
        for (Object ad : (List<?>) fill) {
            if (ads.size() < adSlot.getAdCount()) {
                ((GMNativeAd) ad).onLoaded(mContext, adSlot);
                ads.add((GMNativeAd) ad);
            }
        }
        callback.onAdLoaded(ads);
    }

    /** The loader holds nothing beyond the ads it handed over. */
    public void destroy() {
    }
}
