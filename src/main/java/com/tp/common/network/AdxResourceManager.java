/*
 * Caches ad resources on disk, keyed by a hash of each resource's CDN URL, through a single lazily
 * created instance. Reads and writes use the same key derivation and cache bucket 1, so a stream
 * written by writeToDiskLruCache can later be read back with getInputStream. load builds a fresh
 * AdxLoader for every call, and isExist defers to AdxResourceStatus.
 */
package com.tp.common.network;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.common.network.resource.AdxLoader;
import com.tp.common.network.resource.AdxResourceStatus;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.network.response.CPAdResponse;
import com.tradplus.ads.base.network.util.ResourceDiskCacheManager;
import com.tradplus.ads.common.util.FileUtil;

import java.io.FileInputStream;
import java.io.InputStream;

public class AdxResourceManager {

    private static AdxResourceManager sInstance;

    public static synchronized AdxResourceManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdxResourceManager();
        }
        return sInstance;
    }

    private AdxResourceManager() {

    }

    /**
     * Hashes the URL into the disk-cache key and opens that entry in bucket 1. Returns null when
     * the global context is unset, before the cache manager is touched.
     */
    public  FileInputStream getInputStream(String cdnUrl){
        String resourceKey = FileUtil.hashKeyForDisk(cdnUrl);
        if(GlobalTradPlus.getInstance().getContext() == null){
            return null;
        }
        return ResourceDiskCacheManager.getInstance(GlobalTradPlus.getInstance().getContext()).getFileInputStream(1, resourceKey);
    }




    /**
     * Returns false without writing when either argument is null. Otherwise stores the stream
     * under the same hashed key and bucket that getInputStream reads, and returns the cache
     * manager's result.
     */
    public boolean writeToDiskLruCache(String cdnUrl, InputStream inputStream) {
        boolean saved = false;
        if(cdnUrl != null && inputStream != null){
            String resourceKey = FileUtil.hashKeyForDisk(cdnUrl);
            saved = ResourceDiskCacheManager.getInstance(GlobalTradPlus.getInstance().getContext()).saveNetworkInputStreamToFile(1,resourceKey, inputStream);
        }

        return saved;
    }

    public void load(TPPayloadInfo.SeatBid.BidCn bidCn, AdxLoader.AdxLoaderListener loaderListener) {

        AdxLoader adxLoader = new AdxLoader(90000);
        adxLoader.load(bidCn, loaderListener);

    }

    public boolean isExist(CPAdResponse adMediaResponse) {

        return AdxResourceStatus.isExist(adMediaResponse);

    }

}
