/*
 * Panel that asks the user to confirm an app download. initView runs from the base constructor: it
 * inflates the panel layout, finds its buttons and text views, and sets their click handlers.
 * setData then fills in the app name, icon, version, developer and intro from the bid's download
 * info. Close dismisses the panel, privacy and permission open links through onJump, and download
 * sends an APK request to the shared ApkDownloadManager before dismissing.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.common.network.ApkDownloadManager;
import com.tp.common.network.resource.ApkRequest;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.TPImageLoader;
import com.tradplus.ads.common.util.ResourceUtils;

public class ApkConfirmView extends BaseSplashChildView {

    private ImageView tp_img_icon;
    private TextView tp_tv_name;
    private TextView tp_tv_desc;
    private TextView tp_tv_version;
    private TextView tp_tv_dev;
    private Button tp_btn_close;
    private Button tp_btn_download;
    private TextView tp_btn_privacy;
    private TextView tp_btn_permission;

    /**
     * Null until setData runs. While it is null, the close, privacy and permission buttons do
     * nothing.
     */
    private TPInnerNativeSplashFactory.OnActionListener onClickDownloadListener;
    private TPPayloadInfo.SeatBid.BidCn.Downloadapp downloadapp;
    private ApkDownloadManager.OnDownloadStatusListener onDownloadStatusListener;

    public ApkConfirmView(Context context) {
        super(context);
    }

    public ApkConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        // Inflating into this makes the panel layout this view's children. Every id looked up
        // below must exist in it, because click handlers are set on those views directly.
        inflate(context, ResourceUtils.getLayoutIdByName(context,"tp_inner_layout_apk_confirm"),this);
        tp_btn_close = findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_close"));
        tp_btn_download = findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_download"));
        tp_btn_privacy = findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_privacy"));
        tp_btn_permission= findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_permission"));
        tp_img_icon = findViewById(ResourceUtils.getViewIdByName(context, "tp_img_icon"));
        tp_tv_name = findViewById(ResourceUtils.getViewIdByName(context, "tp_tv_name"));
        tp_tv_desc = findViewById(ResourceUtils.getViewIdByName(context, "tp_tv_desc"));
        tp_tv_version = findViewById(ResourceUtils.getViewIdByName(context, "tp_tv_version"));
        tp_tv_dev = findViewById(ResourceUtils.getViewIdByName(context, "tp_tv_dev"));
        setClickListener();
    }

    private void setClickListener() {
        tp_btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDownloadListener != null) {
                    onClickDownloadListener.onDismiss();
                }
            }
        });
        // The privacy link is opened with interact type 2, the landing page code.
        tp_btn_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDownloadListener != null) {
                    onClickDownloadListener.onJump(downloadapp.getPrivacy_agreement(),2);
                }
            }
        });
        tp_btn_permission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDownloadListener != null) {
                    String permissionUrl=downloadapp.getPermissions_url();
                    // Falls back to the privacy agreement URL when the bid gives no permissions
                    // URL.
                    if(TextUtils.isEmpty(permissionUrl)){
                        permissionUrl=downloadapp.getPrivacy_agreement();
                    }
                    onClickDownloadListener.onJump(permissionUrl,2);
                }
            }
        });
        tp_btn_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is chosen by the bid's interact type, so type 3 yields the app download
                // URL. The manager is built from the global app context, not this view's.
                // checkAndCleanApk runs before handleClick, and the status listener is registered
                // after it. The panel then dismisses.
                ApkRequest apkRequest=new ApkRequest();
                apkRequest.url= getUrlByInteractType();
                ApkDownloadManager.getInstance(GlobalTradPlus.getInstance().getContext()).checkAndCleanApk();
                ApkDownloadManager.getInstance(GlobalTradPlus.getInstance().getContext()).handleClick(apkRequest);
                ApkDownloadManager.getInstance(GlobalTradPlus.getInstance().getContext()).setOnDownloadStatusListener(onDownloadStatusListener);
                if (onClickDownloadListener != null) {
                    onClickDownloadListener.onDismiss();
                }
            }
        });
    }

    /**
     * Both listeners are stored before any check so that a dismiss can still be reported. A null
     * bid, or a bid without download info, dismisses at once and leaves the texts and icon unset.
     */
    public void setData(TPPayloadInfo.SeatBid.BidCn bidcn, TPInnerNativeSplashFactory.OnActionListener onClickDownloadListener, ApkDownloadManager.OnDownloadStatusListener onDownloadStatusListener) {
        this.onClickDownloadListener = onClickDownloadListener;
        this.onDownloadStatusListener = onDownloadStatusListener;
        this.bidCn = bidcn;
        if (bidCn == null) {
            if (onClickDownloadListener != null) {
                onClickDownloadListener.onDismiss();
            }
            return;
        }
        interactType = bidCn.getInteract_type();
        downloadapp = bidCn.getDownloadapp();
        if (downloadapp == null) {
            if (onClickDownloadListener != null) {
                onClickDownloadListener.onDismiss();
            }
            return;
        }
        tp_tv_name.setText(downloadapp.getApp_name());
        TPImageLoader.getInstance().loadImage(tp_img_icon, downloadapp.getApp_icon());
        tp_tv_version.setText(downloadapp.getApp_version());
        tp_tv_dev.setText(downloadapp.getAdvertiser_name());
        tp_tv_desc.setText(downloadapp.getApp_intro());
    }
}
