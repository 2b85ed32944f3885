package com.tradplus.ads.base.util;

/** Stand-in for TradPlus's test-device switch (TradPlus is not served by any registry). */
public class TestDeviceUtil {
    private static final TestDeviceUtil INSTANCE = new TestDeviceUtil();
    public static TestDeviceUtil getInstance() {
        return INSTANCE;
    }

    /** Whether networks should serve test ads; this app never turns TradPlus's test-device mode on. */
    public boolean isNeedTestDevice() {
        return false;
    }
}
