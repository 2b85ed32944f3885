/*
 * Holds the details of one shown ad in an AdInfo that cannot change after construction: its type,
 * platform, unit and placement ids, transaction id, and price with its currency. The three type
 * checks compare adType with fixed names, and full screen covers both interstitial and rewarded
 * video.
 */
package com.tinypiece.android.common.support;

/**
 * The ad support layer's view of ads shown to the player.
 */
public class ADSupport {

    /** One shown ad, as the ad callbacks hand it on. */
    public static class AdInfo {
        /**
         * adType is matched against these exact, case-sensitive names, so a null or unknown type
         * makes isFullScreenAd, isBanner and isInterstitialAd all return false.
         */
        private static final String INTERSTITIAL = "Interstitial";
        private static final String REWARDED_VIDEO = "RewardedVideo";
        private static final String BANNER = "Banner";

        private final String adType;
        private final String platform;
        private final String unitId;
        private final String networkPlacementId;
        private final String transactionId;
        /**
         * The price and currency are kept exactly as passed, with no check and no conversion.
         */
        private final double price;
        private final String currency;

        public AdInfo(String adType, String platform, String unitId, String networkPlacementId,
                      String transactionId, double price, String currency) {
            this.adType = adType;
            this.platform = platform;
            this.unitId = unitId;
            this.networkPlacementId = networkPlacementId;
            this.transactionId = transactionId;
            this.price = price;
            this.currency = currency;
        }

        public boolean isFullScreenAd() {
            // Both interstitial and rewarded video count as full screen; a banner does not.
            return isInterstitialAd() || REWARDED_VIDEO.equals(adType);
        }

        public boolean isBanner() {
            return BANNER.equals(adType);
        }

        public boolean isInterstitialAd() {
            return INTERSTITIAL.equals(adType);
        }

        public String getAdType() {
            return adType;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getPlatform() {
            return platform;
        }

        public String getNetworkPlacementId() {
            return networkPlacementId;
        }

        public String getUnitId() {
            return unitId;
        }

        public double getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }
    }
}
