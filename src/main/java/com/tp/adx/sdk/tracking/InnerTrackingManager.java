/*
 * Fires a tracking URL with a blocking OkHttp GET through one shared client and passes the
 * response body, or the error, to the listener; the calling thread waits for the whole exchange.
 */
package com.tp.adx.sdk.tracking;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one tracking URL as an HTTP GET on the calling thread and reports the answer.
 */
public class InnerTrackingManager {
    private static final InnerTrackingManager INSTANCE = new InnerTrackingManager();
    private final OkHttpClient client = new OkHttpClient();

    public static InnerTrackingManager getInstance() {
        return INSTANCE;
    }

    public void innerTracking(String url, InnerTrackingListener listener) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is read before the status check, so failures also carry the server's text;
            // a missing body becomes "".
            String body = response.body() == null ? "" : response.body().string();
            if (response.isSuccessful()) {
                listener.onSuccess(body);
            } else {
                listener.onFailed(response.code(), body);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a network error, is reported as code -1
            // with its message, and a null message is passed as "null".
            listener.onFailed(-1, String.valueOf(e.getMessage()));
        }
    }

    public interface InnerTrackingListener {
        void onSuccess(String response);

        void onFailed(int code, String body);
    }
}
