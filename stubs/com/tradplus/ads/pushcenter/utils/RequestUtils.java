package com.tradplus.ads.pushcenter.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TradPlus's request helper (TradPlus is not served by any registry): the name TradPlus
 * reports for a custom-network slot, and the time a step took.
 */
public class RequestUtils {
    private static final RequestUtils INSTANCE = new RequestUtils();
    private static final Map<String, String> CUSTOM_NETWORK_NAMES = new HashMap<>();

    static {
        CUSTOM_NETWORK_NAMES.put("49", "GM");
    }

    public static RequestUtils getInstance() {
        return INSTANCE;
    }

    public String getCustomAs(String networkId) {
        return CUSTOM_NETWORK_NAMES.get(networkId);
    }

    public long countRuntime(long startMillis) {
        return System.currentTimeMillis() - startMillis;
    }
}
