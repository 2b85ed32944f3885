/*
 * Coordinates APK downloads and installs through one shared instance. handleClick installs a file
 * that is already on disk, or queues the request. download() moves requests from the head of the
 * FIFO queue into the downloading map, up to getDownloadCount(), and starts ApkDownloadService for
 * each one. A per-URL DownloadListener then either records the request as successful and launches
 * the installer, or drops it; in both cases it pulls the next queued request. Notification clicks
 * install, pause or resume a request, and clearing a notification stops the service once no
 * request remains in any map. Listener map updates are posted to the main thread.
 */
package com.tp.common.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tp.common.network.resource.ApkBaseLoader;
import com.tp.common.network.resource.ApkRequest;
import com.tp.common.network.resource.ApkResource;
import com.tp.common.network.resource.FileUtils;
import com.tp.common.network.resource.IApkManager;
import com.tp.common.network.service.ApkDownloadService;
import com.tradplus.ads.base.TradPlus;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.pushcenter.event.EventSendMessageUtil;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @ description: APK download management
 */
public class ApkDownloadManager implements IApkManager {
    public static final String TAG = ApkDownloadManager.class.getSimpleName();
    private static ApkDownloadManager sInstance;
    /**
     * Concurrency limit returned by getDownloadCount. With a value of 1, download() starts nothing
     * while another request is still in the downloading map.
     */
    private final int mDownloadCount = 1;
    /**
     * Download task queue
     */
    private LinkedList<ApkRequest> mRequestQueue;
    /**
     * APK running download file set
     */
    private Map<String, ApkRequest> mDownloadingRequestMap;
    /**
     * APK was suspended
     */
    private Map<String, ApkRequest> mPauseRequestMap;
    /**
     * APK download successful file set
     */
    private Map<String, ApkRequest> mSuccessRequestMap;
    /**
     * APK installing package name set
     */
    private Map<String, ApkRequest> mInstallingPackageMap;
    /**
     * APK download status monitoring
     */
    private Map<String, ApkBaseLoader.DownloadListener> mApkLoaderListener;
    /**
     * Application context taken in the constructor, so the long-lived singleton holds no activity.
     * Used for toasts, for starting and binding the service, and for install intents.
     */
    private Context mContext;
    /**
     * Cache period of downloaded files, a week by default; older files are cleaned.
     */
    private long mCPCacheTime = 604800000L;

    /**
     * onDownloadStatusListener
     */
    private OnDownloadStatusListener onDownloadStatusListener;

    /**
     * Notify the callback listener
     */
    public interface OnDownloadStatusListener{
        /**
         * Each callback is invoked directly from the download listener callback, before the
         * matching main-thread map update is posted.
         */
        void onStart();

        void onFailed();

        void onSuccess();
    }

    /**
     * Set when the service connects, and null before that and after a disconnect. For that reason
     * every pause or stop call checks it first.
     */
    private ApkDownloadService.ApkDownloadBinder mDownloadBinder;
    /**
     * Bound in downloadInternal and unbound in judgeAndStopService. The binder arrives
     * asynchronously, so it may still be null right after bindService returns.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (ApkDownloadService.ApkDownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };

    private BroadcastReceiver mApkInstallBroadcastReceiver;

    /**
     * The success and installing maps are left null here and are created lazily on first use. The
     * save directory is created only when FileUtils reports a non-empty path.
     */
    private ApkDownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = new LinkedList<>();
        mDownloadingRequestMap = new HashMap<>();
        mPauseRequestMap = new HashMap<>();
        mApkLoaderListener = new HashMap<>();
        final String savePath = FileUtils.getSaveDirectory();
        Log.i("servicedownload","ApkDownloadManager==: "+savePath);
        if (!TextUtils.isEmpty(savePath)) {
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
    }

    /**
     * Get ApkDownloadManager to instance
     *
     * @param context context
     * @return ApkDownloadManager
     */
    public static ApkDownloadManager getInstance(Context context) {
        // Double-checked locking creates the instance once. The context argument is used only on
        // that first call; later calls ignore it.
        if (sInstance == null) {
            synchronized (ApkDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ApkDownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Set the cache period of downloaded files; non-positive values are ignored.
     *
     * @param cacheTime cache period in milliseconds
     */
    public void setCPCacheTime(long cacheTime) {
        if (cacheTime > 0) {
            mCPCacheTime = cacheTime;
        }
    }

    /**
     * Download management joins the queue
     *
     * @param request ApkRequest APK request
     */
    @Override
    public void addQueue(ApkRequest request) {
        if (request == null) {
            return;
        }
        // A URL already in the downloading map counts as active only when both the .temp and .log
        // files exist beside its resource path. Otherwise the stale entry is removed and the
        // request can be queued again.
        if (mDownloadingRequestMap.containsKey(request.url)) {
            File fileTemp = new File(FileUtils.getResourcePath(request.url) + ".temp");
            File fileLog = new File(FileUtils.getResourcePath(request.url) + ".log");
            if (fileTemp.exists() && fileLog.exists()) {
                Log.i(TAG, "(" + request.title + ") is downloading, do nothing");
                Toast.makeText(mContext, "正在下载中： " + request.title, Toast.LENGTH_SHORT).show();
                return;
            } else {
                mDownloadingRequestMap.remove(request.url);
            }
        }

        // Linear scan that rejects a URL already waiting, so this method adds each URL to the
        // queue at most once.
        final int size = mRequestQueue.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(request.url, mRequestQueue.get(i).url)) {
                Log.i(TAG, "(" + request.title + ") is waiting for downloading, do nothing");
                Toast.makeText(mContext, "等待下载： " + request.title, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mRequestQueue.add(request);
    }

    /**
     * Whether the APK exists.
     */
    @Override
    public boolean isApkExist(String url) {
        // The finished file sits at the URL's resource path plus .apk, the same name that
        // getApkPath builds.
        final String apkPath = FileUtils.getResourcePath(url) + ".apk";
        if (!TextUtils.isEmpty(apkPath)) {
            return new File(apkPath).exists();
        }
        return false;
    }

    /**
     * The download starts
     */
    @Override
    public void download() {
        final int size = mRequestQueue.size();
        if (size == 0) {
            return;
        }
        Log.i("servicedownload","download: "+size);
        int maxCount = getDownloadCount();
        // Caps the number of starts by the queue length. Example: with a limit of 1, 3 queued
        // requests and 0 downloading, maxCount is 1 and count is 1, so one request is taken from
        // the head. With 1 already downloading, the method returns. Because count never exceeds
        // the queue size, removeFirst never runs on an empty queue.
        maxCount = (maxCount <= size) ? maxCount : size;
        final int showingSize = mDownloadingRequestMap.size();
        if (showingSize >= maxCount) {
            return;
        }
        final int count = maxCount - showingSize;
        for (int i = 0; i < count; i++) {
            downloadInternal(mRequestQueue.removeFirst());
        }
    }

    /**
     * Set the callback listener
     * @param onDownloadStatusListener
     */
    public void setOnDownloadStatusListener(OnDownloadStatusListener onDownloadStatusListener) {
        this.onDownloadStatusListener = onDownloadStatusListener;
    }

    /**
     * downloading
     *
     * @param request ApkRequest APK request
     */
    private void downloadInternal(final ApkRequest request) {
        Log.i("servicedownload","downloadInternal: ");
        // The request enters the downloading map before the service starts, so
        // getDownloadingRequestMap already lists it while the service runs.
        mDownloadingRequestMap.put(request.url, request);

        // One listener per request. It is stored under the request's URL and exposed through
        // getApkLoaderListener.
        ApkBaseLoader.DownloadListener loaderListener = new ApkBaseLoader.DownloadListener() {
            @Override
            public void onStartBefore(final ApkRequest request, final long id, final long length) {
                Log.i(TAG, "onStartBefore: " + request.url);
                if(onDownloadStatusListener != null){
                    onDownloadStatusListener.onStart();
                }
                TradPlus.invoker().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onSuccess(final ApkRequest request, long id) {
                Log.i(TAG, "onSuccess: " + request.title);
                if(onDownloadStatusListener != null){
                    onDownloadStatusListener.onSuccess();
                }
                // Map changes, the install, the end event and the next download all run in one
                // main-thread task, so they happen in this order.
                TradPlus.invoker().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mApkLoaderListener.remove(request.url);
                        mDownloadingRequestMap.remove(request.url);
                        if (mSuccessRequestMap == null) {
                            mSuccessRequestMap = new HashMap<>();
                        }
                        mSuccessRequestMap.put(request.url, request);

                        checkPermissionAndInstall(request);

                        // Elapsed time is measured from createTime, the start of the most recent
                        // handleClick, not necessarily the click for this request.
                        long timeRunStart = RequestUtils.getInstance().countRuntime(createTime);
                        EventSendMessageUtil.getInstance().sendDownloadApkEnd(mContext, request.getPid(), request.getAdid(), "1", request.getAsuid(),timeRunStart+"");
                        // Called after the request leaves the downloading map, so the freed slot
                        // lets the next queued request start.
                        download();
                    }
                });
            }

            @Override
            public void onProgress(final ApkRequest request, long id, final long size) {
                //file download process
                Log.i(TAG, "progress = " + id + " all = " + size);
                TradPlus.invoker().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailed(final ApkRequest request, String message) {
                Log.e(TAG, "(" + request.title + ") download fail: " + message);
                if(onDownloadStatusListener != null){
                    onDownloadStatusListener.onFailed();
                }
                long timeRunFail = RequestUtils.getInstance().countRuntime(createTime);
                // The end event's status code depends on whether a network is available when the
                // failure is reported.
                if(!DeviceUtils.isNetworkAvailable(mContext)){
                    EventSendMessageUtil.getInstance().sendDownloadApkEnd(mContext, request.getPid(), request.getAdid(), "7", request.getAsuid(), timeRunFail+"");
                }else{
                    EventSendMessageUtil.getInstance().sendDownloadApkEnd(mContext, request.getPid(), request.getAdid(), "2", request.getAsuid(), timeRunFail+"");
                }
                TradPlus.invoker().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request is not kept or re-queued. Removing it frees the slot,
                        // and download() then starts the next request.
                        mApkLoaderListener.remove(request.url);
                        mDownloadingRequestMap.remove(request.url);
                        download();
                    }
                });
            }

            @Override
            public void onCancel(final ApkRequest request, long id, final long size, final int type) {
                Log.i(TAG, "onCancel: ");
                TradPlus.invoker().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener stays in mApkLoaderListener on cancel. A pause advances the
                        // queue, while a stop only frees the slot without starting another
                        // download.
                        mDownloadingRequestMap.remove(request.url);

                        if (type == ApkBaseLoader.CANCEL_PAUSE) {
                            //Pause download,continue to download the next one
                            Log.e(TAG, "(" + request.title + ") pause download");
                            download();
                        }else if(type == ApkBaseLoader.CANCEL_STOP){
                            Log.e(TAG, "(" + request.title + ") stop download");

                        }
                    }
                });
            }
        };
        //add listening
        mApkLoaderListener.put(request.url, loaderListener);
        //use service to download
        Log.i(TAG, "download: start and bind service");
        // The intent carries the URL as the extra_url extra. startService keeps the service alive
        // independently of the BIND_AUTO_CREATE binding, so judgeAndStopService must both unbind
        // and call stopService.
        Intent downloadIntent = new Intent();
        downloadIntent.setClass(mContext, ApkDownloadService.class);
        downloadIntent.putExtra("extra_url", request.url);
        mContext.startService(downloadIntent);
        mContext.bindService(downloadIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Check if you have permission to install
     *
     * @return true has permission or no permission required
     */
    @Override
    public boolean hasInstallPermission() {
        Log.i(TAG, "hasInstallPermission: ");
        // From Android O, installing from unknown sources is granted per app. Earlier versions
        // need no such permission, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mContext.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * Apply for permission to install APKs
     */
    @Override
    public void requestInstallPermission() {
        Log.i(TAG, "requestInstallPermission: ");
        final Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // NEW_TASK is required because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Record the package being installed and start the installation
     *
     * @param request ApkRequest
     */
    @Override
    public void checkPermissionAndInstall(ApkRequest request) {
        Log.i(TAG, "checkPermissionAndInstall: ");
        if (mInstallingPackageMap == null) {
            mInstallingPackageMap = new HashMap<>();
        }
        // When the request has no package name, it is read from the downloaded APK. The installing
        // map is keyed by that name, and a null name is stored under HashMap's null key.
        if (TextUtils.isEmpty(request.pkgName)) {
            String apkPath = getApkPath(request);
            if (!TextUtils.isEmpty(apkPath)) {
                request.pkgName = ApkResource.getApkPackageName(mContext, new File(apkPath));
            }
        }
        mInstallingPackageMap.put(request.pkgName, request);

        install(request);
    }

    /**
     * Install APK
     *
     * @param request ApkRequest
     */
    @Override
    public void install(ApkRequest request) {
        final String filePath = getApkPath(request);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Log.i(TAG, "install: " + request.title);
        final File file = new File(filePath);

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        }
        mContext.startActivity(installIntent);
    }

    /**
     * Returns the absolute path to the apk
     *
     * @param request ApkRequest
     * @return abs path
     */
    private String getApkPath(ApkRequest request) {
        return FileUtils.getResourcePath(request.url) + ".apk";
    }

    /**
     * Delete installed APKs and files older than the cache period
     */
    @Override
    public void checkAndCleanApk() {
        try {
            final String directory = FileUtils.getSaveDirectory();
            if (TextUtils.isEmpty(directory)) {
                return;
            }
            final File saveDirectory = new File(directory);
            File[] files = saveDirectory.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            List<File> tempFileList = new ArrayList<>();
            long currentTime = System.currentTimeMillis();
            long cpCacheTime = mCPCacheTime;
            for (File file : files) {
                // An .apk whose package is already installed is deleted whatever its age. Any
                // other file, or an uninstalled .apk, is deleted once lastModified plus the cache
                // period is before now. Example: with the default week, a file modified 8 days ago
                // is removed.
                if (file.getName().endsWith(".apk") && ApkResource.isApkInstalled(mContext, file)) {
                    tempFileList.add(file);
                } else if (file.lastModified() + cpCacheTime < currentTime) {
                    tempFileList.add(file);
                }
            }
            // Deletion happens only after the listing has been classified, and each delete result
            // is ignored.
            int length = tempFileList.size();
            for (int i = 0; i < length; i++) {
                Log.i(TAG, "clean expired file -> " + tempFileList.get(i).getName());
                tempFileList.get(i).delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all requests and overwritten by each handleClick. Every elapsed time reported in
     * an end event counts from the latest click.
     */
    private long createTime;
    /**
     * Start the APK download
     *
     * @param request ApkRequest
     */
    @Override
    public void handleClick(ApkRequest request) {
        createTime = System.currentTimeMillis();
        EventSendMessageUtil.getInstance().sendDownloadApkStart(mContext, request.getPid(), request.getAdid(), request.getAsuid());

        try {
            Log.i("servicedownload","handleClick: ");
            Toast.makeText(mContext, "正在下载应用...", Toast.LENGTH_SHORT).show();

            // A paused request is resumed: it leaves the pause map, is reset with idle(), is
            // queued again and is started if a slot is free.
            if(mPauseRequestMap.containsKey(request.url)){

                ApkRequest pauseRequest = mPauseRequestMap.get(request.url);
                if(pauseRequest != null){
                    mPauseRequestMap.remove(request.url);
                    pauseRequest.idle();
                    addQueue(pauseRequest);
                    download();
                }

            }else{
                //determine whether the file exists
                if (isApkExist(request.url)) {
                    checkPermissionAndInstall(request);
                } else {
                    addQueue(request);
                    download();
                }
            }

        } catch (Throwable e) {
            // Any exception reports an end event with a failure code and the elapsed time, then is
            // swallowed.
            long timeRunFail = RequestUtils.getInstance().countRuntime(createTime);
            EventSendMessageUtil.getInstance().sendDownloadApkEnd(mContext, request.getPid(), request.getAdid(), "2", request.getAsuid(), timeRunFail+"");
            e.printStackTrace();
        }
    }

    /**
     * Start downloading, pausing, and re-downloading after the notification is clicked
     *
     * @param url
     */
    @Override
    public void onClickNotification(String url) {
        try {
            // Checks run in order: a finished download is installed; a request that is loading is
            // paused; a full slot shows a toast; otherwise a paused request is resumed.
            if (mSuccessRequestMap != null) {
                //Download complete
                final ApkRequest request = mSuccessRequestMap.get(url);
                if (request != null) {
                    Log.i(TAG, "(" + request.title + ") onClickNotification: start intall");
                    checkPermissionAndInstall(request);
                    return;
                }
            }
            //Currently downloaded
            final ApkRequest request = mDownloadingRequestMap.get(url);
            if (request != null) {
                //is it downloading
                if (request.isLoading()) {
                    Log.i(TAG, "(" + request.title + ") onClickNotification: pause download");
                    if (mDownloadBinder != null) {
                        // The request stays in the downloading map here. It leaves that map only
                        // when the cancel callback runs on the main thread.
                        mDownloadBinder.pause(request.url);
                    }
                    mPauseRequestMap.put(request.url, request);
                    return;
                }
            }

            // While the downloading map is at the limit, the click only shows a toast and nothing
            // is resumed.
            if (mDownloadingRequestMap.size() >= getDownloadCount()) {
                ApkRequest pausedApk = mPauseRequestMap.get(url);
                if (pausedApk == null) {
                    int size = mRequestQueue.size();
                    for (int i = 0; i < size; i++) {
                        if (TextUtils.equals(url, mRequestQueue.get(i).url)) {
                            break;
                        }
                    }
                }
                Toast.makeText(mContext, "已有任务下载中", Toast.LENGTH_SHORT).show();

                return;
            }
            final ApkRequest pauseRequest = mPauseRequestMap.get(url);
            // Only a request that reports isPause() is resumed, and it goes through handleClick so
            // the start event and createTime are refreshed.
            if (pauseRequest != null && pauseRequest.isPause()) {
                Log.i(TAG, "(" + pauseRequest.title + ") onClickNotification: resume download");
                handleClick(pauseRequest);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clean up notification bars and stop download
     *
     * @param url
     */
    @Override
    public void onCleanNotification(String url) {
        try {
            // Clearing a finished download only forgets its success entry, then checks whether the
            // service can stop.
            if (mSuccessRequestMap != null && mSuccessRequestMap.containsKey(url)) {
                final ApkRequest request = mSuccessRequestMap.get(url);
                Log.i(TAG, "(" + request.title + ") onCleanNotification: download success");
                mSuccessRequestMap.remove(url);

                judgeAndStopService();
                return;
            }

            final ApkRequest request = mPauseRequestMap.get(url);
            if (request != null) {
                // Only a request that is actually paused is stopped through the binder and removed
                // from the pause map. Other requests are left alone.
                if (request.isPause()) {
                    if (mDownloadBinder != null) {
                        mDownloadBinder.stop(request.url);
                    }
                    mPauseRequestMap.remove(url);
                    Log.i(TAG, "(" + request.title + ") onCleanNotification: stop download");
                }
            }
            judgeAndStopService();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the service can be stopped.
     */
    private void judgeAndStopService() {
        try {
            // The service is stopped only when the downloading, pause and success maps are all
            // empty and the binder reports canStopSelf. The connection is unbound first, then the
            // service is stopped.
            if (mDownloadingRequestMap.size() != 0) {
                return;
            }
            if (mPauseRequestMap.size() != 0) {
                return;
            }
            if (mSuccessRequestMap != null && mSuccessRequestMap.size() != 0) {
                return;
            }
            if (mDownloadBinder != null && mDownloadBinder.canStopSelf()) {
                if (mServiceConnection != null) {
                    mContext.unbindService(mServiceConnection);
                    Intent downloadIntent = new Intent();
                    downloadIntent.setClass(mContext, ApkDownloadService.class);
                    mContext.stopService(downloadIntent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map itself, so callers see, and can change, the manager's own state.
     */
    public Map<String, ApkRequest> getDownloadingRequestMap() {
        return mDownloadingRequestMap;
    }

    /**
     * Listeners are registered in downloadInternal and removed on success or failure. Null means
     * none is registered for that URL.
     */
    public ApkBaseLoader.DownloadListener getApkLoaderListener(String url) {
        return mApkLoaderListener.get(url);
    }

    @Override
    public int getDownloadCount() {
        return mDownloadCount;
    }
}
