package com.tradplus.ads.base.network.response;

/**
 * Stand-in for TradPlus's cross-promotion ad response (TradPlus is not served by any registry):
 * the creative's video URL.
 */
public class CPAdResponse {
    private String video_url;

    public String getVideo_url() {
        return video_url;
    }
}
