/*
 * These settings are only stored and nothing in this stub reads them, unlike GroMore, which passes
 * them on to Pangle.
 */
package com.bytedance.msdk.api.v2;

/** Stand-in for the GroMore SDK's Pangle settings (GroMore is not served by any registry). */
public class GMPangleOption {
    private boolean mIsPaid;
    private int mTitleBarTheme;
    private boolean mAllowShowNotify;
    private boolean mIsUseTextureView;
    private String[] mNeedClearTaskReset;
    private String mKeywords;

    public static class Builder {
        private final GMPangleOption option = new GMPangleOption();

        public Builder setIsPaid(boolean isPaid) {
            option.mIsPaid = isPaid;
            return this;
        }

        public Builder setTitleBarTheme(int titleBarTheme) {
            option.mTitleBarTheme = titleBarTheme;
            return this;
        }

        public Builder setAllowShowNotify(boolean allowShowNotify) {
            option.mAllowShowNotify = allowShowNotify;
            return this;
        }

        public Builder setIsUseTextureView(boolean isUseTextureView) {
            option.mIsUseTextureView = isUseTextureView;
            return this;
        }

        public Builder setNeedClearTaskReset(String... activities) {
            option.mNeedClearTaskReset = activities;
            return this;
        }

        public Builder setKeywords(String keywords) {
            option.mKeywords = keywords;
            return this;
        }

        public GMPangleOption build() {
            return option;
        }
    }
}
