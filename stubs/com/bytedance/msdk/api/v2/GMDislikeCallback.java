package com.bytedance.msdk.api.v2;

/** Stand-in for the GroMore SDK's dislike-dialog callback (GroMore is not served by any registry). */
public interface GMDislikeCallback {
    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();

    void onShow();
}
