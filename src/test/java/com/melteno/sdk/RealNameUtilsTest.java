/*
 * Covers the RealNameUtils gate before play: when it asks for login, how init finishes with or
 * without the anti-addiction window, how scripted anti-addiction result codes lead to success or
 * keep the player out, and how the city from an IP lookup is stored. Every test begins with
 * GameTestEnv.start. Configuration is changed by writing game_function_setting through
 * GameTestEnv.config, which drops the cached config. Work posted by init is run by idling the main
 * Looper before the assertions.
 */
package com.melteno.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.bytedance.applog.game.GameReportHelper;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.TapLoginHelper;
import com.unity.melteno.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameUtilsTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = GameTestEnv.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Replaces the downloaded configuration with one that holds only game_function_setting, set to
     * the given JSON object.
     */
    private void setting(String gameFunctionSetting) throws Exception {
        GameTestEnv.config(app, "{\"game_function_setting\":" + gameFunctionSetting + "}");
    }

    @Test
    public void consentIsStored() {
        assertFalse(RealNameUtils.isConsent());
        RealNameUtils.onPrivacyAgreed();
        assertTrue(RealNameUtils.isConsent());
    }

    @Test
    public void loginIsNeededBySwitchCityListsAndHours() throws Exception {
        RealNameUtils rn = RealNameUtils.getInstance();
        assertTrue(rn.isNeedShowLogin(activity)); // bundled configuration: rna_on

        // The stored city name contains 上海, which the city lists below are matched against.
        UserPrefs.setStringForKey("city_name", "上海市");
        // A city on the complete-monitor list needs login even with rna_on off.
        setting("{\"rna_on\":false,\"rna_city_complete_monitor\":\"北京,上海\"}");
        assertTrue(rn.isNeedShowLogin(activity));
        // With rna_city_on false the city check is off, so the same list no longer asks for login.
        setting("{\"rna_on\":false,\"rna_city_on\":false,\"rna_city_complete_monitor\":\"上海\"}");
        assertFalse(rn.isNeedShowLogin(activity));
        // Only a matching city on the monitor list counts, and 北京 does not match the stored city.
        setting("{\"rna_on\":false,\"rna_city_monitor\":\"北京\"}");
        assertFalse(rn.isNeedShowLogin(activity));
        // With the monitored city matched and the hour window switched off, login is needed
        // whatever the hour.
        setting("{\"rna_on\":false,\"rna_city_monitor\":\"上海\",\"rna_city_time_interval_on\":false}");
        assertTrue(rn.isNeedShowLogin(activity));

        // The window is given as start,end hours. At 14:00, for example, "14,15" contains the
        // current hour and needs login, while "15,15" leaves it out.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        setting("{\"rna_on\":false,\"rna_city_monitor\":\"上海\",\"rna_city_time_interval\":\"" + hour + "," + (hour + 1) + "\"}");
        assertTrue(rn.isNeedShowLogin(activity));
        setting("{\"rna_on\":false,\"rna_city_monitor\":\"上海\",\"rna_city_time_interval\":\"" + (hour + 1) + "," + (hour + 1) + "\"}");
        assertFalse(rn.isNeedShowLogin(activity));
    }

    @Test
    public void tapTapModeWithoutNeedPassesAtOnceAndAsksForPermissions() throws Exception {
        // The Tap path is selected through meta-data, and with both rna switches off no login is
        // needed.
        GameTestEnv.meta(app, "PrivacyPolicy_IS_TAP", true);
        setting("{\"rna_on\":false,\"rna_city_on\":false,\"permissions_on\":true}");

        RealNameUtils.getInstance().init(activity);
        // init posts its work, so results are checked only after the main Looper is idle.
        ShadowLooper.idleMainLooper();

        assertTrue(RealNameUtils.isRealNameSuccess());
        // No anti-addiction config was set up, yet the player is marked in game and registered.
        assertEquals(null, AntiAddictionUIKit.config);
        assertTrue(AntiAddictionUIKit.inGame);
        assertTrue(TrackingUtils.isRegister);
        assertEquals("{\"event\":\"register\",\"method\":\"tap\",\"is_success\":true}", GameReportHelper.events.get(0).toString());

        // Because permissions_on is set, a dialog asks first; its positive button records
        // AlreadyRequestPermissions and requests the four permissions below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserPrefs.getBoolForKey("AlreadyRequestPermissions", false));
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Success is registered once.
        RealNameUtils.getInstance().realNameSuccess();
        ShadowLooper.idleMainLooper();
        // A second realNameSuccess adds no second register event.
        assertEquals(1, GameReportHelper.events.size());
    }

    @Test
    public void configurationWithoutRnaLetsThePlayerInWithoutTheWindow() throws Exception {
        // Without the Tap meta-data, rna_on false alone lets init succeed with no anti-addiction
        // config.
        setting("{\"rna_on\":false}");

        RealNameUtils.getInstance().init(activity);
        ShadowLooper.idleMainLooper();

        assertTrue(RealNameUtils.isRealNameSuccess());
        assertEquals(null, AntiAddictionUIKit.config);
    }

    @Test
    public void antiAddictionCodesDriveTheGate() throws Exception {
        GameTestEnv.meta(app, "PrivacyPolicy_IS_TAP", true);
        // The stored identifier is expected to be replaced by a new one, which is also written
        // back to the preferences.
        UserPrefs.setStringForKey("USER_IDENTIFIER", "player-1");
        // Switch account, close the window, sign out: each starts the check again; then success.
        AntiAddictionUIKit.setResultCodes(1001, 9002, 1000, 500);

        RealNameUtils.getInstance().init(activity);
        ShadowLooper.idleMainLooper();

        // The same client id reaches both TapLoginHelper and the anti-addiction config.
        assertEquals("taptap_client_id", TapLoginHelper.clientId);
        assertEquals("taptap_client_id", AntiAddictionUIKit.config.clientId);
        assertTrue(RealNameUtils.isRealNameSuccess());
        assertNotEquals("player-1", AntiAddictionUIKit.userIdentifier);
        assertEquals(AntiAddictionUIKit.userIdentifier, UserPrefs.getStringForKey("USER_IDENTIFIER", ""));
        assertTrue(AntiAddictionUIKit.inGame);
        // The checks that started again and the final success still report only one event.
        assertEquals(1, GameReportHelper.events.size());
        RealNameUtils.getInstance().exitGame();
        assertFalse(AntiAddictionUIKit.inGame);

        // A minor, or one past the time limit, does not get in.
        for (int code : new int[]{1030, 1050}) {
            // Each code starts from fresh state, so the success above cannot carry over.
            app = GameTestEnv.start();
            AntiAddictionUIKit.setResultCodes(code);
            RealNameUtils.getInstance().init(activity);
            ShadowLooper.idleMainLooper();
            assertFalse(RealNameUtils.isRealNameSuccess);
            assertFalse(AntiAddictionUIKit.inGame);
        }
    }

    @Test
    public void cityFromIpLookupIsStoredAndSentToTA() throws Exception {
        // The lookup goes over plain HTTP, so pointing http.proxyHost at the mock server captures
        // it, and the request line carries the absolute URL as a proxy receives it.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"city\":\"上海市\"}"));
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            // TA is initialised first so that the city can be added to its super properties.
            TA.init(app);
            RealNameUtils.requestCityName();
            assertEquals("GET http://ip-api.com/json/?lang=zh-CN HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
            // The response is handled off the test thread, so the loop waits up to about two
            // seconds for the city to be stored.
            for (int i = 0; i < 100 && UserPrefs.getStringForKey("city_name", "").isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals("上海市", UserPrefs.getStringForKey("city_name", ""));
            // TA receives the city without its trailing 市, while the preference keeps the full
            // name 上海市.
            assertEquals("上海", TA.sSuperProperties.getString("city"));
        } finally {
            // Proxy properties are JVM-wide, so they are cleared even when an assertion fails,
            // keeping later tests off the mock server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.shutdown();
        }
    }
}
