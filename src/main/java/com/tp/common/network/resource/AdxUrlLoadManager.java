package com.tp.common.network.resource;

import com.tp.adx.open.AdError;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered loader about each finished download. The list is iterated as a snapshot,
 * because a loader unregisters itself from inside its callback.
 */
public class AdxUrlLoadManager {
    private static final AdxUrlLoadManager INSTANCE = new AdxUrlLoadManager();
    private final CopyOnWriteArrayList<AdxResourceLoadResult> results = new CopyOnWriteArrayList<>();

    public static AdxUrlLoadManager getInstance() {
        return INSTANCE;
    }

    public void register(AdxResourceLoadResult result) {
        // A loader registered twice (by equals) is kept once, so it never gets doubled callbacks.
        results.addIfAbsent(result);
    }

    public void unRegister(AdxResourceLoadResult result) {
        results.remove(result);
    }

    public void notifyDownloadSuccess(String url) {
        // Every loader hears about every URL and must check that the URL is its own.
        for (AdxResourceLoadResult result : results) {
            result.onResourceLoadSuccess(url);
        }
    }

    public void notifyDownloadFailed(String url, AdError error) {
        for (AdxResourceLoadResult result : results) {
            result.onResourceLoadFailed(url, error);
        }
    }

    public interface AdxResourceLoadResult {
        void onResourceLoadSuccess(String url);

        void onResourceLoadFailed(String url, AdError error);
    }
}
