package com.tradplus.ads.kwad_ads;

import com.kwad.sdk.api.KsCustomController;

/**
 * Stand-in for TradPlus's Kuaishou init manager (TradPlus's Kuaishou adapter is not served by any
 * registry): it holds the privacy controller Kuaishou is started with.
 */
public class KuaishouInitManager {
    private static final KuaishouInitManager INSTANCE = new KuaishouInitManager();
    private KsCustomController mKsCustomController;

    public static KuaishouInitManager getInstance() {
        return INSTANCE;
    }

    public void setKsCustomController(KsCustomController ksCustomController) {
        mKsCustomController = ksCustomController;
    }

    public KsCustomController getKsCustomController() {
        return mKsCustomController;
    }
}
