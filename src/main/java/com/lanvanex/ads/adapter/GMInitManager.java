package com.lanvanex.ads.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.tradplus.ads.base.adapter.TPInitMediation;

import java.util.Map;

/**
 * Process-wide singleton that starts GroMore once per app id from TradPlus's server parameters,
 * with the privacy settings the game installed.
 */
public class GMInitManager extends TPInitMediation {
    private static GMInitManager sInstance;
    private GMPrivacyConfig mGmPrivacyConfig;

    /**
     * Synchronized so threads asking at once still share one instance.
     */
    public static synchronized GMInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new GMInitManager();
        }
        return sInstance;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> localParams, Map<String, String> tpParams, InitCallback initCallback) {
        String appId = tpParams.get("appId");
        // An empty or missing appId fails at once, before any GroMore call.
        if (TextUtils.isEmpty(appId)) {
            initCallback.onFailed("", "Empty AppId @初始化sdk所需参数为null");
            return;
        }
        // An app id that has already started answers success with no second init.
        if (isInited(appId)) {
            initCallback.onSuccess();
            return;
        }
        // An init for this app id already running tells the queued callback when it ends.
        if (hasInit(appId, initCallback)) return;

        GMAdConfig.Builder builder = new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(tpParams.get("appName"));
        if (mGmPrivacyConfig != null) {
            builder.setPrivacyConfig(mGmPrivacyConfig);
        }
        // init comes before startUp; success is reported right after, without waiting on any
        // GroMore callback.
        GMMediationAdSdk.init(context, builder.build());
        GMMediationAdSdk.startUp();
        sendResult(appId, true);
    }

    /** Must be called before the first initSDK to take effect. */
    public void setGmPrivacyConfig(GMPrivacyConfig gmPrivacyConfig) {
        mGmPrivacyConfig = gmPrivacyConfig;
    }

    /** TradPlus's "popconfirm": 2 starts downloads at once, anything else asks the user first. */
    public static int popConfirm(int popConfirm) {
        // For example, 2 gives no popup; 0, 1 or any other value shows the popup.
        return popConfirm == 2 ? GMAdConstant.DOWNLOAD_TYPE_NO_POPUP : GMAdConstant.DOWNLOAD_TYPE_POPUP;
    }

    /** GroMore takes its privacy switches from the GMPrivacyConfig, not from TradPlus's GDPR flags. */
    @Override
    public void suportGDPR(Context context, Map<String, Object> localParams) {
    }

    @Override
    public String getNetworkVersionName() {
        return "GM";
    }

    @Override
    public String getNetworkVersionCode() {
        return GMMediationAdSdk.getSdkVersion();
    }
}
