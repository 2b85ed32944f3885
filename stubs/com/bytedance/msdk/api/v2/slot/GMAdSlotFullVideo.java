package com.bytedance.msdk.api.v2.slot;

/** Stand-in for the GroMore SDK's full-screen video request (GroMore is not served by any registry). */
public class GMAdSlotFullVideo {
    private String mUserID;
    private int mOrientation;

    public static class Builder {
        private final GMAdSlotFullVideo slot = new GMAdSlotFullVideo();

        public Builder setUserID(String userID) {
            slot.mUserID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.mOrientation = orientation;
            return this;
        }

        public GMAdSlotFullVideo build() {
            return slot;
        }
    }
}
