/*
 * Robolectric tests of GlobalApplication's start-up, with and without privacy consent. They cover
 * how the UnitySta, Adjust and mediation hooks it installs feed TA, Reyun Tracking,
 * GameReportHelper, UnityMessenger and the crash keys. setUp takes the manifest's application,
 * prepares the test environment and clears the log. Each assertion then reads TA and
 * UnityMessenger output through log(tag), and private state through reflection. A test that needs
 * the SDKs calls startWithConsent before anything else.
 */
package com.ixnotia.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdUtils;
import com.melteno.sdk.GameTestEnv;
import com.melteno.sdk.RealNameUtils;
import com.melteno.sdk.TA;
import com.melteno.sdk.TrackingUtils;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.beta.Beta;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.commonsdk.UMConfigure;
import com.unity.melteno.UnitySta;
import com.unity.melteno.UserPrefs;
import com.unity.melteno.iap.IUnityPurchase;
import com.unity.melteno.iap.IUnitySkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {
    private GlobalApplication app;

    @Before
    public void setUp() throws Exception {
        // The cast holds because Robolectric creates the application class named in the manifest.
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        GameTestEnv.start();
        ShadowLog.clear();
    }

    /** A launch after the player agreed to the privacy policy. */
    private void startWithConsent() {
        // INTERNET is a normal permission: a device grants it at install, Robolectric on request.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        RealNameUtils.onPrivacyAgreed();
        app.onCreate();
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
    }

    @Test
    public void startWithoutConsentInstallsTheHooksAppliesTheStoredDrawAndStops() throws Exception {
        // The server acts as the HTTP proxy, so the city lookup that onCreate makes without
        // consent is answered locally with a fixed city.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"city\":\"杭州市\"}"));
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            // A stored, confirmed draw of Toutiao with the in-memory flag set to false. Only
            // onCreate reapplying the stored draw can turn isShowTT back to true.
            DGAdUtils.getSharedPreferences().edit().putBoolean("is_confirm_platform", true)
                    .putBoolean("is_show_tt_ad", true).apply();
            Supports.isShowTT = false;
            app.onCreate();

            assertEquals("GET http://ip-api.com/json/?lang=zh-CN HTTP/1.1",
                    server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
            // The city is stored off the calling thread, so the test polls up to 100 × 20 ms,
            // about 2 seconds, before asserting it.
            for (int i = 0; i < 100 && UserPrefs.getStringForKey("city_name", "").isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals("杭州市", UserPrefs.getStringForKey("city_name", ""));
            assertTrue(Supports.isShowTT());
            assertEquals(app, DGAdUtils.getContext());
            assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
            // Neither the stored draw nor the city reaches TA before consent.
            assertEquals("", log("TA"));
            assertNull(TA.getDistinctId());
            assertFalse(TrackingUtils.isInit);
        } finally {
            // The proxy properties are process-wide and the server is about to close. Clearing
            // them keeps later HTTP calls from being sent to a dead port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.shutdown();
        }
    }

    @Test
    public void startWithConsentRunsEverySdk() throws Exception {
        startWithConsent();

        String oaid = Supports.getOaid();
        assertNotNull(oaid);
        assertEquals("tracking_app_key", Tracking.initParameters.appKey);
        assertTrue(UnitySta.getAppActivateTime() > 0);
        assertNotNull(TA.getDistinctId());
        assertTrue(TrackingUtils.isInit);
        // Adjust's config is read back from the running SDK, which shows onCreate built it with
        // the app token and both parts of the app secret.
        AdjustConfig adjust = adjustConfig();
        assertEquals("adjusttoken1", adjust.appToken);
        assertEquals("1", adjust.secretId);
        assertEquals("101102103104", adjust.appSecret);
        assertTrue(Beta.canShowUpgradeActs.contains(UnityPlayerActivity.class));
        // Eight crash keys are expected to exist once start-up ends.
        assertEquals(8, crashKeys().size());
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void adCallbacksKeepTheCrashKeysAndFeedTheAnalytics() throws Exception {
        startWithConsent();
        // Prices are in hundredths of CNY: 250 is 2.50 CNY, and the banner's 50 is 0.50 CNY.
        ADSupport.AdInfo interstitial = new ADSupport.AdInfo("Interstitial", "gdt", "unit-1", "rit-1", "tx-1", 250, "CNY");
        ADSupport.AdInfo banner = new ADSupport.AdInfo("Banner", "gdt", "unit-2", "rit-2", "tx-2", 50, "CNY");
        Tracking.reports.clear();

        // An impression records the ad's transaction id and network placement as crash keys. It
        // tracks ad_revenue in TA and reports the unit to Reyun.
        UnitySta.onAdImpression(interstitial, "level_end");
        assertEquals("tx-1", crashKeys().get("playing_ad_id"));
        assertEquals("rit-1", crashKeys().get("last_ad_network_placement"));
        assertTrue(log("TA").contains("track ad_revenue"));
        assertTrue(Tracking.reports.toString().contains("unit-1"));

        UnitySta.onRevenuePaid(interstitial, "level_end");
        // GameReportHelper receives 2 for a 250 price, so the hundredths reach it as whole
        // currency units with the fraction cut off.
        assertEquals(2, GameReportHelper.events.get(GameReportHelper.events.size() - 1).getInt("currency_amount"));

        // A banner click only tells the game, as user_click_action. ad_click is tracked in TA for
        // the interstitial and not for the banner.
        UnitySta.onAdDidClick(banner, "home");
        assertTrue(log("UnityMessenger").contains("user_click_action"));
        assertFalse(log("TA").contains("track ad_click"));
        UnitySta.onAdDidClick(interstitial, "level_end");
        assertTrue(log("TA").contains("track ad_click"));

        UnitySta.onAdDidDismiss(interstitial, "level_end");
        // Dismissal empties playing_ad_id rather than removing it. It also unsets the matching TA
        // super property before tracking ad_close.
        assertEquals("", crashKeys().get("playing_ad_id"));
        assertTrue(log("TA").contains("unsetSuperProperty playing_ad_id"));
        assertTrue(log("TA").contains("track ad_close"));
    }

    @Test
    public void purchasesAreTrackedWithTheirTransactionIdAndFirstPay() {
        startWithConsent();
        // 6990000 micros is 6.99 CNY, the pay_amount expected in TA.
        IUnitySkuDetails price = new IUnitySkuDetails() {
            public long getPriceAmountMicros() {
                return 6990000L;
            }

            public String getPriceCurrencyCode() {
                return "CNY";
            }
        };
        IUnityPurchase coins = new IUnityPurchase() {
            public String getSku() {
                return "coins";
            }

            public String getOrderId() {
                return "GPA.1";
            }
        };

        UnitySta.onIapStartPurchase("coins", price);
        String started = log("TA");
        assertTrue(started, started.contains("track recharge {") && started.contains("\"pay_amount\":6.99")
                && started.contains("\"is_first_pay\":true"));
        // The regex takes the transaction_id value out of the logged recharge JSON, so the success
        // event can be matched to the same purchase.
        String transactionId = started.replaceAll("(?s).*\"transaction_id\":\"([^\"]+)\".*", "$1");
        assertTrue(transactionId.endsWith("-coins"));

        // Reporting the same purchase twice must still produce one recharge_success, and one
        // total_revenue of 6.99. After it, is_first_pay is stored as false.
        UnitySta.onIapPurchased(coins, price);
        UnitySta.onIapPurchased(coins, price);
        String done = log("TA");
        assertEquals(1, done.split("track recharge_success", -1).length - 1);
        assertTrue(done.contains(transactionId) && done.contains("user_add {\"total_revenue\":6.99}"));
        assertFalse(UserPrefs.getBoolForKey("is_first_pay", true));

        // "gems" is now the purchase in progress, so a failure for "coins" is ignored. Only the
        // failure for "gems" tracks recharge_fail, and it carries is_first_pay false.
        UnitySta.onIapStartPurchase("gems", price);
        UnitySta.onIabPurchaseFailed("coins", price, "cancelled");
        assertFalse(log("TA").contains("recharge_fail"));
        UnitySta.onIabPurchaseFailed("gems", price, "cancelled");
        assertTrue(log("TA").contains("track recharge_fail") && log("TA").contains("\"is_first_pay\":false"));
    }

    @Test
    public void adjustAttributionReachesTheGameAndTheStayEventIsSentOnceAfterOneDay() throws Exception {
        startWithConsent();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "toutiao";
        attribution.adgroup = "spring_ab2_v105";
        attribution.creative = "video";
        // Calls the attribution listener that start-up put into the Adjust config, as the SDK
        // itself would.
        adjustConfig().onAttributionChangedListener.onAttributionChanged(attribution);
        assertTrue(log("UnityMessenger").contains("\"key\":\"attribution\""));
        // From the ad group "spring_ab2_v105", the number after "ab" (2) and after "v" (105) are
        // stored as the A/B codes.
        assertEquals(2L, UserPrefs.getLongForKey("ab_code", -1));
        assertEquals(105L, UserPrefs.getLongForKey("ab_build_code", -1));
        assertTrue(log("TA").contains("\"adjust_network\":\"toutiao\""));

        // On the day of activation no stay event is sent. Moving app_activate_time one day back
        // makes the next sendStay send it and set SEND_STAY.
        app.sendStay();
        assertFalse(UserPrefs.getBoolForKey("SEND_STAY", false));
        UserPrefs.setLongForKey("app_activate_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        app.sendStay();
        assertTrue(UserPrefs.getBoolForKey("SEND_STAY", false));
    }

    @Test
    public void mediationHooksReachTAOncePerChange() {
        startWithConsent();
        // Setting the same A/B value twice must produce only one TA user_set.
        DGAdSetting.setUserAbTestInfo("ad_medium", "tradplus");
        DGAdSetting.setUserAbTestInfo("ad_medium", "tradplus");
        assertEquals(1, log("TA").split("user_set \\{\"ad_medium\":\"tradplus\"\\}", -1).length - 1);

        // Two device-id callbacks give one user_set_once. The Reyun device id is also stored under
        // reyun_id.
        TrackingUtils.onGetDeviceId();
        TrackingUtils.onGetDeviceId();
        assertEquals(1, log("TA").split("user_set_once", -1).length - 1);
        assertEquals(Tracking.getDeviceId(), UserPrefs.getStringForKey("reyun_id", ""));
    }

    /**
     * Joins the messages logged under one tag since the last ShadowLog.clear, one per line. A tag
     * with no entries gives "".
     */
    private static String log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return String.join("\n", lines);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> crashKeys() throws Exception {
        // The crash keys are read from GlobalApplication's private kvs map by reflection.
        return (Map<String, String>) field(GlobalApplication.class, "kvs").get(app);
    }

    private static AdjustConfig adjustConfig() throws Exception {
        // Reaches the config of the running Adjust instance through its private activityHandler
        // field.
        Object handler = field(Adjust.getDefaultInstance().getClass(), "activityHandler").get(Adjust.getDefaultInstance());
        return ((ActivityHandler) handler).getAdjustConfig();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        // Needed because the fields read this way are private.
        field.setAccessible(true);
        return field;
    }
}
