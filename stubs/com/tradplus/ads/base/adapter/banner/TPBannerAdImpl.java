package com.tradplus.ads.base.adapter.banner;

import android.view.View;

import com.tradplus.ads.base.bean.TPBaseAd;

/**
 * Stand-in for TradPlus's banner ad (TradPlus is not served by any registry): the network's banner
 * view, which TradPlus puts on screen, and the show/click/close events the adapter reports.
 */
public class TPBannerAdImpl extends TPBaseAd {
    private final Object mNetworkObj;
    private final View mRenderView;

    public TPBannerAdImpl(Object networkObj, View renderView) {
        mNetworkObj = networkObj;
        mRenderView = renderView;
    }

    public void adShown() {
        if (mShowListener != null) {
            mShowListener.onAdShown();
        }
    }

    public void adClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    public void adClosed() {
        if (mShowListener != null) {
            mShowListener.onAdClosed();
        }
    }

    @Override
    public Object getNetworkObj() {
        return mNetworkObj;
    }

    @Override
    public View getRenderView() {
        return mRenderView;
    }
}
