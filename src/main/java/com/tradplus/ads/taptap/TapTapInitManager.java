/*
 * Process-wide singleton that starts the TapTap ad SDK once per app id and key. initSDK first
 * validates tpParams into fields. It then uses the base class's isInited, hasInit and sendResult,
 * keyed by app id plus app key, to skip or join an earlier start. On a first start it builds a
 * TapAdConfig from those fields, the client id, OAID, privacy and personalization flags, and an
 * optional custom controller, then calls TapAdSdk.init and reports success. An invalid tpParams
 * map fails the callback at once.
 */
package com.tradplus.ads.taptap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdSdk;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.util.TestDeviceUtil;

import java.util.Map;

public class TapTapInitManager extends TPInitMediation {
    private static final String TAG = "TapTap";
    private static TapTapInitManager sInstance;
    private long mAppId;
    private String mAppKey;
    private String mAppName;
    private String mAppChannel;
    private String mName;
    /**
     * Set through setTTCustomController; when non-null it replaces the controller initSDK would
     * otherwise build.
     */
    private TapAdCustomController tapAdCustomController;

    public static synchronized TapTapInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new TapTapInitManager();
        }
        return sInstance;
    }

    @Override
    public void suportGDPR(Context context, Map<String, Object> localParams) {
    }

    /**
     * Records name for getNetworkVersionName even when the check fails. appId must parse as a
     * long, so a non-numeric value throws; AppKey, appName and channelName must all be non-empty.
     */
    private boolean availableParams(Map<String, String> tpParams) {
        String appId = tpParams.get("appId");
        mName = tpParams.get("name");
        if (TextUtils.isEmpty(appId)) {
            return false;
        } else {
            mAppKey = tpParams.get("AppKey");
            mAppName = tpParams.get("appName");
            mAppChannel = tpParams.get("channelName");
            mAppId = Long.parseLong(appId);
            if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppName) || TextUtils.isEmpty(mAppChannel)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void initSDK(Context context, Map<String, Object> localParams, Map<String, String> tpParams, InitCallback initCallback) {
        boolean available = availableParams(tpParams);
        if (!available) {
            // This callback was never queued under a key, so it is told directly.
            initCallback.onFailed("", "Empty AppId @初始化sdk所需参数为null");
            return;
        }
        // The key joins the long id and the key string as text, so 12345 and "k1" give "12345k1".
        if (isInited(mAppId + mAppKey)) {
            initCallback.onSuccess();
            return;
        }

        // When hasInit returns true, this call stops here and the callback is left with the base
        // class while the earlier start is pending.
        if (hasInit(mAppId + mAppKey, initCallback)) return;

        TapAdConfig.Builder builder = new TapAdConfig.Builder();
        builder.withMediaId(mAppId);
        builder.withMediaName(mAppName);
        builder.withMediaKey(mAppKey);
        builder.withMediaVersion("1");
        builder.withGameChannel(mAppChannel);
        builder.withAggregationChannel("tradplus");

        String tapClientId = null;
        // The server key tapClientId wins over the local tap_clientId; a local value that is not a
        // String raises a ClassCastException, which is caught and leaves the id unset.
        if (tpParams.containsKey(TapTapConstant.TAPClIENTID)) {
            tapClientId = tpParams.get(TapTapConstant.TAPClIENTID);
        } else if (localParams.containsKey(TapTapConstant.TAP_ClIENTID)) {
            try {
                tapClientId = (String) localParams.get(TapTapConstant.TAP_ClIENTID);
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(tapClientId)) {
            builder.withTapClientId(tapClientId);
            Log.i(TAG, "tapClientId: " + tapClientId);
        }

        String tapOaid = null;
        // tap_oaid is preferred over oaid, and an empty value is passed on as null.
        if (localParams.containsKey(TapTapConstant.TAP_OAID)) {
            tapOaid = (String) localParams.get(TapTapConstant.TAP_OAID);
        } else if (localParams.containsKey(TapTapConstant.OAID)) {
            tapOaid = (String) localParams.get(TapTapConstant.OAID);
        }
        if (TextUtils.isEmpty(tapOaid)) {
            tapOaid = null;
        }
        Log.i(TAG, "tapOaid: " + tapOaid);

        builder.enableDebug(TestDeviceUtil.getInstance().isNeedTestDevice());

        //设置GDPR开关，
        boolean privacyUserAgree = true;
        // Privacy consent defaults to true; a value under this key must be a Boolean, since the
        // cast unboxes it.
        if (localParams.containsKey(TapTapConstant.PRIVACY_USERAGREE)) {
            privacyUserAgree = (boolean) localParams.get(TapTapConstant.PRIVACY_USERAGREE);
        }
        Log.i(TAG, "tapAdCustomController == null ? " + (tapAdCustomController == null)
                + "，privacyUserAgree :" + privacyUserAgree);

        // A controller set beforehand is used as is, so the privacy flag and OAID above are then
        // not passed to the SDK.
        builder.withCustomController(
                tapAdCustomController == null ? new UserDataCustomController(privacyUserAgree,tapOaid) : getCustomController());

        //设置个性化开关，
        boolean openPersonalizedAd = true;
        // Personalization is turned off only when the key is present and false, by adding the
        // personal_ads_type entry with value 0.
        if (localParams.containsKey(TapTapConstant.OPEN_PERSIONALIZEDAD)) {
            openPersonalizedAd = (boolean) localParams.get(TapTapConstant.OPEN_PERSIONALIZEDAD);
            if (!openPersonalizedAd) {
                builder.withData("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]");
            }
        }

        Log.i("PersonalizeEnable", TAG + " openPersonalizedAd 个性化开关: " + openPersonalizedAd);
        TapAdSdk.init(context, builder.build());

        Log.i(TAG, "onInitialized: ");
        // Init counts as done as soon as TapAdSdk.init returns; once the parameters pass, there is
        // no failure result.
        sendResult(mAppId + mAppKey, true);
    }

    @Override
    public String getNetworkVersionName() {
        return TextUtils.isEmpty(mName) ? "TapTap" : mName;
    }

    public TapAdCustomController getCustomController() {
        return tapAdCustomController;
    }

    /**
     * Only read inside initSDK, so it must be set before the first start; once a key is marked
     * inited, later calls skip building the config.
     */
    public void setTTCustomController(TapAdCustomController customController) {
        tapAdCustomController = customController;
    }

    @Override
    public String getNetworkVersionCode() {
        return "3.16.3.22";
    }
}
