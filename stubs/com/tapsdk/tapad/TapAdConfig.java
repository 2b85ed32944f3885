package com.tapsdk.tapad;

/** Stand-in for the TapTap ad SDK's start-up settings (the SDK is not served by any registry). */
public class TapAdConfig {
    public long mediaId;
    public String mediaName;
    public String mediaKey;
    public String mediaVersion;
    public String gameChannel;
    public String aggregationChannel;
    public String tapClientId;
    public boolean debug;
    public TapAdCustomController customController;
    /** Extra settings, a JSON array of {name, value}. */
    public String data;

    public static class Builder {
        private final TapAdConfig config = new TapAdConfig();

        public Builder withMediaId(long mediaId) {
            config.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            config.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            config.mediaKey = mediaKey;
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            config.mediaVersion = mediaVersion;
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            config.gameChannel = gameChannel;
            return this;
        }

        public Builder withAggregationChannel(String aggregationChannel) {
            config.aggregationChannel = aggregationChannel;
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            config.tapClientId = tapClientId;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder withCustomController(TapAdCustomController customController) {
            config.customController = customController;
            return this;
        }

        public Builder withData(String data) {
            config.data = data;
            return this;
        }

        public TapAdConfig build() {
            return config;
        }
    }
}
