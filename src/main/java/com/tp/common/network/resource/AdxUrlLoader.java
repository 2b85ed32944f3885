/*
 * Downloads one resource url through the base loader, writes the response body into
 * AdxResourceManager's disk LRU cache, and reports success or failure for that url to
 * AdxUrlLoadManager.
 */
package com.tp.common.network.resource;

import com.tp.adx.open.AdError;
import com.tp.common.network.AdxResourceManager;
import com.tradplus.ads.base.network.util.ResourceDownloadBaseUrlLoader;
import com.tradplus.ads.common.task.TPTaskManager;
import com.tradplus.ads.common.task.TPWorker;

import java.io.InputStream;
import java.util.Map;

/**
 * ADX resource download
 */
public class AdxUrlLoader extends ResourceDownloadBaseUrlLoader {

    public AdxUrlLoader(String url) {
        super(url);
    }

    @Override
    protected boolean saveHttpResource(InputStream inputStream) {
        // The returned flag tells the base loader whether the stream was stored under this url.
        return AdxResourceManager.getInstance().writeToDiskLruCache(this.mURL, inputStream);
    }

    @Override
    protected void onErrorAgent(String mURL, String msg) {

    }

    @Override
    protected Map<String, String> onPrepareHeaders() {
        return null;
    }

    @Override
    protected void startWorker(TPWorker worker) {
        // Each download worker is handed to the shared TPTaskManager.
        TPTaskManager.getInstance().run(worker, 5);
    }

    @Override
    protected void onLoadFinishCallback() {
        AdxUrlLoadManager.getInstance().notifyDownloadSuccess(mURL);
    }

    @Override
    protected void onLoadFailedCallback(String errorCode, String errorMsg) {
        // The failure is wrapped in an AdError that keeps the base loader's message; errorCode is
        // not passed on.
        AdxUrlLoadManager.getInstance().notifyDownloadFailed(mURL, new AdError(1006, errorMsg));
    }
}
