/*
 * JUnit rule shared by the inner ADX tests. Before each test it gives GlobalTradPlus the
 * Robolectric application as context and starts a MockWebServer whose dispatcher logs every
 * request path. Paths starting with /missing get a 404 and all others get 4096 zero bytes. Tests
 * build bid JSON with payload, whose placeholders become this server's base URL, so media
 * downloads and tracking pings all land in paths, where seen and awaitRequest search them in
 * arrival order. await and tap idle the main looper so that work posted there runs on the test
 * thread. The server is shut down after each test, so URLs from url are only good inside one test.
 */
package com.tp.adx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tp.adx.open.AdError;
import com.tp.adx.open.TPInnerAdListener;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.network.util.ResourceDiskCacheManager;
import com.tradplus.ads.common.util.FileUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A local ad server for the inner ADX jobs: bid payloads whose media and tracking URLs point at it,
 * the requests it saw, and a listener that records the callbacks.
 */
public class AdxTestSupport extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list on server threads while the test thread reads it, hence the
     * synchronized wrapper; iteration in seen also locks on the list.
     */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void before() throws Exception {
        // Set before the server starts and before any manager is built, since the SDK classes
        // under test read the context from GlobalTradPlus.
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // A prefix match, so both /missing.mp4 and /missing2.mp4 fail; this is how tests
                // force a failed video download.
                if (request.getPath().startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                // Every other path succeeds with the same 4096-byte body, whether it is a video,
                // an image or a tracking ping.
                return new MockResponse().setBody(new Buffer().write(new byte[4096]));
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            // Turns a shutdown failure into a test failure, since after() cannot throw checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * url("") is the server root with a trailing slash, which payload relies on when it replaces
     * "S/".
     */
    public String url(String path) {
        return server.url(path).toString();
    }

    /**
     * A bid: adtype, interact_type, cn_splash_config click_type, the video path ("" for none);
     * every tracking list points at its own path on the server.
     */
    public String payload(int adType, int interactType, int clickType, String videoPath) {
        // An empty path leaves out the whole video object, giving an image-only bid.
        String video = videoPath.isEmpty() ? "" : "'video':{'url':'S" + videoPath + "'},";
        return ("{'id':'req1','bidid':'bid1','seatbid':[{'bidcn':{'interact_type':" + interactType + ","
                + "'ad':{'adtype':" + adType + "," + video + "'images':[{'url':'S/img.png'}],'icon':{'url':'S/icon.png'},"
                + "'title':'Title','desc':'Desc','cta':'Open'},"
                + "'action':{'landingpage_url':'S/landing','deeplink_url':'demo://open','app_download_url':'S/app.apk',"
                + "'quick_app_url':'hap://app/demo','wxoid':'gh_1','wxp':'pages/index'},"
                + "'downloadapp':{'app_name':'Demo','app_icon':'S/icon.png','app_version':'1.0','advertiser_name':'Dev',"
                + "'app_intro':'Intro','privacy_agreement':'S/privacy','permissions_url':''},"
                + "'tracking':{'nurl':['S/win'],'lurl':['S/loss'],'impurl':['S/imp?w=__WIDTH__&ts=__TS__&sld=__SLD__'],"
                + "'clkurl':['S/clk?dx=__DOWN_X__&ts=__TS__&ax=__X_MAX_ACC__'],'em':{'deeplink_attempt':['S/dp_try'],"
                + "'app_invoke_success':['S/dp_ok'],'wx_invoke_attempt':['S/wx_try'],'wx_invoke_success':['S/wx_ok'],"
                + "'download_start':['S/dl_start'],'download_finish':['S/dl_end'],'video_play':['S/v0'],"
                + "'video_one_quarter':['S/v25'],'video_one_half':['S/v50'],'video_three_quarter':['S/v75'],'video_over':['S/v100']}}}}],"
                + "'ext':{'render_style':{'endcard_close_time':1,'video_skip_time':3,'video_click_area':2,'template_render_type':1},"
                + "'cn_splash_config':{'click_type':" + clickType + ",'click_area':2,'sway_type':1,'slide_up_distance':50,'skip_time':3}}}")
                .replace("S/", url("")).replace('\'', '"');
    }

    /** Registers a video of the given length for the cached file of the URL. */
    public void registerVideo(String videoPath, int durationMs) {
        // The cache file is keyed by the hash of the full server URL, so videoPath must match the
        // one passed to payload for the player to find this entry.
        String path = ResourceDiskCacheManager.getInstance(RuntimeEnvironment.getApplication())
                .getFile(1, FileUtil.hashKeyForDisk(url(videoPath))).getPath();
        // The second MediaInfo argument is the preparation delay, set to zero so the video is
        // prepared without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** A tap on the view at (x, y) of its own, as touch down and up, then the main looper runs. */
    public static void tap(View view, float x, float y) {
        // Both events share one down time and the up event is stamped 50 ms later, so the view
        // sees a single short tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Uses wall-clock time rather than the looper clock, because the condition often depends
        // on server or download threads that idling alone does not advance.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives those background threads time to progress between looper
            // idles.
            Thread.sleep(10);
        }
    }

    /** Waits until the server has seen a request whose path starts with the prefix and returns it. */
    public String awaitRequest(String prefix) throws InterruptedException {
        // The condition and the return value both come from seen, so the first matching path in
        // arrival order is returned.
        await(() -> seen(prefix) != null);
        return seen(prefix);
    }

    /**
     * Returns the first recorded path that starts with the prefix, or null if none has arrived
     * yet.
     */
    public String seen(String prefix) {
        synchronized (paths) {
            for (String path : paths) {
                if (path.startsWith(prefix)) {
                    return path;
                }
            }
        }
        return null;
    }

    /** Records every callback by name, and the last error code. */
    public static class Listener extends TPInnerAdListener {
        /**
         * Tests compare this list for exact equality, so it records the order of callbacks as well
         * as which ones fired.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Stays 0 until a load failure arrives; tests poll for a non-zero value because failures
         * may be reported from another thread.
         */
        public volatile int errorCode;

        @Override
        public void onAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdLoadFailed(AdError adError) {
            errorCode = adError.getErrorCode();
            calls.add("failed");
        }

        @Override
        public void onAdImpression() {
            calls.add("impression");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdClosed() {
            calls.add("closed");
        }

        @Override
        public void onVideoStart() {
            calls.add("videoStart");
        }

        @Override
        public void onVideoEnd() {
            calls.add("videoEnd");
        }

        @Override
        public void onReward() {
            calls.add("reward");
        }
    }
}
