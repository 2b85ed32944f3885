package com.bytedance.msdk.api.format;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the GroMore SDK's container of a self-rendered native ad (GroMore is not served by any registry). */
public class TTNativeAdView extends FrameLayout {
    public TTNativeAdView(Context context) {
        super(context);
    }
}
