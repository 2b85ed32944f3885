package com.bytedance.msdk.api.v2.ad.nativeAd;

/** Stand-in for the GroMore SDK's native show listener (GroMore is not served by any registry). */
public interface GMNativeAdListener {
    void onAdClick();

    void onAdShow();
}
