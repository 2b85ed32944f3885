/*
 * Shows a three-image ad item. The constructor that takes a bid inflates the layout, finds three
 * image views and loads the first three image URLs of the bid's ad into them. A tap anywhere on
 * the view asks the action listener to jump, and getUrlByInteractType picks which action URL the
 * jump uses from the bid's interact type.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tradplus.ads.base.common.TPImageLoader;
import com.tradplus.ads.common.util.ResourceUtils;

import java.util.List;

/**
 * 三图广告
 */
public class ThirdPicView extends LinearLayout implements View.OnClickListener {
    private ImageView tp_img_thirdpic1, tp_img_thirdpic2, tp_img_thirdpic3;
    private TPPayloadInfo.SeatBid.BidCn bidCn;
    private TPInnerNativeSplashFactory.OnActionListener onActionListener;

    /**
     * The click listener is set before bidCn is checked, so a tap with a null bidCn jumps nowhere.
     */
    public ThirdPicView(Context context, TPPayloadInfo.SeatBid.BidCn bidCn, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        super(context);
        initView(context, bidCn, onActionListener);
    }

    /**
     * This constructor inflates no layout and sets no bid, listener or click handling.
     */
    public ThirdPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView(Context context, TPPayloadInfo.SeatBid.BidCn bidCn, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_express_item_thirdpic"), this);
        this.bidCn = bidCn;
        this.onActionListener = onActionListener;

        setOnClickListener(this);
        tp_img_thirdpic1 = (ImageView) findViewById(ResourceUtils.getViewIdByName(context, "tp_img_thirdpic1"));
        tp_img_thirdpic2 = (ImageView) findViewById(ResourceUtils.getViewIdByName(context, "tp_img_thirdpic2"));
        tp_img_thirdpic3 = (ImageView) findViewById(ResourceUtils.getViewIdByName(context, "tp_img_thirdpic3"));

        if (bidCn != null) {
            TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn.getAd();
            // A missing ad or image list returns after the click listener is set, leaving the
            // image views as inflated.
            if (ad == null) {
                return;
            }
            List<TPPayloadInfo.SeatBid.BidCn.Ad.Images> images = ad.getImages();
            if (images == null) {
                return;
            }
            // Each slot loads only when the list is long enough and its URL is non-empty, so a
            // list of two leaves the third image as inflated, and images past the third are
            // ignored.
            if (images.size() >= 1 && !TextUtils.isEmpty(images.get(0).getUrl())) {
                TPImageLoader.getInstance().loadImage(tp_img_thirdpic1, images.get(0).getUrl());
            }

            if (images.size() >= 2 && !TextUtils.isEmpty(images.get(1).getUrl())) {
                TPImageLoader.getInstance().loadImage(tp_img_thirdpic2, images.get(1).getUrl());
            }

            if (images.size() >= 3 && !TextUtils.isEmpty(images.get(2).getUrl())) {
                TPImageLoader.getInstance().loadImage(tp_img_thirdpic3, images.get(2).getUrl());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bidCn check here also keeps getUrlByInteractType from reading a null bid, since that
        // method does not check it.
        if (onActionListener != null && bidCn != null) {
            onActionListener.onJump(getUrlByInteractType(), bidCn.getInteract_type());
        }
    }

    /**
     * Gets url by interact type.
     *
     * @return the url by interact type
     */
    public String getUrlByInteractType() {
        // A null action gives "" for every interact type.
        TPPayloadInfo.SeatBid.BidCn.Action action = bidCn.getAction();
        if (action == null) {
            return "";
        }
        String url = "";
        int interact_type = bidCn.getInteract_type();
        // Types 2, 3, 4 and 6 map to the landing page, app download, deeplink and quick app URLs,
        // and any other type returns ""; for example, interact_type 4 returns
        // action.getDeeplink_url().
        switch (interact_type) {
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
                break;
        }
        return url;
    }
}
