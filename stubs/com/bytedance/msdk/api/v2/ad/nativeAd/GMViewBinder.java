package com.bytedance.msdk.api.v2.ad.nativeAd;

/**
 * Stand-in for the GroMore SDK's view binder (GroMore is not served by any registry): the ids of
 * the views in the app's layout that show each part of a self-rendered ad.
 */
public class GMViewBinder {
    final int layoutId;
    int titleId;
    int descriptionTextId;
    int callToActionId;
    int iconImageId;
    int logoLayoutId;
    int mediaViewId;

    private GMViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The ids of the views a tap on which counts as a click on the ad. */
    int[] clickableIds() {
        return new int[]{titleId, descriptionTextId, callToActionId, iconImageId, mediaViewId};
    }

    public static class Builder {
        private final GMViewBinder binder;

        public Builder(int layoutId) {
            binder = new GMViewBinder(layoutId);
        }

        public Builder titleId(int id) {
            binder.titleId = id;
            return this;
        }

        public Builder descriptionTextId(int id) {
            binder.descriptionTextId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            binder.callToActionId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            binder.iconImageId = id;
            return this;
        }

        public Builder logoLayoutId(int id) {
            binder.logoLayoutId = id;
            return this;
        }

        public Builder mediaViewIdId(int id) {
            binder.mediaViewId = id;
            return this;
        }

        public GMViewBinder build() {
            return binder;
        }
    }
}
