/*
 * Robolectric tests for InnerSplashMgr. show builds a manager with the shared options, loads it,
 * waits for loaded, puts the splash view into the host Activity and runs the looper for 50 ms so
 * impression work can happen. options is a field so a test can set needPayload before show, and
 * tearDown destroys whichever manager was built last, so every test must assign mgr. Tests that
 * check exact callback lists first pause the shadow Choreographer's frame callbacks.
 */
package com.tp.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tp.adx.open.TPAdOptions;
import com.tp.adx.sdk.ui.InnerWebViewActivity;
import com.tradplus.ads.common.util.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InnerSplashMgrTest {
    @Rule
    public final AdxTestSupport support = new AdxTestSupport();
    private Activity host;
    private InnerSplashMgr mgr;
    private final TPAdOptions options = new TPAdOptions();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Fails with a NullPointerException if a test never assigned mgr.
        mgr.onDestroy();
    }

    private View show(String payload, AdxTestSupport.Listener listener) throws Exception {
        mgr = new InnerSplashMgr("splash1", payload);
        mgr.setAdListener(listener);
        mgr.setAdOption(options);
        mgr.loadAd();
        AdxTestSupport.await(() -> listener.calls.contains("loaded"));
        View splash = mgr.getSplashView();
        host.setContentView(splash);
        // 50 ms of looper time lets the impression that follows attaching the view be reported.
        idleFor(50);
        return splash;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void jumpSplashWithoutDownloadInfoShowsCountsImpressionAndOpensLandingPageOnClick() throws Exception {
        ShadowChoreographer.setPaused(true);
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        // Strips the whole downloadapp object; [^}]* works because that object has no nested
        // braces.
        View splash = show(support.payload(1, 2, 1, "").replaceAll("\"downloadapp\":\\{[^}]*\\},", ""), listener);
        assertEquals(Arrays.asList("loaded", "impression"), listener.calls);
        String imp = support.awaitRequest("/imp");
        assertTrue(imp, imp.matches("/imp\\?w=" + splash.getWidth() + "&ts=1\\d{9}&sld=0"));

        View jump = splash.findViewById(ResourceUtils.getViewIdByName(host, "tp_btn_jump"));
        // The jump button is shown through its parent container.
        assertEquals(View.VISIBLE, ((View) jump.getParent()).getVisibility());
        jump.performClick();
        // The jump click reports clicked and then closes the splash.
        assertEquals(Arrays.asList("loaded", "impression", "clicked", "closed"), listener.calls);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InnerWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(support.url("/landing"), started.getStringExtra("inner_adx_url"));
        assertTrue(support.awaitRequest("/clk").matches("/clk\\?dx=0&ts=1\\d{9}&ax=-999"));
        // Advancing past the 3 s skip_time must add no callback, so the close after the click is
        // not repeated.
        idleFor(4000);
        assertEquals(4, listener.calls.size());
    }

    @Test
    public void videoSplashTracksProgressAndClosesWhenTheCountdownEnds() throws Exception {
        // The video lasts 10 s, but the splash closes when the skip_time countdown of 3 s runs
        // out.
        support.registerVideo("/splash.mp4", 10000);
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        show(support.payload(2, 2, 1, "/splash.mp4"), listener);
        AdxTestSupport.await(() -> listener.calls.contains("closed"));
        assertEquals(Arrays.asList("loaded", "videoStart", "impression", "closed"), listener.calls);
        support.awaitRequest("/v0");
    }

    @Test
    public void skipClosesAndSlideUpPastTheDistanceJumps() throws Exception {
        ShadowChoreographer.setPaused(true);
        AdxTestSupport.Listener skipped = new AdxTestSupport.Listener();
        ViewGroup skipSplash = (ViewGroup) show(support.payload(1, 2, 1, ""), skipped);
        // The second child of the splash view serves as the skip control here, and clicking it
        // closes without a click callback.
        skipSplash.getChildAt(1).performClick();
        assertEquals(Arrays.asList("loaded", "impression", "closed"), skipped.calls);

        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        // click_type 3 gives a slide-up area; the gesture moves from y 400 to 100, 300 px up, well
        // past the payload's slide_up_distance of 50.
        View splash = show(support.payload(1, 2, 3, ""), listener);
        View slide = splash.findViewById(ResourceUtils.getViewIdByName(host, "tp_layout_action_slide"));
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(Arrays.asList("loaded", "impression", "clicked", "closed"), listener.calls);
        // dx comes from the down event's x of 100.
        assertTrue(support.awaitRequest("/clk").startsWith("/clk?dx=100&"));
    }

    @Test
    public void payloadOnlySplashCountsItsImpression() throws Exception {
        ShadowChoreographer.setPaused(true);
        // With needPayload the splash still reports an impression after being shown.
        options.setNeedPayload(true);
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        View splash = show(support.payload(1, 2, 1, ""), listener);
        assertEquals(Arrays.asList("loaded", "impression"), listener.calls);
        assertTrue(support.awaitRequest("/imp").startsWith("/imp?w=" + splash.getWidth() + "&ts=1"));
    }

    @Test
    public void payloadOnlySplashWithoutBidGivesNoAdLayout() throws Exception {
        options.setNeedPayload(true);
        // A seatbid with an empty bid must leave the splash view with a single child and no ad
        // layout.
        mgr = new InnerSplashMgr("splash3", "{\"seatbid\":[{}]}");
        mgr.setAdOption(options);
        mgr.loadAd();
        assertEquals(1, ((ViewGroup) mgr.getSplashView()).getChildCount());
    }
}
