/*
 * Drives GMInterstitial under Robolectric. Each test primes GMMediationAdSdk with a fill or an
 * AdError for a placement id, attaches Recorder objects as load, show or bid listeners, and
 * compares the ordered event strings they collect. Work posted to the main thread runs only when
 * idle() drains the main Looper. Assertions made before and after idle() therefore separate
 * callbacks that arrive at once from those that are posted. Each test and each loop pass uses its
 * own placement id, so fills set for one case are keyed apart from the others.
 */
package com.lanvanex.ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GMInterstitialTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Points the GlobalTradPlus singleton at the Robolectric application before any adapter
        // call in the test.
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the server parameter map the adapter receives. fullScreenType is stored as its
     * decimal string, so 2 becomes "2"; the tests pass 1 to 3 and check the resulting ad class
     * through adClasses.
     */
    static Map<String, String> serverParams(String placementId, String appId, int fullScreenType) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("placementId", placementId);
        params.put("popconfirm", "1");
        params.put("full_screen_type", "" + fullScreenType);
        return params;
    }

    /**
     * Runs every task queued on the main Looper; until it is called, callbacks posted by the
     * adapter or the SDK do not fire in these tests.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachFullScreenTypeLoadsOnceTheConfigIsThereShowsAndCleans() {
        // Indexed by full_screen_type, with type 1, 2 and 3 mapping to the full video,
        // interstitial and interstitial-full ad objects; index 0 is never read because the loop
        // starts at 1.
        Class<?>[] adClasses = {null, GMFullVideoAd.class, GMInterstitialAd.class, GMInterstitialFullAd.class};
        for (int type = 1; type <= 3; type++) {
            String placementId = "int-" + type;
            GMMediationAdSdk.setFill(placementId, new GMAdEcpmInfo("gdt", "rit", "250"));
            Recorder load = new Recorder();
            Recorder show = new Recorder();
            GMInterstitial adapter = new GMInterstitial();
            adapter.mLoadAdapterListener = load;
            adapter.loadCustomAd(activity, new HashMap<>(), serverParams(placementId, "gm-int", type));
            // Only the first load starts GroMore, whose config then arrives on the main thread.
            assertEquals(type == 1 ? List.of() : List.of("loaded"), load.events);
            // For type 1 this delivers the config and then the loaded event; for types 2 and 3
            // loaded had already arrived, and the next assertion shows that no second one follows.
            idle();
            assertEquals(List.of("loaded"), load.events);
            assertTrue(adapter.isReady());
            // The SDK object behind the adapter must match the requested type; for example, type 2
            // gives a GMInterstitialAd.
            assertEquals(adClasses[type], adapter.getNetworkObjectAd().getClass());

            adapter.mShowListener = show;
            adapter.showAd();
            idle();
            // showAd opens a dialog once the Looper runs; clicking the first child of its content
            // view and then dismissing it produces the click and close events.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
            dialog.dismiss();
            idle();
            // Type 2, the interstitial, reports no video start or end, while the two video-based
            // types report both around the click.
            assertEquals(type == 2 ? List.of("shown", "videoClicked", "closed")
                    : List.of("shown", "videoStart", "videoClicked", "videoEnd", "closed"), show.events);
            // A closed ad is no longer ready, and clean must drop the show listener registered
            // with InterstitialCallbackRouter for this placement id.
            assertFalse(adapter.isReady());
            adapter.clean();
            assertNull(InterstitialCallbackRouter.getInstance().getShowListener(placementId));
        }
    }

    @Test
    public void wonBidHandsOverTheAdLoadedForTheBid() {
        GMMediationAdSdk.setFill("int-bid", new GMAdEcpmInfo("ks", "rit", "321"));
        Recorder bid = new Recorder();
        Recorder load = new Recorder();
        GMInterstitial adapter = new GMInterstitial();
        // getC2SBidding loads an ad to learn its price; the ecpm string "321" comes back after
        // idle() as the event "bid 321.0".
        adapter.getC2SBidding(activity, new HashMap<>(), serverParams("int-bid", "gm-bid", 3), bid);
        idle();
        assertEquals(List.of("bid 321.0"), bid.events);

        // A new request would now fail: the won load must not make one.
        GMMediationAdSdk.setFill("int-bid", new AdError(1, "second request"));
        adapter.mLoadAdapterListener = load;
        // After a won bid, loadCustomAd reports loaded with no idle() call, using the ad loaded
        // during bidding; a fresh request would have hit the AdError fill set just above and
        // failed.
        adapter.loadCustomAd(activity, new HashMap<>(), serverParams("int-bid", "gm-bid", 3));
        assertEquals(List.of("loaded"), load.events);
        assertTrue(adapter.isReady());
        adapter.clean();
    }

    @Test
    public void failuresReachTheListenerThatWaits() {
        // The AdError code and message are appended to the adapter's generic failure text in the
        // failed event.
        GMMediationAdSdk.setFill("int-err", new AdError(40001, "bad slot"));
        Recorder load = new Recorder();
        Recorder show = new Recorder();
        Recorder bid = new Recorder();
        GMInterstitial adapter = new GMInterstitial();
        adapter.mLoadAdapterListener = load;
        adapter.loadCustomAd(activity, new HashMap<>(), serverParams("int-err", "gm-err", 2));
        idle();
        assertEquals(List.of("failed Third-party network failed to provide an ad. 40001 bad slot"), load.events);
        adapter.mShowListener = show;
        adapter.showAd();
        // Showing with nothing loaded fails through the show listener's videoError, not through
        // the load listener.
        assertEquals(List.of("videoError ad is not ready"), show.events);
        adapter.clean();

        GMInterstitial bidder = new GMInterstitial();
        // The first bid hits the AdError fill. The second passes an empty appId and fails without
        // using that fill, so its event carries an empty code and an init-parameter message.
        bidder.getC2SBidding(activity, new HashMap<>(), serverParams("int-err", "gm-err", 1), bid);
        bidder.getC2SBidding(activity, new HashMap<>(), serverParams("int-err", "", 1), bid);
        assertEquals(List.of("bidFailed 40001 bad slot", "bidFailed  Empty AppId @初始化sdk所需参数为null"), bid.events);
        bidder.clean();
    }
}
