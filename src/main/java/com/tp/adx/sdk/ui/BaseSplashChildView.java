/*
 * Base for splash child views that keep one bid and its interaction type, and turn that type into
 * a URL from the bid's action. Both constructors store the context and then call initView. That
 * makes initView run before any subclass constructor body.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;

public abstract class BaseSplashChildView extends LinearLayout {
    protected TPPayloadInfo.SeatBid.BidCn bidCn;//广告数据
    protected int interactType;//广告交互类型
    protected Context context;

    public BaseSplashChildView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BaseSplashChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public abstract void initView();

    /**
     * Type 2 gives the landing page URL, 3 the app download URL, 4 the deeplink URL and 6 the
     * quick app URL. Any other type, such as 5, returns an empty string, and so does a missing
     * action. bidCn must already be set, or getAction is called on null.
     */
    public String getUrlByInteractType() {
        TPPayloadInfo.SeatBid.BidCn.Action action = bidCn.getAction();
        if (action == null) {
            return "";
        }
        String url = "";
        switch (interactType) {
            case 2:
                url = action.getLandingpage_url();
                break;
            case 3:
                url = action.getApp_download_url();
                break;
            case 4:
                url = action.getDeeplink_url();
                break;
            case 6:
                url = action.getQuick_app_url();
                break;
            default:
        }
        return url;
    }
}
