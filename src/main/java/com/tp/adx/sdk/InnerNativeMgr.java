/*
 * Takes a native ad from its bid payload through load, display and click. loadAd parses the
 * payload JSON into TPPayloadInfo and takes the first seat bid's BidCn. Depending on the options
 * and the ad type, the ad becomes ready at once or only after AdxResourceManager downloads its
 * media; each stage is reported through InnerSendEventMessage and TPInnerAdListener. registerView
 * then walks the host layout, wires any TPInnerMediaView and the click and touch listeners, and
 * reports an impression on the first global layout; getExpressRenderView builds an ExpressView
 * instead. A click fills tracking macros from the recorded touch or fling data and dispatches by
 * interact type to a web page, deep link, APK confirm dialog, scheme or mini program. loadAd must
 * run before registration, because it sets bidInfo, payloadInfo and trackingMacroMap.
 */
package com.tp.adx.sdk;

import android.content.Context;
import android.content.Intent;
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
import com.tp.adx.sdk.ui.views.ExpressView;
import com.tp.adx.sdk.ui.views.InnerNativeConfirmDialog;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.ApkDownloadManager;
import com.tp.common.network.resource.AdxLoader;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * adUnitId, payload, tpInnerAdListener and setBidCn are not declared here; they are inherited from
 * InnerBaseMgr, and every load and event path reads them.
 */
public class InnerNativeMgr extends InnerBaseMgr {
    private static final int AD_MIN_VISIBLE_HEIGHT = 100;
    private static final int AD_MIN_VISIBLE_WIDTH = 100;
    /**
     * Parsed form of the payload string; it is null until checkAndParsePayloadData runs and stays
     * null if parsing yields nothing.
     */
    protected TPPayloadInfo payloadInfo;
    /**
     * BidCn of the first seat bid only; click, jump, tracking and download code dereferences it
     * without further checks in many places.
     */
    protected TPPayloadInfo.SeatBid.BidCn bidInfo;
    /**
     * Becomes true on each successful load path (needPayload, ad types 1 and 4, or a finished
     * media download) and is never reset in this class.
     */
    protected boolean isReady;
    /**
     * First TPInnerMediaView found under the registered layout; onResume and onPause act on it,
     * and both do nothing while it is null.
     */
    protected TPInnerMediaView tpInnerMediaView;
    private boolean isTemplateExpress;
    /**
     * Raw screen coordinates, written by either the view touch listener or the HTML onTouch
     * callback; they keep their last values and feed the click macros.
     */
    private int touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY;
    /**
     * Last values passed to onFling, read by setSwingMacroMap when a jump comes from the HTML
     * material.
     */
    private long flingX, flingY, flingZ;
    /**
     * Defaults to muted until setAdOption copies the option value; prepareView passes it to the
     * media view.
     */
    protected boolean isMute = true;
    protected InnerSendEventMessage innerSendEventMessage;
    /**
     * Filled by InnerTrackNotification.getDefaultMacroMap during load; the impression, click and
     * swing setters put into it, so they need load to have run first.
     */
    protected Map<String, Long> trackingMacroMap;
    /**
     * Set only on the first global layout of the registered layout; until then getAdLayoutLocation
     * reports {0, 0}.
     */
    private ViewGroup mAdLayoutView;
    /**
     * Kept in a field so the dialog's own onDismiss callback can close it.
     */
    private InnerNativeConfirmDialog innerNativeConfirmDialog;
    private boolean isDestroy;
    /**
     * When true, load succeeds as soon as a seat bid exists, skipping the bid check and any media
     * download.
     */
    private boolean needPayload;

    /**
     * Only stores the unit id and the raw payload through super; nothing is parsed until loadAd.
     */
    public InnerNativeMgr(String adUnitId, String payload) {
        super(adUnitId, payload);
    }

    /**
     * Handling of interaction between the html material and the Android side, including jump, close, touch and fling
     */
    private TPInnerNativeSplashFactory.OnActionListener onActionListener = new TPInnerNativeSplashFactory.OnActionListener() {
        // Reports a close event with both arguments zero before telling the listener, so the event
        // is sent even when no listener is set.
        @Override
        public void onDismiss() {
            if (innerSendEventMessage != null) {
                innerSendEventMessage.sendCloseAd(0, 0);
            }
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onAdClosed();
            }
        }

        @Override
        public void onJump(String url, int interactType) {
            Log.v("InnerSDK", "onClick");
            setClickMacroMap(touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY, getAdLayoutLocation());
            setSwingMacroMap(flingX, flingY, flingZ);
            onJumpAction(url, interactType);
            InnerTrackNotification.sendClickNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
        }

        @Override
        public void onTouch(int x, int y, int type) {
            // An up action is recorded as the touch up point and a down action as the touch down
            // point; other actions are ignored.
            if (type == MotionEvent.ACTION_UP) {
                touchScreenUpX = x;
                touchScreenUpY = y;
            } else if (type == MotionEvent.ACTION_DOWN) {
                touchScreenDownX = x;
                touchScreenDownY = y;
            }
        }

        @Override
        public void onFling(long x, long y, long z) {
            flingX = x;
            flingY = y;
            flingZ = z;
        }
    };
    /**
     * Click handling for the registered views of the native ad
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        // The target URL comes from getUrlByInteractType, so it follows the bid's interact type
        // rather than the view that was tapped.
        @Override
        public void onClick(View v) {
            try {
                Log.v("InnerSDK", "onClick");
                setClickMacroMap(touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY,
                        getAdLayoutLocation());
                // Any exception, such as a null bidInfo, drops the click with no click tracking
                // sent; it is only logged.
                InnerNativeMgr.this.onJumpAction(getUrlByInteractType(), bidInfo.getInteract_type());
                InnerTrackNotification.sendClickNotification(bidInfo, innerSendEventMessage,
                        trackingMacroMap);
            } catch (Exception e) {
                Log.v("InnerSDK", "onClick exception:" + e);
                return;
            }

        }
    };
    /**
     * Records the screen coordinates of touch down and touch up on the registered views
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchScreenUpX = rawX;
                touchScreenUpY = rawY;
            } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchScreenDownX = rawX;
                touchScreenDownY = rawY;
            }
            Log.i("InnerSDK",
                    "touchScreenUpX = " + touchScreenUpX + " touchScreenUpY = " + touchScreenUpY
                            + " touchScreenDownX = " + touchScreenDownX + " touchScreenDownY = "
                            + touchScreenDownY);
            return false;
        }
    };

    @Override
    public void setAdOption(TPAdOptions mTPAdOptions) {
        super.setAdOption(mTPAdOptions);
        this.isMute = mTPAdOptions.isMute();
        this.needPayload = mTPAdOptions.isNeedPayload();
    }

    @Override
    public void loadAd() {
        try {
            checkAndParsePayloadData();
        } catch (Exception e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1005, "payload parse error"));
        }

    }

    /**
     * Handling Payload
     */
    protected void checkAndParsePayloadData() {
        // Steps run in order: a default listener, the unit id check, the payload string check,
        // parsing, the start events, the null payload check, then the bid check. parseAdm runs
        // only when checkCNPayloadValid has not already finished the load. The event sender is
        // created after parsing so that it carries payloadInfo, even when that is null.
        if (tpInnerAdListener == null) {
            tpInnerAdListener = new TPInnerAdListener();
        }
        if (adUnitId == null || adUnitId.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1000, "adUnitId is null"));
            return;
        }
        if (payload == null || payload.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(
                    new AdError(1001, "payload is null"));
            return;
        }
        Log.v("InnerSDK", "loadStart");
        InnerLog.v("InnerSDK",
                "payload:" + payload + " adUnitId:" + adUnitId);
        payloadInfo = JSON.parseObject(payload, TPPayloadInfo.class);
        innerSendEventMessage = new InnerSendEventMessage(
                GlobalTradPlus.getInstance().getContext(), adUnitId, payloadInfo);
        innerSendEventMessage.sendOpenAPIStart();
        innerSendEventMessage.sendLoadAdNetworkStart();
        if (payloadInfo == null) {
            tpInnerAdListener.onAdLoadFailed(
                    new AdError(1100, "no fill, payload is null"));
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return;
        }
        if (checkCNPayloadValid()) {
            return;
        }

        parseAdm();
    }

    /**
     * Returns true when the load has already ended, by success or by failure, and false only when
     * a non-null bid still needs its resources parsed. Any throwable, such as one from reading the
     * seat bids, fails the load with the same code 12 used on the empty paths.
     */
    protected boolean checkCNPayloadValid() {
        try {
            List<TPPayloadInfo.SeatBid> seatBids = payloadInfo.getSeatbid();
            if (seatBids == null || seatBids.size() == 0) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener
                            .onAdLoadFailed(new AdError(1001, "payload is null"));
                }
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }

            // Only the first seat bid is read; any others are ignored.
            bidInfo = seatBids.get(0).getBidcn();
            // 需要payload的情况下，直接设置成功
            if (needPayload) {
                innerSendEventMessage.sendLoadAdNetworkEnd(1);
                isReady = true;
                // The macro map is built here because this path returns before parseAdm, which is
                // where it is built otherwise.
                trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
                sendWinNotification();
                tpInnerAdListener.onAdLoaded();
                setBidCn(bidInfo);
                return true;
            }

            // This null check comes after the needPayload branch, so with needPayload set the load
            // succeeds even when the first seat bid has no BidCn.
            if (bidInfo == null) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener
                            .onAdLoadFailed(new AdError(1001, "payload is null"));
                }
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }

        } catch (Throwable throwable) {
            if (tpInnerAdListener != null) {
                tpInnerAdListener
                        .onAdLoadFailed(new AdError(1001, "payload is null"));
            }
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return true;
        }

        return false;
    }

    /**
     * Parses the bid resources and builds the default tracking macros
     */
    public void parseAdm() {
        // Starts the resource step for the ad type, then builds the default macro map from
        // payloadInfo.
        parseBidInfoResource();
        trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
    }

    /**
     * Determine whether to download resources by the ad type
     */
    protected void parseBidInfoResource() {
        try {
            // Any throwable while reading the ad fails the load with the same end code 17 as the
            // unsupported-type path.
            TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
            if (ad == null) {
                tpInnerAdListener.onAdLoadFailed(
                        new AdError(1100, "no fill\uFF0Cad is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(17);
                return;
            }
            int adtype = ad.getAdtype();

            // Ad type 2 becomes ready only after its media resources download; types 1 and 4 are
            // ready at once. Any other type fails the load as no fill.
            switch (adtype) {
                case 2:
                    parseResource();
                    break;
                case 1:
                case 4:
                    isReady = true;
                    sendWinNotification();
                    tpInnerAdListener.onAdLoaded();
                    innerSendEventMessage
                            .sendLoadAdNetworkEnd(1);
                    break;
                default:
                    tpInnerAdListener.onAdLoadFailed(
                            new AdError(1100, "no fill\uFF0Cadtype is not supported"));
                    innerSendEventMessage.sendLoadAdNetworkEnd(17);
                    break;
            }
        } catch (Throwable th) {
            tpInnerAdListener.onAdLoadFailed(
                    new AdError(1100, "no fill\uFF0Cadm parse error"));
            innerSendEventMessage
                    .sendLoadAdNetworkEnd(17);
        }

    }

    /**
     * Sends the win tracking for the current bid; it is called on each success path of the load.
     */
    protected void sendWinNotification() {
        InnerTrackNotification.sendWinNotification(bidInfo);
    }

    protected void parseResource() {
        // The start time goes to sendDownloadAdEnd on both outcomes, so the event covers how long
        // the download took.
        final long startTime = System.currentTimeMillis();
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendDownloadAdStart("5830");
        }

        AdxResourceManager.getInstance().load(bidInfo, new AdxLoader.AdxLoaderListener() {
            @Override
            public void onSuccess() {
                // Success marks the ad ready and notifies the listener before sending the download
                // end, the win notification and the load end with code 1.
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
                // Failure ends the load with code 2, reports AdError 1006 and closes the download
                // event with code 18.
                innerSendEventMessage
                        .sendLoadAdNetworkEnd(2);
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(
                            new AdError(1006,
                                    "ad media source download fail"));
                }
                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840",
                            18,
                            startTime);
                }
            }
        });
    }

    /**
     * Recursive gets all child views in the parent view
     */
    protected void getAllChildByViewGroup(ViewGroup viewGroup, ArrayList<View> allChild) {
        // Depth-first and post-order: a group's descendants are added before the group itself, and
        // the root is never added. Example: a root holding group A (which holds B) and then C
        // yields [B, A, C].
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                getAllChildByViewGroup((ViewGroup) view, allChild);
            }
            allChild.add(view);
        }
    }

    @Override
    public TPPayloadInfo.SeatBid.BidCn getNativeAd() {
        return bidInfo;
    }

    @Override
    public void registerView(ViewGroup adLayout, List<View> clickableViews,
            TPPayloadInfo.SeatBid.BidCn bidCn) {
        if (innerSendEventMessage == null) {
            innerSendEventMessage = new InnerSendEventMessage(
                    GlobalTradPlus.getInstance().getContext(), adUnitId, "",
                    payloadInfo);
        }
        innerSendEventMessage.sendShowAdStart();
        if (adLayout == null) {
            Log.v("InnerSDK", "registerView adLayout is null");
            innerSendEventMessage.sendShowEndAd(14);
            return;
        }
        prepareView(adLayout, clickableViews);
    }

    public void prepareView(ViewGroup adLayout, List<View> clickableViews) {
        // Only the first TPInnerMediaView in the post-order list is configured, because of the
        // break. visibilityTracker sits outside the try, so impression tracking is still set up
        // when listener wiring throws.
        try {
            ArrayList<View> tempAllChild = new ArrayList<>();
            getAllChildByViewGroup(adLayout, tempAllChild);
            for (View view : tempAllChild) {
                if (view instanceof TPInnerMediaView) {
                    tpInnerMediaView = (TPInnerMediaView) view;
                    tpInnerMediaView.setIsMute(isMute);
                    tpInnerMediaView.setVideoConfig(bidInfo, onActionListener);
                    tpInnerMediaView.setOnPlayerListener(onPlayerListener);
                    tpInnerMediaView.setPayloadInfo(bidInfo, payloadInfo, onActionListener);
                    break;
                }
            }

            registerViewClick(tempAllChild, clickableViews, onClickListener);
        } catch (Exception e) {
            Log.v("InnerSDK", "register view click exception:" + e.toString());
        }
        visibilityTracker(adLayout);
    }

    public int[] getAdLayoutLocation() {
        // Returns a new {x, y} array of the layout's screen position, or {0, 0} before the first
        // layout pass has stored mAdLayoutView.
        int[] adLayoutLocation = new int[2];
        if (mAdLayoutView != null) {
            mAdLayoutView.getLocationOnScreen(adLayoutLocation);
        }
        return adLayoutLocation;
    }

    protected void registerViewClick(ArrayList<View> tempAllChild, List<View> clickableViews,
            View.OnClickListener onClickListener) {
        // A clickable view that is not a descendant of the layout is skipped, and an empty list
        // registers nothing. A null list registers every descendant, though never the layout
        // itself.
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (tempAllChild.contains(view)) {
                    view.setOnClickListener(onClickListener);
                    view.setOnTouchListener(onTouchListener);
                }
            }
        } else {
            for (View view : tempAllChild) {
                view.setOnClickListener(onClickListener);
                view.setOnTouchListener(onTouchListener);
            }
        }
    }

    public String getUrlByInteractType() {
        // Maps interact type 2 to the landing page, 4 to the deep link, 3 to the app download URL
        // and 6 to the quick app URL. Any other type, including 5, and a null action give an empty
        // string. Type 5 reads its targets from the action inside startWxMiniProgram instead.
        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
        if (action == null) {
            return "";
        }
        String url = "";
        int interactType = bidInfo.getInteract_type();
        switch (interactType) {
            case 2:
                url = action.getLandingpage_url();
                break;
            case 4:
                url = action.getDeeplink_url();
                break;
            case 3:
                url = action.getApp_download_url();
                break;
            case 6:
                url = action.getQuick_app_url();
                break;
        }

        return url;
    }

    private void visibilityTracker(final ViewGroup adLayout) {
        // The listener removes itself on its first callback, and mIsShowing stops later
        // registrations from reporting a second impression. The impression fires on the first
        // layout pass with the layout's size at that moment; how much of the ad is visible is not
        // checked.
        final ViewTreeObserver viewTreeObserver = adLayout.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            return;
        }
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                Log.i("InnerSDK", "mIsShowing = " + mIsShowing);
                if (mIsShowing) {
                    return;
                }
                mIsShowing = true;
                long width = adLayout.getWidth();
                long height = adLayout.getHeight();
                mAdLayoutView = adLayout;
                setImpressionMacroMap(width, height);
                onImpression();
            }
        });
    }

    public ViewGroup getExpressRenderView() {
        // An impression from the ExpressView goes straight to onImpression without the mIsShowing
        // guard. The show start uses innerSendEventMessage, which must have been created by load.
        ExpressView expressView = new ExpressView(GlobalTradPlus.getInstance().getContext(), bidInfo, payloadInfo, onPlayerListener, onActionListener);
        expressView.setOnExpressViewImpression(new ExpressView.OnExpressViewImpression() {
            @Override
            public void onImpression() {
                InnerNativeMgr.this.onImpression();
            }
        });
        innerSendEventMessage.sendShowAdStart();
        return expressView;
    }

    protected void onImpression() {
        // Ends the show event with code 1, sends the impression tracking with the current macros,
        // and then notifies the listener.
        innerSendEventMessage.sendShowEndAd(1);
        InnerTrackNotification.sendImpressionNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
        Log.i("InnerSDK", "onShown");
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdImpression();
        }
    }

    protected boolean onJumpAction(String url, int interactType) {
        // Returns false without sending any events when GlobalTradPlus has no context. Click start
        // and onAdClicked happen before the jump is tried, so a listener sees the click even when
        // the jump fails. The result turns false, and the end code becomes 32, only when something
        // throws. A type with no case, such as 1, does nothing but still ends with code 1.
        final Context context = GlobalTradPlus.getInstance().getContext();
        if (context == null) {
            return false;
        }
        boolean jumpResult = true;
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdStart();
        }
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdClicked();
        }
        try {
            switch (interactType) {
                case 2:
                    startHtmlActivity(context, url);
                    break;
                case 4:
                    // When the deep link cannot be opened, the landing page is opened instead, if
                    // the action has one.
                    if (!openDeepLink(context, url)) {
                        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                        if (action != null) {
                            String landingpageUrl = action.getLandingpage_url();
                            if (!TextUtils.isEmpty(landingpageUrl)) {
                                startHtmlActivity(context, landingpageUrl);
                            }
                        }

                    }
                    break;
                case 3:

                    // The dialog uses the activity from GlobalTradPlus. Its onJump goes through
                    // onActionListener.onJump, which sets the macros, sends click tracking and
                    // calls onJumpAction again with the dialog's own interact type. Download start
                    // and success send their tracking, and a failed download sends none.
                    innerNativeConfirmDialog = new InnerNativeConfirmDialog(GlobalTradPlus.getInstance().getActivity(), bidInfo, new TPInnerNativeSplashFactory.OnActionListener() {
                        @Override
                        public void onDismiss() {
                            if (innerNativeConfirmDialog != null) {
                                innerNativeConfirmDialog.dismiss();
                            }
                        }

                        @Override
                        public void onJump(String url, int interactType) {
                            onActionListener.onJump(url, interactType);
                        }

                        @Override
                        public void onTouch(int x, int y, int type) {
                        }

                        @Override
                        public void onFling(long x, long y, long z) {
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
                    innerNativeConfirmDialog.show();
                    break;
                case 6:
                    startScheme(context, url);
                    break;
                case 5:
                    // Whenever the mini program request is reported as not sent, the landing page
                    // is opened instead, if the action has one.
                    startWxMiniProgram(context, new OnWxMiniprogramJumpStatus() {
                        @Override
                        public void onSendFinish(boolean success) {
                            // If it fails, start the html in webview.
                            if (!success) {
                                TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                                if (action != null) {
                                    String landingpageUrl = action.getLandingpage_url();
                                    if (!TextUtils.isEmpty(landingpageUrl)) {
                                        startHtmlActivity(context, landingpageUrl);
                                    }
                                }
                            }
                        }
                    });
                    break;
            }
        } catch (Throwable th) {
            jumpResult = false;
            InnerLog.v("InnerSDK", "onJumpAction:" + th.getMessage());
        }
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdEnd(
                    jumpResult ? 1 : 32);
        }
        return jumpResult;
    }

    protected boolean openDeepLink(Context context, String deepLink) {
        // The deep link start tracking is sent even for an empty link. Success tracking follows
        // only when startActivity returns without throwing; an empty link or a thrown error, such
        // as when no app handles the URI, returns false. FLAG_ACTIVITY_NEW_TASK is needed because
        // the context may not be an Activity.
        InnerTrackNotification.sendDeeplinkStartNotification(bidInfo, trackingMacroMap);
        boolean openResult = false;
        try {
            if (!TextUtils.isEmpty(deepLink)) {
                Uri uri = Uri.parse(deepLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                openResult = true;
            }
        } catch (Throwable th) {
            LogUtil.ownShow(th.getMessage());
        }
        if (openResult) {
            InnerTrackNotification.sendDeeplinkSuccessNotification(bidInfo, trackingMacroMap);
        }
        return openResult;
    }

    public boolean isTemplateExpress() {
        return isTemplateExpress;
    }

    public void setTemplateExpress(boolean templateExpress) {
        isTemplateExpress = templateExpress;
    }

    protected void startWxMiniProgram(Context context,
            final OnWxMiniprogramJumpStatus onWxMiniprogramJumpStatus) {
        String wxAppID = GlobalTradPlus.getInstance().getWxAppId();
        if (TextUtils.isEmpty(wxAppID) && onWxMiniprogramJumpStatus != null) {
            onWxMiniprogramJumpStatus.onSendFinish(false);
            return;
        }

        try {
            TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
            if (action == null && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }
            String appId = action.getWxoid();
            String miniProgramPath = action.getWxp();
            if ((TextUtils.isEmpty(appId) || TextUtils.isEmpty(miniProgramPath)) && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }

            InnerTrackNotification.sendMiniStartNotification(bidInfo, trackingMacroMap);
            IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appId;
            req.path = miniProgramPath;
            // Requests the release build of the mini program named by wxoid, at the path given by
            // wxp.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req, new SendReqCallback() {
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

    protected void startHtmlActivity(Context context, String landingPageUrl) {
        // InnerSdk.isJumpWebViewOutSide chooses between an external browser intent and
        // InnerWebViewActivity, which gets the URL and payloadInfo as extras. An exception from
        // startActivity reaches the caller, and inside onJumpAction that makes the click end with
        // code 32.
        Intent i;
        if (InnerSdk.isJumpWebViewOutSide()) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            i = new Intent(context, InnerWebViewActivity.class);
            i.putExtra("inner_adx_url", landingPageUrl);
            i.putExtra("inner_adx_tp", payloadInfo);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    protected void startScheme(Context context, String deeplinkUrl) {
        // The scheme is started only when resolveActivity finds a handler. Otherwise nothing
        // happens, and onJumpAction still reports the jump as a success because no exception
        // reaches it.
        try {
            Uri uri = Uri.parse(deeplinkUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setImpressionMacroMap(long width, long height) {
        // __TIMESTAMP__ holds milliseconds and __TS__ whole seconds from integer division; for
        // example, 1234567 ms gives 1234. Both are overwritten by the later click or swing
        // setters.
        trackingMacroMap.put("__WIDTH__", width);
        trackingMacroMap.put("__HEIGHT__", height);
        long timeStamp = System.currentTimeMillis();
        trackingMacroMap.put("__TIMESTAMP__", timeStamp);
        long timeSecond = timeStamp / 1000;
        trackingMacroMap.put("__TS__", timeSecond);
    }

    /**
     * Set the values of the click macros; if clicked multiple times, the last location is taken.
     *
     * @param downX    screen X coordinate pressed
     * @param downY    screen Y coordinate pressed
     * @param upX      screen X coordinate of hand lift
     * @param upY      screen Y coordinate of hand lift
     * @param adLayout screen location of the ad layout
     */
    protected void setClickMacroMap(long downX, long downY, long upX, long upY, int[] adLayout) {
        // Does nothing without a splash config, or when the click type is not 1 or 3. The client
        // macros keep raw screen coordinates, and the plain ones are relative to the layout.
        // Example: a press at (540, 900) with the layout at (0, 200) gives __DOWN_X__ 540 and
        // __DOWN_Y__ 700. Before the first layout pass the location is {0, 0}, so both sets match.
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null || ext.getCn_splash_config() == null) {
            return;
        }
        int clickType = ext.getCn_splash_config().getClick_type();
        if (clickType == 1 || clickType == 3) {
            if (adLayout == null) {
                return;
            }
            if (adLayout.length >= 2) {
                trackingMacroMap.put("__CLIENT_DOWN_X__", downX);
                trackingMacroMap.put("__CLIENT_DOWN_Y__", downY);
                trackingMacroMap.put("__CLIENT_UP_X__", upX);
                trackingMacroMap.put("__CLIENT_UP_Y__", upY);
                trackingMacroMap.put("__DOWN_X__", downX - adLayout[0]);
                trackingMacroMap.put("__DOWN_Y__", downY - adLayout[1]);
                trackingMacroMap.put("__UP_X__", upX - adLayout[0]);
                trackingMacroMap.put("__UP_Y__", upY - adLayout[1]);
                long timeStamp = System.currentTimeMillis();
                trackingMacroMap.put("__TIMESTAMP__", timeStamp);
                long timeSecond = timeStamp / 1000;
                trackingMacroMap.put("__TS__", timeSecond);
            }
        }
    }

    protected void setSwingMacroMap(long flingX, long flingY, long flingZ) {
        // Only click type 2 records the fling values; the timestamps are refreshed here as in the
        // click setter.
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null || ext.getCn_splash_config() == null) {
            return;
        }
        int clickType = ext.getCn_splash_config().getClick_type();
        if (clickType == 2) {
            trackingMacroMap.put("__X_MAX_ACC__", flingX);
            trackingMacroMap.put("__Y_MAX_ACC__", flingY);
            trackingMacroMap.put("__Z_MAX_ACC__", flingZ);
            long timeStamp = System.currentTimeMillis();
            trackingMacroMap.put("__TIMESTAMP__", timeStamp);
            long timeSecond = timeStamp / 1000;
            trackingMacroMap.put("__TS__", timeSecond);
        }
    }

    /**
     * Reports whether the mini program request was sent; every precondition failure before sending
     * also reports false.
     */
    public interface OnWxMiniprogramJumpStatus {
        void onSendFinish(boolean success);
    }

    /**
     * Video listener, reports play progress, completion and show failure.
     */
    protected TPInnerMediaView.OnPlayerListener onPlayerListener = new TPInnerMediaView.OnPlayerListener() {
        @Override
        public void onVideoUpdateProgress(int position, int length) {

        }

        /**
         * Video play progress change, sends the progress tracking
         *
         * @param progressArea reached progress
         */
        @Override
        public void onVideoPlayProgress(int progressArea) {
            sendVideoPlayProgressTrack(progressArea);
        }

        /**
         * Video play complete monitoring
         */
        @Override
        public void onVideoPlayCompletion() {
            // Completion is tracked as progress 100 before the listener hears onVideoEnd.
            Log.v("InnerSDK", "onVideoPlayCompletion");
            sendVideoPlayProgressTrack(100);
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoEnd();
            }
        }

        /**
         * Video play start, notifies the video start
         */
        @Override
        public void onVideoPlayStart() {
            // Start is tracked as progress 0 before the listener hears onVideoStart.
            sendVideoPlayProgressTrack(0);
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoStart();
            }
        }

        /**
         * Reports a failed show when the media can't play
         */
        @Override
        public void onVideoShowFailed() {
            // Ends the show event with code 24 when the media can't be shown.
            if (innerSendEventMessage != null) {
                innerSendEventMessage.sendShowEndAd(
                        24);
            }
        }

        @Override
        public void onVideoMute() {
            Log.v("InnerSDK", "onVideoMute");
        }

        @Override
        public void onVideoNoMute() {
            Log.v("InnerSDK", "onVideoNoMute");
        }

    };

    /**
     * Set once by the first global layout and never reset here, which limits the layout path to
     * one impression per manager.
     */
    private boolean mIsShowing = false;

    private void sendVideoPlayProgressTrack(int progress) {
        // Skipped while bidInfo is null, for example when no load has run.
        if (bidInfo == null) {
            return;
        }
        InnerMediaNotificationUtils.getInstance().sendProgressNotification(progress, bidInfo);
    }

    public void onResume() {
        // Restarts playback only when a media view was found and it is not already playing.
        if (tpInnerMediaView != null && !tpInnerMediaView.isPlaying()) {
            tpInnerMediaView.start();
        }
    }

    public void onPause() {
        if (tpInnerMediaView != null) {
            tpInnerMediaView.pause();
        }
    }


    public boolean isReady() {
        // Each call also sends an is-ready event carrying the current flag, so polling this method
        // sends one event per call.
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendAdNetworkIsReady(1, isReady);
        }
        return isReady;
    }

    public void onDestroy() {
        isDestroy = true;
    }

}
