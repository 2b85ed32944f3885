package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediation settings shipped in the game's bundled configuration.
 */
public class DGAdConfig {
    /**
     * A path inside the APK's assets, read through AssetManager, not a file path.
     */
    private static final String APP_CONFIG_ASSET = "Configs/JSON/appconfig.json";
    private static final DGAdConfig sInstance = new DGAdConfig();

    public static DGAdConfig getInstance() {
        return sInstance;
    }

    /**
     * The eCPM thresholds in yuan per ad type, {"Rewarded":{"ecpm_h":..,"ecpm_m":..},
     * "Interstitial":{..}}; null when the configuration has none.
     */
    public JSONObject getPriceGradeConfig() {
        // Reads and parses the asset on each call, and needs DGAdUtils.setContext to have run
        // first.
        String data = DGAdFileHelper.readAssetFileData(DGAdUtils.getContext(), APP_CONFIG_ASSET);
        if (data == null) {
            return null;
        }
        try {
            // The thresholds here are yuan while adapter prices are fen: an ecpm_h of 5 equals 500
            // in DGAdAdapter.getPrice.
            return new JSONObject(data).optJSONObject("price_grade_config");
        } catch (JSONException e) {
            return null;
        }
    }
}
