/*
 * Checks GMNative with the two kinds of native fill that GMMediationAdSdk can be primed with. One
 * is a self-rendered ad won through a C2S bid, whose icon and image URLs point at a MockWebServer
 * and which is bound to a layout the test builds. The other is an express ad that supplies its own
 * render view and closes through its dislike dialog. Load and show events are collected by
 * Recorder listeners, and the main Looper is drained through GMInterstitialTest.idle.
 */
package com.lanvanex.ads.adapter;

import static com.lanvanex.ads.adapter.GMInterstitialTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The qualifiers below give a 400dp by 700dp screen at xhdpi, two pixels per dp, which the express
 * view size assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class GMNativeTest {
    private Activity activity;

    @Before
    public void setUp() {
        GlobalTradPlus.getInstance().setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Map<String, String> serverParams(String placementId, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("placementId", placementId);
        params.put("popconfirm", "1");
        return params;
    }

    /**
     * Adds a TextView carrying the given tag and a generated id, so views such as tp_title and
     * tp_action can be found by tag when the layout is registered.
     */
    private static TextView tagged(ViewGroup layout, String tag) {
        TextView view = new TextView(layout.getContext());
        view.setTag(tag);
        view.setId(View.generateViewId());
        layout.addView(view);
        return view;
    }

    @Test
    public void wonSelfRenderedBidDownloadsItsImagesAndBindsTheLayout() throws Exception {
        // Responses are served in request order; the takeRequest asserts below expect the icon to
        // be fetched first and the main image second.
        MockWebServer images = new MockWebServer();
        images.enqueue(new MockResponse().setBody("icon"));
        images.enqueue(new MockResponse().setBody("image"));
        // The false argument marks the ad as self-rendered, and the image and icon URLs passed to
        // setContent point at the mock server.
        GMMediationAdSdk.setFill("native-self", new GMNativeAd(false, new GMAdEcpmInfo("pangle", "rit", "300"))
                .setContent("Title", "Text", 3, images.url("/image.png").toString(), null,
                        images.url("/icon.png").toString(), 4, ""));
        Recorder bid = new Recorder();
        Recorder load = new Recorder();
        Recorder show = new Recorder();
        GMNative adapter = new GMNative();
        // Bidding loads the ad in advance, so the later loadCustomAd can hand over the same
        // object.
        adapter.getC2SBidding(activity, new HashMap<>(), serverParams("native-self", "gm-native-self"), bid);
        idle();
        assertEquals(List.of("bid 300.0"), bid.events);

        adapter.mLoadAdapterListener = load;
        adapter.loadCustomAd(activity, new HashMap<>(), serverParams("native-self", "gm-native-self"));
        // Loading the won ad downloads its icon and then its image; takeRequest waits up to five
        // seconds for each.
        assertEquals("/icon.png", images.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals("/image.png", images.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The loaded event arrives asynchronously after the downloads, so the loop polls for about
        // one second at most, 100 rounds of 10 ms, draining the Looper each round.
        for (int i = 0; i < 100 && load.events.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        images.shutdown();
        assertEquals(List.of("loaded"), load.events);
        GMNativeData data = (GMNativeData) load.loaded;
        // Title and call-to-action are read through the TradPlus native view and joined with a
        // bar, so a single comparison checks both.
        assertEquals("Title|立即下载", data.getTPNativeView().getTitle() + "|" + data.getTPNativeView().getCallToAction());

        // TradPlus renders its layout into GroMore's container and registers it.
        LinearLayout layout = new LinearLayout(activity);
        layout.setId(View.generateViewId());
        TextView title = tagged(layout, "tp_title");
        TextView action = tagged(layout, "tp_action");
        // The layout is added to the ad's own container before registration, and the container,
        // not the layout, becomes the activity content.
        ViewGroup container = data.getCustomAdContainer();
        container.addView(layout);
        data.setAdShowListener(show);
        ArrayList<View> clickViews = new ArrayList<>(List.of(action));
        // Both registration calls receive the same click list, which holds only the action view.
        data.registerClickView(layout, clickViews);
        data.registerClickAfterRender(layout, clickViews);
        activity.setContentView(container);
        // The title is clickable through the view binder; only the first click is reported.
        title.performClick();
        assertEquals(List.of("shown", "clicked"), show.events);
        action.performClick();
        // The action view is in the click list, yet the event list stays the same after its click.
        assertEquals(List.of("shown", "clicked"), show.events);
        adapter.clean();
    }

    @Test
    public void expressAdFillsTheScreenWidthAndClosesOnDislike() {
        GMMediationAdSdk.setFill("native-express", new GMNativeAd(true, new GMAdEcpmInfo("pangle", "rit", "120")));
        Recorder load = new Recorder();
        Recorder show = new Recorder();
        GMNative adapter = new GMNative();
        adapter.mLoadAdapterListener = load;
        adapter.loadCustomAd(activity, new HashMap<>(), serverParams("native-express", "gm-native-express"));
        idle();
        assertEquals(List.of("loaded"), load.events);
        // The express ad's render view carries pixel sizes in its layout params.
        View expressView = load.loaded.getRenderView();
        // No size given: the screen's 400dp width by 340dp, at xhdpi.
        assertEquals(800, expressView.getLayoutParams().width);
        // 340dp at two pixels per dp gives 680, just as 400dp gives 800.
        assertEquals(680, expressView.getLayoutParams().height);

        load.loaded.setAdShowListener(show);
        activity.setContentView(expressView);
        ((ViewGroup) expressView).getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(List.of("shown", "closed"), show.events);
        adapter.clean();
    }
}
