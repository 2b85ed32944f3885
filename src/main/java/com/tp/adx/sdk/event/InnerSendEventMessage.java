/*
 * Reports the inner ADX's lifecycle as analytics events. Each public method picks an event code,
 * either a fixed constant or one the caller passes, plus an optional extra field, and hands both
 * to send, which adds the shared fields. The ad unit, asu id and payload are fixed at
 * construction, so one instance serves every event of one ad.
 */
package com.tp.adx.sdk.event;

import android.content.Context;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tradplus.ads.pushcenter.event.EventSendMessageUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the inner ADX's events, each with its code, the ad unit and the payload's ids, and hands
 * them to TradPlus's event service.
 */
public class InnerSendEventMessage {
    /**
     * Codes for the fixed steps; download and third-party events take their code from the caller
     * instead.
     */
    private static final String OPEN_API_START = "1100";
    private static final String LOAD_NETWORK_START = "1300";
    private static final String LOAD_NETWORK_END = "1400";
    private static final String IS_READY = "1700";
    private static final String SHOW_START = "3100";
    private static final String SHOW_END = "3200";
    private static final String CLOSE = "3400";
    private static final String CLICK_START = "3500";
    private static final String CLICK_END = "3600";

    private final Context context;
    private final String adUnitId;
    private final String asuId;
    private final TPPayloadInfo payloadInfo;

    public InnerSendEventMessage(Context context, String adUnitId, TPPayloadInfo payloadInfo) {
        // Without an asu id the asu_id field is still sent, with an empty value.
        this(context, adUnitId, "", payloadInfo);
    }

    public InnerSendEventMessage(Context context, String adUnitId, String asuId, TPPayloadInfo payloadInfo) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.asuId = asuId;
        this.payloadInfo = payloadInfo;
    }

    /**
     * Builds the fields in insertion order: ad unit and asu id, then the payload's request and bid
     * ids when there is a payload, then the extra key. A null key means no extra field, and
     * String.valueOf turns the value to text, so an int 0 is sent as "0".
     */
    private void send(String eventCode, String key, Object value) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("adunit_id", adUnitId);
        fields.put("asu_id", asuId);
        if (payloadInfo != null) {
            fields.put("request_id", payloadInfo.getId());
            fields.put("bid_id", payloadInfo.getBidid());
        }
        if (key != null) {
            fields.put(key, String.valueOf(value));
        }
        EventSendMessageUtil.getInstance().sendEvent(context, eventCode, fields);
    }

    public void sendOpenAPIStart() {
        send(OPEN_API_START, null, null);
    }

    public void sendLoadAdNetworkStart() {
        send(LOAD_NETWORK_START, null, null);
    }

    public void sendLoadAdNetworkEnd(int result) {
        send(LOAD_NETWORK_END, "result", result);
    }

    public void sendDownloadAdStart(String eventCode) {
        send(eventCode, null, null);
    }

    public void sendDownloadAdEnd(String eventCode, int result, long startTime) {
        // The result and the elapsed milliseconds share one field: result 0 with a start 1500 ms
        // earlier gives "0,runtime=1500". startTime must come from System.currentTimeMillis for
        // the runtime to hold.
        send(eventCode, "result", result + ",runtime=" + (System.currentTimeMillis() - startTime));
    }

    public void sendAdNetworkIsReady(int result, boolean isReady) {
        // Example: result 1 with isReady false gives "1,ready=false".
        send(IS_READY, "result", result + ",ready=" + isReady);
    }

    public void sendShowAdStart() {
        send(SHOW_START, null, null);
    }

    public void sendShowEndAd(int result) {
        send(SHOW_END, "result", result);
    }

    public void sendCloseAd(float x, float y) {
        // Float coordinates are joined as text, so (0, 0) is sent as "0.0,0.0".
        send(CLOSE, "position", x + "," + y);
    }

    public void sendClickAdStart() {
        send(CLICK_START, null, null);
    }

    public void sendClickAdEnd(int result) {
        send(CLICK_END, "result", result);
    }

    public void sendThirdShowStart(String eventCode, int result) {
        send(eventCode, "result", result);
    }

    public void sendThirdClickStart(String eventCode, int result) {
        send(eventCode, "result", result);
    }
}
