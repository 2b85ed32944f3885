/*
 * A start command with a plain action and an "extra_url" looks up the manager's request and
 * listener for that URL. If no loader is running for it, the command starts an ApkBaseLoader as a
 * normal task. The loader's reports pass through NotifyingListener, which updates a notification
 * keyed by the URL's hash and drops the loader from the map when it ends. Tap and dismiss intents
 * come back to this service with their own actions and go to the manager. Bound clients pause or
 * stop a running loader through the binder and can ask whether any loader is still active.
 */
package com.tp.common.network.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.tp.common.network.ApkDownloadManager;
import com.tp.common.network.resource.ApkBaseLoader;
import com.tp.common.network.resource.ApkRequest;
import com.tp.common.network.resource.FileUtils;
import com.tradplus.ads.base.common.TPTaskManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the APK downloads that ApkDownloadManager queues ("extra_url"), shows each one's progress as
 * a notification and reports through the manager's listener for that URL. A tap on the
 * notification pauses, resumes or installs; swiping it away stops the download.
 */
public class ApkDownloadService extends Service {
    private static final String CHANNEL_ID = "tp_apk_download";
    private static final String ACTION_CLICK = "tp_apk_click";
    private static final String ACTION_CLEAN = "tp_apk_clean";

    /**
     * Running loaders by URL. The map is concurrent because worker threads remove entries while
     * start commands add them.
     */
    private final Map<String, ApkBaseLoader> loaders = new ConcurrentHashMap<>();
    private final ApkDownloadBinder binder = new ApkDownloadBinder();
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; low importance keeps the progress updates silent.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A command without a URL, including a restart with a null intent, does nothing.
        String url = intent == null ? null : intent.getStringExtra("extra_url");
        if (url == null) {
            return START_NOT_STICKY;
        }
        ApkDownloadManager manager = ApkDownloadManager.getInstance(this);
        if (ACTION_CLICK.equals(intent.getAction())) {
            manager.onClickNotification(url);
        } else if (ACTION_CLEAN.equals(intent.getAction())) {
            manager.onCleanNotification(url);
        } else {
            ApkRequest request = manager.getDownloadingRequestMap().get(url);
            ApkBaseLoader.DownloadListener listener = manager.getApkLoaderListener(url);
            // The loaders check stops a second start for the same URL from running two downloads
            // into one temp file; without a request or a listener there is nothing to run.
            if (request != null && listener != null && !loaders.containsKey(url)) {
                ApkBaseLoader loader = new ApkBaseLoader(request, new NotifyingListener(listener));
                loaders.put(url, loader);
                TPTaskManager.getInstance().runNormalTask(loader);
            }
        }
        // Not sticky: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private PendingIntent notificationIntent(String url, String action) {
        Intent intent = new Intent(this, ApkDownloadService.class).setAction(action).putExtra("extra_url", url);
        // The request code mixes the action and the URL so that each download keeps its own
        // intents. Extras alone don't tell PendingIntents apart, so without the URL in the code,
        // FLAG_UPDATE_CURRENT would give every download the latest URL.
        return PendingIntent.getService(this, (action + url).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void notify(ApkRequest request, String text, int progress, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(request.title == null ? request.url : request.title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setContentIntent(notificationIntent(request.url, ACTION_CLICK))
                .setDeleteIntent(notificationIntent(request.url, ACTION_CLEAN));
        // A negative progress shows no bar; the finished and paused states use that.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        // The URL's hash is the notification id, so each update replaces the last one, and the
        // cancels in stop and onFailed find it.
        notificationManager.notify(request.url.hashCode(), builder.build());
    }

    /**
     * Passes each report on to the manager's listener and keeps the notification in step.
     */
    private class NotifyingListener implements ApkBaseLoader.DownloadListener {
        private final ApkBaseLoader.DownloadListener listener;
        /**
         * Starts at -1, so the first progress report always posts. After that only changes of a
         * whole percent post: 1000 of 100000 bytes posts 1% once, however many chunks arrive
         * within that percent.
         */
        private int shownProgress = -1;

        NotifyingListener(ApkBaseLoader.DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStartBefore(ApkRequest request, long id, long length) {
            ApkDownloadService.this.notify(request, "0%", 0, true);
            listener.onStartBefore(request, id, length);
        }

        @Override
        public void onSuccess(ApkRequest request, long id) {
            // The loader is removed before the callbacks, so a new start command for this URL can
            // begin a fresh loader.
            loaders.remove(request.url);
            ApkDownloadService.this.notify(request, "100%", -1, false);
            listener.onSuccess(request, id);
        }

        @Override
        public void onProgress(ApkRequest request, long id, long size) {
            // Integer percent of bytes done: 52000 of 140000 gives 37, and a length of 0 or less
            // shows 0.
            int progress = size > 0 ? (int) (id * 100 / size) : 0;
            if (progress != shownProgress) {
                shownProgress = progress;
                ApkDownloadService.this.notify(request, progress + "%", progress, true);
            }
            listener.onProgress(request, id, size);
        }

        @Override
        public void onFailed(ApkRequest request, String message) {
            loaders.remove(request.url);
            // A failed download leaves no notification, while the loader keeps its partial files.
            notificationManager.cancel(request.url.hashCode());
            listener.onFailed(request, message);
        }

        @Override
        public void onCancel(ApkRequest request, long id, long size, int type) {
            loaders.remove(request.url);
            // Stop removes the notification entirely.
            if (type == ApkBaseLoader.CANCEL_STOP) {
                notificationManager.cancel(request.url.hashCode());
            } else {
                // Pause leaves a notification the user can dismiss, marked "||", which keeps its
                // tap and dismiss intents.
                ApkDownloadService.this.notify(request, "||", -1, false);
            }
            listener.onCancel(request, id, size, type);
        }
    }

    public class ApkDownloadBinder extends Binder {
        /**
         * Only signals the loader. The pause takes effect after its next read, and the loader then
         * reports onCancel.
         */
        public void pause(String url) {
            ApkBaseLoader loader = loaders.get(url);
            if (loader != null) {
                loader.cancel(ApkBaseLoader.CANCEL_PAUSE);
            }
        }

        public void stop(String url) {
            ApkBaseLoader loader = loaders.get(url);
            if (loader != null) {
                loader.cancel(ApkBaseLoader.CANCEL_STOP);
            } else {
                // With no running loader, for example a paused download, stop deletes the partial
                // files itself, so nothing can resume.
                String path = FileUtils.getResourcePath(url);
                new File(path + ".temp").delete();
                new File(path + ".log").delete();
            }
            // The notification is cancelled at once in both cases.
            notificationManager.cancel(url.hashCode());
        }

        public boolean canStopSelf() {
            // True once no loader is running; paused and finished downloads have already been
            // removed from the map.
            return loaders.isEmpty();
        }
    }
}
