/*
 * Implements the load, show, C2S bidding and init listener interfaces, so a test can pass one
 * object in any of those roles. Each callback appends a short text to events, and a test can check
 * the whole call order with a single list comparison.
 */
package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import java.util.ArrayList;
import java.util.List;

/** Plays TradPlus's listeners in tests: each callback is written down in order. */
public class Recorder implements TPLoadAdapterListener, TPShowAdapterListener, TPBaseAdapter.OnC2STokenListener,
        TPInitMediation.InitCallback {
    /**
     * Plain list appended on the calling thread, in call order.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Holds the last loaded ad so a test can attach a show listener to it and take its render
     * view.
     */
    public TPBaseAd loaded;

    @Override
    public void loadAdapterLoaded(TPBaseAd ad) {
        loaded = ad;
        events.add("loaded");
    }

    @Override
    public void loadAdapterLoadFailed(TPError error) {
        // Format is "failed <TradPlus code> <network code> <message>"; TapTapBannerTest expects
        // "failed Third-party network failed to provide an ad. 204 no fill".
        events.add("failed " + error.getTpErrorCode() + " " + error.getErrorCode() + " " + error.getErrorMessage());
    }

    @Override
    public void onC2SBiddingResult(double price) {
        // Uses Java's double-to-text conversion, so a price of 250 reads "bid 250.0".
        events.add("bid " + price);
    }

    @Override
    public void onC2SBiddingFailed(String code, String msg) {
        events.add("bidFailed " + code + " " + msg);
    }

    @Override
    public void onSuccess() {
        events.add("inited");
    }

    @Override
    public void onFailed(String code, String msg) {
        events.add("initFailed " + code + " " + msg);
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdVideoStart() {
        events.add("videoStart");
    }

    @Override
    public void onAdVideoEnd() {
        events.add("videoEnd");
    }

    @Override
    public void onAdVideoClicked() {
        events.add("videoClicked");
    }

    @Override
    public void onAdVideoError(TPError error) {
        events.add("videoError " + error.getErrorMessage());
    }
}
