package com.tapsdk.tapad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TapTap ad SDK's banner (the SDK is not served by any registry): a banner, an
 * app-download one or not, with its bid price. Its view reports show when it is put on screen,
 * click (and, for a download banner, download click) when tapped, and close when its close mark is
 * tapped. Win and loss notices are kept.
 */
public class TapBannerAd {
    private final Long mBidPrice;
    private final boolean mDownload;
    private BannerInteractionListener mListener;
    private FrameLayout mBannerView;
    private Map<String, Object> mWinNotice;
    private Map<String, Object> mLossNotice;

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onDownloadClick();
    }

    /**
     * A banner bid at the given price (in the SDK's bid unit), or with no price when null; download
     * tells whether it is an app-download banner.
     */
    public TapBannerAd(Long bidPrice, boolean download) {
        mBidPrice = bidPrice;
        mDownload = download;
    }

    void makeView(Context context) {
        mBannerView = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("TapTap 广告");
        ad.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClick();
                if (mDownload) {
                    mListener.onDownloadClick();
                }
            }
        });
        TextView close = new TextView(context);
        close.setText("×");
        close.setOnClickListener(v -> {
            removeView();
            if (mListener != null) {
                mListener.onAdClose();
            }
        });
        mBannerView.addView(ad);
        mBannerView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        mBannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mListener != null) {
                    mListener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void removeView() {
        if (mBannerView != null && mBannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
        }
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        mListener = listener;
    }

    public View getBannerView() {
        return mBannerView;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        if (mBidPrice != null) {
            info.put("bid_price", mBidPrice);
        }
        return info;
    }

    public void sendWinNotification(Map<String, Object> extras) {
        mWinNotice = extras;
    }

    public void sendLossNotification(Map<String, Object> extras) {
        mLossNotice = extras;
    }

    public Map<String, Object> getWinNotice() {
        return mWinNotice;
    }

    public Map<String, Object> getLossNotice() {
        return mLossNotice;
    }

    /** Takes the banner off screen and drops it. */
    public void dispose() {
        removeView();
        mListener = null;
        mBannerView = null;
    }
}
