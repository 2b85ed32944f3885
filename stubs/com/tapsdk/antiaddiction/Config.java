package com.tapsdk.antiaddiction;

/**
 * Stand-in for TapTap's anti-addiction configuration (TapSDK; no registry serves it).
 */
public class Config {
    public final boolean showSwitchAccount;
    public final boolean enableTapLogin;
    public final String clientId;

    private Config(Builder builder) {
        showSwitchAccount = builder.showSwitchAccount;
        enableTapLogin = builder.enableTapLogin;
        clientId = builder.clientId;
    }

    public static class Builder {
        private boolean showSwitchAccount;
        private boolean enableTapLogin;
        private String clientId;

        public Builder showSwitchAccount(boolean show) {
            showSwitchAccount = show;
            return this;
        }

        public Builder enableTapLogin(boolean enable) {
            enableTapLogin = enable;
            return this;
        }

        public Builder withClientId(String id) {
            clientId = id;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
