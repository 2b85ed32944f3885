package com.melteno.sdk;

import org.json.JSONObject;

/**
 * The attribution that Reyun's attribution query answers with.
 */
public class TrackingAttribution {
    /** "organic", "non_organic" or another state of the query. */
    public String result;

    /** The attribution from the query's "info" object, or null when there is none. */
    public static TrackingAttribution fromJson(JSONObject info) {
        if (info == null) {
            return null;
        }
        TrackingAttribution attribution = new TrackingAttribution();
        // A missing "result" key becomes an empty string, so result is never null once built.
        attribution.result = info.optString("result", "");
        return attribution;
    }
}
