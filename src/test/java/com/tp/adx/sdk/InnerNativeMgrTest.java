/*
 * Robolectric tests for InnerNativeMgr covering a caller's own layout passed to registerView,
 * express render views built from templates, and where each interact_type sends a click. Each test
 * gets a fresh host Activity, and app is the shadow application whose record of started activities
 * the click tests read in order. load waits for the loaded callback, so it only suits payloads
 * that load. The jump-outside flag on InnerSdk is static, so tearDown resets it to keep one test
 * from changing the next.
 */
package com.tp.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.open.InnerSdk;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.ui.InnerWebViewActivity;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.ui.views.ThirdPicView;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.util.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InnerNativeMgrTest {
    @Rule
    public final AdxTestSupport support = new AdxTestSupport();
    private Activity host;
    /**
     * getNextStartedActivity on this shadow pops started intents in order, or returns null when
     * none was started since the last call.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Static state in InnerSdk outlives the test, so it is reset after each one.
        InnerSdk.setJumpWebViewOutSide(false);
    }

    private InnerNativeMgr load(String payload, AdxTestSupport.Listener listener) throws Exception {
        InnerNativeMgr mgr = new InnerNativeMgr("native1", payload);
        mgr.setAdListener(listener);
        mgr.setAdOption(new TPAdOptions());
        mgr.loadAd();
        AdxTestSupport.await(() -> listener.calls.contains("loaded"));
        return mgr;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredLayoutCountsImpressionClicksAndDrivesItsVideo() throws Exception {
        support.registerVideo("/native.mp4", 10000);
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        InnerNativeMgr mgr = load(support.payload(2, 2, 1, "/native.mp4"), listener);
        FrameLayout layout = new FrameLayout(host);
        TPInnerMediaView media = new TPInnerMediaView(host);
        TextView cta = new TextView(host);
        layout.addView(media);
        layout.addView(cta);
        // The click list contains only cta, and the media view inside the layout is the one the
        // manager plays the video in.
        mgr.registerView(layout, Collections.singletonList(cta), mgr.getNativeAd());
        // Impression and video start wait until the layout is attached to a window and the looper
        // is idled.
        host.setContentView(layout);
        idle();
        assertEquals(Arrays.asList("loaded", "videoStart", "impression"), listener.calls);
        String imp = support.awaitRequest("/imp");
        // Unlike full screen, the width macro is the real layout width and ts is a 10-digit value
        // starting with 1.
        assertTrue(imp, imp.matches("/imp\\?w=" + layout.getWidth() + "&ts=1\\d{9}&sld=0"));
        support.awaitRequest("/v0");
        assertTrue(media.isPlaying());
        // onPause and onResume on the manager pause and restart the registered media view.
        mgr.onPause();
        assertFalse(media.isPlaying());
        mgr.onResume();
        assertTrue(media.isPlaying());

        cta.performClick();
        assertEquals("clicked", listener.calls.get(3));
        Intent landing = app.getNextStartedActivity();
        assertEquals(InnerWebViewActivity.class.getName(), landing.getComponent().getClassName());
        // Without the jump-outside flag, the landing URL opens in InnerWebViewActivity, passed as
        // the inner_adx_url extra.
        assertEquals(support.url("/landing"), landing.getStringExtra("inner_adx_url"));
        InnerWebViewActivity page = Robolectric.buildActivity(InnerWebViewActivity.class, landing).setup().get();
        // The activity's WebView is the first child of its content frame.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(support.url("/landing"), shadowOf(webView).getLastLoadedUrl());
        // performClick carries no touch, so dx is 0 and the acceleration macro becomes -999.
        assertTrue(support.awaitRequest("/clk").matches("/clk\\?dx=0&ts=1\\d{9}&ax=-999"));

        // After onDestroy and detaching the layout, the media view must have stopped.
        mgr.onDestroy();
        host.setContentView(new View(host));
        assertFalse(media.isPlaying());
    }

    @Test
    public void expressRenderViewUsesTheTemplateOfEachRenderType() throws Exception {
        // Template layout name for render types 1 to 5 in order; type 5 is expected to use the
        // same lprt layout as type 1.
        String[] layouts = {"lprt", "ltrp", "updt", "utdp", "lprt"};
        for (int type = 1; type <= 5; type++) {
            AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
            InnerNativeMgr mgr = load(support.payload(1, 2, 1, "").replace("\"template_render_type\":1", "\"template_render_type\":" + type), listener);
            ViewGroup express = mgr.getExpressRenderView();
            View template = express.getChildAt(0);
            View expected = View.inflate(host, ResourceUtils.getLayoutIdByName(host, "tp_inner_layout_express_" + layouts[type - 1]), null);
            // The built view is matched to the expected template by its first child's class and
            // the root LinearLayout's orientation.
            assertEquals(((ViewGroup) expected).getChildAt(0).getClass(), ((ViewGroup) template).getChildAt(0).getClass());
            assertEquals(((LinearLayout) expected).getOrientation(), ((LinearLayout) template).getOrientation());
            assertEquals("Title", ((TextView) express.findViewById(ResourceUtils.getViewIdByName(host, "tp_title"))).getText().toString());
            host.setContentView(express);
            idle();
            assertEquals(Arrays.asList("loaded", "impression"), listener.calls);
            express.findViewById(ResourceUtils.getViewIdByName(host, "tp_btn_close")).performClick();
            // The express view's close button reports closed right after impression.
            assertEquals("closed", listener.calls.get(2));
        }

        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        // Render type 5 with three images is expected to fill the media slot with a ThirdPicView
        // and fetch the other two images.
        InnerNativeMgr mgr = load(support.payload(1, 2, 1, "").replace("\"template_render_type\":1", "\"template_render_type\":5")
                .replace("/img.png\"}]", "/img.png\"},{\"url\":\"" + support.url("/img2.png") + "\"},{\"url\":\"" + support.url("/img3.png") + "\"}]"), listener);
        ViewGroup express = mgr.getExpressRenderView();
        host.setContentView(express);
        View pictures = ((ViewGroup) express.findViewById(ResourceUtils.getViewIdByName(host, "tp_mediaview"))).getChildAt(0);
        assertTrue(pictures instanceof ThirdPicView);
        support.awaitRequest("/img2.png");
        support.awaitRequest("/img3.png");
        // The tap lands at x 30 in the picture view's own coordinates, so the click ping carries
        // dx=30.
        AdxTestSupport.tap(pictures, 30, 10);
        assertEquals(Arrays.asList("loaded", "impression", "clicked"), listener.calls);
        assertTrue(support.awaitRequest("/clk").startsWith("/clk?dx=30&"));
    }

    private AdxTestSupport.Listener click(int interactType) throws Exception {
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        InnerNativeMgr mgr = load(support.payload(1, interactType, 1, ""), listener);
        FrameLayout layout = new FrameLayout(host);
        TextView cta = new TextView(host);
        layout.addView(cta);
        // No click list is passed, yet the callers expect a click on the cta child to be reported.
        mgr.registerView(layout, null, mgr.getNativeAd());
        cta.performClick();
        return listener;
    }

    @Test
    public void clickActionsOpenTheLandingPageDeeplinkMiniProgramQuickAppAndDownloadDialog() throws Exception {
        InnerSdk.setJumpWebViewOutSide(true);
        // With the jump-outside flag on, the landing page goes to an external ACTION_VIEW intent
        // instead of the in-app web view.
        click(2);
        Intent outside = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(support.url("/landing")), outside.getData());

        InnerSdk.setJumpWebViewOutSide(false);
        app.checkActivities(true);
        click(4);
        assertEquals(support.url("/landing"), app.getNextStartedActivity().getStringExtra("inner_adx_url"));
        support.awaitRequest("/dp_try");
        assertNull(support.seen("/dp_ok"));

        // A WeChat app id is set so interact_type 5 attempts the mini program; it starts no
        // activity here.
        GlobalTradPlus.getInstance().setWxAppId("wx0123456789");
        assertEquals("clicked", click(5).calls.get(1));
        support.awaitRequest("/wx_try");
        assertNull(app.getNextStartedActivity());

        // The first quick-app click starts nothing because no app handles hap URLs; after a
        // resolver is registered the same click opens the hap URL.
        click(6);
        assertNull(app.getNextStartedActivity());
        Intent quickApp = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/demo"));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
        resolveInfo.activityInfo.packageName = "org.hapjs.mockup";
        resolveInfo.activityInfo.name = "Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(quickApp, resolveInfo);
        click(6);
        assertEquals(Uri.parse("hap://app/demo"), app.getNextStartedActivity().getData());

        click(3);
        // interact_type 3 opens a download dialog, whose privacy button opens the privacy URL in
        // the in-app web view.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getViewIdByName(host, "tp_btn_privacy")).performClick();
        assertEquals(support.url("/privacy"), app.getNextStartedActivity().getStringExtra("inner_adx_url"));
    }

    @Test
    public void expressRenderViewWithoutRenderStyleUsesTheDefaultTemplate() throws Exception {
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        // Renaming the render_style key removes it from ext, so the default template must still
        // render the title.
        InnerNativeMgr mgr = load(support.payload(1, 2, 1, "").replace("render_style", "other"), listener);
        ViewGroup express = mgr.getExpressRenderView();
        assertEquals("Title", ((TextView) express.findViewById(ResourceUtils.getViewIdByName(host, "tp_title"))).getText().toString());
    }

    @Test
    public void aTapOnThreePicturesWithoutBidJumpsNowhere() {
        // No bid and a listener proxy that fails on any call: the click must not reach the
        // listener.
        new ThirdPicView(host, null, (TPInnerNativeSplashFactory.OnActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TPInnerNativeSplashFactory.OnActionListener.class}, (proxy, method, args) -> {
                    throw new AssertionError(method.getName());
                })).performClick();
    }
}
