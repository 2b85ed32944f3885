/*
 * Ad formats; RewardedVideo is rewarded and full-screen, Interstitial only full-screen, others
 * neither.
 */
package com.ixnotia.admediation.type;

public enum DGAdType {
    Unknown,
    Interstitial,
    RewardedVideo,
    Banner;

    public boolean isRewardedAd() {
        return this == RewardedVideo;
    }

    public boolean isFullScreenAd() {
        return this == Interstitial || this == RewardedVideo;
    }
}
