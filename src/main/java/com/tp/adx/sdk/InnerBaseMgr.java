package com.tp.adx.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.bean.TPPayloadInfo;

import java.util.List;

/**
 * Common part of the inner ADX ad managers: the ad unit, the bid payload JSON, the caller's
 * options and listener.
 */
public abstract class InnerBaseMgr {
    protected String adUnitId;
    protected String payload;
    protected TPInnerAdListener tpInnerAdListener;
    protected TPAdOptions tpAdOptions;
    // the raw bid, set in payload-only mode
    protected TPPayloadInfo.SeatBid.BidCn bidCn;

    public InnerBaseMgr(String adUnitId, String payload) {
        this.adUnitId = adUnitId;
        this.payload = payload;
    }

    /**
     * Listener and options are only stored; each stays null until its setter is called.
     */
    public void setAdListener(TPInnerAdListener tpInnerAdListener) {
        this.tpInnerAdListener = tpInnerAdListener;
    }

    public void setAdOption(TPAdOptions tpAdOptions) {
        this.tpAdOptions = tpAdOptions;
    }

    public abstract void loadAd();

    /**
     * Only set in payload-only mode; getNativeAd returns null until then.
     */
    public void setBidCn(TPPayloadInfo.SeatBid.BidCn bidCn) {
        this.bidCn = bidCn;
    }

    public TPPayloadInfo.SeatBid.BidCn getNativeAd() {
        return bidCn;
    }

    /**
     * Empty here, so a manager with no native view can leave it as is.
     */
    public void registerView(ViewGroup adLayout, List<View> clickableViews, TPPayloadInfo.SeatBid.BidCn bidCn) {
    }
}
