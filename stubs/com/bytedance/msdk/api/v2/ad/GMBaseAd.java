package com.bytedance.msdk.api.v2.ad;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

/**
 * Stand-in for the GroMore SDK's common ad (GroMore is not served by any registry). A load takes
 * what the ad unit answers; a loaded ad is shown once, full screen, over the given activity.
 */
public abstract class GMBaseAd {
    private final String mAdUnitId;
    private GMAdEcpmInfo mEcpm;
    private boolean mShown;
    private boolean mDestroyed;

    protected GMBaseAd(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Loads what the ad unit answers; the error, or null when it filled. */
    protected AdError load() {
        Object fill = GMMediationAdSdk.getFill(mAdUnitId);
        if (fill instanceof GMAdEcpmInfo) {
            mEcpm = (GMAdEcpmInfo) fill;
            return null;
        }
        return fill instanceof AdError ? (AdError) fill : new AdError(AdError.ERROR_CODE_NO_FILL, "no fill");
    }

    /**
     * Shows the ad as a full-screen dialog: shown when it opens, clicked when its content is tapped,
     * closed when it is dismissed; false, showing nothing, when it is not ready.
     */
    protected boolean show(Activity activity, Runnable onShow, Runnable onClick, Runnable onClose) {
        if (!isReady()) {
            return false;
        }
        mShown = true;
        TextView content = new TextView(activity);
        content.setText("GroMore 广告");
        content.setOnClickListener(v -> onClick.run());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> onShow.run());
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return true;
    }

    protected static AdError notReady() {
        return new AdError(-1, "ad is not ready");
    }

    /** The price of the loaded ad. */
    public GMAdEcpmInfo getBestEcpm() {
        return mEcpm;
    }

    /** The price of the shown ad; null until it is shown. */
    public GMAdEcpmInfo getShowEcpm() {
        return mShown ? mEcpm : null;
    }

    public String getAdNetworkRitId() {
        return mEcpm == null ? null : mEcpm.getAdNetworkRitId();
    }

    public boolean isReady() {
        return mEcpm != null && !mShown && !mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
