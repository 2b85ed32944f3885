package com.tapsdk.tapad;

import android.content.Context;

/** Stand-in for the TapTap ad SDK's ad loader (the SDK is not served by any registry). */
public class TapAdNative {
    public static final int ERROR_NO_FILL = 204;

    private final Context mContext;

    TapAdNative(Context context) {
        mContext = context;
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TapBannerAd bannerAd);
    }

    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        if (TapAdSdk.getConfig() == null) {
            listener.onError(-1, "TapAdSdk is not initialized");
            return;
        }
        TapBannerAd bannerAd = TapAdManager.get().bannerFills.remove(request.spaceId);
        if (bannerAd == null) {
            listener.onError(ERROR_NO_FILL, "no fill");
            return;
        }
        bannerAd.makeView(mContext);
        listener.onBannerAdLoad(bannerAd);
    }

    /** The loader holds nothing beyond its context. */
    public void dispose() {
    }
}
