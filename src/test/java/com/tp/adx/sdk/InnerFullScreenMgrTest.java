/*
 * Robolectric tests for InnerFullScreenMgr, driven through the AdxTestSupport rule. load builds a
 * new manager and sets its listener and options before loadAd, and show calls mgr.show, takes the
 * Intent it started and builds InnerActivity from it, since Robolectric only records started
 * activities. Assertions check the order of listener callbacks, the tracking paths the server
 * recorded and the visibility of views found by resource name. idleFor moves the main looper clock
 * forward to pass countdowns. mgr is a field, so show and later checks always act on the most
 * recently loaded manager.
 */
package com.tp.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.ui.InnerActivity;
import com.tp.common.network.resource.AdxResourceStatus;
import com.tp.common.network.resource.AdxUrlLoadManager;
import com.tradplus.ads.common.util.ResourceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InnerFullScreenMgrTest {
    @Rule
    public final AdxTestSupport support = new AdxTestSupport();
    private InnerFullScreenMgr mgr;

    /**
     * Listener and options are set before loadAd because image ads report loaded before loadAd
     * returns, as the image-ad test checks right after calling load.
     */
    private AdxTestSupport.Listener load(String adUnitId, String payload, int rewarded) {
        TPAdOptions options = new TPAdOptions();
        options.setRewarded(rewarded);
        options.setSkipTime(3);
        mgr = new InnerFullScreenMgr(adUnitId, payload);
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        mgr.setAdListener(listener);
        mgr.setAdOption(options);
        mgr.loadAd();
        return listener;
    }

    private InnerActivity show() {
        mgr.show();
        // Pops the Intent from the application's started-activity record, so each show consumes
        // exactly one recorded start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InnerActivity activity = Robolectric.buildActivity(InnerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends View> T view(InnerActivity activity, String name) {
        // Views are found by resource name through ResourceUtils rather than by compiled R ids.
        return activity.findViewById(ResourceUtils.getViewIdByName(activity, name));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rewardedVideoIsCachedPlayedWithCountdownSkipAndMuteAndRewardsOnClose() throws Exception {
        AdxTestSupport.Listener listener = load("unit1", support.payload(2, 2, 1, "/video.mp4"), 1);
        // A video ad is not ready right after loadAd; it turns ready only once the video download
        // finishes and loaded fires.
        assertFalse(mgr.isReady());
        AdxTestSupport.await(() -> listener.calls.contains("loaded"));
        assertTrue(mgr.isReady());
        assertNotNull(support.seen("/video.mp4"));
        support.awaitRequest("/win");
        // The duration is registered before show so the shadow player reports 8 s when the
        // activity starts playback.
        support.registerVideo("/video.mp4", 8000);

        InnerActivity activity = show();
        // videoStart is reported before impression.
        assertEquals(Arrays.asList("loaded", "videoStart", "impression"), listener.calls);
        // In the full-screen case the width and timestamp macros are expected to become -999 and
        // the sld macro 0.
        assertEquals("/imp?w=-999&ts=-999&sld=0", support.awaitRequest("/imp"));
        support.awaitRequest("/v0");
        assertEquals(View.VISIBLE, view(activity, "tp_tv_countdown").getVisibility());

        TPInnerMediaView media = view(activity, "tp_inner_mediaview");
        AdxTestSupport.tap(media, 40, 60);
        assertEquals("clicked", listener.calls.get(3));
        String click = support.awaitRequest("/clk");
        // dx is the tap x minus the ad layout's left edge, so with the layout at x 0 it is 40; ts
        // is expected to start with 1.
        assertTrue(click, click.startsWith("/clk?dx=" + (40 - activity.getAdLayoutLocation()[0]) + "&ts=1"));
        View mute = view(activity, "tp_img_mute");
        // The drawable's constant state identifies the icon, so comparing it before and after the
        // tap shows the mute icon changed.
        Object mutedIcon = mute.getBackground().getConstantState();
        assertTrue(media.isMute());
        mute.performClick();
        assertFalse(media.isMute());
        assertFalse(mutedIcon.equals(mute.getBackground().getConstantState()));

        // 4500 ms is past the skip time of 3 s set in load, so the skip button must be showing.
        idleFor(4500);
        assertEquals(View.VISIBLE, view(activity, "tp_img_skip").getVisibility());
        support.awaitRequest("/v50");
        // 4.5 s plus 4 s is past the 8 s video, so the completion ping and the end card follow.
        idleFor(4000);
        support.awaitRequest("/v100");
        assertEquals(View.VISIBLE, view(activity, "tp_img_endcard").getVisibility());
        View close = view(activity, "tp_layout_close");
        assertEquals(View.GONE, close.getVisibility());
        // The payload's endcard_close_time is 1, so 1.5 s is enough for the close button to
        // appear.
        idleFor(1500);
        AdxTestSupport.await(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        // reward comes after videoEnd and before closed, so the reward is delivered when the
        // rewarded ad is closed.
        assertEquals(Arrays.asList("loaded", "videoStart", "impression", "clicked", "videoEnd", "reward", "closed"), listener.calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skippedInterstitialShowsEndCardAndClosesWithoutReward() throws Exception {
        // Not rewarded, and a 20 s video, so the skip button appears long before the video could
        // finish.
        AdxTestSupport.Listener listener = load("unit2", support.payload(2, 2, 1, "/video2.mp4"), 0);
        AdxTestSupport.await(() -> listener.calls.contains("loaded"));
        support.registerVideo("/video2.mp4", 20000);
        InnerActivity activity = show();
        idleFor(4500);
        View skip = view(activity, "tp_img_skip");
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(View.VISIBLE, view(activity, "tp_img_endcard").getVisibility());
        // Skipping hides the media view and shows the end card.
        assertEquals(View.GONE, view(activity, "tp_inner_mediaview").getVisibility());
        idleFor(1500);
        // Here the close control is looked up as tp_img_close, not tp_layout_close as in the
        // rewarded test.
        View close = view(activity, "tp_img_close");
        AdxTestSupport.await(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        assertFalse(listener.calls.contains("reward"));
        assertTrue(listener.calls.contains("closed"));
    }

    @Test
    public void imageAdsLoadAtOnceShowTheEndCardAndBadInputFails() throws Exception {
        // Adtypes 1 and 4 with no video load before loadAd returns; each pass replaces mgr, so
        // show uses the adtype 4 ad.
        for (int adType : new int[]{1, 4}) {
            AdxTestSupport.Listener listener = load("unit3", support.payload(adType, 2, 1, ""), 0);
            assertEquals(Arrays.asList("loaded"), listener.calls);
            assertTrue(mgr.isReady());
        }
        InnerActivity activity = show();
        assertEquals(View.VISIBLE, view(activity, "tp_img_endcard").getVisibility());
        assertEquals("/imp?w=-999&ts=-999&sld=0", support.awaitRequest("/imp"));

        // Each bad input must fail with exactly the asserted error code: null ad unit id, empty or
        // empty-object payload, JSON null, and broken JSON.
        assertEquals(1000, load(null, "{}", 0).errorCode);
        assertEquals(1001, load("u", "", 0).errorCode);
        assertEquals(1001, load("u", "{}", 0).errorCode);
        assertEquals(1100, load("u", "null", 0).errorCode);
        assertEquals(1005, load("u", "{", 0).errorCode);
        // The /missing video gets a 404, which fails the load asynchronously with 1006 and leaves
        // the manager not ready.
        AdxTestSupport.Listener failed = load("u", support.payload(2, 2, 1, "/missing.mp4"), 0);
        AdxTestSupport.await(() -> failed.errorCode != 0);
        assertEquals(1006, failed.errorCode);
        assertFalse(mgr.isReady());
        assertNotNull(support.seen("/missing.mp4"));
    }

    @Test
    public void anotherAdsFailedDownloadDoesNotFailThisLoad() throws Exception {
        String video = support.url("/shared.mp4");
        // Sets the shared video's resource status before loading, so unit4 waits for a download
        // notification for that URL instead of finishing on its own.
        AdxResourceStatus.setState(video, 1);
        AdxTestSupport.Listener waiting = load("unit4", support.payload(2, 2, 1, "/shared.mp4"), 0);
        AdxTestSupport.Listener failed = load("unit5", support.payload(2, 2, 1, "/missing2.mp4"), 0);
        AdxTestSupport.await(() -> failed.errorCode != 0);
        // unit5's failure for a different URL must not be delivered to unit4's listener.
        assertTrue(waiting.calls.isEmpty());
        // The success notice for the shared URL delivers loaded to the waiting listener before
        // this call returns.
        AdxUrlLoadManager.getInstance().notifyDownloadSuccess(video);
        assertEquals(Arrays.asList("loaded"), waiting.calls);
    }

    @Test
    public void payloadOnlyBidWithoutAdFinishesTheActivity() {
        TPAdOptions options = new TPAdOptions();
        options.setNeedPayload(true);
        // The bid has no ad object, and no listener is set, so only the activity's behaviour can
        // be checked.
        mgr = new InnerFullScreenMgr("unit4", "{\"seatbid\":[{\"bidcn\":{\"interact_type\":2}}]}");
        mgr.setAdOption(options);
        mgr.loadAd();
        // InnerActivity finishes itself when the bid has no ad to show.
        assertTrue(show().isFinishing());
    }
}
