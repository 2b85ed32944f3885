/*
 * Carries one full-screen ad as plain mutable fields: the bid and the whole payload, mute and
 * reward settings, timing values, the event sender and the caller's listener. Nothing is derived
 * or checked here; each setter overwrites its field, and a field never set stays null, 0 or false.
 */
package com.tp.adx.sdk.bean;

import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.event.InnerSendEventMessage;

/**
 * What InnerFullScreenMgr.show hands to InnerActivity, by ad unit id.
 */
public class TPFullScreenInfo {
    private String adUnitId;
    private TPPayloadInfo.SeatBid.BidCn bidInfo;
    private boolean mute;
    /**
     * An int, not a boolean, like TPAdOptions.rewarded.
     */
    private int isRewarded;
    private boolean html;
    private InnerSendEventMessage innerSendEventMessage;
    /**
     * The whole response travels with bidInfo, so its Ext settings can still be read from it.
     */
    private TPPayloadInfo tpPayloadInfo;
    /**
     * The caller's own listener travels in the record, so its callbacks go to the object that was
     * set.
     */
    private TPInnerAdListener tpInnerAdListener;
    /**
     * skipTime and interstitial_video_skip_time are two separate fields, so setting one leaves the
     * other unchanged.
     */
    private int skipTime;
    /**
     * endcard_close_time and skip_btn_ratio use the same snake_case names as the matching fields
     * of TPPayloadInfo.Ext.AppRenderStye.
     */
    private int endcard_close_time;
    private int interstitial_video_skip_time;
    /**
     * False until set, like every boolean here.
     */
    private boolean canFullClick;
    private int skip_btn_ratio;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public TPPayloadInfo.SeatBid.BidCn getBidInfo() {
        return bidInfo;
    }

    public void setBidInfo(TPPayloadInfo.SeatBid.BidCn bidInfo) {
        this.bidInfo = bidInfo;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getIsRewarded() {
        return isRewarded;
    }

    public void setIsRewarded(int isRewarded) {
        this.isRewarded = isRewarded;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public InnerSendEventMessage getInnerSendEventMessage() {
        return innerSendEventMessage;
    }

    public void setInnerSendEventMessage(InnerSendEventMessage innerSendEventMessage) {
        this.innerSendEventMessage = innerSendEventMessage;
    }

    public TPPayloadInfo getTpPayloadInfo() {
        return tpPayloadInfo;
    }

    public void setTpPayloadInfo(TPPayloadInfo tpPayloadInfo) {
        this.tpPayloadInfo = tpPayloadInfo;
    }

    public TPInnerAdListener getTpInnerAdListener() {
        return tpInnerAdListener;
    }

    public void setTpInnerAdListener(TPInnerAdListener tpInnerAdListener) {
        this.tpInnerAdListener = tpInnerAdListener;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public int getEndcard_close_time() {
        return endcard_close_time;
    }

    public void setEndcard_close_time(int endcard_close_time) {
        this.endcard_close_time = endcard_close_time;
    }

    public int getInterstitial_video_skip_time() {
        return interstitial_video_skip_time;
    }

    public void setInterstitial_video_skip_time(int interstitial_video_skip_time) {
        this.interstitial_video_skip_time = interstitial_video_skip_time;
    }

    public boolean isCanFullClick() {
        return canFullClick;
    }

    public void setCanFullClick(boolean canFullClick) {
        this.canFullClick = canFullClick;
    }

    public int getSkip_btn_ratio() {
        return skip_btn_ratio;
    }

    public void setSkip_btn_ratio(int skip_btn_ratio) {
        this.skip_btn_ratio = skip_btn_ratio;
    }
}
