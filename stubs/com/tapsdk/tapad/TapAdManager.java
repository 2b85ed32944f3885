package com.tapsdk.tapad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TapTap ad SDK's ad manager (the SDK is not served by any registry): it makes the
 * loaders, and holds the banner each ad space is to fill with; a space without one has no fill.
 */
public class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();
    final Map<Long, TapBannerAd> bannerFills = new HashMap<>();

    public static TapAdManager get() {
        return INSTANCE;
    }

    public TapAdNative createAdNative(Context context) {
        return new TapAdNative(context);
    }

    public void setBannerFill(long spaceId, TapBannerAd bannerAd) {
        bannerFills.put(spaceId, bannerAd);
    }
}
