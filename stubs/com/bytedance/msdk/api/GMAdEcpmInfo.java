package com.bytedance.msdk.api;

/** Stand-in for the GroMore SDK's price of an ad (GroMore is not served by any registry). */
public class GMAdEcpmInfo {
    private final String mAdNetworkPlatformName;
    private final String mAdNetworkRitId;
    private final String mPreEcpm;

    /** The winning network, its ad slot id, and the eCPM in fen, as text. */
    public GMAdEcpmInfo(String adNetworkPlatformName, String adNetworkRitId, String preEcpm) {
        mAdNetworkPlatformName = adNetworkPlatformName;
        mAdNetworkRitId = adNetworkRitId;
        mPreEcpm = preEcpm;
    }

    public String getAdNetworkPlatformName() {
        return mAdNetworkPlatformName;
    }

    public String getAdNetworkRitId() {
        return mAdNetworkRitId;
    }

    public String getPreEcpm() {
        return mPreEcpm;
    }
}
