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
        keep("register", "method", method, "is_success", isSuccess);
    }

    public static void onEventPurchase(String contentType, String currency, boolean isSuccess, int currencyAmount) {
        keep("purchase", "content_type", contentType, "currency", currency, "is_success", isSuccess,
                "currency_amount", currencyAmount);
    }

    private static void keep(String name, Object... keysAndValues) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                event.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
        }
        events.add(event);
        Log.d("GameReportHelper", event.toString());
    }
}
