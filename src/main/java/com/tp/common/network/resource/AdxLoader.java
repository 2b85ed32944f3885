/*
 * Makes sure the video file of a bid's ad is on disk before reporting back, and calls the
 * listener's onSuccess or onFailed at most once. load gathers the video url, keeps those
 * AdxResourceStatus does not report as existing, registers with AdxUrlLoadManager, starts a
 * main-thread timeout and then starts downloads. Results arrive through onResourceLoadSuccess and
 * onResourceLoadFailed. The first of success, failure or timeout wins through mHasCallback, and
 * release then unregisters and cancels the timer.
 */
package com.tp.common.network.resource;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tp.adx.open.AdError;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdxLoader implements AdxUrlLoadManager.AdxResourceLoadResult {


    /**
     * resource urls still to download
     */
    private List<String> mToDownloadUrlList;

    /**
     * Set by the first notifySuccess or notifyFailed; compareAndSet there keeps a later outcome,
     * such as a download finishing after the timeout, from reaching the listener.
     */
    private AtomicBoolean mHasCallback = new AtomicBoolean(false);

    private Handler mMainHandler;

    private AdxLoaderListener mListener;

    /**
     * Delay in milliseconds for postDelayed; the timer runs only when at least one url still needs
     * downloading.
     */
    private int mCPTimeout;

    public AdxLoader(int cb_time_out) {
        mCPTimeout = cb_time_out;
    }

    public void load(TPPayloadInfo.SeatBid.BidCn bidCn, AdxLoaderListener listener) {
        mListener = listener;
        List<String> urlList = new ArrayList<>();
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn.getAd();
        if (ad != null) {
            TPPayloadInfo.SeatBid.BidCn.Ad.Video video = ad.getVideo();
            if (video != null) {
                final String videoUrl = video.getUrl();
                if (!TextUtils.isEmpty(videoUrl)) {
                    urlList.add(videoUrl);
                }
            }
        }

        int total = urlList.size();
        // No video url: success is reported at once, without registering or starting the timer.
        if (total == 0) {
            notifySuccess();
            return;
        }
        mToDownloadUrlList = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            final String url = urlList.get(i);
            if (!AdxResourceStatus.isExist(url)) {
                mToDownloadUrlList.add(url);
            }
        }

        total = mToDownloadUrlList.size();
        if (total == 0) {
            // all files already exist
            notifySuccess();
            return;
        }

        // Registering comes before any download starts, so the results that AdxUrlLoadManager
        // reports for these urls can reach this loader.
        AdxUrlLoadManager.getInstance().register(this);
        startLoadTimer();

        synchronized (this) {
            for (int i = 0; i < total; i++) {
                final String url = mToDownloadUrlList.get(i);
                // With no network, or an empty url, the url is skipped but stays in the pending
                // list, so the load can then end only by timeout or by a failure.
                if (!DeviceUtils.isNetworkAvailable(GlobalTradPlus.getInstance().getContext())
                        || TextUtils.isEmpty(url)) {
                    continue;
                }

                // A url already being fetched is not started a second time; this loader waits for
                // that download's result.
                if(AdxResourceStatus.isLoading(url)) {
                    LogUtil.ownShow("file is loading -> "+ url);
                } else if (AdxResourceStatus.isExist(url)) {
                    //在循环到每一个素材的时候才去判断是否存在，而不是一开始直接判断:需要避免把正在下载的素材作为已存在的素材处理
                    //下载完毕过程中，可能有多次请求，有可能一部分素材已经下载完毕。回调成功时会从list中移除，但是对于已经下载完毕的素材应该再去重新回调
                    LogUtil.ownShow("file exist -> "+url);
                    AdxResourceStatus.setState(url, 0);
                    AdxUrlLoadManager.getInstance().notifyDownloadSuccess(url);
                } else {
                    // Otherwise the url's state is set in AdxResourceStatus and a new AdxUrlLoader
                    // fetches it.
                    AdxResourceStatus.setState(url, 1);
                    LogUtil.ownShow("file not exist -> "+url);
                    AdxUrlLoader loader = new AdxUrlLoader(url);
                    loader.start();
                }
            }
        }
    }


    @Override
    public void onResourceLoadSuccess(String url) {
        // Locks on the same object as load, so the pending list does not change while load walks
        // it. A url that this loader is not waiting on is simply absent from the list. When the
        // last url is removed, for example the single video url, success is reported.
        synchronized (this) {
            AdxResourceStatus.setState(url, 0);
            if(mToDownloadUrlList != null) {
                mToDownloadUrlList.remove(url);
                LogUtil.ownShow("mToDownloadUrlList.size() = "+mToDownloadUrlList.size());
                if (mToDownloadUrlList.size() == 0) {
                    //get all file
                    if (!mHasCallback.get()) {
                        notifySuccess();
                    }
                }
            }
        }
    }

    @Override
    public void onResourceLoadFailed(String url, AdError error) {
        //下载失败要尽快回给上层，不需要等待其它素材的下载结果
        AdxResourceStatus.setState(url, 0);
        // Only a failure for a url this loader still waits on ends the load; other urls only get
        // their state reset.
        if (mToDownloadUrlList != null && mToDownloadUrlList.contains(url)) {
            notifyFailed(error);
        }
    }

    private void notifySuccess() {
        if (!mHasCallback.compareAndSet(false, true)) {
            return;
        }
        if (mListener != null) {
            mListener.onSuccess();
        }
        release();
    }

    private void notifyFailed(AdError error) {
        if (!mHasCallback.compareAndSet(false, true)) {
            return;
        }
        if (mListener != null) {
            mListener.onFailed(error);
        }
        release();
    }

    /**
     * Unregistering stops further results from the manager, and removing the handler's messages
     * cancels the pending timeout.
     */
    private void release() {
        AdxUrlLoadManager.getInstance().unRegister(this);
        if (null != mMainHandler) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    private void startLoadTimer() {
        // Created once per loader; the runnable runs on the main looper, so a timeout failure
        // reaches the listener on the main thread.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mHasCallback.get()) {
                        notifyFailed(new AdError(1003, "load time out"));
                    }
                }
            }, mCPTimeout);
        }
    }

    public interface AdxLoaderListener {
        void onSuccess();

        void onFailed(AdError error);
    }

}
