/*
 * Static helpers for the ad mediation layer that classify loaded ads, grade them by eCPM and
 * report analytics events. The class also persists and applies a one-time random choice between
 * the GM mediation SDK and the TradPlus SDK, and initializes whichever one is chosen. The choice
 * lives in SharedPreferences and in the static isShowTT flag. confirmPlatform or
 * setConfirmPlatform must set that flag before init, because init reads it to decide which SDK to
 * start. Event helpers share one static map that each call clears and refills.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.lanvanex.ads.adapter.GMInitManager;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.privacy.KSUserDataObtainController;
import com.ixnotia.admediation.privacy.SigmobCustomUserDataController;
import com.ixnotia.admediation.privacy.TapTapUserDataCustomController;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.kwad_ads.KuaishouInitManager;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.sigmob.SigmobInitManager;
import com.tradplus.ads.taptap.TapTapInitManager;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Supports {
    /**
     * One-shot guards used with getAndSet(true), so each SDK is initialized at most once per
     * process, however often init is called.
     */
    public static AtomicBoolean isInitGroMore = new AtomicBoolean(false);
    public static AtomicBoolean isInitTradPlus = new AtomicBoolean(false);


    /**
     * Shared event payload reused by every sendMessageToUM overload; each overload clears it
     * first, so fields from an earlier event never leak into the next.
     */
    private static HashMap<String, String> map = new HashMap<String, String>();

    private static boolean sInitGroMore = false;
    private static boolean sInitTradPlus = false;
    /**
     * Holds whatever setOaid last stored; setCustomController hands this value to the Sigmob
     * controller.
     */
    private static String sOaid = "";
    public static boolean isShowTT = false;//是否展示头条广告
    private static final String isShowTTAD = "is_show_tt_ad";// 头条广告
    private static final String isConfirmPlatform = "is_confirm_platform";// 是否选择随机下发广告头条/TradPlus


    /**
     * Maps the concrete GM ad subclass to a DGAdType; any other subclass yields Unknown.
     */
    public static DGAdType getAdType(GMBaseAd ad) {
        if (ad instanceof GMInterstitialFullAd) {
            return DGAdType.Interstitial;
        } else if (ad instanceof GMRewardAd) {
            return DGAdType.RewardedVideo;
        } else if (ad instanceof GMBannerAd) {
            return DGAdType.Banner;
        }
        return DGAdType.Unknown;
    }

    /**
     * Reads the network name from the ad's show-eCPM info and maps known name strings to a
     * DGAdPlatform; a missing eCPM object leaves the name empty.
     */
    public static DGAdPlatform getAdPlatform(GMBaseAd ad) {
        String sdkName = "";
        if (ad instanceof GMInterstitialFullAd) {
            GMInterstitialFullAd fullAd = (GMInterstitialFullAd) ad;
            sdkName = fullAd.getShowEcpm() != null ? fullAd.getShowEcpm().getAdNetworkPlatformName() : "";
        } else if (ad instanceof GMRewardAd) {
            GMRewardAd rewardAd = (GMRewardAd) ad;
            sdkName = rewardAd.getShowEcpm() != null ? rewardAd.getShowEcpm().getAdNetworkPlatformName() : "";
        } else if (ad instanceof GMBannerAd) {
            GMBannerAd bannerAd = (GMBannerAd) ad;
            sdkName = bannerAd.getShowEcpm() != null ? bannerAd.getShowEcpm().getAdNetworkPlatformName() : "";
        }
        // A null name, an empty name and any unrecognized name all fall back to Toutiao.
        if (sdkName == null) {
            return DGAdPlatform.Toutiao;
        }
        if (sdkName.equals("748") || sdkName.equals("gdt") || sdkName.equals("1111")) {
            return DGAdPlatform.gdt;
        } else if (sdkName.equals("ks") || sdkName.equals("1101")) {
            return DGAdPlatform.Kuaishou;
        } else if (sdkName.equals("baidu")) {
            return DGAdPlatform.baidu;
        } else if (sdkName.equals("sigmob") || sdkName.equals("1233")) {
            return DGAdPlatform.sigmob;
        } else {
            return DGAdPlatform.Toutiao;
        }
    }

    /**
     * Parses the pre-eCPM string of an interstitial, reward or banner ad into a double. Both a
     * null string and any parse failure yield 0, so callers treat 0 as "no price".
     */
    public static double getEcpm(GMBaseAd ad) {
        try {
            String sdkEcpm = null;
            if (ad instanceof GMInterstitialFullAd) {
                if (((GMInterstitialFullAd) ad).getShowEcpm() != null) {
                    sdkEcpm = ((GMInterstitialFullAd) ad).getShowEcpm().getPreEcpm();
                }
            } else if (ad instanceof GMRewardAd) {
                if (((GMRewardAd) ad).getShowEcpm() != null) {
                    sdkEcpm = ((GMRewardAd) ad).getShowEcpm().getPreEcpm();
                }
            } else if (ad instanceof GMBannerAd) {
                if (((GMBannerAd) ad).getShowEcpm() != null) {
                    sdkEcpm = ((GMBannerAd) ad).getShowEcpm().getPreEcpm();
                }
            }
            sdkEcpm = sdkEcpm == null ? "0" : sdkEcpm;
            return Double.parseDouble(sdkEcpm);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Buckets a GM ad into a cache grade by comparing its eCPM, divided by 100, against the
     * thresholds in the price-grade config.
     */
    public static DGAdCacheGroupGrade getGrade(GMBaseAd ad, boolean priceGrade, String mAdUnitId) {
        // With grading off, or for any ad that is neither full-screen interstitial nor reward (for
        // example a banner), the result is always High.
        if (!priceGrade || (!(ad instanceof GMInterstitialFullAd) && !(ad instanceof GMRewardAd))) {
            return DGAdCacheGroupGrade.High;
        }

        double sdkEcpm = getEcpm(ad);


        // When no config is loaded, an event is sent and the method falls through to Low.
        JSONObject config = DGAdConfig.getInstance().getPriceGradeConfig();
        if (config == null) {
            sendMessageToUM("get_ecpm_grade_failed");
        } else {
            // Reward ads read the "Rewarded" thresholds; interstitials read "Interstitial".
            JSONObject placeJson = config.optJSONObject(ad instanceof GMRewardAd ? "Rewarded" : "Interstitial");
            if (placeJson != null) {
                // optDouble returns NaN for a missing key, and every comparison with NaN is false,
                // so a missing threshold never matches and the ad drops to the next grade.
                double ecpmHigh = placeJson.optDouble("ecpm_h");
                double ecpmMiddle = placeJson.optDouble("ecpm_m");
                // Example: a pre-eCPM of "250" becomes 2.5; with ecpm_h 3 and ecpm_m 2 the result
                // is Middle.
                if (sdkEcpm / 100 >= ecpmHigh) {
                    return DGAdCacheGroupGrade.High;
                } else if (sdkEcpm / 100 >= ecpmMiddle) {
                    return DGAdCacheGroupGrade.Middle;
                }
            }
        }
        // A zero eCPM also triggers a failure event before the ad is graded Low.
        if (sdkEcpm == 0) {
            sendMessageToUM(ad, mAdUnitId, true, false, "get_ecpm_failed");
        }
        return DGAdCacheGroupGrade.Low;
    }

    /**
     * Returns the network-side placement id, or null for unsupported ad classes; that null goes
     * straight into the event map.
     */
    public static String getSdkPlacementId(GMBaseAd gmPlacement) {
        if (gmPlacement instanceof GMInterstitialFullAd) {
            return ((GMInterstitialFullAd) gmPlacement).getAdNetworkRitId();
        } else if (gmPlacement instanceof GMRewardAd) {
            return ((GMRewardAd) gmPlacement).getAdNetworkRitId();
        } else if (gmPlacement instanceof GMBannerAd) {
            return ((GMBannerAd) gmPlacement).getAdNetworkRitId();
        }
        return null;
    }

    public static void init(Context context, String tAppId, String tpAppId) {
        doInit(context, tAppId, tpAppId);
    }


    /**
     * Starts only one SDK, chosen by isShowTT. The flag defaults to false, so calling this before
     * the platform is confirmed always starts TradPlus.
     */
    private static void doInit(Context context, String tAppId, String tpAppId) {
        // The app-list consent stored in preferences feeds both SDKs' privacy settings; it
        // defaults to false when unset.
        boolean isAppList = DGAdUtils.getSharedPreferences().getBoolean("tp_sdk_collect_info_on", false);
        if (isShowTT) {
            if (!isInitGroMore.getAndSet(true)) {
                GMMediationAdSdk.init(context, Supports.buildV2Config(context, tAppId, isAppList));
                GMMediationAdSdk.startUp();
            }
        } else {
            if (!isInitTradPlus.getAndSet(true)) {
                // Installs an RxJava global error handler that swallows every undelivered error.
                RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
                TradPlusSdk.setAuthUID(context, true);
                TradPlusSdk.initSdk(context, tpAppId);
                // The adapter privacy controllers are set right after TradPlus init, using the
                // same app-list flag.
                setCustomController(isAppList);
            }
        }
    }


    /**
     * 初始化自定义渠道的cutomController
     */
    public static void setCustomController(boolean isAppList) {
        // Passes the app-list flag to each adapter's privacy controller and to the install-status
        // switch. Sigmob also receives the oaid stored at this moment, so setOaid has to run
        // earlier for the controller to see it.
        DGAdLog.d("setCustomController isAppList = " + isAppList);
        GlobalSetting.setEnableCollectAppInstallStatus(isAppList);
        KuaishouInitManager.getInstance().setKsCustomController(new KSUserDataObtainController(isAppList));
        TapTapInitManager.getInstance().setTTCustomController(new TapTapUserDataCustomController(isAppList));
        SigmobInitManager.getInstance().setTTCustomController(new SigmobCustomUserDataController(isAppList, Supports.getOaid()));
        GMInitManager.getInstance().setGmPrivacyConfig(new GMPrivacyConfig() {
            @Override
            public boolean appList() {
                return isAppList;
            }
        });
    }


    /**
     * Builds the GM SDK config: the app name comes from resources, the publisher id from
     * getAndroidId, and the privacy callbacks allow phone-state access, report adult age and allow
     * app-list access only when isAppList is true.
     */
    public static GMAdConfig buildV2Config(Context context, String appId, boolean isAppList) {
        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(context.getString(R.string.app_name))
                .setDebug(true)
                .setPublisherDid(getAndroidId(context))
                .setOpenAdnTest(true)
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false)
                        .setTitleBarTheme(1)
                        .setAllowShowNotify(false)
                        .setIsUseTextureView(true)
                        .setNeedClearTaskReset()
                        .setKeywords("")
                        .build())
                .setPrivacyConfig(new GMPrivacyConfig() {//隐私权限配置
                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;//允许sdk读取手机状态
                    }

                    @Override
                    public boolean appList() {
                        return isAppList;//是否允许sdk获取应用列表信息
                    }

                    @Override
                    public GMAdConstant.ADULT_STATE getAgeGroup() {
                        return GMAdConstant.ADULT_STATE.AGE_ADULT;
                    }
                })
                .build();
    }




    /**
     * Returns null when the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }


    public static void setIsShowTT(boolean isTT) {
        Supports.isShowTT = isTT;
    }

    public static boolean isShowTT() {
        return isShowTT;
    }


    //是否随机下发过聚合平台
    public static boolean isConfirmPlatform() {
        // Reports whether setConfirmPlatform has already stored a platform choice; it defaults to
        // false when nothing has been written yet.
        SharedPreferences sharedPreferences = DGAdUtils.getSharedPreferences();

        if (DGAdSetting.isDebug()) {
            Log.e("TradPlusAbTest", "是否随机选择过聚合:" + (sharedPreferences.getBoolean(isConfirmPlatform, false) ? "是" : "否"));
        }

        return sharedPreferences.getBoolean(isConfirmPlatform, false);
    }

    //true 展示头条  false 展示TradPlus
    public static void confirmPlatform() {
        // Loads the stored choice into isShowTT and records it as the "ad_medium" A/B value. With
        // no stored choice, TradPlus is used.
        SharedPreferences sharedPreferences = DGAdUtils.getSharedPreferences();
        boolean isShow = sharedPreferences.getBoolean(isShowTTAD, false);
        setIsShowTT(isShow);

        String values = isShowTT ? "toutiao" : "tradplus";

        DGAdSetting.setUserAbTestInfo("ad_medium", values);


        if (DGAdSetting.isDebug()) {
            Log.e("TradPlusAbTest", "开始请求广告:" + (!isShowTT ? "tradplus" : "toutiao"));
        }
    }

    //设置随机展示头条
    public static void setConfirmPlatform(float probability) {
        // Draws and persists the platform choice. The stored draw is kept across launches unless
        // probability is exactly 0 or 100, which forces a fresh draw every time.
        SharedPreferences sharedPreferences = DGAdUtils.getSharedPreferences();
        //未下发过，或概率为0或100时，重新下发
        boolean isShow = sharedPreferences.getBoolean(isConfirmPlatform, false);
        if (!isShow || probability == 0 || probability == 100) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean(isConfirmPlatform, true);

            // nextInt(100) yields 0 to 99, so "probability > i" holds for probability values of i
            // from 0 up to probability minus 1. Example: 30 gives true for 0 to 29, about a 30%
            // chance; 0 never gives true and 100 always does.
            int i = new Random().nextInt(100);
            Log.e("TradPlusAbTest", "显示头条聚合的概率:" + probability);
            Log.e("TradPlusAbTest", "生成的随机数:" + i);
            Log.e("TradPlusAbTest", "是否显示头条聚合:" + (probability > i));
            edit.putBoolean(isShowTTAD, probability > i);
            edit.apply();

            // Runs after apply(), because SharedPreferences updates its in-memory values at once,
            // so confirmPlatform reads the new choice even though the disk write is still pending.
            confirmPlatform();
        }
    }




    //上传消息到UM
    public static void sendMessageToUM(GMBaseAd ad, String adUnitId, boolean isLoading, boolean isVideoClose, String value) {
        // Sends an event describing a GM ad. ad_unit_id is added only when it is non-empty, and
        // the platform fields come from getAdPlatform and getSdkPlacementId.
        map.clear();
        map.put("ad_type", "" + getAdType(ad).name());
        map.put("ad_platform", "" + Supports.getAdPlatform(ad));
        if (!TextUtils.isEmpty(adUnitId)) {
            map.put("ad_unit_id", adUnitId);
        }
        map.put("ad_platform_id", getSdkPlacementId(ad));
        map.put("is_loading", "" + isLoading);
        map.put("is_video_close", "" + isVideoClose);
        DGAdSetting.sendEventToUM(value, map);
    }

    //上传消息到UM
    public static void sendMessageToUM(String value) {
        // Sends an event with no parameters by sending the cleared shared map.
        map.clear();
        DGAdSetting.sendEventToUM(value, map);
    }

    /**
     * TradPlus counterpart of the GM grading: it gates on DGAdType instead of the ad class and
     * takes the price from ecpmcny.
     */
    public static DGAdCacheGroupGrade getGrade(TPAdInfo ad, DGAdType adType, boolean priceGrade, String mAdUnitId) {
        if (!priceGrade || !(adType.isRewardedAd() || adType.isFullScreenAd())) {
            return DGAdCacheGroupGrade.High;
        }
        double sdkEcpm = 0;// 0.01 元
        // ecpmcny is multiplied by 100 and later divided by 100, so the comparison is in the
        // config's unit. Example: "1.5" becomes 150, and 1.5 against ecpm_h 1.0 gives High. An
        // empty value keeps 0, which leads to Low and a failure event.
        if (!TextUtils.isEmpty(ad.ecpmcny)) {
            sdkEcpm = Double.parseDouble(ad.ecpmcny) * 100;
        }


        JSONObject config = DGAdConfig.getInstance().getPriceGradeConfig();
        if (config == null) {
            sendMessageToUM("get_ecpm_grade_failed");
        } else {
            // A full-screen type that is not rewarded reads the "Interstitial" thresholds.
            JSONObject placeJson = config.optJSONObject(adType.isRewardedAd() ? "Rewarded" : "Interstitial");
            if (placeJson != null) {
                double ecpmHigh = placeJson.optDouble("ecpm_h");
                double ecpmMiddle = placeJson.optDouble("ecpm_m");// 单位元
                if (DGAdSetting.isDebug()) {
                    Log.e("Supports", "当前ecpm:" + sdkEcpm / 100);
                    Log.e("Supports", "ecpmHigh:" + ecpmHigh);
                    Log.e("Supports", "ecpmMiddle:" + ecpmMiddle);
                }

                if (sdkEcpm / 100 >= ecpmHigh) {
                    if (DGAdSetting.isDebug()) {
                        Log.e("Supports", "当前等级:" + DGAdCacheGroupGrade.High);
                    }
                    return DGAdCacheGroupGrade.High;
                } else if (sdkEcpm / 100 >= ecpmMiddle) {
                    if (DGAdSetting.isDebug()) {
                        Log.e("Supports", "当前等级:" + DGAdCacheGroupGrade.Middle);
                    }
                    return DGAdCacheGroupGrade.Middle;
                }
            }
        }
        if (sdkEcpm == 0) {
            sendMessageToUM(ad, adType, mAdUnitId, true, false, "get_ecpm_failed");
        }
        if (DGAdSetting.isDebug()) {
            Log.e("Supports", "当前等级:" + DGAdCacheGroupGrade.Low);
        }
        return DGAdCacheGroupGrade.Low;
    }


    //上传消息到UM
    public static void sendMessageToUM(TPAdInfo ad, DGAdType adType, String adUnitId, boolean isLoading, boolean isVideoClose, String value) {
        // The TradPlus event has no placement id field; ad_platform carries tpAdUnitId and is left
        // out when ad is null.
        map.clear();
        map.put("ad_type", "" + adType.toString());
        if (ad != null) {
            map.put("ad_platform", "" + ad.tpAdUnitId);
        }
        if (!TextUtils.isEmpty(adUnitId)) {
            map.put("ad_unit_id", adUnitId);
        }
        map.put("is_loading", "" + isLoading);
        map.put("is_video_close", "" + isVideoClose);
        DGAdSetting.sendEventToUM(value, map);
    }

    /**
     * Call this before setCustomController runs, otherwise the Sigmob controller gets the earlier
     * value.
     */
    public static void setOaid(String oaid) {
        sOaid = oaid;
    }

    public static String getOaid() {
        return sOaid;
    }
}
