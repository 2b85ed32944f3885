package com.bytedance.msdk.api.v2.slot;

/** Stand-in for the GroMore SDK's native request (GroMore is not served by any registry). */
public class GMAdSlotNative {
    private int mWidth;
    private int mHeight;
    private int mAdCount = 1;

    /** The requested width, in dp. */
    public int getWidth() {
        return mWidth;
    }

    /** The requested height, in dp. */
    public int getHeight() {
        return mHeight;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public static class Builder {
        private final GMAdSlotNative slot = new GMAdSlotNative();

        public Builder setImageAdSize(int width, int height) {
            slot.mWidth = width;
            slot.mHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.mAdCount = adCount;
            return this;
        }

        public GMAdSlotNative build() {
            return slot;
        }
    }
}
