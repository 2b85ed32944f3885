package com.tradplus.ads.base.bean;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TradPlus's loaded ad (TradPlus is not served by any registry): what TradPlus reads
 * to put a native or banner ad on screen, and the show listener it sets on it. A part an ad does not
 * have is null.
 */
public abstract class TPBaseAd {
    protected ArrayList<String> downloadImgUrls = new ArrayList<>();
    protected TPShowAdapterListener mShowListener;

    public void setAdShowListener(TPShowAdapterListener showListener) {
        mShowListener = showListener;
    }

    /** The image URLs TradPlus downloads before it reports the ad loaded. */
    public ArrayList<String> getDownloadImgUrls() {
        return downloadImgUrls;
    }

    public List<View> getMediaViews() {
        return null;
    }

    /** Called by TradPlus with the rendered layout before it registers the clicks. */
    public void registerClickView(ViewGroup container, ArrayList<View> clickViews) {
    }

    /** Called by TradPlus once the rendered layout is in place. */
    public void registerClickAfterRender(ViewGroup container, ArrayList<View> clickViews) {
    }

    public void clean() {
    }

    public Object getNetworkObj() {
        return null;
    }

    /** The self-rendered content, for TradPlus to fill its layout with. */
    public TPNativeAdView getTPNativeView() {
        return null;
    }

    /** 0: self-rendered, 1: rendered by the network (express). */
    public int getNativeAdType() {
        return 0;
    }

    /** The network's own view of the ad, shown as it is. */
    public View getRenderView() {
        return null;
    }

    /** The network's container that TradPlus renders a self-rendered ad into. */
    public ViewGroup getCustomAdContainer() {
        return null;
    }
}
