/*
 * Shows an APK download confirmation as a dialog anchored to the bottom of the screen. The
 * constructor builds the ApkConfirmView and hands it the bid and both listeners before the dialog
 * is created. onCreate then places that view in a bottom-centered wrapper, pins the window to the
 * screen bottom and sets its width from the current activity's display.
 */
package com.tp.adx.sdk.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.common.network.ApkDownloadManager;
import com.tradplus.ads.base.GlobalTradPlus;

public class InnerNativeConfirmDialog extends Dialog {
    private ApkConfirmView apkConfirmView;
    private Context context;

    public InnerNativeConfirmDialog(Context context, TPPayloadInfo.SeatBid.BidCn bidCn, TPInnerNativeSplashFactory.OnActionListener onClickDownloadListener, ApkDownloadManager.OnDownloadStatusListener onDownloadStatusListener) {
        super(context);
        this.context = context;
        apkConfirmView = new ApkConfirmView(context);
        apkConfirmView.setData(bidCn, onClickDownloadListener, onDownloadStatusListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lp);
        linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(apkConfirmView);
        setContentView(linearLayout);


        final Window dialogWindow = getWindow();
        // Without an explicit layout the dialog window would wrap its content; this spans the
        // width and lets the height follow the confirm view.
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);

        setWindowSize();
    }


    /**
     * Uses the pixel width of the activity held by GlobalTradPlus, or 1080 px when there is none.
     * This replaces the MATCH_PARENT width set in onCreate with that fixed value.
     */
    private void setWindowSize() {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        int width = 1080;
        if (activity == null) {
            width = 1080;
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }

        final WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
        dialogParams.width = width;
        getWindow().setAttributes(dialogParams);
    }


}
