package com.bytedance.applog.game;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game events of Rangers AppLog (ByteDance; no registry serves it): it keeps the
 * events it is given, with their parameters, and sends nothing.
 */
public class GameReportHelper {
    public static final List<JSONObject> events = new ArrayList<>();

    public static void onEventRegister(String method, boolean isSuccess) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", "register");
            event.put("method", method);
            event.put("is_success", isSuccess);
        } catch (JSONException e) {
        }
        events.add(event);
        Log.d("GameReportHelper", event.toString());
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", "purchase");
            event.put("content_type", contentType);
            event.put("content_name", contentName);
            event.put("content_id", contentId);
            event.put("content_num", contentNumber);
            event.put("payment_channel", paymentChannel);
            event.put("currency", currency);
            event.put("is_success", isSuccess);
            event.put("currency_amount", currencyAmount);
        } catch (JSONException e) {
        }
        events.add(event);
        Log.d("GameReportHelper", event.toString());
    }
}
