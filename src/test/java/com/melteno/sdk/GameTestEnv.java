/*
 * Resets the static state kept by the game helpers and SDK test doubles, then hands the
 * Robolectric application to the helpers again, so each test that calls start begins without what
 * an earlier one left behind. Private static fields are cleared through reflection in set, and
 * public ones by plain assignment. config writes the downloaded configuration file and drops
 * AppConfig's cache, so the next read sees the new file. meta edits the application's manifest
 * meta-data in place.
 */
package com.melteno.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.bytedance.applog.game.GameReportHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.lanvavo.diguogameshow.AppConfig;
import com.lanvavo.diguogameshow.FGHelper;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.reyun.tracking.sdk.Tracking;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.unity.melteno.UnityGame;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/** Starts the game helpers as GlobalApplication.onCreate does, without what an earlier test left behind. */
public class GameTestEnv {
    static {
        // Loads the native fungame library when the class is first used, before start or any test
        // reaches code backed by it.
        System.loadLibrary("fungame");
    }

    /**
     * Clears cached instances, flags and listeners before the helpers receive the context again,
     * so the next getInstance call or config read builds fresh state; returns the application that
     * tests pass to AppConfig and config.
     */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        set(AppConfig.class, "sCache", null);
        set(MeltenoGameShow.class, "sInited", false);
        set(TA.class, "sOn", null);
        set(TA.class, "sDistinctId", null);
        set(RealNameUtils.class, "mInstance", null);
        // Public static flags are assigned directly; the private ones above go through set.
        RealNameUtils.isRealNameSuccess = false;
        set(TrackingUtils.class, "mInstance", null);
        set(TrackingUtils.class, "isLogin", false);
        set(TrackingUtils.class, "isStop", true);
        set(TrackingUtils.class, "nActivity", 0);
        TrackingUtils.isInit = false;
        TrackingUtils.isRegister = false;
        TrackingUtils.setListener(null);
        TrackingUtils.setAttributionListener(null);
        // Tracking.reports holds the calls that tests compare against, so exitSdk and clearing it
        // start each test with no recorded calls.
        Tracking.exitSdk();
        Tracking.reports.clear();
        // Called with no arguments, the varargs setter leaves an empty sequence of anti-addiction
        // result codes.
        AntiAddictionUIKit.setResultCodes();
        AntiAddictionUIKit.config = null;
        AntiAddictionUIKit.inGame = AntiAddictionKit.inGame = false;
        GameReportHelper.events.clear();
        UnityGame.accountId = null;

        // A device's ANDROID_ID; Android also answers it through Settings.System, Robolectric does not.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The helpers receive the application only after all of their state has been cleared
        // above.
        FGHelper.setContext(app);
        DGAdUtils.setContext(app);
        UnityGame.setContext(app, "com.ixnotia.android.unity.UnityPlayerActivity");
        return app;
    }

    /** Writes the downloaded game configuration, which AppConfig prefers to the bundled one. */
    public static void config(Application app, String json) throws Exception {
        // FileWriter truncates, so each call replaces any earlier content of appconfig.json rather
        // than appending to it.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "appconfig.json"))) {
            out.write(json);
        }
        set(AppConfig.class, "sCache", null);
    }

    /**
     * Sets a boolean, such as PrivacyPolicy_IS_TAP, in the manifest meta-data through the
     * Robolectric package manager shadow; it edits the live package info, so the value holds for
     * the rest of the test.
     */
    public static void meta(Application app, String key, boolean value) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean(key, value);
    }

    /**
     * Writes a static field by name whether or not it is private; the null target works only for
     * static fields, and an unknown name throws NoSuchFieldException to the caller.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
