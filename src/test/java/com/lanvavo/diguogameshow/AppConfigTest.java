/*
 * Walks AppConfig through three sources in order of precedence. The first is the bundled asset;
 * the second is a downloaded appconfig.json in the files directory, which GameTestEnv.config
 * writes and which then takes priority; the third is the engine's native getters, used once
 * MeltenoGameShow.onInited has run and answering from the same configuration. Each getter is typed
 * by its default, so a boolean, string or float default selects the lookup and is returned when
 * the key is missing.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melteno.sdk.GameTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void readsDownloadedFileElseBundledAssetElseEngine() throws Exception {
        Application app = GameTestEnv.start();
        // The bundled Configs/JSON/appconfig.json.
        assertTrue(AppConfig.getGameFunctionSetting(app, "rna_on", false));
        // A key present in the bundled file wins over the caller's default even when its value is
        // empty.
        assertEquals("", AppConfig.getGameFunctionSetting(app, "rna_city_monitor", "none"));
        assertEquals(2.5f, AppConfig.getGameFunctionSetting(app, "absent", 2.5f), 0f);
        assertTrue(AppConfig.isTAOn(app, "cn"));
        assertFalse(AppConfig.isTAOn(app, "US"));
        assertEquals(100f, AppConfig.getTARate(app), 0f);

        // A downloaded <filesDir>/appconfig.json comes first.
        GameTestEnv.config(app, "{\"sta_ta\":true,\"sta_ta_countries\":\"US,JP\",\"sta_ta_rate\":30,"
                + "\"game_function_setting\":{\"rna_on\":false,\"rna_city_monitor\":\"上海\",\"rate\":0.5}}");
        assertFalse(AppConfig.getGameFunctionSetting(app, "rna_on", true));
        assertEquals("上海", AppConfig.getGameFunctionSetting(app, "rna_city_monitor", ""));
        // Numbers in game_function_setting, such as 0.5, come back as floats.
        assertEquals(0.5f, AppConfig.getGameFunctionSetting(app, "rate", 1f), 0f);
        assertTrue(AppConfig.isTAOn(app, "JP"));
        assertFalse(AppConfig.isTAOn(app, "CN"));
        assertEquals(30f, AppConfig.getTARate(app), 0f);

        // Once the engine has started, its native getters answer, from the same configuration.
        MeltenoGameShow.onInited();
        assertFalse(AppConfig.getGameFunctionSetting(app, "rna_on", true));
        // For a missing key the native getter still yields the caller's default.
        assertEquals("none", AppConfig.getGameFunctionSetting(app, "absent", "none"));
        assertEquals(30f, AppConfig.getTARate(app), 0f);

        // sta_ta false turns TA off for every country.
        GameTestEnv.config(app, "{\"sta_ta\":false,\"sta_ta_countries\":\"CN\"}");
        // CN is in the country list, yet the result is false because the sta_ta flag is checked as
        // well.
        assertFalse(AppConfig.isTAOn(app, "CN"));
    }
}
