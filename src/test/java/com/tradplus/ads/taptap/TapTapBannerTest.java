/*
 * Tests TapTapBanner's client-to-server bidding and loading. TapAdManager is given a banner for a
 * space id, and the adapter bids, reports the price and builds the TapAdSdk config from server and
 * local parameters. Loading then hands over the cached banner with a win or loss notice. The
 * second test also checks an installed custom controller, a space with no fill and parameters
 * without an app key. The TapTapInitManager controller is static, so each test sets it at the
 * start and the second resets it at the end.
 */
package com.tradplus.ads.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapBannerAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapTapBannerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The adapter works with the global TradPlus context, so it is set before each test.
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * placementId is the space id; appId is read as a number, so "9001" becomes config.mediaId
     * 9001.
     */
    private static Map<String, String> serverParams(String spaceId, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put("placementId", spaceId);
        params.put("appId", appId);
        params.put("AppKey", "key");
        params.put("appName", "Diguo");
        params.put("channelName", "taptap");
        params.put("name", "TapTap");
        return params;
    }

    @Test
    public void wonBidHandsOverTheCachedBannerWithTheWinNotice() {
        // Clears any controller left by another test so that the adapter builds its own
        // UserDataCustomController.
        TapTapInitManager.getInstance().setTTCustomController(null);
        TapBannerAd banner = new TapBannerAd(250L, false);
        // A bid or load for space 1001 gets this banner, priced 250.
        TapAdManager.get().setBannerFill(1001, banner);
        Map<String, Object> localParams = new HashMap<>();
        // Privacy consent and personalization off, with an OAID; these lead below to no app-list
        // access, the OAID passed through and personal_ads_type 0.
        localParams.put("privacy_useragree", false);
        localParams.put("oaid", "oaid-1");
        localParams.put("open_personalized", false);
        Recorder bid = new Recorder();
        Recorder load = new Recorder();
        Recorder show = new Recorder();

        TapTapBanner adapter = new TapTapBanner();
        adapter.getC2SBidding(activity, localParams, serverParams("1001", "9001"), bid);
        assertEquals(List.of("bid 250.0"), bid.events);
        TapAdConfig config = TapAdSdk.getConfig();
        assertEquals(9001, config.mediaId);
        // The media key, app name and channel come from the server parameters, while the
        // aggregation channel is expected to be "tradplus", a value not among them.
        assertEquals("key|Diguo|taptap|tradplus", config.mediaKey + "|" + config.mediaName + "|"
                + config.gameChannel + "|" + config.aggregationChannel);
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", config.data);
        UserDataCustomController controller = (UserDataCustomController) config.customController;
        assertFalse(controller.isCanUseAppList());
        assertEquals("oaid-1", controller.getDevOaid());

        // loadCustomAd reports through this field, so the recorder is placed on it directly.
        adapter.mLoadAdapterListener = load;
        adapter.loadCustomAd(activity, localParams, serverParams("1001", "9001"));
        assertEquals(List.of("loaded"), load.events);
        // The same config instance shows that loading after the bid reuses the SDK setup rather
        // than starting it again.
        assertSame(config, TapAdSdk.getConfig());
        // Both the expected cost price and the highest loss price in the win notice are the bid
        // price, 250, as integers.
        assertEquals(Map.of("expect_cost_price", 250, "highest_loss_price", 250), banner.getWinNotice());

        load.loaded.setAdShowListener(show);
        View bannerView = load.loaded.getRenderView();
        activity.setContentView(bannerView);
        ((ViewGroup) bannerView).getChildAt(0).performClick();
        assertEquals(List.of("shown", "clicked"), show.events);
        adapter.clean();
        // clean detaches the banner view from the activity.
        assertNull(bannerView.getParent());
    }

    @Test
    public void lostBidGetsTheLossNoticeAndEmptySpaceFailsTheLoad() {
        TapAdCustomController installed = new TapAdCustomController() {
        };
        TapTapInitManager.getInstance().setTTCustomController(installed);
        TapBannerAd banner = new TapBannerAd(120L, true);
        TapAdManager.get().setBannerFill(1002, banner);
        Recorder bid = new Recorder();
        Recorder load = new Recorder();

        TapTapBanner adapter = new TapTapBanner();
        adapter.getC2SBidding(activity, new HashMap<>(), serverParams("1002", "9002"), bid);
        // An installed controller is passed to the SDK config as it is, instead of the adapter
        // building one.
        assertSame(installed, TapAdSdk.getConfig().customController);
        adapter.setLossNotifications("0.5", "3.5", "2");
        // From the arguments "0.5", "3.5" and "2", the notice keeps "3.5" as text for win_price,
        // turns "2" into the integer adn_id, and sets loss_reason to 1.
        assertEquals(Map.of("win_price", "3.5", "loss_reason", 1, "adn_id", 2), banner.getLossNotice());

        TapTapBanner empty = new TapTapBanner();
        empty.mLoadAdapterListener = load;
        // Space 1003 was never given a banner, so the load fails with code 204 and "no fill".
        empty.loadCustomAd(activity, new HashMap<>(), serverParams("1003", "9002"));
        assertEquals(List.of("failed Third-party network failed to provide an ad. 204 no fill"), load.events);

        // Server parameters without the app key fail the load.
        Map<String, String> noKey = serverParams("1003", "9003");
        noKey.remove("AppKey");
        load.events.clear();
        empty.loadCustomAd(activity, new HashMap<>(), noKey);
        assertEquals(List.of("failed Third-party network SDK failed to init  Empty AppId @初始化sdk所需参数为null"), load.events);
        // Resets the static controller so that later tests start without one.
        TapTapInitManager.getInstance().setTTCustomController(null);
    }
}
