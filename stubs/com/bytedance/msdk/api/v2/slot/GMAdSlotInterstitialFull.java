/*
 * Nothing in this stub reads these settings, while GroMore sends them with the ad request.
 */
package com.bytedance.msdk.api.v2.slot;

/** Stand-in for the GroMore SDK's full-screen interstitial request (GroMore is not served by any registry). */
public class GMAdSlotInterstitialFull {
    private int mDownloadType;
    private int mWidth;
    private int mHeight;
    private String mUserID;
    private int mOrientation;

    public static class Builder {
        private final GMAdSlotInterstitialFull slot = new GMAdSlotInterstitialFull();

        public Builder setDownloadType(int downloadType) {
            slot.mDownloadType = downloadType;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            slot.mWidth = width;
            slot.mHeight = height;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.mUserID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.mOrientation = orientation;
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return slot;
        }
    }
}
