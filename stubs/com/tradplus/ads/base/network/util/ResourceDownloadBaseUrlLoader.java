package com.tradplus.ads.base.network.util;

import com.tradplus.ads.common.task.TPWorker;

import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for TradPlus's resource download base (TradPlus is not served by any registry): start()
 * hands a worker to startWorker; the worker GETs the URL and passes the body to saveHttpResource,
 * then reports finish or failure.
 */
public abstract class ResourceDownloadBaseUrlLoader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    protected String mURL;

    public ResourceDownloadBaseUrlLoader(String url) {
        mURL = url;
    }

    public void start() {
        startWorker(new TPWorker() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        Request.Builder builder = new Request.Builder().url(mURL);
        Map<String, String> headers = onPrepareHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        String code;
        String message;
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (response.isSuccessful() && saveHttpResource(response.body().byteStream())) {
                onLoadFinishCallback();
                return;
            }
            code = String.valueOf(response.code());
            message = response.isSuccessful() ? "save failed" : "http " + response.code();
        } catch (Exception e) {
            code = "-1";
            message = String.valueOf(e.getMessage());
        }
        onErrorAgent(mURL, message);
        onLoadFailedCallback(code, message);
    }

    protected abstract boolean saveHttpResource(InputStream inputStream);

    protected abstract void onErrorAgent(String url, String msg);

    protected abstract Map<String, String> onPrepareHeaders();

    protected abstract void startWorker(TPWorker worker);

    protected abstract void onLoadFinishCallback();

    protected abstract void onLoadFailedCallback(String errorCode, String errorMsg);
}
