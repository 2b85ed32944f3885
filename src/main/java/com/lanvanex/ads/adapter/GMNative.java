/*
 * Connects a native-ad mediation SDK to the host ad framework's native adapter, for either a
 * normal load or a client-to-server bid. loadCustomAd reads the placement, size and image-download
 * settings and initializes the SDK through GMInitManager. loadConfig then reuses the SDK config or
 * waits for it before requestNative asks for ads. Template ads are rendered and reported from
 * onRenderSuccess, while other ads are reported as soon as they load. In bidding mode a price goes
 * to the bid listener instead, and a later loadCustomAd call hands over the stored GMNativeData
 * without a new request. Show, click and close events are passed to GMNativeData at most once
 * each, guarded by int flags.
 */
package com.lanvanex.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.lanvanex.ads.adapter.utils.UIUtils;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.List;
import java.util.Map;

public class GMNative extends TPNativeAdapter {
    public final static String TAG = "GMNative";
    public final static int NATIVE_DEFAULT_WIDTH = 320;
    /**
     * Used only when neither a positive width nor a positive height came in through tpParams.
     */
    public final static int NATIVE_DEFAULT_HEIGHT = 340;
    private GMNativeAd gmNativeAd;
    private GMUnifiedNativeAd mTTAdNative;
    private String mPlacementId;
    private GMNativeData mGMNativeData;
    /**
     * Filled from the com_tp_ad_width and com_tp_ad_height entries of tpParams and passed to the
     * slot as the image size.
     */
    private int mWidth, mHeight;
    /**
     * These flags are only ever set to 1 and never reset, so each event reaches GMNativeData at
     * most once for the life of this adapter.
     */
    private int onAdShow = 0;              //0默认，1已执行onAdShow
    private int onAdClick = 0;             //0默认，1已执行onAdClick
    private int onAdClosed = 0;      //0默认，1已执行onAdClosed
    private int mPopConfirm;
    /**
     * Set only when the need_down_load_img value is exactly "true"; used on normal loads of
     * non-template ads.
     */
    private boolean mNeedDownloadImg;

    /**
     * Set by getC2SBidding and never cleared; it decides whether results go to onC2STokenListener
     * or to mLoadAdapterListener.
     */
    private boolean isC2SBidding;
    /**
     * Becomes true once a bid-mode load produces an ad, so a later loadCustomAd delivers that ad
     * instead of requesting again.
     */
    private boolean isBiddingLoaded;
    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> tpParams, Map<String, String> serverParams) {

        // A normal load has nowhere to report without mLoadAdapterListener, so it stops quietly;
        // bidding uses its own listener and goes on.
        if (mLoadAdapterListener == null && !isC2SBidding) {
            return;
        }
        // Null or empty serverParams counts as misconfiguration and is reported on whichever path
        // is active.
        if (null != serverParams && serverParams.size() > 0) {
            mPlacementId = serverParams.get("placementId");
            mPopConfirm = Integer.parseInt(serverParams.get("popconfirm"));
            if (null != tpParams && tpParams.size() > 0) {
                if (tpParams.containsKey("com_tp_ad_width")) {
                    // The value must be an Integer; any other type throws ClassCastException from
                    // this cast.
                    mWidth = (Integer) tpParams.get("com_tp_ad_width");
                }
                if (tpParams.containsKey("com_tp_ad_height")) {
                    mHeight = (Integer) tpParams.get("com_tp_ad_height");
                }
            }
            if (null != tpParams && tpParams.containsKey("need_down_load_img")) {
                String need_down_load_img = (String) tpParams.get("need_down_load_img");
                if (need_down_load_img.equals("true")) {
                    mNeedDownloadImg = true;
                }
            }
            // The fallback applies only when both sizes are non-positive. For example, no size
            // keys gives screen width in dp by 340, while 0 by 250 is kept as it is.
            if (mWidth <= 0 && mHeight <= 0) {
                mWidth = (int) UIUtils.getScreenWidthDp(context);
                mHeight = NATIVE_DEFAULT_HEIGHT;
            }
            GMInitManager.getInstance().initSDK(context, tpParams, serverParams, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    loadConfig();
                }

                @Override
                public void onFailed(String code, String msg) {
                    // Init failure is sent to every listener that is set, not just the one for the
                    // active path.
                    if (mLoadAdapterListener != null) {
                        TPError error = new TPError("Third-party network SDK failed to init");
                        error.setErrorCode(code);
                        error.setErrorMessage(msg);
                        mLoadAdapterListener.loadAdapterLoadFailed(error);
                    }

                    if (onC2STokenListener != null) {
                        onC2STokenListener.onC2SBiddingFailed(code + "", msg);
                    }
                }
            });
        } else {
            if (isC2SBidding) {
                if (onC2STokenListener != null) {
                    onC2STokenListener.onC2SBiddingFailed("", "Native Network or Custom Event adapter was configured incorrectly.");
                }
            } else {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
        }
    }

    private void loadConfig() {
        // This is the second call after a successful bid: no new request is made, and the stored
        // data is delivered with image download forced on.
        if (isC2SBidding && isBiddingLoaded) {
            if (mLoadAdapterListener != null) {
                downloadAndCallback(mGMNativeData, true);
            }
            return;
        }
        // With no config loaded yet, the registered callback runs requestNative when the config
        // arrives; clean unregisters it.
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.i(TAG, "当前config配置存在,直接请求广告 ");
            requestNative();
        } else {
            Log.i(TAG, "当前config配置不存在，正在请求config配置....");
            //设置Sdk config配置回调
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    private final GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.i(TAG, "config配置Load成功，请求广告 ");
            requestNative();
        }
    };

    private void requestNative() {
        // The context comes from the host's global instance, not from the context argument passed
        // to loadCustomAd.
        Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null) {
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Context == null"));
            }
            Log.i(TAG, "GMUnifiedNativeAd need context，but context == null.");
            // A missing context is reported to the load listener and, in bidding mode, to the bid
            // listener as well.
            if (isC2SBidding) {
                if (onC2STokenListener != null) {
                    onC2STokenListener.onC2SBiddingFailed("", "Context is not Acvitiy context");
                }
            }
            return;
        }
        // A new loader is created on every request; clean destroys whichever one is current.
        mTTAdNative = new GMUnifiedNativeAd(context, mPlacementId);

        // Up to three ads are requested, but only the first one in the returned list is kept.
        GMAdSlotNative gmAdSlotNative = new GMAdSlotNative.Builder()
                .setImageAdSize(mWidth,mHeight)
                .setAdCount(3)
                .build();

        mTTAdNative.loadAd(gmAdSlotNative, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> list) {
                // An empty result is told to the listeners as a no-fill failure.
                if (list == null || list.isEmpty()) {
                    Log.i(TAG, "onAdLoaded: ad is null!");
                    onAdLoadedFail(new AdError(AdError.ERROR_CODE_NO_FILL, "ad is null"));
                    return;
                } else {
                    gmNativeAd = list.get(0);
                }

                // Dislike is bound only when the host has a current Activity and the ad supports
                // it.
                bindDislike();
                gmNativeAd.setNativeAdListener(mGMNativeExpressAdListener);
                if (gmNativeAd.isExpressAd()) {
                    Log.i(TAG, "isExpressAd: 是模版类型");
                    View express = gmNativeAd.getExpressView();
                    if (express != null) {
                        mGMNativeData = new GMNativeData(gmNativeAd);
                        // The result arrives later in onRenderSuccess or onRenderFail of
                        // mGMNativeExpressAdListener.
                        gmNativeAd.render();
                    } else {
                        TPError error = new TPError("Third-party network failed to provide an ad.");
                        // In bidding mode a missing express view is reported only to the bid
                        // listener, with code "2".
                        if (isC2SBidding) {
                            if (onC2STokenListener != null) {
                                onC2STokenListener.onC2SBiddingFailed("2", "No ads found.");
                            }
                            return;
                        }
                        if (mLoadAdapterListener != null) {
                            mLoadAdapterListener.loadAdapterLoadFailed(error);
                        }
                    }
                } else {
                    Log.i(TAG, "is not ExpressAd: 不是模版类型");
                    mGMNativeData = new GMNativeData(gmNativeAd);
                    // The bid path marks the ad loaded, reports the price and returns; the load
                    // listener hears about the ad only through the shortcut in loadConfig.
                    if (isC2SBidding) {
                        isBiddingLoaded = true;
                        if (onC2STokenListener != null) {
                            GMAdEcpmInfo bestEcpm = gmNativeAd.getBestEcpm();
                            if (bestEcpm == null) {
                                onC2STokenListener.onC2SBiddingFailed("", "bestEcpm == null");
                                return;
                            } else {
                                // The pre-eCPM string is parsed as the bid, so "12.5" is reported
                                // as 12.5.
                                String bid = bestEcpm.getPreEcpm();
                                Log.i(TAG, "bid price: " + bid);
                                if (TextUtils.isEmpty(bid)) {
                                    onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is empty");
                                    return;
                                }
                                onC2STokenListener.onC2SBiddingResult(Double.parseDouble(bid));
                            }
                        }
                        return;
                    }
                    if (mLoadAdapterListener != null) {
                        downloadAndCallback(mGMNativeData, mNeedDownloadImg);
                    }
                }
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                Log.i(TAG, "onAdLoadedFail: "+" code :" + adError.code+", message :" + adError.message);
                TPError error = new TPError("Third-party network failed to provide an ad.");
                error.setErrorCode(adError.code + "");
                error.setErrorMessage(adError.message);
                // Once a bid has loaded, later load failures go to mLoadAdapterListener instead of
                // the bid listener.
                if (isC2SBidding && !isBiddingLoaded) {
                    if (onC2STokenListener != null) {
                        onC2STokenListener.onC2SBiddingFailed(adError.code + "", adError.message);
                    }
                    return;
                }
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(error);
                }

            }
        });
    }

    /**
     * Without an Activity no dislike callback is set, so close events can only come from other
     * paths.
     */
    private void bindDislike() {
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if(activity == null){
            Log.i(TAG, "bindDislike need activity，but activity == null.");
            return;
        }
        if(gmNativeAd.hasDislike()) {
            Log.i(TAG, "hasDislike: ");
            gmNativeAd.setDislikeCallback(activity, new GMDislikeCallback() {
                @Override
                public void onSelected(int i, String s) {
                    Log.i(TAG, "onSelected: ");
                    // Picking a dislike reason destroys the ad and reports the close only if none
                    // was reported before.
                    gmNativeAd.destroy();
                    if (onAdClosed == 0) {
                        if (mGMNativeData != null) {
                            mGMNativeData.adClosed();
                        }
                        onAdClosed = 1;
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the dislike dialog is also reported as a close, through the same
                    // once-only flag.
                    if (onAdClosed == 0) {
                        Log.i(TAG, "onCancel: ");
                        if (mGMNativeData != null) {
                            mGMNativeData.adClosed();
                        }
                        onAdClosed = 1;
                    }
                }

                @Override
                public void onRefuse() {

                }

                @Override
                public void onShow() {
                }
            });
        }

    }

    private final GMNativeExpressAdListener mGMNativeExpressAdListener = new GMNativeExpressAdListener() {
        @Override
        public void onRenderFail(View view, String msg, int code) {
            Log.i(TAG, "onRenderFail: "+" code :" + code+", message :" + msg);
            TPError error = new TPError("Third-party network failed to provide an ad.");
            error.setErrorCode(code + "");
            error.setErrorMessage(msg);
            // Unlike onAdLoadedFail, render failures in bidding mode always go to the bid
            // listener, whether or not a bid has loaded.
            if (isC2SBidding) {
                if (onC2STokenListener != null) {
                    onC2STokenListener.onC2SBiddingFailed(code + "", msg);
                }
                return;
            }
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoadFailed(error);
            }
        }

        @Override
        public void onRenderSuccess(float width, float height) {
            Log.i(TAG, "onRenderSuccess: 渲染成功");
            // Template ads in bidding mode reach this point only after rendering, then report the
            // price the same way as the non-template branch.
            if (isC2SBidding) {
                isBiddingLoaded = true;
                if (onC2STokenListener != null) {
                    GMAdEcpmInfo bestEcpm = gmNativeAd.getBestEcpm();
                    if (bestEcpm == null) {
                        onC2STokenListener.onC2SBiddingFailed("", "bestEcpm == null");
                        return;
                    } else {
                        String bid = bestEcpm.getPreEcpm();
                        Log.i(TAG, "bid price: " + bid);
                        if (TextUtils.isEmpty(bid)) {
                            onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is empty");
                            return;
                        }
                        onC2STokenListener.onC2SBiddingResult(Double.parseDouble(bid));
                    }
                }
                return;
            }
            if (mLoadAdapterListener != null) {
                mLoadAdapterListener.loadAdapterLoaded(mGMNativeData);
            }
        }

        @Override
        public void onAdClick() {
            // Events that arrive before the data object exists are dropped without setting the
            // flag, so a later event can still be reported.
            if (mGMNativeData == null || onAdClick != 0) {
                return;
            }
            Log.i(TAG, "onAdClick: ");
            onAdClick = 1;
            mGMNativeData.adClicked();
        }

        @Override
        public void onAdShow() {
            if (mGMNativeData == null || onAdShow != 0) {
                return;
            }
            Log.i(TAG, "onAdShow: ");
            onAdShow = 1;
            mGMNativeData.adShown();
        }
    };


    @Override
    public void clean() {
        // Listeners are detached before destroy so the released ad sends no further callbacks into
        // this adapter.
        if (mTTAdNative != null) {
            mTTAdNative.destroy();
            mTTAdNative = null;
        }
        if (gmNativeAd != null) {
            gmNativeAd.setNativeAdListener(null);
            gmNativeAd.setVideoListener(null);
            gmNativeAd.destroy();
            gmNativeAd = null;
        }
        // Removes the config callback in case loadConfig registered it and the config never
        // arrived.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
    }

    @Override
    public String getNetworkName() {
        return RequestUtils.getInstance().getCustomAs("49");
    }

    @Override
    public String getNetworkVersion() {
        return GMMediationAdSdk.getSdkVersion();
    }

    /**
     * Stores the callback and switches this instance into bidding mode for good, then runs the
     * normal load path.
     */
    @Override
    public void getC2SBidding(Context context, Map<String, Object> tpParams, Map<String, String> serverParams, TPBaseAdapter.OnC2STokenListener onC2SCallback) {
        Log.i(TAG, "getC2SBidding: ");
        onC2STokenListener = onC2SCallback;
        isC2SBidding = true;
        loadCustomAd(context, tpParams, serverParams);
    }
}
