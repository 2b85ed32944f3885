/*
 * Drives the APK download from the confirm view's download button through ApkDownloadManager to
 * ApkDownloadService. The test binds the service by hand to a Robolectric service controller. Each
 * click starts the service with an intent carrying extra_url, and the test delivers that intent to
 * onStartCommand itself. It checks that a URL which cannot be requested fails without stopping the
 * queue, and that a good download writes the file, reports its statuses, shows 100% in a
 * notification and opens an install intent through a content URI. It also checks that a paused
 * download does not block another app's download.
 */
package com.tp.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tp.adx.sdk.AdxTestSupport;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.ui.views.ApkConfirmView;
import com.tp.common.network.resource.ApkBaseLoader;
import com.tp.common.network.resource.ApkRequest;
import com.tp.common.network.resource.FileUtils;
import com.tp.common.network.service.ApkDownloadService;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.ResourceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadManagerTest {
    @Rule
    public final AdxTestSupport support = new AdxTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the download status callbacks and read from the test thread while downloads run
     * asynchronously, hence the synchronized list.
     */
    private final List<String> status = Collections.synchronizedList(new ArrayList<>());

    /**
     * Parses the payload, gives its first bid to a new ApkConfirmView and records start, failed
     * and success into status in the order they arrive; actions may be null.
     */
    private ApkConfirmView confirmView(String payload, TPInnerNativeSplashFactory.OnActionListener actions) {
        TPPayloadInfo info = JSON.parseObject(payload, TPPayloadInfo.class);
        ApkConfirmView view = new ApkConfirmView(app);
        view.setData(info.getSeatbid().get(0).getBidcn(), actions, new ApkDownloadManager.OnDownloadStatusListener() {
            @Override
            public void onStart() {
                status.add("start");
            }

            @Override
            public void onFailed() {
                status.add("failed");
            }

            @Override
            public void onSuccess() {
                status.add("success");
            }
        });
        return view;
    }

    @Test
    public void downloadButtonQueuesTheApkForTheServiceWhichDownloadsNotifiesAndInstallsThroughFileProvider() throws Exception {
        ServiceController<ApkDownloadService> service = Robolectric.buildService(ApkDownloadService.class).create();
        // Binding to ApkDownloadService now returns this controller's own binder, so the manager's
        // bind reaches the same service instance the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApkDownloadService.class),
                service.get().onBind(null));

        // A URL that cannot be requested fails like an HTTP error, and the queue goes on.
        confirmView(support.payload(1, 3, 1, "").replace(support.url("/app.apk"), "market://details?id=demo"), null)
                .findViewById(ResourceUtils.getViewIdByName(app, "tp_btn_download")).performClick();
        // Robolectric only records started services, so the intent from the click is delivered by
        // hand; clearing afterwards lets the next getNextStartedService return the second click's
        // intent.
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(app).clearStartedServices();
        // The manager removes the failed request from its map when it finishes, which is the
        // signal to go on.
        AdxTestSupport.await(() -> ApkDownloadManager.getInstance(app).getDownloadingRequestMap().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TPEvent").stream().anyMatch(log -> log.msg.startsWith("download_apk_end")));

        ApkConfirmView view = confirmView(support.payload(1, 3, 1, ""), null);
        view.findViewById(ResourceUtils.getViewIdByName(app, "tp_btn_download")).performClick();
        Intent queued = shadowOf(app).getNextStartedService();
        assertEquals(support.url("/app.apk"), queued.getStringExtra("extra_url"));
        service.get().onStartCommand(queued, 0, 1);

        AdxTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The saved file is named from FileUtils.getResourcePath of the URL plus ".apk", and all
        // 4096 bytes are expected on disk.
        File apk = new File(FileUtils.getResourcePath(support.url("/app.apk")) + ".apk");
        assertEquals(4096, apk.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent uses a content URI from the FileProvider authority with the tp_apk
        // path and the file name, not a file URI.
        assertEquals("content://com.lanvavo.diguogameshow.fileProvider/tp_apk/" + apk.getName(), install.getData().toString());
        assertEquals(List.of("failed", "start", "success"), status);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // After completion the notification's text reads 100%.
        assertEquals("100%", shadowOf(notification).getContentText());
        assertTrue(ShadowLog.getLogsForTag("TPEvent").stream().anyMatch(log -> log.msg.startsWith("download_apk_end") && log.msg.contains("result=1")));

        // While one download is paused, a download of another app is still queued for the service.
        ApkDownloadManager manager = ApkDownloadManager.getInstance(app);
        confirmView(support.payload(1, 3, 1, "").replace("/app.apk", "/a.apk"), null)
                .findViewById(ResourceUtils.getViewIdByName(app, "tp_btn_download")).performClick();
        // The a.apk request is paused by hand: marked loading, the notification is clicked, it is
        // paused, and its loader listener gets a CANCEL_PAUSE cancel at 0 of 4096 bytes.
        ApkRequest paused = manager.getDownloadingRequestMap().get(support.url("/a.apk"));
        paused.loading();
        manager.onClickNotification(paused.url);
        paused.pause();
        manager.getApkLoaderListener(paused.url).onCancel(paused, 0, 4096, ApkBaseLoader.CANCEL_PAUSE);
        // Runs the work the cancel posted to the main looper before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing ensures that the next started service seen belongs to the b.apk click.
        shadowOf(app).clearStartedServices();
        confirmView(support.payload(1, 3, 1, "").replace("/app.apk", "/b.apk"), null)
                .findViewById(ResourceUtils.getViewIdByName(app, "tp_btn_download")).performClick();
        assertEquals(support.url("/b.apk"), shadowOf(app).getNextStartedService().getStringExtra("extra_url"));
    }
}
