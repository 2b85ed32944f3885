/*
 * Shows a full-screen video or image ad for one ad unit whose data was registered beforehand with
 * InnerFullScreenMgr's messager, and reports its progress to a TPInnerAdListener and to tracking
 * endpoints. start launches the activity, and init reads the payload, bid, mute and timing
 * settings from the registered info. initView then either plays the video through TPInnerMediaView
 * or, with no video URL, goes straight to the end card image. Player callbacks drive the
 * countdown, the skip button, the reward flag and progress tracking; completion, skip or failure
 * switch to the end card and schedule the close button. Clicks route by interact type through
 * onJumpAction, using touch positions kept in fields for click macros, and onDestroy unregisters
 * the ad unit and frees the player and the blurred bitmap.
 */
package com.tp.adx.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tp.adx.R;
import com.tp.adx.open.InnerSdk;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.InnerFullScreenMgr;
import com.tp.adx.sdk.bean.TPFullScreenInfo;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.tracking.InnerMediaNotificationUtils;
import com.tp.adx.sdk.tracking.InnerTrackNotification;
import com.tp.adx.sdk.ui.views.InnerNativeConfirmDialog;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.ApkDownloadManager;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.TPImageLoader;
import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.base.network.util.ImageLoader;
import com.tradplus.ads.common.util.Audio;
import com.tradplus.ads.common.util.BitmapUtil;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.common.util.ResourceUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, so a single onClick tells the mute, close, skip, media view, end
 * card and blur clicks apart by comparing view IDs resolved by name.
 */
public class InnerActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "InnerSDK";

    private LinearLayout layout_close;
    private ImageView img_close;
    private TextView tp_tv_ad;
    private TextView img_skip;
    private TextView tv_countdown;

    private ImageView img_endcard;
    private ImageView tp_img_blur;
    private Bitmap blurBitmap;
    private ImageView img_mute;
    private int mScreenWidth;
    private int mScreenHeight;
    private TPInnerMediaView inner_mediaview;
    /**
     * Seconds to wait after the end card appears before the close button shows; showClose
     * multiplies it by 1000.
     */
    private int endcard_close_time;
    /**
     * Skip threshold in seconds for non-rewarded ads; it is compared against whole seconds of
     * playback.
     */
    private int interstitial_video_skip_time;

    private boolean canShown = true;
    private boolean isPause;
    /**
     * Set by skipAction; it keeps the skip button hidden afterwards and stops onResume from
     * restarting playback.
     */
    private boolean isSkip;

    private TPPayloadInfo payloadInfo;

    /**
     * Bid whose ad, action and interact type drive rendering and clicks; init finishes the
     * activity when it is null, so later methods read it without a check.
     */
    private TPPayloadInfo.SeatBid.BidCn mTpActionInfo;

    private InnerSendEventMessage innerSendEventMessage;

    /**
     * URL of the first ad image; while it stays empty, showEndCard has nothing to display and
     * returns false.
     */
    private String endCardUrl;

    private boolean isMute;

    private String adUnitId;
    /**
     * Skip threshold in seconds used when the ad is rewarded.
     */
    private int maxSkipTime;
    private int isRewarded;
    /**
     * Becomes true once playback has gone far enough to earn the reward; a close click then calls
     * onReward, but only for rewarded ads.
     */
    private boolean isCallReward;
    private BaseWebView mWebView;
    private int skip_btn_ratio;
    private ViewGroup tp_inner_activity_main;
    private LinearLayout tp_layout_intersittial_webview;

    /**
     * The context from GlobalTradPlus may not be an activity, so FLAG_ACTIVITY_NEW_TASK is needed
     * to start from it; the adUnitId extra is the key init uses to find the registered ad info.
     */
    public static void start(String adUnitId) {
        Intent intent = new Intent(GlobalTradPlus.getInstance().getContext(), InnerActivity.class);
        intent.putExtra("adUnitId", adUnitId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalTradPlus.getInstance().getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime through ResourceUtils, not through a
        // generated R constant.
        setContentView(ResourceUtils.getLayoutIdByName(this, "tp_activity_layout_inner_fullscreen"));
        init();
    }

    private void init() {
        // Locks the orientation to the current screen shape before any view is set up.
        getScreenParams();
        adUnitId = getIntent().getStringExtra("adUnitId");
        TPFullScreenInfo infoMessage = InnerFullScreenMgr.InnerFullscreenAdMessager.getInstance().getListener(adUnitId);
        innerSendEventMessage = infoMessage.getInnerSendEventMessage();
        tpInnerAdListener = infoMessage.getTpInnerAdListener();
        payloadInfo = infoMessage.getTpPayloadInfo();
        // Without a payload, or in the next check without a bid, the listener gets onAdClosed, a
        // failure end event is sent and the activity finishes before any view is touched.
        if (payloadInfo == null) {
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onAdClosed();
            }
            showFailed("900");
            finish();
            return;
        }
        mTpActionInfo = infoMessage.getBidInfo();
        if (mTpActionInfo == null) {
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onAdClosed();
            }
            showFailed("900");
            finish();
            return;
        }
        // The ad unit ID from the info replaces the intent extra; onDestroy unregisters with this
        // value.
        adUnitId = infoMessage.getAdUnitId();
        isMute = infoMessage.isMute();
        // A device in silent mode forces the ad to start muted even when the info asks for sound,
        // while a mute request from the info is never overridden.
        if (!isMute) {
            isMute = Audio.isAudioSilent(this);
        }
        isRewarded = infoMessage.getIsRewarded();
        maxSkipTime = infoMessage.getSkipTime();
        interstitial_video_skip_time = infoMessage.getInterstitial_video_skip_time();
        endcard_close_time = infoMessage.getEndcard_close_time();
        canFullClick = infoMessage.isCanFullClick();
        skip_btn_ratio = infoMessage.getSkip_btn_ratio();
        // Every event sent from here on goes through this instance, built from the application
        // context, the ad unit and the payload.
        innerSendEventMessage = new InnerSendEventMessage(GlobalTradPlus.getInstance().getContext(), adUnitId, payloadInfo);
        initView();
    }

    private void initView() {
        // Views are found by resource name; mute, close, skip, end card, ad label and blur all
        // send their clicks to onClick.
        img_mute = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_mute"));
        img_mute.setOnClickListener(this);
        img_close = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_close"));
        layout_close = findViewById(ResourceUtils.getViewIdByName(this, "tp_layout_close"));
        img_close.setOnClickListener(this);
        layout_close.setOnClickListener(this);

        tp_tv_ad = findViewById(ResourceUtils.getViewIdByName(this, "tp_tv_ad"));
        img_skip = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_skip"));
        img_skip.setOnClickListener(this);

        tv_countdown = findViewById(ResourceUtils.getViewIdByName(this, "tp_tv_countdown"));
        img_endcard = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_endcard"));
        tp_img_blur = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_blur"));
        tp_inner_activity_main = findViewById(ResourceUtils.getViewIdByName(this, "tp_inner_activity_main"));
        img_endcard.setOnClickListener(this);
        findViewById(ResourceUtils.getViewIdByName(this, "tp_layout_ad")).setOnClickListener(this);
        tp_img_blur.setOnClickListener(this);
        inner_mediaview = findViewById(ResourceUtils.getViewIdByName(this, "tp_inner_mediaview"));
        tp_layout_intersittial_webview = findViewById(ResourceUtils.getViewIdByName(this, "tp_layout_intersittial_webview"));
        tp_tv_ad.setText(getResources().getString(ResourceUtils.getStringByName(this, "tp_ad")));

        // initEndCard runs first so endCardUrl is known, and the image is already loading, before
        // the code chooses between the video and the end card.
        initEndCard();
        // Show start is sent before the ad check below, so a bid without an ad still produces a
        // start event followed by a failure end.
        innerSendEventMessage.sendShowAdStart();
        TPPayloadInfo.SeatBid.BidCn.Ad ad = mTpActionInfo.getAd();
        if (ad == null) {
            showFailed("401");
            finish();
            return;
        }
        TPPayloadInfo.SeatBid.BidCn.Ad.Video video = ad.getVideo();
        String videoUrl;
        if (video == null) {
            videoUrl = "";
        } else {
            videoUrl = video.getUrl();
        }
        // The macro map must exist before impression or any click, because tracking calls and
        // setClickMacroMap read and write it.
        trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
        // With no video URL the ad is image only: a show-end with code 1 goes out at once, the end
        // card is shown and the impression counted, and if there is no image either the ad fails
        // and the activity finishes.
        if (TextUtils.isEmpty(videoUrl)) {
            innerSendEventMessage.sendShowEndAd(1);
            if (!showEndCard()) {
                showFailed("401");
                finish();
            } else {
                impression();
            }
        } else {
            initMediaPlayer();
        }
    }

    protected Map<String, Long> trackingMacroMap;

    /**
     * Returns the root layout's top-left corner on screen, or {0, 0} when the root view was not
     * found.
     */
    public int[] getAdLayoutLocation() {
        int[] layoutLocation = new int[2];
        if (tp_inner_activity_main != null) {
            tp_inner_activity_main.getLocationOnScreen(layoutLocation);
        }
        return layoutLocation;
    }

    /**
     * Fills the click macros only when the splash config's click type is 1 or 3. Raw screen
     * coordinates go in the CLIENT keys and layout-relative ones in the others; for example, a
     * down at screen (500, 900) with the layout at (0, 100) gives __DOWN_X__ 500 and __DOWN_Y__
     * 800. __TS__ is the timestamp in whole seconds, so 123456 ms gives 123.
     */
    protected void setClickMacroMap(long downX, long downY, long upX, long upY, int[] layoutLocation) {
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext != null && ext.getCn_splash_config() != null) {
            int clickType = ext.getCn_splash_config().getClick_type();
            if (clickType == 1 || clickType == 3) {
                // Without a two-element location the relative macros cannot be computed, so no
                // macro is written at all.
                if (layoutLocation == null || layoutLocation.length < 2) {
                    return;
                }
                trackingMacroMap.put("__CLIENT_DOWN_X__", downX);
                trackingMacroMap.put("__CLIENT_DOWN_Y__", downY);
                trackingMacroMap.put("__CLIENT_UP_X__", upX);
                trackingMacroMap.put("__CLIENT_UP_Y__", upY);
                trackingMacroMap.put("__DOWN_X__", downX - layoutLocation[0]);
                trackingMacroMap.put("__DOWN_Y__", downY - layoutLocation[1]);
                trackingMacroMap.put("__UP_X__", upX - layoutLocation[0]);
                trackingMacroMap.put("__UP_Y__", upY - layoutLocation[1]);
                long timeStamp = System.currentTimeMillis();
                trackingMacroMap.put("__TIMESTAMP__", timeStamp);
                trackingMacroMap.put("__TS__", timeStamp / 1000);
            }
        }
    }

    private void initMediaPlayer() {

        // Passing onActionListener routes the player's touches and jumps into this activity's
        // click-macro and click-tracking path.
        inner_mediaview.setVideoConfig(mTpActionInfo, onActionListener);

        // The first video frame is blurred into the backdrop; any throwable, including the ones
        // getFirstFrame rethrows, is swallowed so that playback still goes ahead without a
        // backdrop.
        try {
            Bitmap bitmap = getFirstFrame();
            if (bitmap != null) {
                blurBitmap = BitmapUtil.blurBitmap(InnerActivity.this, bitmap);
                if (blurBitmap != null) {
                    tp_img_blur.setImageBitmap(blurBitmap);
                }
            }
        } catch (Throwable e) {
        }

        // Gives the player the starting mute state, then setMute brings the icon and the player's
        // sound in line with it.
        inner_mediaview.setIsMute(isMute);
        setMute();
        inner_mediaview.setOnPlayerListener(new TPInnerMediaView.OnPlayerListener() {

            @Override
            public void onVideoPlayStart() {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onVideoStart();
                }
                sendVideoPlayProgressTrack(0);
                startVideo();
            }

            @Override
            public void onVideoUpdateProgress(int currentPosition, int duration) {
                // Remaining whole seconds, rounded down; for example, a length of 30000 ms at
                // position 12500 gives 17500 / 1000 = 17, shown as "17s".
                int countdown = (inner_mediaview.getVideoLength() - currentPosition) / 1000;

                if (countdown > 0) {
                    tv_countdown.setText(countdown + "s");
                    // Rewarded ads take maxSkipTime as the threshold, and all others take
                    // interstitial_video_skip_time.
                    int skipTime = maxSkipTime;
                    // isRewarded == 1 marks a rewarded ad
                    if (1 == isRewarded) {
                        skipTime = maxSkipTime;
                    } else {
                        skipTime = interstitial_video_skip_time;
                    }

                    // Skipping is only offered when the video is longer than the threshold. For
                    // example, with a 30 s video, a threshold of 5 and a countdown of 24, elapsed
                    // is 30 - 24 = 6 > 5, so the skip button appears unless the ad was already
                    // skipped.
                    if (inner_mediaview.getDuration() / 1000 > skipTime) {
                        // A rewarded video playing past 30 seconds earns the reward once.
                        if (1 == isRewarded
                                && (currentPosition / 1000 > 30 && !isCallReward)) {
                            isCallReward = true;
                        }
                        int videoLength = inner_mediaview.getVideoLength() / 1000;
                        if ((videoLength - countdown) > skipTime && !isSkip) {
                            img_skip.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A countdown of 0, meaning under one second left, also earns the reward, so a
                    // video shorter than 30 s earns it near its end.
                    if (!isCallReward) {
                        isCallReward = true;
                    }
                }
            }

            @Override
            public void onVideoPlayCompletion() {
                Log.v(TAG, "onVideoPlayCompletion");
                innerSendEventMessage.sendShowEndAd(1);
                showEndCard();
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onVideoEnd();
                }
                sendVideoPlayProgressTrack(100);
                if (inner_mediaview != null) {
                    inner_mediaview.release();
                }
            }

            @Override
            public void onVideoShowFailed() {
                showFailed("405");
                showEndCard();
            }

            @Override
            public void onVideoPlayProgress(int progress) {
                sendVideoPlayProgressTrack(progress);
            }

            @Override
            public void onVideoMute() {
                Log.v(TAG, "onVideoMute");
            }

            @Override
            public void onVideoNoMute() {
                Log.v(TAG, "onVideoNoMute");
            }
        });
        inner_mediaview.setOnClickListener(this);
    }

    /**
     * The countdown is made visible before the impression, so checkCanShowClose sees it and leaves
     * the close button hidden during video.
     */
    private void startVideo() {
        tv_countdown.setVisibility(View.VISIBLE);
        impression();
    }

    private void impression() {
        impressionCallback();
    }

    /**
     * Sends impression tracking, notifies the listener, then checks whether the close button can
     * appear right away.
     */
    private void impressionCallback() {
        InnerTrackNotification.sendImpressionNotification(mTpActionInfo, innerSendEventMessage, trackingMacroMap);
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdImpression();
        }
        checkCanShowClose();
    }

    /**
     * The close button appears at once only when both it and the countdown are GONE; on the video
     * path startVideo has already shown the countdown, so closing waits for showClose.
     */
    private void checkCanShowClose() {
        TPTaskManager.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (img_close.getVisibility() == View.GONE && tv_countdown.getVisibility() == View.GONE) {
                    img_close.setVisibility(View.VISIBLE);
                    layout_close.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reports any failure as a show-end event with code 24; the null check covers failures in init
     * before the event sender is known to exist.
     */
    private void showFailed(String errorcode) {
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendShowEndAd(24);
        }
    }

    /**
     * Progress pings, in percent, go to the media notification helper only while a bid is present.
     */
    private void sendVideoPlayProgressTrack(int progress) {
        if (mTpActionInfo == null) {
            return;
        }
        InnerMediaNotificationUtils.getInstance().sendProgressNotification(progress, mTpActionInfo);
    }

    /**
     * Locks to sensor landscape when the screen is wider than tall, and to portrait otherwise,
     * which includes a square screen.
     */
    private void getScreenParams() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        if (mScreenWidth > mScreenHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Keeps the mute icon and the player's sound in step with isMute; the media view check lets it
     * run before the player exists.
     */
    private void setMute() {
        if (isMute) {
            img_mute.setBackgroundResource(R.drawable.tp_inner_video_mute);
        } else {
            img_mute.setBackgroundResource(R.drawable.tp_inner_video_no_mute);
        }
        if (inner_mediaview != null) {
            inner_mediaview.setMute(isMute);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against an ID resolved by name at click time; the ad label matches
        // the last branch and does nothing.
        int id = v.getId();
        if (id == ResourceUtils.getViewIdByName(this, "tp_img_mute")) {
            isMute = !isMute;
            setMute();
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_layout_close")
                || id == ResourceUtils.getViewIdByName(this, "tp_img_close")) {
            // Close fires onReward only for a rewarded ad whose reward was earned, then sends the
            // close event with the last touch position and onAdClosed; the activity finishes even
            // with no listener.
            if (tpInnerAdListener != null) {
                if (isCallReward && tpInnerAdListener != null) {
                    if (1 == isRewarded) {
                        tpInnerAdListener.onReward();
                    }
                }
                innerSendEventMessage.sendCloseAd(touchX, touchY);
                tpInnerAdListener.onAdClosed();
            }
            finish();
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_img_skip")) {
            skipAction();
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_inner_mediaview")) {
            mediaViewClick();
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_img_endcard")) {
            mediaViewClick();
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_img_blur")) {
            if (canFullClick) {
                mediaViewClick();
            }
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_layout_ad")) {
        }
    }

    /**
     * isSkip is set before anything else so that a later onResume does not restart the video; if
     * the video is not playing, only the button is hidden and no end card is shown.
     */
    private void skipAction() {
        isSkip = true;
        img_skip.setVisibility(View.GONE);
        if (inner_mediaview != null && inner_mediaview.isPlaying()) {
            inner_mediaview.seekToEnd();
            inner_mediaview.pause();
            showEndCard();
        }
    }

    private float touchX;
    private float touchY;
    private boolean canFullClick;

    /**
     * Records the position of every touch event before normal dispatch; the close event sends the
     * latest one.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String msg = "You click at x = " + event.getX() + " and y = " + event.getY();
        touchX = event.getX();
        touchY = event.getY();
        InnerLog.v(msg);
        return super.dispatchTouchEvent(event);
    }


    /**
     * Jumps using the URL chosen for the bid's interact type and that same type.
     */
    private void mediaViewClick() {
        onJumpAction(getUrlByInteractType(), mTpActionInfo.getInteract_type());
    }

    private TPInnerAdListener tpInnerAdListener;
    private InnerNativeConfirmDialog innerNativeConfirmDialog;


    /**
     * Maps interact type to a URL: 2 landing page, 3 download, 4 deeplink, 6 quick app. Type 5,
     * any other type, or a missing action gives an empty string.
     */
    public String getUrlByInteractType() {
        TPPayloadInfo.SeatBid.BidCn.Action mTpAction = mTpActionInfo.getAction();
        String url = "";
        if (mTpAction == null) {
            return url;
        }
        int interactType = mTpActionInfo.getInteract_type();
        switch (interactType) {
            case 2:
                url = mTpAction.getLandingpage_url();
                break;
            case 3:
                url = mTpAction.getApp_download_url();
                break;
            case 4:
                url = mTpAction.getDeeplink_url();
                break;
            case 6:
                url = mTpAction.getQuick_app_url();
                break;
        }
        return url;
    }

    // interact types: 2 landing page, 3 app download, 4 deeplink, 5 WeChat mini program, 6 quick app
    protected boolean onJumpAction(String mClickUrl, int mInteractType) {
        final Context mContext = GlobalTradPlus.getInstance().getContext();
        if (mContext == null) {
            return false;
        }
        boolean isSuccess = true;
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdStart();
        }
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdClicked();
        }
        try {
            switch (mInteractType) {
                case 3:
                    // The confirm dialog ignores mClickUrl; its onJump is fed back into
                    // onActionListener.onJump, so a confirmed download goes through the click
                    // macro and tracking path, and the download status callbacks send start and
                    // end tracking.
                    innerNativeConfirmDialog = new InnerNativeConfirmDialog(
                            GlobalTradPlus.getInstance().getActivity(), mTpActionInfo, new TPInnerNativeSplashFactory.OnActionListener() {
                        @Override
                        public void onTouch(int x, int y, int type) {

                        }

                        @Override
                        public void onDismiss() {
                            if (innerNativeConfirmDialog != null) {
                                innerNativeConfirmDialog.dismiss();
                            }
                        }

                        @Override
                        public void onJump(String url, int type) {
                            onActionListener.onJump(url, type);
                        }

                        @Override
                        public void onFling(long flingSpeedX, long flingSpeedY, long flingSpeedZ) {

                        }
                    }, new ApkDownloadManager.OnDownloadStatusListener() {
                        @Override
                        public void onStart() {
                            InnerTrackNotification.sendDownloadStartNotification(mTpActionInfo, trackingMacroMap);
                        }

                        @Override
                        public void onSuccess() {
                            InnerTrackNotification.sendDownloadEndNotification(mTpActionInfo, trackingMacroMap);
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                    innerNativeConfirmDialog.show();
                    break;
                case 4:
                    // When the deeplink cannot be opened, the landing page opens instead if the
                    // action has one.
                    if (!openDeepLink(mContext, mClickUrl)) {
                        TPPayloadInfo.SeatBid.BidCn.Action mTpAction = mTpActionInfo.getAction();
                        if (mTpAction != null) {
                            String landing_url = mTpAction.getLandingpage_url();
                            if (!TextUtils.isEmpty(landing_url)) {
                                startHtmlActivity(mContext, landing_url);
                            }
                        }
                    }
                    break;
                case 2:
                    startHtmlActivity(mContext, mClickUrl);
                    break;
                case 5:
                    // The callback may run after this switch returns; a failed send opens the
                    // landing page instead when one exists.
                    startWxMiniProgram(mContext, new OnWxMiniprogramJumpStatus() {
                        @Override
                        public void onSendFinish(boolean isSuc) {
                            if (!isSuc) {
                                TPPayloadInfo.SeatBid.BidCn.Action mTpAction = mTpActionInfo.getAction();
                                if (mTpAction != null) {
                                    String landing_url = mTpAction.getLandingpage_url();
                                    if (!TextUtils.isEmpty(landing_url)) {
                                        startHtmlActivity(mContext, landing_url);
                                    }
                                }
                            }
                        }
                    });
                    break;
                case 6:
                    // Quick app URLs are opened as a plain view intent by startScheme.
                    startScheme(mContext, mClickUrl);
                    break;
            }
        } catch (Throwable e) {
            isSuccess = false;
            InnerLog.v(TAG, "onJumpAction:" + e.getMessage());
        }

        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdEnd(isSuccess ? 1 : 32);
        }
        return isSuccess;
    }

    /**
     * Deeplink start tracking is always sent, but success is counted only when startActivity
     * returns without throwing; an empty URL counts as a failure, and ActivityNotFoundException is
     * caught here as well.
     */
    protected boolean openDeepLink(Context context, String deepUrl) {
        InnerTrackNotification.sendDeeplinkStartNotification(mTpActionInfo, trackingMacroMap);
        boolean isSuccess = false;
        try {
            Uri uri;
            if (!TextUtils.isEmpty(deepUrl)) {
                uri = Uri.parse(deepUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                isSuccess = true;
            }
        } catch (Throwable e) {
            LogUtil.ownShow(e.getMessage());
        }
        if (isSuccess) {
            InnerTrackNotification.sendDeeplinkSuccessNotification(mTpActionInfo, trackingMacroMap);
        }
        return isSuccess;
    }

    /**
     * Needs a configured app ID and an action with non-empty wxoid and wxp for the WeChat open
     * SDK; a missing one reports false through jumpStatus. Start tracking is sent only after these
     * checks, and success tracking only when the SDK reports a sent request.
     */
    protected void startWxMiniProgram(Context context, final OnWxMiniprogramJumpStatus jumpStatus) {
        String app_id = GlobalTradPlus.getInstance().getWxAppId();
        if (TextUtils.isEmpty(app_id) && jumpStatus != null) {
            jumpStatus.onSendFinish(false);
            return;
        }
        try {
            TPPayloadInfo.SeatBid.BidCn.Action mTpAction = mTpActionInfo.getAction();
            if (mTpAction == null && jumpStatus != null) {
                jumpStatus.onSendFinish(false);
                return;
            }
            String wxOpenId = mTpAction.getWxoid();
            String wxpId = mTpAction.getWxp();
            if ((TextUtils.isEmpty(wxOpenId) || TextUtils.isEmpty(wxpId)) && jumpStatus != null) {
                jumpStatus.onSendFinish(false);
                return;
            }
            InnerTrackNotification.sendMiniStartNotification(mTpActionInfo, trackingMacroMap);
            IWXAPI api = WXAPIFactory.createWXAPI(context, app_id);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = wxOpenId;
            req.path = wxpId;
            // Always launches the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req, new SendReqCallback() {

                @Override
                public void onSendFinish(boolean result) {
                    if (jumpStatus != null) {
                        jumpStatus.onSendFinish(result);
                    }
                    if (result) {
                        InnerTrackNotification.sendMiniSuccessNotification(mTpActionInfo, trackingMacroMap);
                    }
                }

            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (jumpStatus != null) {
                jumpStatus.onSendFinish(false);
            }
        }
    }

    /**
     * Opens the URL in an outside browser when the SDK is set to do so, and otherwise in
     * InnerWebViewActivity with the URL and payload as extras; NEW_TASK allows a non-activity
     * context.
     */
    protected void startHtmlActivity(Context context, String clickUrl) {
        Intent intent;
        if (InnerSdk.isJumpWebViewOutSide()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(context, InnerWebViewActivity.class);
            intent.putExtra("inner_adx_url", clickUrl);
            intent.putExtra("inner_adx_tp", payloadInfo);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the view intent only when some activity resolves it, so an unhandled quick-app URL
     * does nothing; parse or start errors are caught and logged.
     */
    protected void startScheme(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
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

    /**
     * Only the first image is used. It loads asynchronously, and on success it becomes the end
     * card and replaces blurBitmap with its blurred version, which showEndCard then puts in the
     * backdrop.
     */
    private void initEndCard() {
        TPPayloadInfo.SeatBid.BidCn.Ad ad = mTpActionInfo.getAd();
        if (ad == null) {
            return;
        }
        List<TPPayloadInfo.SeatBid.BidCn.Ad.Images> images = ad.getImages();
        if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0).getUrl())) {
            endCardUrl = images.get(0).getUrl();
        }
        if (!TextUtils.isEmpty(endCardUrl)) {
            TPImageLoader.getInstance().loadImage(endCardUrl, new ImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        img_endcard.setImageBitmap(bitmap);
                        // Overwrites any blurred video frame; onDestroy recycles only whichever
                        // bitmap is held last.
                        blurBitmap = BitmapUtil.blurBitmap(InnerActivity.this, bitmap);
                    }
                }

                @Override
                public void onFail(String url, String errorMsg) {
                }
            });
        }
    }

    /**
     * Hides the countdown, skip and mute controls, then shows the close button after
     * endcard_close_time seconds; for example, 3 gives a 3000 ms delay on the background handler,
     * followed by a post to the main thread for the view changes.
     */
    private void showClose() {
        tv_countdown.setVisibility(View.GONE);
        img_skip.setVisibility(View.GONE);
        img_mute.setVisibility(View.GONE);
        TPTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        img_close.setVisibility(View.VISIBLE);
                        layout_close.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, endcard_close_time * 1000);
    }

    /**
     * The close timer starts even when there is no end card image; it returns true only when an
     * image URL exists, hiding the media view in that case.
     */
    private boolean showEndCard() {
        showClose();
        if (!TextUtils.isEmpty(endCardUrl)) {
            img_endcard.setVisibility(View.VISIBLE);
            inner_mediaview.setVisibility(View.GONE);
            if (blurBitmap != null) {
                tp_img_blur.setImageBitmap(blurBitmap);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when the ad, the video or its URL is missing. The retriever and the cached
     * stream are closed in finally, and other failures are rethrown unchecked through sneakyThrow.
     */
    public Bitmap getFirstFrame() {
        try {
            TPPayloadInfo.SeatBid.BidCn.Ad ad = mTpActionInfo.getAd();
            if (ad == null) {
                return null;
            }
            TPPayloadInfo.SeatBid.BidCn.Ad.Video video = ad.getVideo();
            if (video == null) {
                return null;
            }
            String url = video.getUrl();
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(getVideoFileDescriptor(url));
                return media.getFrameAtTime();
            } finally {
                media.release();
                if (videoInputStream != null) {
                    videoInputStream.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private FileInputStream videoInputStream;

    /**
     * On success the stream is left open in videoInputStream, because the descriptor stays valid
     * only while its stream is open; getFirstFrame closes it. The stream is closed here only when
     * getFD fails. Returns null when the resource manager has no stream for the URL.
     */
    private FileDescriptor getVideoFileDescriptor(String url) {
        FileDescriptor fileDescriptor = null;
        // The stream is also kept in a field so that getFirstFrame can close it after the
        // retriever has read from its descriptor.
        FileInputStream inputStream = AdxResourceManager.getInstance().getInputStream(url);
        videoInputStream = inputStream;
        boolean isError = false;
        if (inputStream != null) {
            try {
                fileDescriptor = inputStream.getFD();
            } catch (Throwable e) {
                e.printStackTrace();
                isError = true;
            }
        }
        if (isError && inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return fileDescriptor;
    }

    @Override
    protected void onResume() {
        isPause = false;
        if (inner_mediaview != null && !inner_mediaview.isPlaying() && !isSkip) {
            inner_mediaview.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isPause = true;
        if (inner_mediaview != null) {
            inner_mediaview.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        canShown = false;
        InnerFullScreenMgr.InnerFullscreenAdMessager.getInstance().unRegister(adUnitId);
        if (inner_mediaview != null) {
            inner_mediaview.release();
        }
        if(blurBitmap!=null){
            blurBitmap.recycle();
            blurBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * The back key is consumed, so the ad can only be left through the close button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the media view's and the dialog's actions; a dismiss sends a close event with zero
     * coordinates and onAdClosed.
     */
    private TPInnerNativeSplashFactory.OnActionListener onActionListener = new TPInnerNativeSplashFactory.OnActionListener() {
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
        public void onJump(String url, int interact_type) {
            Log.v(TAG, "onClick");
            setClickMacroMap(touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY, getAdLayoutLocation());
            onJumpAction(url, interact_type);
            InnerTrackNotification.sendClickNotification(mTpActionInfo, innerSendEventMessage, trackingMacroMap);
        }

        @Override
        public void onTouch(int screenX, int screenY, int action) {
            // Only touch up and touch down are recorded. Other actions are ignored.
            if (action == MotionEvent.ACTION_UP) {
                touchScreenUpX = screenX;
                touchScreenUpY = screenY;
            } else if (action == MotionEvent.ACTION_DOWN) {
                touchScreenDownX = screenX;
                touchScreenDownY = screenY;
            }
        }

        @Override
        public void onFling(long flingSpeedX, long flingSpeedY, long flingSpeedZ) {
        }
    };

    /**
     * Screen coordinates from onTouch; they stay 0 until the first touch is reported.
     */
    private int touchScreenUpX;
    private int touchScreenUpY;
    private int touchScreenDownX;
    private int touchScreenDownY;

    /**
     * Reports whether the mini program request was sent; false also covers missing configuration
     * and exceptions.
     */
    public interface OnWxMiniprogramJumpStatus {
        void onSendFinish(boolean isSuc);
    }
}
