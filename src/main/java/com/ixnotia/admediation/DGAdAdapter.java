package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * A network adapter of the mediation layer: what it loaded, from which network, at which price.
 */
public abstract class DGAdAdapter {
    public abstract DGAdType getAdType();

    public abstract DGAdPlatform getPlatform();

    public abstract String getPlatformId();

    /** The network's own placement id. */
    public abstract String sdkPlacementId();

    /** The eCPM in fen. */
    public abstract double getPrice();

    /**
     * Default until the ad has been graded; see DGAdCacheGroupGrade.
     */
    public abstract DGAdCacheGroupGrade getGrade();

    public abstract boolean getIsSubs();
}
