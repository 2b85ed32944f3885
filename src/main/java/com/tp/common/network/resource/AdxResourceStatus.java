/*
 * Tracks creatives in two ways: a thread-safe in-memory map of each URL's download state, and a
 * check for the cached file on disk, which is found under the URL's hash key.
 */
package com.tp.common.network.resource;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.network.response.CPAdResponse;
import com.tradplus.ads.base.network.util.ResourceDiskCacheManager;
import com.tradplus.ads.common.util.FileUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download state of each creative URL (0 idle or done, 1 loading) and whether the disk cache holds
 * it.
 */
public class AdxResourceStatus {
    private static final Map<String, Integer> STATES = new ConcurrentHashMap<>();

    public static boolean isExist(String url) {
        // A null URL counts as absent; otherwise the file is looked up in the disk cache under the
        // URL's hashed key.
        return url != null && ResourceDiskCacheManager.getInstance(GlobalTradPlus.getInstance().getContext())
                .getFile(1, FileUtil.hashKeyForDisk(url)).isFile();
    }

    public static boolean isExist(CPAdResponse response) {
        // Only the response's video URL is checked.
        return response != null && isExist(response.getVideo_url());
    }

    public static boolean isLoading(String url) {
        Integer state = STATES.get(url);
        // An unknown URL, or any state other than 1, reads as not loading.
        return state != null && state == 1;
    }

    public static void setState(String url, int state) {
        // Replaces any earlier state for the URL.
        STATES.put(url, state);
    }
}
