package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

/** Stand-in for the GroMore SDK's express (network-rendered) native listener (GroMore is not served by any registry). */
public interface GMNativeExpressAdListener extends GMNativeAdListener {
    void onRenderFail(View view, String msg, int code);

    void onRenderSuccess(float width, float height);
}
