package com.tradplus.ads.common.serialization;

import com.google.gson.Gson;

/**
 * Stand-in for TradPlus's JSON parser (TradPlus is not served by any registry), handed on to Gson:
 * fields are filled by their JSON key; malformed input throws.
 */
public class JSON {
    private static final Gson GSON = new Gson();

    public static <T> T parseObject(String text, Class<T> clazz) {
        return GSON.fromJson(text, clazz);
    }
}
