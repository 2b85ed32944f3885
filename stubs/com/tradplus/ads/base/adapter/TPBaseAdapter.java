package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for TradPlus's base of every custom-network adapter (TradPlus is not served by any
 * registry): TradPlus creates the adapter, sets the load listener and calls the load, bidding and
 * cleanup entry points; the adapter hands TradPlus the network's ad object.
 */
public abstract class TPBaseAdapter {
    public TPLoadAdapterListener mLoadAdapterListener;
    private Object mNetworkObjectAd;

    /** The listener of a client-side (C2S) bid: a price, or why there is none. */
    public interface OnC2STokenListener {
        void onC2SBiddingResult(double price);

        void onC2SBiddingFailed(String code, String msg);
    }

    public abstract void loadCustomAd(Context context, Map<String, Object> localParams, Map<String, String> tpParams);

    public abstract void getC2SBidding(Context context, Map<String, Object> localParams, Map<String, String> tpParams, OnC2STokenListener listener);

    public abstract void clean();

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    /** An adapter that keeps no ready state of its own is never asked for it; it answers false. */
    public boolean isReady() {
        return false;
    }

    /** A network that takes no loss notice ignores it. */
    public void setLossNotifications(String auctionPrice, String auctionPriceCny, String lossReason) {
    }

    public void setNetworkObjectAd(Object networkObjectAd) {
        mNetworkObjectAd = networkObjectAd;
    }

    public Object getNetworkObjectAd() {
        return mNetworkObjectAd;
    }
}
