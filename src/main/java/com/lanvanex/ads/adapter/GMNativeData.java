/*
 * Adapts a GMNativeAd to the TPBaseAd contract. The constructor picks the render path once:
 * express ads keep the SDK-rendered view, and self-rendered ads get their text, images, icon,
 * media view and call-to-action copied into a TPNativeAdView with an empty TTNativeAdView as the
 * container. After the host inflates its own layout, registerClickAfterRender finds the host's
 * views by tag and hands their ids to the SDK binder. registerClickView forwards video events, the
 * adClicked, adShown and adClosed methods relay events to mShowListener, and clean releases the
 * SDK ad.
 */
package com.lanvanex.ads.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.format.TTMediaView;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GMNativeData extends TPBaseAd {
    /**
     * Created only for self-rendered ads; for express ads it stays null, and getDownloadImgUrls
     * and getTPNativeView see that null.
     */
    private TPNativeAdView mTpNativeAdView;
    private final static String TAG = "GMNative";
    /**
     * SDK container that registerClickAfterRender registers with the ad; getCustomAdContainer
     * returns it, and it is null for express ads.
     */
    private TTNativeAdView ttNativeAdView;
    private GMNativeAd mGMNativeAd;
    /**
     * Rebuilt on each registerClickAfterRender call from the views found in that call's container.
     */
    private GMViewBinder.Builder builder;
    /**
     * Set only for express ads; getRenderView returns it, so it is null for self-rendered ads.
     */
    private View expressView;

    /**
     * gmNativeAd must be non-null, because isExpressAd is called on it right away.
     */
    public GMNativeData(GMNativeAd gmNativeAd) {
        this.mGMNativeAd = gmNativeAd;
        // 模板广告直接获取ExpressView，否则按自渲染组装TPNativeAdView
        if (mGMNativeAd.isExpressAd()) {
            expressView = mGMNativeAd.getExpressView();
        } else {
            // No context is passed in, so both views are built with the global context from
            // GlobalTradPlus.
            ttNativeAdView = new TTNativeAdView(GlobalTradPlus.getInstance().getContext());
            mTpNativeAdView = new TPNativeAdView();
            // Each text or URL field is set only when non-empty, so a null or empty value leaves
            // that TPNativeAdView field unset.
            String title = gmNativeAd.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTpNativeAdView.setTitle(title);
            }
            String description = gmNativeAd.getDescription();
            if (!TextUtils.isEmpty(description)) {
                mTpNativeAdView.setSubTitle(description);
            }

            Log.i(TAG, "mGMNativeAd.getAdImageMode() = " + mGMNativeAd.getAdImageMode());
            if (mGMNativeAd.getAdImageMode() == 2) { //小图，加载小图
                String imageUrl = gmNativeAd.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    mTpNativeAdView.setMainImageUrl(imageUrl);
                }
            } else if (mGMNativeAd.getAdImageMode() == 3) { // 大图
                String imageUrl = gmNativeAd.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    mTpNativeAdView.setMainImageUrl(imageUrl);
                }
            } else if (mGMNativeAd.getAdImageMode() == 4) { //组图
                // Group images are used only when there are at least three URLs; with two URLs
                // neither a picture list nor a main image is set. The URLs are copied into a fresh
                // list before being handed over.
                if (gmNativeAd.getImageList() != null && gmNativeAd.getImageList().size() >= 3) {
                    List<String> urls = new ArrayList<>();
                    urls.addAll(gmNativeAd.getImageList());
                    mTpNativeAdView.setPicUrls(urls);
                }
            } else if (mGMNativeAd.getAdImageMode() == 5) { //视频
                // The tag is what registerClickAfterRender searches for, and setting an id lets it
                // pass getId() to the binder as the media view id.
                TTMediaView mediaView = new TTMediaView(GlobalTradPlus.getInstance().getContext());
                mediaView.setTag("gromore_mediaview");
                mediaView.setId(new Random().nextInt());
                mTpNativeAdView.setMediaView(mediaView);
            } else if (mGMNativeAd.getAdImageMode() == 16) { //竖图
                String imageUrl = gmNativeAd.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    mTpNativeAdView.setMainImageUrl(imageUrl);
                }
            } else if (mGMNativeAd.getAdImageMode() == 15) { //竖版视频
                TTMediaView mediaView = new TTMediaView(GlobalTradPlus.getInstance().getContext());
                mediaView.setTag("gromore_mediaview");
                mediaView.setId(new Random().nextInt());
                mTpNativeAdView.setMediaView(mediaView);
            }

            String iconUrl = gmNativeAd.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                mTpNativeAdView.setIconImageUrl(iconUrl);
            }
            // Starts empty, so interaction types other than 2, 3, 4 and 5 set no call-to-action.
            // For example, type 3 with SDK text "Open" yields "Open", while type 3 with empty text
            // falls back to the default label.
            String actionText = "";
            int interactionType = gmNativeAd.getInteractionType();
            switch (interactionType) {
                case 5:
                    //拨打电话
                    actionText = "立即拨打";
                    break;
                case 4:
                    //下载
                    if (TextUtils.isEmpty(gmNativeAd.getActionText())) {
                        actionText = "立即下载";
                    } else {
                        actionText = gmNativeAd.getActionText();
                    }
                    break;
                case 2:
                case 3:
                    if (TextUtils.isEmpty(gmNativeAd.getActionText())) {
                        actionText = "查看详情";
                    } else {
                        actionText = gmNativeAd.getActionText();
                    }
                    break;
            }
            if (!TextUtils.isEmpty(actionText)) {
                mTpNativeAdView.setCallToAction(actionText);
            }
        }
    }

    @Override
    public ArrayList<String> getDownloadImgUrls() {
        // Rebuilds the inherited downloadImgUrls list on each call in this order: icon, main
        // image, then each group image. An ad with an icon and three group images yields four
        // URLs. For express ads the list is not touched here.
        if (mTpNativeAdView != null) {
            downloadImgUrls.clear();
            if (!TextUtils.isEmpty(mTpNativeAdView.getIconImageUrl())) {
                downloadImgUrls.add(mTpNativeAdView.getIconImageUrl());
            }
            if (!TextUtils.isEmpty(mTpNativeAdView.getMainImageUrl())) {
                downloadImgUrls.add(mTpNativeAdView.getMainImageUrl());
            }

            if (mTpNativeAdView.getPicUrls() != null && mTpNativeAdView.getPicUrls().size() > 0) {
                for (int i = 0; i < mTpNativeAdView.getPicUrls().size(); i++) {
                    downloadImgUrls.add(mTpNativeAdView.getPicUrls().get(i));
                }
            }
        }
        // Returns the inherited list that the block above filled.
        return super.getDownloadImgUrls();
    }


    /**
     * These relays are called from outside this class and do nothing until a show listener is set.
     */
    public void adClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    public void adShown() {
        if (mShowListener != null) {
            mShowListener.onAdShown();
        }
    }

    public void adClosed() {
        if (mShowListener != null) {
            mShowListener.onAdClosed();
        }
    }



    @Override
    public List<View> getMediaViews() {
        return null;
    }

    /**
     * Only installs a video listener on the SDK ad; container and clickViews are not used here,
     * and view binding is done in registerClickAfterRender.
     */
    @Override
    public void registerClickView(ViewGroup container, ArrayList<View> clickViews) {
        //setting a video listener
        if (mGMNativeAd != null) {
            mGMNativeAd.setVideoListener(new GMVideoListener() {
                @Override
                public void onVideoStart() {
                    Log.i(TAG, "onVideoStart: ");
                    // Start and completion map to onAdVideoStart and onAdVideoEnd; pause, resume
                    // and progress updates are ignored.
                    if (mShowListener != null) {
                        mShowListener.onAdVideoStart();
                    }
                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoResume() {

                }

                @Override
                public void onVideoCompleted() {
                    Log.i(TAG, "onVideoComplete: ");
                    if (mShowListener != null) {
                        mShowListener.onAdVideoEnd();
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                    Log.i(TAG, "onVideoError: " + " code :" + adError.code + ", message :" + adError.message);
                    // Keeps a fixed description, but carries the SDK error code, as a string, and
                    // the SDK message.
                    TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                    tpError.setErrorCode("" + adError.code);
                    tpError.setErrorMessage(adError.message);
                    if (mShowListener != null) {
                        mShowListener.onAdVideoError(tpError);
                    }
                }

                @Override
                public void onProgressUpdate(long l, long l1) {

                }
            });
        }
    }

    @Override
    public void clean() {
        // Fields are not cleared afterwards, so getNetworkObj still returns the destroyed ad.
        if (mGMNativeAd != null) {
            mGMNativeAd.destroy();
        }
    }

    @Override
    public void registerClickAfterRender(ViewGroup container, ArrayList<View> clickViews) {
        // Only self-rendered ads are bound. The container must already hold the host views
        // carrying the tp_ tags; a tag that is not found just leaves that slot out of the binder.
        if (mGMNativeAd != null && !mGMNativeAd.isExpressAd()) {
            // The binder's layout id is taken from the container's own id.
            builder = new GMViewBinder.Builder(container.getId());
            View titleView = container.findViewWithTag("tp_title");
            if (titleView != null) {
                builder.titleId(titleView.getId());
            }

            View subtitleView = container.findViewWithTag("tp_subtitle");
            if (subtitleView != null) {
                builder.descriptionTextId(subtitleView.getId());
            }
            View callToActionView = container.findViewWithTag("tp_action");
            if (callToActionView != null) {
                builder.callToActionId(callToActionView.getId());
            }
            View iconView = container.findViewWithTag("tp_icon");
            if (iconView != null) {
                builder.iconImageId(iconView.getId());
            }
            View adChoiceView = container.findViewWithTag("tp_adchoices_image");
            if (adChoiceView != null) {
                builder.logoLayoutId(adChoiceView.getId());
            }

            // Finds the TTMediaView that the constructor tagged for video modes, and uses the id
            // assigned there.
            View mediaView = container.findViewWithTag("gromore_mediaview");
            Log.i(TAG, "gromore_mediaview = " + mediaView);
            if (mediaView != null) {
                builder.mediaViewIdId(mediaView.getId());
            }
            // The caller's clickViews go as the ordinary click list, and a second list holds just
            // the call-to-action view.
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(callToActionView);

            // Requires a current activity from GlobalTradPlus; the SDK ad is registered into
            // ttNativeAdView.
            mGMNativeAd.registerView(GlobalTradPlus.getInstance().getActivity(),
                    ttNativeAdView,
                    clickViews,
                    clickViewList,
                    builder.build());
        }

    }

    @Override
    public Object getNetworkObj() {
        return mGMNativeAd;
    }

    @Override
    public TPNativeAdView getTPNativeView() {
        return mTpNativeAdView;
    }

    @Override
    public int getNativeAdType() {
        // 1: 模板广告, 0: 自渲染广告
        if (mGMNativeAd.isExpressAd()) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public View getRenderView() {
        return expressView;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        // Mirrors the constructor: only self-rendered ads have a TTNativeAdView to return.
        if (!mGMNativeAd.isExpressAd()) {
            return ttNativeAdView;
        } else {
            return null;
        }
    }
}
