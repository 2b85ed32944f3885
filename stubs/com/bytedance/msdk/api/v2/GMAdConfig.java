/*
 * Collects start-up settings through Builder; build returns the single config object that
 * Builder's setters wrote into.
 */
package com.bytedance.msdk.api.v2;

/** Stand-in for the GroMore SDK's start-up settings (GroMore is not served by any registry). */
public class GMAdConfig {
    private String mAppId;
    private String mAppName;
    private boolean mDebug;
    private String mPublisherDid;
    private boolean mOpenAdnTest;
    private GMPangleOption mPangleOption;
    private GMPrivacyConfig mPrivacyConfig;

    public String getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public GMPrivacyConfig getPrivacyConfig() {
        return mPrivacyConfig;
    }

    public static class Builder {
        private final GMAdConfig config = new GMAdConfig();

        public Builder setAppId(String appId) {
            config.mAppId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.mAppName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.mDebug = debug;
            return this;
        }

        public Builder setPublisherDid(String publisherDid) {
            config.mPublisherDid = publisherDid;
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            config.mOpenAdnTest = openAdnTest;
            return this;
        }

        public Builder setPangleOption(GMPangleOption pangleOption) {
            config.mPangleOption = pangleOption;
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            config.mPrivacyConfig = privacyConfig;
            return this;
        }

        public GMAdConfig build() {
            return config;
        }
    }
}
