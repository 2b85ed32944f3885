/*
 * Loads and shows a full-screen ad from a JSON bid payload. loadAd checks the unit id and payload,
 * parses the payload, takes the first seat bid, then branches on the ad type: types 1 and 4 are
 * ready at once, and type 2 waits for a media download. Each outcome calls the listener and sends
 * a load-end event with a status code. show packs the options and parsed bid into a
 * TPFullScreenInfo and stores it in a shared map keyed by ad unit id. It then starts InnerActivity
 * with that id.
 */
package com.tp.adx.sdk;

import android.util.Log;

import com.tp.adx.open.AdError;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.bean.TPFullScreenInfo;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.tracking.InnerTrackNotification;
import com.tp.adx.sdk.ui.InnerActivity;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.resource.AdxLoader;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.serialization.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerFullScreenMgr extends InnerBaseMgr {

    private static final String TAG = "InnerSDK";
    /**
     * The bid taken from the first seat bid of the payload; it stays null until a load reaches
     * checkCNPayloadValid.
     */
    protected TPPayloadInfo.SeatBid.BidCn bidInfo;
    // Whether video sound is muted
    private boolean isMute = true;
    /**
     * Set to true by the successful load paths and returned by isReady().
     */
    private boolean isReady;
    private boolean isHtml;
    private boolean mIsShowing = false;
    private InnerSendEventMessage innerSendEventMessage;
    /**
     * Copied from the options and passed to the screen in show.
     */
    private int rewarded;
    private int skipTime;
    /**
     * When true, the load reports success right after the seat-bid check, with no ad-type parsing
     * or media download.
     */
    private boolean needPayload;
    private TPPayloadInfo payloadInfo;
    /**
     * Built in parseAdm after parseBidInfoResource returns, so it may be set while a type 2
     * download is still running.
     */
    protected Map<String, Long> trackingMacroMap;
    /**
     * Stores the unit id and payload in the base class; nothing is parsed until loadAd.
     */
    public InnerFullScreenMgr(String adUnitId, String payload) {
        super(adUnitId, payload);
    }

    @Override
    public void setAdOption(TPAdOptions adOptions) {
        super.setAdOption(adOptions);
        isMute = adOptions.isMute();
        rewarded = adOptions.getRewarded();
        skipTime = adOptions.getSkipTime();
        needPayload = adOptions.isNeedPayload();
    }

    @Override
    public void loadAd() {
        // Any exception that escapes the parse step, such as malformed JSON from JSON.parseObject,
        // is reported as error 1005.
        try {
            checkAndParsePayloadData();
        } catch (Exception e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1005, "payload parse error"));
            return;
        }
    }

    protected void checkAndParsePayloadData() {
        // Supplies a default listener so the failure calls below never dereference null.
        if (tpInnerAdListener == null){
            tpInnerAdListener = new TPInnerAdListener();
        }
        // Fails with 1000 before the event sender exists, so no load events are sent on this path.
        if (adUnitId == null || adUnitId.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1000, "adUnitId is null"));
            return;
        }
        if (payload == null || payload.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            return;
        }
        Log.v(TAG, "loadStart");
        InnerLog.v(TAG, "payload:" + payload + " adUnitId:" + adUnitId);
        payloadInfo = JSON.parseObject(payload, TPPayloadInfo.class);
        // A new event sender is made on each load and replaces any earlier one, which show and the
        // callbacks then use.
        this.innerSendEventMessage = new InnerSendEventMessage(GlobalTradPlus.getInstance().getContext(), adUnitId, payloadInfo);
        // The start events go out before the null check, so a load that ends in no fill still has
        // both start and end events.
        innerSendEventMessage.sendOpenAPIStart();
        innerSendEventMessage.sendLoadAdNetworkStart();

        if (payloadInfo == null) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill, payload is null"));
            // Load-end code 12 marks an empty payload; 17 below marks a bad ad, 1 success and 2 a
            // failed download.
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return;
        }
        // true means the load has already ended here, either failed or completed early for
        // needPayload.
        if (checkCNPayloadValid()) return;

        parseAdm();
    }

    /**
     * Returns true when the load is finished, false when the ad must still be parsed. Only the
     * first seat bid is used. On the needPayload path the listener hears onAdLoaded before bidInfo
     * is checked for null, so setBidCn may receive null. Any Throwable, for example from a null
     * payload field, ends the load with 1001 and code 12.
     */
    protected boolean checkCNPayloadValid() {
        try {
            List<TPPayloadInfo.SeatBid> list = payloadInfo.getSeatbid();
            if (list == null || list.size() == 0) {
                if (tpInnerAdListener != null)
                    tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }
            bidInfo = list.get(0).getBidcn();
            if (needPayload){
                innerSendEventMessage.sendLoadAdNetworkEnd(1);
                isReady = true;
                sendWinNotification();
                tpInnerAdListener.onAdLoaded();
                setBidCn(bidInfo);
                return true;
            }
            if (bidInfo == null) {
                if (tpInnerAdListener != null)
                    tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }
        }catch (Throwable throwable){
            if (tpInnerAdListener != null)
                tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return true;
        }
        return false;
    }

    /**
     * Public entry for parsing the ad of the current bidInfo; it expects checkCNPayloadValid to
     * have set bidInfo.
     */
    public void parseAdm() {
        parseBidInfoResource();
        trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
    }

    protected void parseBidInfoResource() {
        try {
            TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
            if (ad == null) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，ad is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(17);
                return;
            }
            int adType = ad.getAdtype();
            // Type 2 needs its media downloaded first and becomes ready only in the loader
            // callback; types 1 and 4 are ready at once. Any other type fails the load as no fill.
            switch (adType) {
                case 2:
                    parseResource();
                    break;
                case 1:
                case 4:
                    isReady = true;
                    sendWinNotification();
                    tpInnerAdListener.onAdLoaded();
                    innerSendEventMessage.sendLoadAdNetworkEnd(1);
                    break;
                default:
                    tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，adtype is not supported"));
                    innerSendEventMessage.sendLoadAdNetworkEnd(17);
                    break;
            }
        } catch (Throwable throwable) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，adm parse error"));
            innerSendEventMessage.sendLoadAdNetworkEnd(17);
        }
    }

    /**
     * Runs only on the success paths, after the ad is ready or the payload is accepted.
     */
    protected void sendWinNotification() {
        InnerTrackNotification.sendWinNotification(bidInfo);
    }

    protected void parseResource() {
        // Captured before the download starts so the download-end event can carry the elapsed
        // time.
        long startTime = System.currentTimeMillis();
        if (innerSendEventMessage != null)
            innerSendEventMessage.sendDownloadAdStart("5830");
        AdxResourceManager.getInstance().load(bidInfo, new AdxLoader.AdxLoaderListener() {
            @Override
            public void onSuccess() {
                // The flag is set before onAdLoaded so that isReady() already returns true inside
                // that callback.
                isReady = true;
                Log.v(TAG, "download video success");
                if (tpInnerAdListener != null)
                    tpInnerAdListener.onAdLoaded();
                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840", 1, startTime);
                }
                sendWinNotification();
                innerSendEventMessage.sendLoadAdNetworkEnd(1);
            }

            @Override
            public void onFailed(AdError adError) {
                // On failure the load end uses code 2 and the download end uses 18, while the
                // listener gets 1006 and not the loader's own error.
                innerSendEventMessage.sendLoadAdNetworkEnd(2);
                if (tpInnerAdListener != null)
                    tpInnerAdListener.onAdLoadFailed(new AdError(1006, "ad media source download fail"));
                if (innerSendEventMessage != null)
                    innerSendEventMessage.sendDownloadAdEnd("5840", 18, startTime);
            }
        });
    }

    public boolean isReady() {
        // Each query also sends an event recording the state it returned.
        if (innerSendEventMessage != null)
            innerSendEventMessage.sendAdNetworkIsReady(1, isReady);
        return isReady;
    }

    /**
     * Builds the screen settings from the current fields without checking isReady. Calling it
     * before a load gives a null bid and payload.
     */
    public void show() {
        TPFullScreenInfo tpFullScreenInfo = new TPFullScreenInfo();
        tpFullScreenInfo.setAdUnitId(adUnitId);
        tpFullScreenInfo.setBidInfo(bidInfo);
        tpFullScreenInfo.setMute(isMute);
        tpFullScreenInfo.setIsRewarded(rewarded);
        tpFullScreenInfo.setHtml(isHtml);
        tpFullScreenInfo.setInnerSendEventMessage(innerSendEventMessage);
        tpFullScreenInfo.setTpPayloadInfo(payloadInfo);
        tpFullScreenInfo.setTpInnerAdListener(tpInnerAdListener);
        tpFullScreenInfo.setSkipTime(skipTime);
        // The render style is optional; if it is absent, those settings keep their
        // TPFullScreenInfo defaults.
        if (payloadInfo != null && payloadInfo.getExt() != null){
            TPPayloadInfo.Ext.AppRenderStye appRenderStye = payloadInfo.getExt().getRender_style();
            if (appRenderStye != null){
                tpFullScreenInfo.setEndcard_close_time(appRenderStye.getEndcard_close_time());
                tpFullScreenInfo.setInterstitial_video_skip_time(appRenderStye.getVideo_skip_time());
                // Only a click-area value of 2 makes the whole screen clickable.
                tpFullScreenInfo.setCanFullClick(appRenderStye.getVideo_click_area() == 2);
                tpFullScreenInfo.setSkip_btn_ratio(appRenderStye.getSkip_btn_ratio());
            }
        }
        // Must be stored before the activity starts, because the activity looks the info up by
        // adUnitId. A second show for the same unit replaces the first entry.
        InnerFullscreenAdMessager.getInstance().setListener(adUnitId, tpFullScreenInfo);
        InnerActivity.start(adUnitId);
    }

    /**
     * A process-wide singleton that hands show settings to the activity, keyed by ad unit id. The
     * Holder class builds the instance on the first getInstance call. The map is a plain HashMap
     * without synchronization.
     */
    public static class InnerFullscreenAdMessager {
        public static final String TAG = InnerFullscreenAdMessager.class.getSimpleName();
        private Map<String, TPFullScreenInfo> mEventMap = new HashMap<String, TPFullScreenInfo>(2);

        private InnerFullscreenAdMessager() {
        }

        public static InnerFullscreenAdMessager getInstance() {
            return Holder.sInstance;
        }

        public void setListener(String adUnitId, TPFullScreenInfo tpFullScreenInfo) {
            mEventMap.put(adUnitId, tpFullScreenInfo);
        }

        public TPFullScreenInfo getListener(String adUnitId) {
            return mEventMap.get(adUnitId);
        }

        /**
         * After removal, getListener returns null for that unit until show stores a new entry.
         */
        public void unRegister(String adUnitId) {
            mEventMap.remove(adUnitId);
        }

        private static class Holder {
            private static final InnerFullscreenAdMessager sInstance = new InnerFullscreenAdMessager();
        }
    }


}
