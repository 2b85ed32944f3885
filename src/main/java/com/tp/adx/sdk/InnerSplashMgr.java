/*
 * Loads and shows a splash ad from a bid payload string. loadAd parses the JSON payload and checks
 * the first seat bid. It then either reports the ad loaded at once or downloads the media first,
 * sending load start, end and result codes through the event message and the listener.
 * getSplashView builds the splash layout inside a countdown wrapper, wires its click, touch, fling
 * and download callbacks, and registers it so that the first global layout fires one impression
 * and starts a 200 ms visibility poll. Clicks fill the tracking macro map before the click
 * notification is sent, and are then routed by interact type.
 */
package com.tp.adx.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tp.adx.open.AdError;
import com.tp.adx.open.InnerSdk;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.tracking.InnerMediaNotificationUtils;
import com.tp.adx.sdk.tracking.InnerTrackNotification;
import com.tp.adx.sdk.ui.InnerWebViewActivity;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.ui.views.CountDownView;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.ApkDownloadManager;
import com.tp.common.network.resource.AdxLoader;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InnerSplashMgr  extends InnerBaseMgr {

    /**
     * Defaults to muted until setAdOption overrides it; passed to both the splash factory and the
     * media view.
     */
    protected boolean isMute = true;
    protected TPInnerMediaView tpInnerMediaView;
    /**
     * Set true only on the successful load paths: needPayload, ad types 1 and 4, or a finished
     * media download. isReady() returns it.
     */
    protected boolean isReady;
    protected InnerSendEventMessage innerSendEventMessage;
    protected TPPayloadInfo payloadInfo;
    protected TPPayloadInfo.SeatBid.BidCn bidInfo;
    /**
     * Built from the payload once the bid is accepted. The impression, click and swing setters
     * then add entries to it before the matching notifications are sent with it.
     */
    protected Map<String, Long> trackingMacroMap;
    /**
     * Set by onDestroy. Checked before scheduling and again inside each poll tick, which ends the
     * repeating visibility check.
     */
    private boolean isDestroy;
    /**
     * When true, the load finishes as soon as a seat bid exists. The ad content is not parsed and
     * no media is downloaded.
     */
    private boolean needPayload;
    private boolean isLandscape;

    private CountDownView countDownView;
    private TPInnerNativeSplashFactory tpInnerNativeSplashFactory;
    /**
     * Last motion values reported by onFling; copied into the swing macros when a click jumps.
     */
    private long flingX, flingY, flingZ;
    /**
     * Last ACTION_DOWN and ACTION_UP coordinates from onTouch. setClickMacroMap also stores them
     * minus the layout location, giving layout-relative values.
     */
    private int touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY;
    /**
     * Set once interact type 3 shows the download view. From then on the poll neither mutes the
     * media nor hides that view.
     */
    private boolean isShowDownloadView;
    /**
     * The limits are exclusive: a 100 x 500 view fails the check, while a 101 x 101 view passes
     * the size test.
     */
    private static final int AD_MIN_VISIBLE_WIDTH = 100;
    private static final int AD_MIN_VISIBLE_HEIGHT = 100;

    public InnerSplashMgr(String adunitId, String payload) {
        super(adunitId, payload);
    }

    /**
     * Reports whether a mini program launch was sent. false is also passed when the app id or
     * action fields are missing.
     */
    public interface OnWxMiniprogramJumpStatus {
        void onSendFinish(boolean success);
    }


    @Override
    public void setAdOption(TPAdOptions tpAdOptions) {
        // The three flags are read later by the load and view code, so values set after loadAd or
        // getSplashView do not reach those steps.
        super.setAdOption(tpAdOptions);
        this.isMute = tpAdOptions.isMute();
        this.needPayload = tpAdOptions.isNeedPayload();
        this.isLandscape = tpAdOptions.isLandscape();
    }

    @Override
    public void loadAd() {
        // Any exception from the parse path, such as malformed JSON, is reported as error 1005.
        try {
            checkAndParsePayloadData();
        } catch (Exception e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1005, "payload parse error"));
        }
    }

    protected void checkAndParsePayloadData(){
        // Creating a default listener lets the later load steps call it without a null check.
        if (tpInnerAdListener == null) {
            tpInnerAdListener = new TPInnerAdListener();
        }
        // Codes 1000 and 1001 are reported before any event is sent, because innerSendEventMessage
        // does not exist yet.
        if (adUnitId == null || adUnitId.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1000, "adUnitId is null"));
            return;
        }
        if (payload == null || payload.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            return;
        }
        Log.v("InnerSDK", "loadStart");
        InnerLog.v("InnerSDK",
                "payload:" + payload + " adUnitId:" + adUnitId);
        payloadInfo = JSON.parseObject(payload, TPPayloadInfo.class);
        // The event message is created even when parsing returned null. This lets a no-fill still
        // send the start events followed by load end code 12.
        innerSendEventMessage = new InnerSendEventMessage(GlobalTradPlus.getInstance().getContext(), adUnitId, payloadInfo);
        innerSendEventMessage.sendOpenAPIStart();
        innerSendEventMessage.sendLoadAdNetworkStart();

        if (payloadInfo == null) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill, payload is null"));
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return;
        }
        // true means the load already ended, in success or failure. false means the bid still
        // needs its ad parsed.
        if(checkCNPayloadValid()){
            return;
        }
        parseAdm();
    }

    /**
     * Only the first seat bid is used. An empty or missing list, a missing bid, or any Throwable
     * ends the load with error 1001 and load end code 12. With needPayload set, the method sends
     * load end 1, builds macros, sends the win notice, reports loaded and hands the bid to
     * setBidCn without downloading media.
     */
    protected boolean checkCNPayloadValid(){
        try{
            List<TPPayloadInfo.SeatBid> seatbidlist = payloadInfo.getSeatbid();
            if (seatbidlist == null || seatbidlist.size() == 0) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                }
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }
            bidInfo = seatbidlist.get(0).getBidcn();
            if(needPayload){
                innerSendEventMessage.sendLoadAdNetworkEnd(1);
                isReady = true;
                trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
                sendWinNotification();
                tpInnerAdListener.onAdLoaded();
                setBidCn(bidInfo);
                return true;
            }
            if (bidInfo == null) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                }
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }
            return false;

        }catch (Throwable e){
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            }
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return true;
        }
    }

    public void parseAdm() {
        // The macro map is built after parsing starts. For type 2 the download runs
        // asynchronously, so the map is filled before its onSuccess runs.
        parseBidInfoResource();
        trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
    }


    protected void parseBidInfoResource() {

        try {
            TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
            // Ad-level failures here report load end code 17, while payload-level failures in
            // checkCNPayloadValid use code 12.
            if (ad == null) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill\uff0cad is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(17);
                return;
            }

            // Ad types 1 and 4 need no media download and are ready at once; type 2 waits for the
            // resource download; any other type fails the load as no fill.
            switch (ad.getAdtype()) {

                case 1:
                case 4:
                    isReady = true;
                    sendWinNotification();
                    tpInnerAdListener.onAdLoaded();
                    innerSendEventMessage.sendLoadAdNetworkEnd(1);
                    break;
                case 2:
                    parseResource();
                    break;
                default:
                    tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill\uff0cadtype is not supported"));
                    innerSendEventMessage.sendLoadAdNetworkEnd(17);
                    break;
            }
        } catch (Throwable e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill\uff0cadm parse error"));
            innerSendEventMessage.sendLoadAdNetworkEnd(17);
        }
    }

    /**
     * Called once on each successful load path, alongside onAdLoaded.
     */
    protected void sendWinNotification() {
        InnerTrackNotification.sendWinNotification(bidInfo);
    }


    /**
     * Runs a poll every 200 ms on the task thread. Each tick posts the view check to the main
     * thread and schedules the next tick. While the download view is not showing, a failed check
     * mutes the media and a passed one hides the download view. The chain ends only once isDestroy
     * is set; it starts from the first global layout.
     */
    protected void checkVisible(final ViewGroup viewGroup) {
        if (isDestroy) {
            return;
        }

        TPTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("InnerSplashMgr", "isDestroy = " + isDestroy + " checkViewHasVisible(viewGroup) = " + checkViewHasVisible(viewGroup));
                if (isDestroy) {
                    return;
                }

                TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowDownloadView) {
                            if (!checkViewHasVisible(viewGroup)) {
                                //invisible
                                if (tpInnerNativeSplashFactory != null) {
                                    tpInnerNativeSplashFactory.setMediaViewMute();
                                }
                            } else {
                                tpInnerNativeSplashFactory.hideDownloadView();
                            }
                        }
                    }
                });

                // The next tick is scheduled right after the main-thread post, so tick timing does
                // not wait for the main-thread check to run.
                checkVisible(viewGroup);
            }
        }, 200);
    }

    protected void parseResource() {
        // Captured before the asynchronous load so the download end event can report time measured
        // from this point.
        final long startTime = System.currentTimeMillis();
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendDownloadAdStart("5830");
        }

        // On success the order is: ready, loaded, download end 1, win notice, load end 1. On
        // failure it sends load end 2, error 1006 and download end 18.
        AdxResourceManager.getInstance().load(bidInfo, new AdxLoader.AdxLoaderListener() {
            @Override
            public void onSuccess() {
                isReady = true;
                Log.v("InnerSDK", "download video success");
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoaded();
                }
                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840",
                            1, startTime);
                }
                sendWinNotification();
                innerSendEventMessage.sendLoadAdNetworkEnd(1);
            }

            @Override
            public void onFailed(AdError error) {
                innerSendEventMessage.sendLoadAdNetworkEnd(2);
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1006, "ad media source download fail"));
                }
                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840",
                            18, startTime);
                }
            }
        });

    }

    protected void loadDataEnd() {
    }

    protected void loadVideoDataEnd() {

    }

    /**
     * Collects all descendant views of the group into the list.
     */
    protected void getAllChildByViewGroup(ViewGroup viewGroup, ArrayList<View> list) {

        // A child group's descendants are added before the group itself, and the root is never
        // added. For a root holding group G with child T, the list becomes T, G.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                getAllChildByViewGroup((ViewGroup) childView, list);
            }
            list.add(childView);

        }
    }

    /**
     * All three tests must pass. isShown is false if any ancestor is hidden or the view is
     * detached, and getGlobalVisibleRect returns false when the view is clipped entirely away.
     */
    private boolean checkViewHasVisible(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            InnerLog.v("InnerSDK", "view is not visible");
            return false;
        }
        if (view.getWidth() <= AD_MIN_VISIBLE_WIDTH || view.getHeight() <= AD_MIN_VISIBLE_HEIGHT) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return true;

    }

    @Override
    public TPPayloadInfo.SeatBid.BidCn getNativeAd() {
        return bidInfo;
    }


    public View getSplashView() {
        // Each call builds a new countdown view and a new factory, replacing the previous ones.
        // This should happen after a load, since it reads payloadInfo and bidInfo.
        countDownView = new CountDownView(GlobalTradPlus.getInstance().getContext(), tpInnerAdListener, innerSendEventMessage, payloadInfo);
        tpInnerNativeSplashFactory = new TPInnerNativeSplashFactory();
        ViewGroup viewGroup = tpInnerNativeSplashFactory.createNativeSplash(GlobalTradPlus.getInstance().getContext(), payloadInfo, isMute, new TPInnerNativeSplashFactory.OnActionListener() {
            @Override
            public void onDismiss() {
                // Closing the ad also calls splashClick on the countdown, the same call
                // onJumpAction makes after a click.
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdClosed();
                }
                if (countDownView != null) {
                    countDownView.splashClick();
                }
            }

            @Override
            public void onJump(String url, int interactType) {
                // The layout location is read and both macro setters run before the click
                // notification, so that notification carries the touch or motion values. Each
                // setter writes only for its own click_type.
                int[] location = tpInnerNativeSplashFactory.getAdLayoutLocation();
                setClickMacroMap(touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY, location);
                setSwingMacroMap(flingX, flingY, flingZ);
                InnerTrackNotification.sendClickNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
                onJumpAction(url, interactType);
            }

            @Override
            public void onTouch(int touchX, int touchY, int action) {
                // Other actions are ignored; only the latest down and up points are kept.
                if (action == MotionEvent.ACTION_UP) {
                    touchScreenUpX = touchX;
                    touchScreenUpY = touchY;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    touchScreenDownX = touchX;
                    touchScreenDownY = touchY;
                }
            }

            @Override
            public void onFling(long x, long y, long z) {
                flingX = x;
                flingY = y;
                flingZ = z;
            }
        }, new ApkDownloadManager.OnDownloadStatusListener() {
            @Override
            public void onStart() {
                InnerTrackNotification.sendDownloadStartNotification(bidInfo, trackingMacroMap);
            }

            @Override
            public void onSuccess() {
                InnerTrackNotification.sendDownloadEndNotification(bidInfo, trackingMacroMap);
            }

            @Override
            public void onFailed() {
            }
        });
        registerView(viewGroup, tpInnerNativeSplashFactory.getClickViews(), bidInfo);
        // The caller gets the countdown wrapper around the splash layout, not the layout itself.
        return countDownView.setRenderAdView(viewGroup);
    }



    @Override
    public void registerView(ViewGroup adLayout, List<View> clickList, TPPayloadInfo.SeatBid.BidCn nativeData) {
        if (innerSendEventMessage == null) {
            innerSendEventMessage = new InnerSendEventMessage(GlobalTradPlus.getInstance().getContext(), adUnitId, "", payloadInfo);
        }
        innerSendEventMessage.sendShowAdStart();
        if (adLayout == null) {
            Log.v("InnerSDK", "registerView adLayout is null");
            innerSendEventMessage.sendShowEndAd(14);
            return;
        }
        prepareView(adLayout);
    }

    /**
     * Guards the impression so the layout listener reports it only once per manager.
     */
    private boolean mIsShowing = false;
    public void prepareView(ViewGroup adLayout) {
        // Only the first TPInnerMediaView in the flattened list is configured. Errors are logged
        // and the visibility tracker is still installed afterwards.
        try {
            ArrayList<View> viewsInLayout = new ArrayList<>();
            getAllChildByViewGroup(adLayout, viewsInLayout);
            for (View view : viewsInLayout) {

                if (view instanceof TPInnerMediaView) {
                    tpInnerMediaView = (TPInnerMediaView) view;
                    tpInnerMediaView.setIsMute(isMute);
                    tpInnerMediaView.setVideoConfig(bidInfo, null);
                    tpInnerMediaView.setOnPlayerListener(onPlayerListener);
                    break;
                }
            }

        } catch (Exception e) {
            Log.v("InnerSDK", "register view click exception:" + e);
        }

        visibilityTracker(adLayout);
    }

    /**
     * Video start sends progress 0 and completion sends 100. Intermediate values come from
     * onVideoPlayProgress, and a show failure ends the show with code 24.
     */
    protected TPInnerMediaView.OnPlayerListener onPlayerListener = new TPInnerMediaView.OnPlayerListener() {

        @Override
        public void onVideoPlayStart() {
            sendVideoPlayProgressTrack(0);

            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoStart();
            }
        }

        @Override
        public void onVideoPlayCompletion() {
            Log.v("InnerSDK", "onVideoPlayCompletion");
            sendVideoPlayProgressTrack(100);

            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoEnd();
            }
        }

        @Override
        public void onVideoShowFailed() {
            if (innerSendEventMessage != null) {
                innerSendEventMessage.sendShowEndAd(24);
            }
        }

        @Override
        public void onVideoPlayProgress(int progressArea) {
            sendVideoPlayProgressTrack(progressArea);
        }

        @Override
        public void onVideoMute() {
            Log.v("InnerSDK", "onVideoMute");
        }

        @Override
        public void onVideoNoMute() {
            Log.v("InnerSDK", "onVideoNoMute");
        }

        @Override
        public void onVideoUpdateProgress(int currentPosition, int duration) {

        }
    };

    private void visibilityTracker(final ViewGroup adLayout) {
        // If the observer is no longer alive, no listener is added, so no impression is reported
        // for this layout.
        final ViewTreeObserver viewTreeObserver = adLayout.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            return;
        }
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (viewTreeObserver.isAlive()) {
                    // Removing the listener on its first call makes it one-shot; mIsShowing covers
                    // any repeated delivery.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }

                Log.i("InnerSDK", "mIsShowing = " + mIsShowing);
                if (mIsShowing) {
                    return;
                }

                mIsShowing = true;

                // The size is taken at first layout and stored as the impression width and height
                // macros.
                final long width = adLayout.getWidth();
                final long height = adLayout.getHeight();
                setImpressionMacroMap(width, height);
                onImpression();
                checkVisible(adLayout);

            }
        });
    }

    /**
     * Sends show end 1, then the impression notification with the filled macros, then the listener
     * callback.
     */
    protected void onImpression() {
        innerSendEventMessage.sendShowEndAd(1);
        InnerTrackNotification.sendImpressionNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
        Log.i("InnerSDK", "onShown");
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdImpression();
        }
    }

    protected boolean onJumpAction(String ckurl, int interactType) {
        // Returns false without any event when there is no global context. Otherwise the click
        // start and onAdClicked are sent before routing, so a click counts even if routing throws.
        // Click end is 1 on success and 32 on a Throwable.
        boolean isSuccess = false;
        Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null) {
            return isSuccess;
        }
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdStart();
        }

        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdClicked();
        }

        try {
            switch (interactType) {

                // Interact type 3 keeps the splash up: the countdown is paused and the download view
                // shown instead of closing the ad.
                case 3:
                    countDownView.pause();
                    tpInnerNativeSplashFactory.showDownloadView();
                    isShowDownloadView = true;
                    break;
                // Type 2 opens the landing page, then reports the ad closed.
                case 2:
                    startHtmlActivity(context, ckurl);
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
                // Type 5 closes the ad only when the launch callback runs. If the launch fails, it
                // first opens the action's landing page URL when one exists.
                case 5:
                    startWxMiniProgram(context, new OnWxMiniprogramJumpStatus() {
                        @Override
                        public void onSendFinish(boolean success) {
                            if (!success) {
                                TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                                if (action != null) {
                                    String link = action.getLandingpage_url();
                                    if (!TextUtils.isEmpty(link)) {
                                        startHtmlActivity(context, link);
                                    }
                                }
                            }
                            if (tpInnerAdListener != null) {
                                tpInnerAdListener.onAdClosed();
                            }
                        }
                    });
                    break;
                // Type 4 tries the deep link and falls back to the action's landing page when the
                // deep link fails, then reports the ad closed.
                case 4:
                    if (!openDeepLink(context, ckurl)) {
                        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                        if (action != null) {
                            String link = action.getLandingpage_url();
                            if (!TextUtils.isEmpty(link)) {
                                startHtmlActivity(context, link);
                            }
                        }
                    }
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
                // Type 6 starts a scheme; startScheme handles its own errors, so this case counts
                // as success even if nothing opens.
                case 6:
                    startScheme(context, ckurl);
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
                default:
                    break;
            }
            // splashClick runs for every handled interact type, including 3 and unknown types.
            if (countDownView != null) {
                countDownView.splashClick();
            }
            isSuccess = true;
        } catch (Throwable e) {
            InnerLog.v("InnerSDK", "onJumpAction:" + e.getMessage());
            isSuccess = false;
        }

        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdEnd(isSuccess ? 1 : 32);
        }
        return isSuccess;
    }

    /**
     * The start notification is sent for every call, even when the URL is empty. The result is
     * true only when startActivity returned without throwing, and only then is the success
     * notification sent.
     */
    protected boolean openDeepLink(Context context, String deepLinkUrl) {
        InnerTrackNotification.sendDeeplinkStartNotification(bidInfo, trackingMacroMap);
        boolean isSuccess = false;
        try {
            if (!TextUtils.isEmpty(deepLinkUrl)) {
                Uri uri = Uri.parse(deepLinkUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.setData(uri);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
                isSuccess = true;
            }
        } catch (Throwable e) {
            LogUtil.ownShow(e.getMessage());
        }
        if (isSuccess) {
            InnerTrackNotification.sendDeeplinkSuccessNotification(bidInfo, trackingMacroMap);
        }
        return isSuccess;
    }

    protected void startWxMiniProgram(Context context, final OnWxMiniprogramJumpStatus onWxMiniprogramJumpStatus) {
        // The app id, the action and both the wxoid and wxp values must be present; otherwise the
        // callback gets false. The start notification is sent just before the request, and the
        // success notification only when the SDK reports success.
        String appId = GlobalTradPlus.getInstance().getWxAppId();
        if (TextUtils.isEmpty(appId) && onWxMiniprogramJumpStatus != null) {
            onWxMiniprogramJumpStatus.onSendFinish(false);
            return;
        }

        try {
            TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
            if (action == null && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }
            String wxoid = action.getWxoid();
            String wxp = action.getWxp();
            if ((TextUtils.isEmpty(wxoid) || TextUtils.isEmpty(wxp)) && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }
            InnerTrackNotification.sendMiniStartNotification(bidInfo, trackingMacroMap);
            IWXAPI iwxApi = WXAPIFactory.createWXAPI(context, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = wxoid;
            req.path = wxp;
            // Requests the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            iwxApi.sendReq(req, new SendReqCallback() {
                @Override
                public void onSendFinish(boolean success) {
                    if (onWxMiniprogramJumpStatus != null) {
                        onWxMiniprogramJumpStatus.onSendFinish(success);
                    }
                    if (success) {
                        InnerTrackNotification.sendMiniSuccessNotification(bidInfo, trackingMacroMap);
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            if (onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
            }
        }
    }

    protected void startHtmlActivity(Context context, String url) {

        Intent intent;
        if (InnerSdk.isJumpWebViewOutSide()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(context, InnerWebViewActivity.class);
            intent.putExtra("inner_adx_url", url);
            intent.putExtra("inner_adx_tp", payloadInfo);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * The URL is parsed as a URI; nothing is started if no activity can handle it, and parse or
     * start errors are swallowed.
     */
    protected void startScheme(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(uri);
            // Checking resolveActivity first means a URI that no app handles is skipped instead of
            // throwing.
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both time macros come from one reading. For example, 12345678 ms gives __TIMESTAMP__
     * 12345678 and __TS__ 12345.
     */
    protected void setImpressionMacroMap(long clientWidth, long clientHeight) {
        trackingMacroMap.put("__WIDTH__", clientWidth);
        trackingMacroMap.put("__HEIGHT__", clientHeight);

        long time = System.currentTimeMillis();
        trackingMacroMap.put("__TIMESTAMP__", time);
        trackingMacroMap.put("__TS__", time / 1000);
    }

    /**
     * Writes only for click_type 1 or 3 and when a location with at least two entries is given.
     * Example: down at (540, 1200) with the layout at (0, 100) gives __DOWN_X__ 540 and __DOWN_Y__
     * 1100. The timestamps replace those set at impression.
     */
    protected void setClickMacroMap(long clientTouchX, long clientTouchY,
                                    long clientTouchUpX, long clientTouchUpY, int[] location) {
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null || ext.getCn_splash_config() == null) {
            return;
        }

        int clickType = ext.getCn_splash_config().getClick_type();

        if (clickType == 1 || clickType == 3) {
            if (location != null && location.length >= 2) {
                trackingMacroMap.put("__CLIENT_DOWN_X__", clientTouchX);
                trackingMacroMap.put("__CLIENT_DOWN_Y__", clientTouchY);
                trackingMacroMap.put("__CLIENT_UP_X__", clientTouchUpX);
                trackingMacroMap.put("__CLIENT_UP_Y__", clientTouchUpY);
                trackingMacroMap.put("__DOWN_X__", clientTouchX - location[0]);
                trackingMacroMap.put("__DOWN_Y__", clientTouchY - location[1]);
                trackingMacroMap.put("__UP_X__", clientTouchUpX - location[0]);
                trackingMacroMap.put("__UP_Y__", clientTouchUpY - location[1]);

                long time = System.currentTimeMillis();
                trackingMacroMap.put("__TIMESTAMP__", time);
                trackingMacroMap.put("__TS__", time / 1000);
            }
        }
    }


    /**
     * Writes only for click_type 2, storing the fling values as the three axis macros and
     * refreshing both timestamps.
     */
    protected void setSwingMacroMap(long x, long y, long z) {
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null || ext.getCn_splash_config() == null) {
            return;
        }
        int clickType = ext.getCn_splash_config().getClick_type();
        if (clickType == 2) {
            trackingMacroMap.put("__X_MAX_ACC__", x);
            trackingMacroMap.put("__Y_MAX_ACC__", y);
            trackingMacroMap.put("__Z_MAX_ACC__", z);

            long time = System.currentTimeMillis();
            trackingMacroMap.put("__TIMESTAMP__", time);
            trackingMacroMap.put("__TS__", time / 1000);
        }

    }


    private void sendVideoPlayProgressTrack(int progress) {
        // Progress notifications are skipped when no bid was parsed.
        if (bidInfo == null) {
            return;
        }
        InnerMediaNotificationUtils.getInstance().sendProgressNotification(progress, bidInfo);

    }


    /**
     * Each query also sends an is-ready event carrying the current flag.
     */
    public boolean isReady() {
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendAdNetworkIsReady(1, isReady);
        }
        return isReady;
    }
    /**
     * The visibility poll stops at its next tick after the flag is set; the factory is told to
     * release its views.
     */
    public void onDestroy() {
        isDestroy = true;
        if (tpInnerNativeSplashFactory != null) {
            tpInnerNativeSplashFactory.onDestroy();
        }
    }
}
