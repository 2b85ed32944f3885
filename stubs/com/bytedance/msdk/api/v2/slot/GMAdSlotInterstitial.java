package com.bytedance.msdk.api.v2.slot;

/** Stand-in for the GroMore SDK's interstitial request (GroMore is not served by any registry). */
public class GMAdSlotInterstitial {
    private int mDownloadType;
    private int mWidth;
    private int mHeight;

    public static class Builder {
        private final GMAdSlotInterstitial slot = new GMAdSlotInterstitial();

        public Builder setDownloadType(int downloadType) {
            slot.mDownloadType = downloadType;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            slot.mWidth = width;
            slot.mHeight = height;
            return this;
        }

        public GMAdSlotInterstitial build() {
            return slot;
        }
    }
}
