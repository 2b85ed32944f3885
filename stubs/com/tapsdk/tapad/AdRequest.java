package com.tapsdk.tapad;

/** Stand-in for the TapTap ad SDK's ad request (the SDK is not served by any registry). */
public class AdRequest {
    long spaceId;

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(long spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
