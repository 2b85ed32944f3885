package com.tradplus.ads.base.adapter.nativead;

import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for TradPlus's base of native adapters (TradPlus is not served by any registry): before
 * a native ad is reported loaded, its images can be downloaded, off the main thread.
 */
public abstract class TPNativeAdapter extends TPBaseAdapter {
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Reports the ad loaded, after downloading every image URL it lists when asked to; a failed
     * download fails the load. The result comes on the main thread.
     */
    public void downloadAndCallback(TPBaseAd ad, boolean downloadImages) {
        TPLoadAdapterListener listener = mLoadAdapterListener;
        if (ad == null || listener == null) {
            return;
        }
        if (!downloadImages) {
            listener.loadAdapterLoaded(ad);
            return;
        }
        List<String> urls = new ArrayList<>(ad.getDownloadImgUrls());
        new Thread(() -> {
            boolean downloaded = true;
            for (String url : urls) {
                try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
                    downloaded = response.isSuccessful() && response.body().bytes().length > 0;
                } catch (Exception e) {
                    downloaded = false;
                }
                if (!downloaded) {
                    break;
                }
            }
            boolean loaded = downloaded;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loaded) {
                    listener.loadAdapterLoaded(ad);
                } else {
                    listener.loadAdapterLoadFailed(new TPError("Third-party network failed to provide an ad."));
                }
            });
        }).start();
    }
}
