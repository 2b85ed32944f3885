package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GroMore SDK's native ad (GroMore is not served by any registry). An express ad
 * brings its own view at the requested size, with a close mark that opens the dislike dialog; a
 * self-rendered ad is shown in the app's layout through registerView. Either reports show when its
 * view is put on screen (and video start, for a video ad) and click when a registered view is tapped.
 */
public class GMNativeAd {
    private final boolean mExpress;
    private final GMAdEcpmInfo mEcpm;
    private String mTitle;
    private String mDescription;
    private int mAdImageMode;
    private String mImageUrl;
    private List<String> mImageList;
    private String mIconUrl;
    private int mInteractionType;
    private String mActionText;
    private GMAdSlotNative mSlot;
    private View mExpressView;
    private GMNativeAdListener mListener;
    private GMVideoListener mVideoListener;
    private Activity mDislikeActivity;
    private GMDislikeCallback mDislikeCallback;

    /** An ad the network renders itself (express) or the app renders, at the given price. */
    public GMNativeAd(boolean express, GMAdEcpmInfo ecpm) {
        mExpress = express;
        mEcpm = ecpm;
    }

    public GMNativeAd setContent(String title, String description, int adImageMode, String imageUrl,
                                 List<String> imageList, String iconUrl, int interactionType, String actionText) {
        mTitle = title;
        mDescription = description;
        mAdImageMode = adImageMode;
        mImageUrl = imageUrl;
        mImageList = imageList;
        mIconUrl = iconUrl;
        mInteractionType = interactionType;
        mActionText = actionText;
        return this;
    }

    void onLoaded(Context context, GMAdSlotNative slot) {
        mSlot = slot;
        if (!mExpress) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(slot.getWidth() * density),
                Math.round(slot.getHeight() * density)));
        TextView content = new TextView(context);
        content.setText(mTitle == null ? "GroMore 广告" : mTitle);
        TextView dislike = new TextView(context);
        dislike.setText("×");
        dislike.setOnClickListener(v -> showDislike());
        view.addView(content);
        view.addView(dislike, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        trackShowAndClicks(view, Collections.singletonList(content));
        mExpressView = view;
    }

    private void trackShowAndClicks(View shown, List<View> clickViews) {
        Runnable onShow = () -> {
            if (mListener != null) {
                mListener.onAdShow();
            }
            if (mVideoListener != null && (mAdImageMode == 5 || mAdImageMode == 15)) {
                mVideoListener.onVideoStart();
            }
        };
        if (shown.isAttachedToWindow()) {
            onShow.run();
        } else {
            shown.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    onShow.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onAdClick();
                    }
                });
            }
        }
    }

    private void showDislike() {
        GMDislikeCallback callback = mDislikeCallback;
        if (callback == null || mDislikeActivity == null) {
            return;
        }
        String[] reasons = {"不感兴趣", "看过了"};
        new AlertDialog.Builder(mDislikeActivity)
                .setItems(reasons, (dialog, which) -> callback.onSelected(which, reasons[which]))
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
        callback.onShow();
    }

    public boolean isExpressAd() {
        return mExpress;
    }

    public View getExpressView() {
        return mExpressView;
    }

    /** Lays out the express view and reports its size, in dp. */
    public void render() {
        if (mListener instanceof GMNativeExpressAdListener && mExpressView != null) {
            ((GMNativeExpressAdListener) mListener).onRenderSuccess(mSlot.getWidth(), mSlot.getHeight());
        }
    }

    public GMAdEcpmInfo getBestEcpm() {
        return mEcpm;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /** 2 small image, 3 large image, 4 group of images, 5 video, 15 vertical video, 16 vertical image. */
    public int getAdImageMode() {
        return mAdImageMode;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public List<String> getImageList() {
        return mImageList;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /** 2 browser, 3 landing page, 4 download, 5 phone call. */
    public int getInteractionType() {
        return mInteractionType;
    }

    public String getActionText() {
        return mActionText;
    }

    /** Only an express ad carries a close mark to open the dislike dialog from. */
    public boolean hasDislike() {
        return mExpress;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        mDislikeActivity = activity;
        mDislikeCallback = callback;
    }

    public void setNativeAdListener(GMNativeAdListener listener) {
        mListener = listener;
    }

    public void setVideoListener(GMVideoListener listener) {
        mVideoListener = listener;
    }

    /**
     * Binds a self-rendered ad to the app's layout in the container: the click views, the creative
     * views and the views the binder names become clickable; show is reported once it is on screen.
     */
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews,
                             List<View> creativeViews, GMViewBinder viewBinder) {
        List<View> clickable = new ArrayList<>(clickViews);
        clickable.addAll(creativeViews);
        for (int id : viewBinder.clickableIds()) {
            clickable.add(container.findViewById(id));
        }
        trackShowAndClicks(container, clickable);
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        mListener = null;
        mVideoListener = null;
        mDislikeCallback = null;
    }
}
