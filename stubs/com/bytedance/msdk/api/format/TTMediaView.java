package com.bytedance.msdk.api.format;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the GroMore SDK's video view of a native ad (GroMore is not served by any registry). */
public class TTMediaView extends FrameLayout {
    public TTMediaView(Context context) {
        super(context);
    }
}
