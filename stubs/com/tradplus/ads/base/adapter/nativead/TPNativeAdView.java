package com.tradplus.ads.base.adapter.nativead;

import android.view.View;

import java.util.List;

/** Stand-in for TradPlus's self-rendered native content (TradPlus is not served by any registry). */
public class TPNativeAdView {
    private String mTitle;
    private String mSubTitle;
    private String mMainImageUrl;
    private List<String> mPicUrls;
    private View mMediaView;
    private String mIconImageUrl;
    private String mCallToAction;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        mMainImageUrl = mainImageUrl;
    }

    public List<String> getPicUrls() {
        return mPicUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        mPicUrls = picUrls;
    }

    public void setMediaView(View mediaView) {
        mMediaView = mediaView;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }
}
