package com.tradplus.ads.base.util;

/** Stand-in for TradPlus's test-device switch (TradPlus is not served by any registry). */
public class TestDeviceUtil {
    private static final TestDeviceUtil INSTANCE = new TestDeviceUtil();
    private boolean mNeedTestDevice;

    public static TestDeviceUtil getInstance() {
        return INSTANCE;
    }

    public void setNeedTestDevice(boolean needTestDevice) {
        mNeedTestDevice = needTestDevice;
    }

    public boolean isNeedTestDevice() {
        return mNeedTestDevice;
    }
}
