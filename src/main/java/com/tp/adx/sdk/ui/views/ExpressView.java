/*
 * Builds one express-style native ad view: it inflates a layout chosen by the payload's template
 * render type, binds the bid's title, description, call-to-action, icon and media, and reports
 * user actions. The main constructor runs initViews before init, because init writes into the
 * views that initViews looks up. Clicks on the close button go to onDismiss, and clicks on the
 * other bound views go to onJump with a URL picked by the bid's interact type. Each attach to a
 * window fires the impression callback.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tradplus.ads.base.common.TPImageLoader;
import com.tradplus.ads.common.util.ResourceUtils;

import java.util.List;

public class ExpressView extends LinearLayout implements View.OnClickListener {
    private TPPayloadInfo.SeatBid.BidCn bidInfo;
    private TextView tp_title;
    private TextView tp_subtitle;
    private Button tp_btn_close;
    private Button tp_btn_cta;
    private TPInnerMediaView tp_mediaview;

    private ImageView tp_img_icon;

    private TPInnerNativeSplashFactory.OnActionListener onActionListener;
    /**
     * Kept so onClick can resolve the close button id by name.
     */
    private Context context;

    private ExpressResizeViewGroup tp_resize_view;

    private OnExpressViewImpression onExpressViewImpression;

    public ExpressView(Context context, TPPayloadInfo.SeatBid.BidCn bidCn,
                       final TPPayloadInfo tpPayloadInfo,
                       TPInnerMediaView.OnPlayerListener onPlayerListener, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        super(context);
        initViews(context, tpPayloadInfo, bidCn);
        init(tpPayloadInfo, onPlayerListener, onActionListener);
    }

    /**
     * Inflates nothing and binds no data, so every view field stays null for a view built this
     * way.
     */
    public ExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews(Context context, TPPayloadInfo tpPayloadInfo, TPPayloadInfo.SeatBid.BidCn bidCn) {
        this.context = context;
        this.bidInfo = bidCn;
        TPPayloadInfo.Ext ext = tpPayloadInfo.getExt();
        // With no ext or render style the type is 0, which takes the up-picture, down-text layout.
        TPPayloadInfo.Ext.AppRenderStye appRenderStye = ext == null ? null : ext.getRender_style();
        int expressType = appRenderStye == null ? 0 : appRenderStye.getTemplate_render_type();
        String layoutName = "tp_inner_layout_express_lprt";
        switch (expressType) {
            case 1:
                //左图右文
                layoutName = "tp_inner_layout_express_lprt";
                break;
            case 2:
                layoutName = "tp_inner_layout_express_ltrp";
                break;
            case 4:
                layoutName = "tp_inner_layout_express_utdp";
                break;
            // Type 5 uses the three-picture layout when the ad has at least three images or the
            // bid is null. With fewer images the name stays at its left-picture default, matching
            // the 120-wide scale that ExpressResizeViewGroup picks for the same case.
            case 5:
                if (bidCn != null) {
                    TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn.getAd();
                    if (ad == null) {
                        // Returns before inflating, so no child views or listeners exist; init
                        // then stops at the same null ad, so no view is touched.
                        return;
                    }

                    List<TPPayloadInfo.SeatBid.BidCn.Ad.Images> imgList = ad.getImages();

                    if (imgList != null && imgList.size() >= 3) {
                        layoutName = "tp_inner_layout_express_thirdpic";
                    }
                } else
                    layoutName = "tp_inner_layout_express_thirdpic";
                break;
            case 3:
            default:
                layoutName = "tp_inner_layout_express_updt";
                break;
        }
        // Children are attached to this view, so the lookups below search the chosen template.
        inflate(context, ResourceUtils.getLayoutIdByName(context, layoutName), this);


        tp_resize_view = findViewById(ResourceUtils.getViewIdByName(context, "tp_resize_view"));
        // The resize container is optional per template; when present it gets the same bid and
        // type, so its aspect ratio matches the chosen layout.
        if (tp_resize_view != null) {
            tp_resize_view.setExpressType(bidCn, expressType);
        }

        tp_mediaview = findViewById(ResourceUtils.getViewIdByName(context, "tp_mediaview"));
        tp_title = findViewById(ResourceUtils.getViewIdByName(context, "tp_title"));
        tp_subtitle = findViewById(ResourceUtils.getViewIdByName(context, "tp_subtitle"));
        tp_btn_cta = findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_cta"));
        tp_btn_close = findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_close"));
        tp_img_icon = findViewById(ResourceUtils.getViewIdByName(context, "tp_img_icon"));
        // These five views are used without null checks, so every template reached here must
        // contain them; only the icon is checked.
        tp_mediaview.setOnClickListener(this);
        tp_title.setOnClickListener(this);
        tp_subtitle.setOnClickListener(this);
        tp_btn_cta.setOnClickListener(this);
        tp_btn_close.setOnClickListener(this);
        if (tp_img_icon != null) {
            tp_img_icon.setOnClickListener(this);
        }

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Runs on every attach, so removing and re-adding the view reports again; the
                // callback must be set before attach to catch the first one.
                if (onExpressViewImpression != null) {
                    onExpressViewImpression.onImpression();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }

    public void init(TPPayloadInfo tpPayloadInfo, TPInnerMediaView.OnPlayerListener onPlayerListener, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        // The action listener is stored only after this check, so with a null bid clicks never
        // reach onJump, which reads bidInfo.
        if (bidInfo == null) {
            return;
        }
        this.onActionListener = onActionListener;
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
        if (ad == null) {
            return;
        }
        tp_title.setText(ad.getTitle());
        tp_subtitle.setText(ad.getDesc());
        tp_mediaview.setIsMute(true);
        // The media view receives the same action listener and bid as this view.
        tp_mediaview.setVideoConfig(bidInfo, onActionListener);
        tp_mediaview.setOnPlayerListener(onPlayerListener);
        tp_mediaview.setPayloadInfo(bidInfo, tpPayloadInfo, onActionListener);
        String btnCta = ad.getCta();
        // An empty call-to-action keeps the button's text from the layout.
        if (!TextUtils.isEmpty(btnCta)) {
            tp_btn_cta.setText(btnCta);
        }

        if (tp_img_icon != null) {
            TPPayloadInfo.SeatBid.BidCn.Ad.Images icon = ad.getIcon();
            if (icon != null) {
                String url = icon.getUrl();
                TPImageLoader.getInstance().loadImage(tp_img_icon, url);
            }
        }
    }

    public void setOnExpressViewImpression(OnExpressViewImpression onExpressViewImpression) {
        this.onExpressViewImpression = onExpressViewImpression;
    }

    @Override
    public void onClick(View view) {
        // A close only dismisses; any other registered view reports a jump.
        if (view.getId() == ResourceUtils.getViewIdByName(context, "tp_btn_close")) {
            if (onActionListener != null)
                onActionListener.onDismiss();
            return;
        }
        if (onActionListener != null) {
            onActionListener.onJump(getUrlByInteractType(), bidInfo.getInteract_type());
        }
    }

    public interface OnExpressViewImpression {
        void onImpression();
    }

    public String getUrlByInteractType() {
        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
        if (action == null) {
            return "";
        }
        String url = "";
        // Interact types 2, 3, 4 and 6 select the landing page, download, deeplink and quick-app
        // URLs; any other type, or a missing action, yields an empty string.
        switch (bidInfo.getInteract_type()) {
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
            default:
                break;
        }
        return url;
    }

}
