package com.tp.adx.open;

/**
 * Callbacks of an inner ADX ad; each does nothing until the caller overrides it.
 */
public class TPInnerAdListener {
    /**
     * A class with empty bodies rather than an interface, so a caller overrides only the callbacks
     * it needs.
     */
    public void onAdLoaded() {
    }

    public void onAdLoadFailed(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onVideoStart() {
    }

    public void onVideoEnd() {
    }

    public void onReward() {
    }
}
