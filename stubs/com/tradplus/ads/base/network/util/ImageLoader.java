package com.tradplus.ads.base.network.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tradplus.ads.base.common.TPTaskManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for TradPlus's image downloader (TradPlus is not served by any registry): fetches the
 * image over HTTP on a worker thread, decodes it and reports on the main thread.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final OkHttpClient client = new OkHttpClient();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(final String url, final ImageLoaderListener listener) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                    error = bitmap == null ? "http " + response.code() + ", no image" : null;
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String message = error;
                TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(url, result);
                        } else {
                            listener.onFail(url, message);
                        }
                    }
                });
            }
        });
    }

    public interface ImageLoaderListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFail(String url, String errorMsg);
    }
}
