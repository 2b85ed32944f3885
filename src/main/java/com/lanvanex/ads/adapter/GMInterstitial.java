/*
 * Adapts three full-screen ad formats of the GM mediation SDK to the TradPlus interstitial adapter
 * contract. loadCustomAd reads server and local extras, registers the load listener with
 * InterstitialCallbackRouter and initializes the SDK through GMInitManager. Once init succeeds,
 * loadConfig either waits for the SDK config via mSettingConfigCallback or calls
 * requestInterstitial, which picks the format by mInterstitialType and starts the matching load.
 * Load results go to the load listener and, during a client-side bid, to onC2SBiddingLoaded, which
 * reports a price and marks the ad as loaded so that a later loadCustomAd only hands it over.
 * showAd attaches one of three show listeners that forward SDK events to the router's show
 * listener for placementId, and clean releases the ads and listeners.
 */
package com.lanvanex.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.util.Map;

/**
 * Holds at most one ad reference per format; isReady checks only the reference that matches
 * mInterstitialType, while clean destroys any of the three that is set.
 */
public class GMInterstitial extends TPInterstitialAdapter {

    /**
     * Read from serverExtras; it is both the ad unit passed to each ad constructor and the key
     * under which the router stores load and show listeners.
     */
    private String placementId;
    /**
     * Raw popconfirm value from serverExtras, turned into the slot's download type by
     * GMInitManager.popConfirm for the interstitial and interstitial-full formats.
     */
    private int mPopConfirm;
    private GMInterstitialAd mGMInterstitialAd;
    private GMFullVideoAd mGMFullVideoAd;
    /**
     * Requested video orientation; it stays 1 unless serverExtras gives a non-zero direction. The
     * slots map 1 to orientation 1 and any other value to 2, so a direction of 3 also becomes 2.
     */
    private int direction = 1;
    /**
     * Passed as the user ID to the full video and interstitial-full slots, where null is replaced
     * by an empty string.
     */
    private String userId;
    private String customData;
    /**
     * The 600 by 600 defaults can be overridden by the interstitial_width and interstitial_height
     * local extras; only the interstitial and interstitial-full slots use the size.
     */
    private int mWidth = 600;
    private int mHeight = 600;
    private int mInterstitialType;//1: full screen video, 2: interstitial ad, 3: interstitial full ad

    private GMInterstitialFullAd mGMInterstitialFullAd;
    public static  final String  TAG = "GMInterstitial";
    /**
     * Set in loadCustomAd from InterstitialCallbackRouter.getInstance(); the show-event listeners
     * check it for null before they route anything.
     */
    private InterstitialCallbackRouter mCallbackRouter;

    /**
     * True only after getC2SBidding has run; it lets loadCustomAd proceed without a load listener.
     */
    private boolean  isC2SBidding;
    /**
     * Set by onC2SBiddingLoaded once a bid price has been handled. When both bid flags are true,
     * loadConfig reports the ad that is already loaded instead of requesting a new one.
     */
    private boolean isBiddingLoaded;
    /**
     * Bid result sink stored by getC2SBidding; every failure path in loading also reports to it
     * when it is present.
     */
    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Outside a bid there is nobody to report to, so the load is dropped; during a bid the
        // token listener receives the results instead.
        if(mLoadAdapterListener == null && !isC2SBidding) {
            return;
        }
        // Missing or empty serverExtras falls through to the branches below, which report a
        // configuration error to the listener this request uses.
        if (serverExtras != null && serverExtras.size() > 0) {
            placementId = serverExtras.get("placementId");
            // popconfirm and full_screen_type must be numeric strings, because Integer.parseInt is
            // applied to them directly.
            mPopConfirm = Integer.parseInt(serverExtras.get("popconfirm"));
            mInterstitialType = Integer.parseInt(serverExtras.get("full_screen_type"));
            String directionTem = serverExtras.get("direction");
            // An empty or zero direction keeps the default of 1; for example "2" sets direction to
            // 2.
            if (!TextUtils.isEmpty(directionTem) && Integer.parseInt(directionTem) != 0){
                direction = Integer.parseInt(directionTem);
                Log.i(TAG, "direction: "+direction);
            }

            // Local extras are read only when serverExtras is usable. The width and height values
            // are cast straight to int, so they must be boxed Integers.
            if(localExtras != null && localExtras.size() > 0) {
                if(localExtras.containsKey("interstitial_width")) {
                    mWidth = (int) localExtras.get("interstitial_width");
                    Log.i(TAG, "Width: "+mWidth);
                }
                if(localExtras.containsKey("interstitial_height")) {
                    mHeight = (int) localExtras.get("interstitial_height");
                    Log.i(TAG, "Height: "+mHeight);
                }

                if(localExtras.containsKey("user_id")) {
                    userId= (String) localExtras.get("user_id");
                    // TextUtils.isEmpty is true for null as well, so a null or empty user_id is
                    // stored as an empty string.
                    if (TextUtils.isEmpty(userId)){
                        userId = "";
                    }
                }

                if(localExtras.containsKey("custom_data")) {
                    customData= (String) localExtras.get("custom_data");
                    if (TextUtils.isEmpty(customData)){
                        customData = "";
                    }
                }

            }

            // The listener is handed to the router and then read back from it, so later load
            // callbacks use whatever listener the router holds for placementId.
            mCallbackRouter = InterstitialCallbackRouter.getInstance();
            mCallbackRouter.addListener(placementId, mLoadAdapterListener);
            mLoadAdapterListener = mCallbackRouter.getListener(placementId);

            // Loading starts only after GMInitManager reports the SDK ready; an init failure is
            // reported to the load listener and to the bid listener, whichever is set.
            GMInitManager.getInstance().initSDK(context, localExtras, serverExtras, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    loadConfig();
                }

                @Override
                public void onFailed(String error, String msg) {
                    if(mLoadAdapterListener != null) {
                        TPError loadFailed = new TPError("Third-party network SDK failed to init");
                        loadFailed.setErrorCode(error);
                        loadFailed.setErrorMessage(msg);
                        mLoadAdapterListener.loadAdapterLoadFailed(loadFailed);
                    }
                    if (onC2STokenListener != null){
                        onC2STokenListener.onC2SBiddingFailed(error+"",msg);
                    }
                }
            });
        } else if (isC2SBidding){
            if (onC2STokenListener !=null){
                onC2STokenListener.onC2SBiddingFailed("","Native Network or Custom Event adapter was configured incorrectly.");
            }
        } else {
            // Reached only when not bidding, so the guard at the top has already ensured the load
            // listener is non-null.
            mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
        }
    }

    /**
     * Called after each successful init. In a bid that already loaded an ad, such as the second
     * loadCustomAd after getC2SBidding, it hands the existing ad object to the framework and
     * reports it loaded without a new request; otherwise it requests now or waits for the SDK
     * config.
     */
    private void loadConfig() {
        if (isC2SBidding && isBiddingLoaded) {
            if (mLoadAdapterListener != null) {
                // References are set in this order, so a later non-null one replaces an earlier
                // one as the network object.
                if (mGMFullVideoAd != null){
                    setNetworkObjectAd(mGMFullVideoAd);
                }
                if (mGMInterstitialAd != null){
                    setNetworkObjectAd(mGMInterstitialAd);
                }
                if (mGMInterstitialFullAd !=null){
                    setNetworkObjectAd(mGMInterstitialFullAd);
                }
                mLoadAdapterListener.loadAdapterLoaded(null);
            }
            return;
        }
        //判断sdk是否已经完成配置，已完成配置时直接请求广告，
        // 否则注册config配置回调，配置拉取成功后再请求
        if(GMMediationAdSdk.configLoadSuccess()) {
            Log.i(TAG, "当前config配置存在,直接请求广告 ");
            requestInterstitial();
        }else {
            // 注册config配置回调
            Log.i(TAG, "当前config配置不存在，正在请求config配置....");
            // The callback is kept in a field so that clean can unregister the same instance.
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);

        }
    }


    /**
     * config配置回调
     */
    private final GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        // Runs requestInterstitial once the SDK has fetched its config, which completes the
        // deferred path from loadConfig.
        @Override
        public void configLoad() {
            Log.i(TAG, "config配置Load成功，请求广告 ");
            //执行到此处时，sdk config配置已经拉取成功。可以调用load接口
            requestInterstitial();
        }
    };

    /**
     * Turns a loaded ad into a bid price. Each load callback passes exactly one non-null argument,
     * and that ad's best eCPM pre-ECPM string is parsed as a double, so "12.5" is reported as 12.5
     * through onC2SBiddingResult. A missing best eCPM or an empty price fails the bid and returns
     * before isBiddingLoaded is set. Outside a bid the call does nothing.
     */
    public void onC2SBiddingLoaded(GMInterstitialFullAd fullScreenVideoAd, GMInterstitialAd interstitialAd, GMFullVideoAd fullVideoAd) {
        if (isC2SBidding) {
            if (onC2STokenListener != null) {
                String ecpmLevel = "";
                if (fullScreenVideoAd != null) {
                    GMAdEcpmInfo bestEcpm = fullScreenVideoAd.getBestEcpm();
                    if (bestEcpm == null) {
                        onC2STokenListener.onC2SBiddingFailed("", "bestEcpm == null");
                        return;
                    }
                    //提取客户出价
                    ecpmLevel = bestEcpm.getPreEcpm();
                }
                if (interstitialAd != null) {
                    GMAdEcpmInfo bestEcpm = interstitialAd.getBestEcpm();
                    if (bestEcpm == null) {
                        onC2STokenListener.onC2SBiddingFailed("", "bestEcpm == null");
                        return;
                    }
                    //提取客户出价
                    ecpmLevel = bestEcpm.getPreEcpm();
                }
                if (fullVideoAd != null) {
                    GMAdEcpmInfo bestEcpm = fullVideoAd.getBestEcpm();
                    if (bestEcpm == null) {
                        onC2STokenListener.onC2SBiddingFailed("", "bestEcpm == null");
                        return;
                    }
                    //提取客户出价
                    ecpmLevel = bestEcpm.getPreEcpm();
                }

                Log.i(TAG, "bid price: " + ecpmLevel);
                if (TextUtils.isEmpty(ecpmLevel)) {
                    onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is empty");
                    return;
                } else {
                    onC2STokenListener.onC2SBiddingResult(Double.parseDouble(ecpmLevel));
                }
            }
            // Reached after a price is reported, or when no bid listener is stored; loadConfig
            // checks this flag on the next load.
            isBiddingLoaded = true;
        }
    }

    /**
     * Forwards to the bid listener only during a bid, so the load callbacks can call it
     * unconditionally.
     */
    public void onC2SBiddingLoadFailed(String code, String msg) {
        if (isC2SBidding) {
            if (onC2STokenListener != null) {
                onC2STokenListener.onC2SBiddingFailed(code, msg);
            }
        }
    }

    /**
     * Every format needs the current Activity from GlobalTradPlus. Without one, the load fails for
     * both the load listener and the bid listener.
     */
    private void requestInterstitial() {
        Activity activity = GlobalTradPlus.getInstance().getActivity();

        if (activity == null) {
            if(mLoadAdapterListener != null) {
                mCallbackRouter.getListener(placementId).loadAdapterLoadFailed(new TPError("Context is not Acvitiy context"));
            }
            Log.i(TAG, "GMInterstitial need activity，but activity == null.");
            onC2SBiddingLoadFailed("","Context is not Acvitiy context");
            return;
        }

        Log.i(TAG, "full_screen_video: "+mInterstitialType);

        // Any mInterstitialType other than 1, 2 or 3 starts no request and sends no callback.
        if (mInterstitialType ==1){
            initFullScreen(activity);
        } else if (mInterstitialType ==2){
            initInterstitial(activity);
        } else if (mInterstitialType ==3){
            initInterstitialFull(activity);
        }
    }

    /**
     * Loads an interstitial-full ad. Success is signalled by onInterstitialFullCached rather than
     * onInterstitialFullAdLoad, so the ad is reported only once it is cached, with the load time
     * recorded just before.
     */
    private void initInterstitialFull(Activity activity) {

        Log.i(TAG, "initInterstitialFull: 插全屏");
        mGMInterstitialFullAd = null;
        mGMInterstitialFullAd = new GMInterstitialFullAd(activity, placementId);

        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setDownloadType(GMInitManager.popConfirm(mPopConfirm)) //apk消息弹框
                .setImageAdSize(mWidth, mHeight) //宽高
                .setUserID(TextUtils.isEmpty(userId)?"":userId) //用户id
                .setOrientation(direction==1?1:2) //期望视频的播放方向

                .build();

        mGMInterstitialFullAd.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                // The error passed on carries the SDK code, converted to a string, and the SDK
                // message. The same failure also goes to the bid listener during a bid.
                Log.i(TAG, "onInterstitialFullLoadFail: code :"+adError.code +
                                                ", message :"+adError.message);
                TPError loadFailed = new TPError("Third-party network failed to provide an ad.");
                loadFailed.setErrorCode(adError.code+"");
                loadFailed.setErrorMessage(adError.message);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(loadFailed);
                }
                onC2SBiddingLoadFailed(adError.code+"",adError.message);

            }

            @Override
            public void onInterstitialFullAdLoad() {

                Log.i(TAG, "onInterstitialFullAdLoad: ");
            }

            @Override
            public void onInterstitialFullCached() {
                Log.i(TAG, "onInterstitialFullCached: 缓存成功");
                setFirstLoadedTime();
                if(mLoadAdapterListener != null) {
                    setNetworkObjectAd(mGMInterstitialFullAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }

                // Called whether or not a load listener exists, so a bid still gets its price when
                // no load listener was set.
                onC2SBiddingLoaded(mGMInterstitialFullAd,null,null);
            }
        });
    }

    /**
     * Loads a plain interstitial. Unlike the other formats, its slot sets no user ID or
     * orientation, and success is taken from onInterstitialLoad because this callback has no
     * separate cache event.
     */
    private void initInterstitial(Activity activity) {
        Log.i(TAG, "requestInterstitial: 插屏广告");
        mGMInterstitialAd = null;
        //加载插屏广告
        mGMInterstitialAd = new GMInterstitialAd(activity, placementId);

        GMAdSlotInterstitial adSlot = new GMAdSlotInterstitial.Builder()
                .setDownloadType(GMInitManager.popConfirm(mPopConfirm)) //apk消息弹框
                .setImageAdSize(mWidth, mHeight) //宽高
                .build();

        mGMInterstitialAd.loadAd(adSlot, new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoadFail(AdError adError) {

                Log.i(TAG, "onInterstitialLoadFail: code :"+adError.code +
                        ", message :"+adError.message);
                TPError loadFailed = new TPError("Third-party network failed to provide an ad.");
                loadFailed.setErrorCode(adError.code+"");
                loadFailed.setErrorMessage(adError.message);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(loadFailed);
                }
                onC2SBiddingLoadFailed(adError.code+"",adError.message);
            }

            @Override
            public void onInterstitialLoad() {
                Log.i(TAG, "onInterstitialLoad:");
                setFirstLoadedTime();
                if(mLoadAdapterListener != null) {
                    setNetworkObjectAd(mGMInterstitialAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
                onC2SBiddingLoaded(null,mGMInterstitialAd,null);
            }

        });
    }

    /**
     * Loads a full-screen video. Its slot sets the user ID and orientation but no image size, so
     * mWidth and mHeight do not affect this format; success waits for onFullVideoCached.
     */
    private void initFullScreen(Activity activity) {

        Log.i(TAG, "requestFullScreen: 全屏插屏");
        mGMFullVideoAd = null;
        //加载全屏视频广告
        mGMFullVideoAd = new GMFullVideoAd(activity, placementId);
        GMAdSlotFullVideo adSlot = new GMAdSlotFullVideo.Builder()
                .setUserID(TextUtils.isEmpty(userId)?"":userId) //用户id
                .setOrientation(direction==1?1
                        :2) //期望视频的播放方向
                .build();

        mGMFullVideoAd.loadAd(adSlot, new GMFullVideoAdLoadCallback() {

            @Override
            public void onFullVideoLoadFail(AdError adError) {
                Log.i(TAG, "onFullVideoLoadFail: code :"+adError.code +
                        ", message :"+adError.message );
                TPError loadFailed = new TPError("Third-party network failed to provide an ad.");
                loadFailed.setErrorCode(adError.code+"");
                loadFailed.setErrorMessage(adError.message);
                if (mLoadAdapterListener != null) {
                    mLoadAdapterListener.loadAdapterLoadFailed(loadFailed);
                }
                onC2SBiddingLoadFailed(adError.code+"",adError.message);
            }
            @Override
            public void onFullVideoAdLoad() {
                Log.i(TAG, "onFullVideoAdLoad: ");

            }
            @Override
            public void onFullVideoCached() {
                Log.i(TAG, "onFullVideoCached: 缓存成功");
                setFirstLoadedTime();
                if(mLoadAdapterListener != null) {
                    setNetworkObjectAd(mGMFullVideoAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }

                onC2SBiddingLoaded(null,null,mGMFullVideoAd);
            }
        });

    }

    /**
     * Shows the ad of the configured format on the current Activity. The show listener is stored
     * in the router first, so the SDK event listeners, which look it up by placementId, can reach
     * it. A missing Activity or a missing ad is reported as onAdVideoError.
     */
    @Override
    public void showAd() {
        if(mShowListener == null) {
            return;
        }

        mCallbackRouter.addShowListener(placementId, mShowListener);
        Activity activity = GlobalTradPlus.getInstance().getActivity();

        if (activity == null) {
            if(mCallbackRouter.getShowListener(placementId) != null) {
                TPError showFailed = new TPError("Context is not Acvitiy context");
                showFailed.setErrorMessage("GMInterstital need activity，but activity == null.");
                mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
            }

            return;
        }

        // A single error object serves whichever null-ad branch is taken; only its message differs
        // between branches.
        TPError  showFailed = new TPError("Unspecified error.");

        if (mInterstitialType ==1){
            if (mGMFullVideoAd == null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    showFailed.setErrorMessage("showFailed: GMFullVideoAd == null");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
                }
                return;
            }
            Log.i(TAG, "showFullAd: 全屏插屏");
            // The event listener is attached just before showing, and clean clears it again before
            // destroy.
            mGMFullVideoAd.setFullVideoAdListener(mGMFullVideoAdListener);
            mGMFullVideoAd.showFullAd(activity);
        } else if (mInterstitialType ==2){

            if (mGMInterstitialAd == null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    showFailed.setErrorMessage("showFailed: GMInterstitialAd == null");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
                }
                return;
            }
            Log.i(TAG, "showAd: 插屏广告");
            mGMInterstitialAd.setAdInterstitialListener(mGMInterstitialAdListener);
            mGMInterstitialAd.showAd(activity);
        } else {
            if (mGMInterstitialFullAd == null) {
                if (mCallbackRouter.getShowListener(placementId) != null) {
                    showFailed.setErrorMessage("showFailed: InterstitialFullAd == null");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
                }
                return;
            }
            mGMInterstitialFullAd.setAdInterstitialFullListener(mGMInterstitialFullAdListener);
            mGMInterstitialFullAd.showAd(activity);
        }
    }

    /**
     * Ready means the format's ad exists, the SDK reports it ready and isAdsTimeOut is false; an
     * unknown type is never ready.
     */
    @Override
    public boolean isReady() {
        if (mInterstitialType ==1){
            return  mGMFullVideoAd !=null && mGMFullVideoAd.isReady() && !isAdsTimeOut();
        } else if (mInterstitialType==2){
            return mGMInterstitialAd != null && mGMInterstitialAd.isReady() && !isAdsTimeOut();
        } else if (mInterstitialType==3){
            return mGMInterstitialFullAd !=null && mGMInterstitialFullAd.isReady() && !isAdsTimeOut();
        }
        return false;
    }

    /**
     * Releases each ad that exists, clearing its listener before destroy and nulling the field so
     * that isReady and showAd see no ad. Unregistering the config callback stops a pending
     * configLoad from starting a request after cleanup, and router entries are removed only once
     * placementId is known.
     */
    @Override
    public void clean() {
        Log.i(TAG, "clean: ");
        if(mGMInterstitialAd != null) {
            mGMInterstitialAd.setAdInterstitialListener(null);
            mGMInterstitialAd.destroy();
            mGMInterstitialAd = null;
        }

        if(mGMFullVideoAd != null) {
            mGMFullVideoAd.setFullVideoAdListener(null);
            mGMFullVideoAd.destroy();
            mGMFullVideoAd = null;
        }

        if (mGMInterstitialFullAd !=null){
            mGMInterstitialFullAd.setAdInterstitialFullListener(null);
            mGMInterstitialFullAd.destroy();
            mGMInterstitialFullAd = null;
        }

        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);

        if (placementId!=null)
            mCallbackRouter.removeListeners(placementId);
    }

    @Override
    public String getNetworkName() {
        // The network name comes from RequestUtils.getCustomAs for a fixed key rather than from a
        // literal.
        return RequestUtils.getInstance().getCustomAs("49");
    }

    @Override
    public String getNetworkVersion() {
        // Reports the mediation SDK's own version string.
        return GMMediationAdSdk.getSdkVersion();
    }

    /**
     * Entry point for the client-side bid. It stores the bid listener and sets isC2SBidding before
     * calling loadCustomAd, which then runs even without a load listener and reports the price
     * through onC2SBiddingLoaded.
     */
    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, TPBaseAdapter.OnC2STokenListener onC2STokenListener) {
        Log.i(TAG, "getC2SBidding: ");
        this.onC2STokenListener = onC2STokenListener;
        this.isC2SBidding = true;
        loadCustomAd(context,localExtras,serverExtras);
    }

    /**
     * Maps interstitial-full SDK events onto the router's show listener for placementId. The
     * lookup is repeated on every event rather than cached.
     */
    private final GMInterstitialFullAdListener mGMInterstitialFullAdListener = new GMInterstitialFullAdListener() {
        @Override
        public void onInterstitialFullShow() {
            // A single show event sends both onAdShown and onAdVideoStart, in that order.
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    Log.i(TAG, "onInterstitialFullShow: ");
                    mCallbackRouter.getShowListener(placementId).onAdShown();
                }
            }
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    //展示时同时抛出视频开始回调
                    mCallbackRouter.getShowListener(placementId).onAdVideoStart();
                }
            }
        }

        @Override
        public void onInterstitialFullShowFail(AdError adError) {
            Log.i(TAG, "onInterstitialFullShowFail: code :"+adError.code +
                    ", message :"+adError.message);

            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    TPError showFailed = new TPError("Didn't find valid adv.Show Failed");
                    showFailed.setErrorCode(adError.code+"");
                    showFailed.setErrorMessage(adError.message);
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
                }
            }
        }

        @Override
        public void onInterstitialFullClick() {
            Log.i(TAG, "onInterstitialFullClick: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoClicked();
                }
            }
        }

        @Override
        public void onInterstitialFullClosed() {
            Log.i(TAG, "onInterstitialFullClosed: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdClosed();
                }
            }
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoEnd();
                }
            }
        }

        @Override
        public void onVideoError() {
            Log.i(TAG, "onVideoError: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    TPError showFailed = new TPError("Didn't find valid adv.Show Failed");
                    showFailed.setErrorMessage("onVideoError");
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
                }
            }
        }

        @Override
        public void onAdOpened() {
            
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {

        }

        @Override
        public void onSkippedVideo() {

        }

    };

    /**
     * The same mapping for the plain interstitial, which has no video events, so onAdShown is sent
     * without onAdVideoStart and nothing maps to onAdVideoEnd.
     */
    private final GMInterstitialAdListener mGMInterstitialAdListener = new GMInterstitialAdListener() {

        @Override
        public void onInterstitialShow() {
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    Log.i(TAG, "onInterstitialShow: ");
                    mCallbackRouter.getShowListener(placementId).onAdShown();
                }
            }
        }

        @Override
        public void onInterstitialShowFail(AdError adError) {
            Log.i(TAG, "onInterstitialShowFail: code :"+adError.code +
                    ", message :"+adError.message);
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    TPError showFailed = new TPError("Didn't find valid adv.Show Failed");
                    showFailed.setErrorCode(adError.code+"");
                    showFailed.setErrorMessage(adError.message);
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
                }
            }

        }

        @Override
        public void onInterstitialAdClick() {
            Log.i(TAG, "onInterstitialAdClick: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoClicked();
                }
            }
        }

        @Override
        public void onInterstitialClosed() {
            Log.i(TAG, "onInterstitialClosed: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdClosed();
                }
            }
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {

        }
    };

    /**
     * The same mapping for full-screen video, including the paired shown and video-start events.
     */
    private final GMFullVideoAdListener mGMFullVideoAdListener = new GMFullVideoAdListener() {
        @Override
        public void onFullVideoAdShow() {

            Log.i(TAG, "onFullVideoAdShow: "+placementId);
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdShown();
                }
            }

            if(mCallbackRouter.getShowListener(placementId) != null) {
                //展示时同时抛出视频开始回调
                mCallbackRouter.getShowListener(placementId).onAdVideoStart();
            }
        }

        @Override
        public void onFullVideoAdShowFail(AdError adError) {
            Log.i(TAG, "onFullVideoAdShowFail: code :"+adError.code +
                    ", message :"+adError.message);
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    TPError showFailed = new TPError("Didn't find valid adv.Show Failed");
                    showFailed.setErrorCode(adError.code+"");
                    showFailed.setErrorMessage(adError.message);
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(showFailed);
                }
            }
        }

        @Override
        public void onFullVideoAdClick() {
            Log.i(TAG, "onFullVideoAdClick: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoClicked();
                }
            }
        }

        @Override
        public void onFullVideoAdClosed() {
            Log.i(TAG, "onFullVideoAdClosed: ");
            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdClosed();
                }
            }

        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");

            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoEnd();
                }
            }
            //播放完毕回调接口
        }

        @Override
        public void onVideoError() {
            Log.i(TAG, "onVideoError: ");

            if (mCallbackRouter != null) {
                if(mCallbackRouter.getShowListener(placementId) != null) {
                    mCallbackRouter.getShowListener(placementId).onAdVideoError(new TPError("Didn't find valid adv.Show Failed"));
                }
            }
        }
        @Override
        public void onRewardVerify(RewardItem rewardItem) {
        }

        @Override
        public void onSkippedVideo() {

        }

    };
}
