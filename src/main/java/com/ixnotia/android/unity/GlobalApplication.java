/*
 * Sets up the app process. onCreate loads the native library, gives the application context to the
 * game, ad and tracking helpers, and installs callbacks that pass ad-setting errors, A/B values,
 * login data and attribution on to reporting calls. The remaining SDKs start in initSdk, and only
 * once RealNameUtils reports consent. initSdk starts device-ID lookup, statistics, Umeng, Adjust
 * (through initAdjust), update checks and Bugly crash reporting, and registers this object as the
 * UnitySta listener. The ad and purchase callbacks then turn impressions, clicks, revenue and
 * purchase steps into tracking calls, sharing state through the kvs map and the static purchase
 * fields.
 */
package com.ixnotia.android.unity;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.Utils;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.Extension;
import com.lanvavo.diguogameshow.FGHelper;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.model.statistics.Country;
import com.melteno.network.Network;
import com.melteno.sdk.RangersUtils;
import com.melteno.sdk.RealNameUtils;
import com.melteno.sdk.TA;
import com.melteno.sdk.TrackingAttribution;
import com.melteno.sdk.TrackingUtils;
import com.melteno.sta.cn.DGSta;
import com.melteno.sta.core.Sta;
import com.engin.UnityMessenger;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.ToolKitHelper;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;
import com.unity.melteno.ABTest;
import com.unity.melteno.UnityActivityLifecycleCallbacks;
import com.unity.melteno.UnityAdjust;
import com.unity.melteno.UnityGame;
import com.unity.melteno.UnitySta;
import com.unity.melteno.UserPrefs;
import com.unity.melteno.iap.IUnityPurchase;
import com.unity.melteno.iap.IUnitySkuDetails;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its ad and purchase callbacks are reached through UnitySta, since initSdk registers this
 * instance with UnitySta.setListener.
 */
public class GlobalApplication extends Application
        implements UnitySta.Listener {
    /**
     * Name of a manifest meta-data entry; sendStay reads that entry's value and uses it as the
     * Adjust event token for the day-one stay event.
     */
    public static final String k_event_adjust_stay1 = "com.melteno.adjust.event.adjust_stay1";
    /**
     * These names are manifest meta-data keys read by initAdjust: the token is required, and the
     * secret id and four info values are used only as a complete set.
     */
    protected static final String Adjust_App_Token = "Adjust_App_Token";
    protected static final String Adjust_App_SecretId = "Adjust_App_SecretId";
    protected static final String Adjust_App_SecretInfo1 = "Adjust_App_SecretInfo1";
    protected static final String Adjust_App_SecretInfo2 = "Adjust_App_SecretInfo2";
    protected static final String Adjust_App_SecretInfo3 = "Adjust_App_SecretInfo3";
    protected static final String Adjust_App_SecretInfo4 = "Adjust_App_SecretInfo4";
    private static final String BUGLY_APPKEY = "BUGLY_APPID";
    private static final String UMENG_APPKEY = "UMENG_APPKEY";
    private static final String UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * UserPrefs key holding whether the stay event has already been sent, so it is sent at most
     * once per install.
     */
    private static String send_stay = "SEND_STAY";

    /**
     * SKU of the purchase in flight: set by onIapStartPurchase and cleared when a success or
     * failure arrives for that same SKU.
     */
    static String sPurchasingSku;
    /**
     * Not cleared after a purchase ends, so it keeps the last started purchase's id until the next
     * onIapStartPurchase replaces it.
     */
    static String sPurchasingTransactionId;

    /**
     * Ad state attached to crash reports. It is created in initSdk, so it is null until consent
     * has started the SDKs. LinkedHashMap keeps insertion order, so the report text lists keys in
     * the order they were first put.
     */
    private LinkedHashMap<String, String> kvs;

    private static void onAdRevenue(ADSupport.AdInfo ad) {
        UnityAdjust.onEventAdRevenue(ad);
    }

    @Override
    public void onCreate() {
        // Loaded before super.onCreate so native code is present before any helper below can call
        // into it; a missing library throws UnsatisfiedLinkError and the process does not start.
        System.loadLibrary("fungame");
        super.onCreate();

        // Each helper gets the application context here, ahead of every SDK call that may use it.
        Utils.setContext(this);
        RealNameUtils.requestCityName();

        FGHelper.setContext(this);

        MeltenoGameShow.setContext(this);

        DGAdUtils.setContext(this);
        UnityGame.setContext(this, UnityPlayerActivity.class.getName());

        DGAdSetting.setDebug(DDJni.isTestOn(""));
        // Each callback catches its own exceptions, so a failed crash or event report never
        // propagates back into the ad code that raised it.
        DGAdSetting.setExceptionHandler(new DGAdSetting.ExceptionHandler() {
            @Override
            public void onException(Throwable e) {
                try {
                    CrashReport.postCatchedException(e);
                } catch (Exception ee) {
                }
            }

            @Override
            public void onSendEventToUM(String event, HashMap<String, String> values) {
                try {
                    MobclickAgent.onEvent(DGAdUtils.getContext(), event, values);
                } catch (Exception e) {
                }
            }

            @Override
            public String onDecryptString(String content) {
                // String decryption for the ad settings is handed to Extension.decrypt.
                return Extension.decrypt(content);
            }
        });
        // Sends login properties with TA._userSetOnce only when they carry a new reyun_id. For
        // example, a cached "a1" and an incoming "a1" sends nothing, while an incoming "b2" sends
        // once and caches "b2".
        TrackingUtils.setListener(new TrackingUtils.LoginSuccessBusinessListener() {
            @Override
            public void onLoginSuccessBusiness(JSONObject properties) {
                if (properties != null) {
                    String reyunDeviceId = properties.optString("reyun_id", "");
                    String cacheReyunDeviceId = UserPrefs.getStringForKey("reyun_id", "");
                    if (!TextUtils.isEmpty(reyunDeviceId) && !cacheReyunDeviceId.equals(reyunDeviceId)) {
                        TA._userSetOnce(properties);
                        UserPrefs.setStringForKey("reyun_id", reyunDeviceId);
                    }
                }
            }
        });
        TrackingUtils.setAttributionListener(new TrackingUtils.AttributionListener() {
            @Override
            public void onGetAttributionSuccess(TrackingAttribution attribution) {
                TA.trackTrackingAttribution(attribution);
            }
        });

        // Caches each A/B value under its own key and reports it with TA._userSet only when it is
        // non-empty and differs from the cached one, so repeated deliveries of the same value are
        // sent once.
        DGAdSetting.setUserABTestHandler(new DGAdSetting.UserABTestHandler() {
            @Override
            public void onGetAbTextInfo(String abTestKey, String abTestValue) {
                String cacheAbtest = UserPrefs.getStringForKey(abTestKey, "");
                if (DDJni.isTestOn("")) {
                    // These log lines are written only when DDJni.isTestOn("") is true.
                    Log.w("TradPlusAbTest", "获取到abtest 上次保存的testName: " + cacheAbtest + "   key: " + abTestKey + "  value: " + abTestValue);
                }
                if (!cacheAbtest.equals(abTestValue) && !TextUtils.isEmpty(abTestValue)) {
                    if (DDJni.isTestOn("")) {
                        if (abTestKey.equals("ad_medium")) {
                            Log.w("TradPlusAbTest", "设置用户分组信息：    key: " + abTestKey + "  value: " + abTestValue);
                        } else {
                            Log.w("TradPlusAbTest", "设置AbTest信息：    key: " + abTestKey + "  value: " + abTestValue);
                        }
                    }
                    UserPrefs.setStringForKey(abTestKey, abTestValue);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(abTestKey, abTestValue);
                    } catch (Exception e) {
                    }
                    if (DDJni.isTestOn("")) {
                        Log.w("TradPlusAbTest", "上传内容jsonObject = " + jsonObject.toString());
                    }
                    TA._userSet(jsonObject);
                }
            }
        });

        if (Supports.isConfirmPlatform()) {
            Supports.confirmPlatform();
        }
        // Without consent nothing in initSdk runs here, so kvs stays null and Adjust, Umeng and
        // Bugly are not started in this call.
        if (RealNameUtils.isConsent()) {
            initSdk(false);
        }
    }

    /**
     * For full-screen ads it records the ad in both the last_ad_* and playing_ad_* slots of kvs,
     * so a crash while the ad is on screen reports it; every impression is also passed to
     * ToolKitHelper.
     */
    public void onAdImpression(ADSupport.AdInfo ad, String container) {
        TrackingUtils.getInstance().setAdShow(ad);
        if (ad.isFullScreenAd()) {
            kvs.put("last_ad_type", ad.getAdType());
            kvs.put("last_ad_id", ad.getTransactionId());
            kvs.put("last_ad_network", ad.getPlatform());
            kvs.put("last_ad_network_placement", ad.getNetworkPlacementId());
            kvs.put("playing_ad_type", ad.getAdType());
            kvs.put("playing_ad_id", ad.getTransactionId());
            kvs.put("playing_ad_network", ad.getPlatform());
            kvs.put("playing_ad_network_placement", ad.getNetworkPlacementId());
        }
        if (ad.isFullScreenAd()) {
            TA.trackAdRevenue(ad, container);
        }
        ToolKitHelper.onAdRevenue(ad);
    }

    public void onAdRewarded(ADSupport.AdInfo ad, String container) {
    }

    /**
     * Paid revenue goes to Adjust through onAdRevenue and to RangersUtils as a purchase of the
     * ad's price.
     */
    public void onRevenuePaid(ADSupport.AdInfo ad, String container) {
        onAdRevenue(ad);
        RangersUtils.getInstance().onPurchase(ad.getPrice());
    }

    /**
     * Every click is passed to tracking and ToolKitHelper; banner clicks also count as a user
     * action in UnityGame, and only interstitial clicks go to TA.trackAdClick.
     */
    public void onAdDidClick(ADSupport.AdInfo ad, String container) {
        TrackingUtils.getInstance().setAdClick(ad);
        ToolKitHelper.onAdDidClick(ad);
        if (ad.isBanner()) {
            UnityGame.onUserClickAction();
        }
        if (ad.isInterstitialAd()) {
            TA.trackAdClick(ad, container);
        }
    }

    public void onAdDidDismiss(ADSupport.AdInfo ad, String container) {
        // Keys are set to empty strings rather than removed, so crash reports always carry all
        // eight ad keys.
        if (ad.isFullScreenAd()) {
            kvs.put("last_ad_type", "");
            kvs.put("last_ad_id", "");
            kvs.put("last_ad_network", "");
            kvs.put("last_ad_network_placement", "");
            kvs.put("playing_ad_type", "");
            kvs.put("playing_ad_id", "");
            kvs.put("playing_ad_network", "");
            kvs.put("playing_ad_network_placement", "");
        }
        if (ad.isFullScreenAd()) {
            TA.unsetSuperProperty("playing_ad_id");
        }
        if (ad.isInterstitialAd()) {
            TA.trackAdClose(ad, container);
        }
    }

    /**
     * Starts a purchase: it records the SKU and a fresh transaction id that the later success or
     * failure events reuse, then sends "recharge" when TA.isOn() returns true.
     */
    public void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails) {
        sPurchasingSku = sku;

        // A random UUID joined to the SKU, for example "<uuid>-coins_100", so the id is unique per
        // attempt while still showing which SKU it belongs to.
        sPurchasingTransactionId = UUID.randomUUID().toString() + "-" + sPurchasingSku;
        if (TA.isOn()) {
            JSONObject properties = new JSONObject();
            // Defaults to true, so a user with no stored value counts as a first-time payer until
            // onIapPurchased clears the flag.
            boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
            try {
                properties.put("pay_reason", sku);
                properties.put("is_first_pay", isFirstPay);
                if (sPurchasingTransactionId != null) {
                    properties.put("transaction_id", sPurchasingTransactionId);
                }
                if (skuDetails != null) {
                    // Prices come in micros. For example, 6990000 / 1000000 gives 6.99. Dividing
                    // by a power of ten always terminates, so divide without a rounding mode does
                    // not throw here.
                    BigDecimal amount = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000));
                    properties.put("pay_type", skuDetails.getPriceCurrencyCode());
                    properties.put("pay_amount", amount.doubleValue());
                }
            } catch (JSONException e) {
            }
            TA._track("recharge", properties);
        }
    }

    /**
     * Adjust revenue is reported for every purchase that has details, but "recharge_success" and
     * the total_revenue increment are sent only when the SKU matches the purchase started through
     * onIapStartPurchase.
     */
    public void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        if (purchase != null && skuDetails != null) {
            BigDecimal amount = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000));
            UnityAdjust.onEventIapRevenue(amount.doubleValue(), skuDetails.getPriceCurrencyCode(), purchase.getOrderId());
            // Read before the flag is cleared, so the first purchase still reports is_first_pay
            // true; later ones report false.
            boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
            if (isFirstPay) {
                UserPrefs.setBoolForKey("is_first_pay", false);
            }

            // When sPurchasingSku is null, for example for a purchase restored without a start
            // call, equals returns false and no success event is sent.
            if (purchase.getSku().equals(sPurchasingSku)) {
                sPurchasingSku = null;
                if (TA.isOn()) {
                    JSONObject properties = new JSONObject();
                    try {
                        properties.put("pay_reason", purchase.getSku());
                        properties.put("is_first_pay", isFirstPay);
                        properties.put("pay_type", skuDetails.getPriceCurrencyCode());
                        properties.put("pay_amount", amount.doubleValue());
                        if (sPurchasingTransactionId != null) {
                            properties.put("transaction_id", sPurchasingTransactionId);
                        }
                    } catch (JSONException e) {
                    }
                    TA._track("recharge_success", properties);
                    JSONObject addProperties = new JSONObject();
                    try {
                        addProperties.put("total_revenue", amount.doubleValue());
                    } catch (JSONException ee) {
                    }
                    // Adds this purchase's amount to the user's running total_revenue, for example
                    // 6.99 on top of an earlier 4.99 gives 11.98.
                    TA._userAdd(addProperties);
                }
            }
        }
    }

    public void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String failedReason) {
        // Only a failure for the SKU that is in flight is reported, and it clears that SKU so a
        // later duplicate failure is ignored.
        if (sku.equals(sPurchasingSku)) {
            sPurchasingSku = null;
            if (TA.isOn()) {
                JSONObject properties = new JSONObject();
                boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
                try {
                    properties.put("pay_reason", sku);
                    properties.put("is_first_pay", isFirstPay);
                    if (sPurchasingTransactionId != null) {
                        properties.put("transaction_id", sPurchasingTransactionId);
                    }
                    if (skuDetails != null) {
                        BigDecimal amount = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000));
                        properties.put("pay_type", skuDetails.getPriceCurrencyCode());
                        properties.put("pay_amount", amount.doubleValue());
                    }
                } catch (JSONException e) {
                }
                TA._track("recharge_fail", properties);
            }
        }
    }

    /**
     * Starts Adjust from manifest meta-data; it returns early when no app token is configured, so
     * neither the attribution handling, the stay event nor the resume/pause callbacks are set up.
     */
    public void initAdjust() {
        String appKey = DGAdUtils.getMetaData(this, Adjust_App_Token);
        if (appKey == null || appKey.isEmpty()) {
            return;
        }
        AdjustConfig config = new AdjustConfig(this, appKey, "production", true);
        config.setLogLevel(LogLevel.VERBOSE);

        // -1 marks a missing entry; the app secret is applied only when the id and all four info
        // values are present.
        long secretId = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretId, -1L);
        if (-1L != secretId) {
            long info1 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo1, -1L);
            long info2 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo2, -1L);
            long info3 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo3, -1L);
            long info4 = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo4, -1L);
            if (-1L != info1 && -1L != info2 && -1L != info3 && -1L != info4) {
                config.setAppSecret(secretId, info1, info2, info3, info4);
            }
        }
        // On each attribution change it records the network, forwards the attribution as JSON to
        // Unity under key "attribution", derives the A/B codes, and passes the attribution to
        // TA.trackAttribution.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                MeltenoGameShow.pending("network", attribution.network);
                try {
                    JSONObject json = new JSONObject(); // 创建JSON对象
                    json.put("key", "attribution");
                    json.put("data", UnityAdjust.attrToJson(attribution));
                    UnityMessenger.onDataDidChange(json.toString());
                } catch (JSONException e) {
                }

                // With neither adgroup nor creative, both codes stay 0 unless the "abtest" test
                // flag is on. In that case abCode is random in 0..2 and buildCode is the app
                // version code. Otherwise both codes are parsed from the two names.
                int abCode = 0;
                int buildCode = 0;
                if (TextUtils.isEmpty(attribution.adgroup) && TextUtils.isEmpty(attribution.creative)) {
                    if (DDJni.isTestOn("abtest")) {
                        Random random = new Random();
                        abCode = random.nextInt(3);
                        buildCode = DDJni.getAppVersionCode();
                    }
                } else {
                    String[] names = {attribution.adgroup, attribution.creative};
                    abCode = ABTest.parseABCode(names);
                    buildCode = ABTest.parseBuildCode(names);
                }

                ABTest.setABCode(abCode, buildCode);

                TA.trackAttribution(attribution);
            }
        });
        config.setUrlStrategy("url_strategy_cn");

        // OAID reading is set up before UnityAdjust.onCreate starts the SDK with the finished
        // config.
        AdjustOaid.readOaid(this);
        UnityAdjust.onCreate(this, config);

        // Checked once at start-up and again on every activity resume, so the event fires on the
        // first launch or resume that falls on day one.
        sendStay();

        String distinctId = TA.getDistinctId();
        if (!TextUtils.isEmpty(distinctId)) {
            // Links Adjust sessions to TA's distinct id when one exists.
            UnityAdjust.addSessionCallbackParameter("ta_distinct_id", distinctId);
        }

        // Adjust is told about resume and pause by these callbacks.
        this.registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();

                sendStay();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }
        });
    }

    /**
     * Sends the configured stay event once, when Utils.getDurationDays between the app activation
     * time and now returns 1. For example, activation yesterday and not yet sent: the flag is
     * stored, then the event is tracked. A day count of 0 or 2 sends nothing.
     */
    public void sendStay() {
        String stay_str = DGAdUtils.getMetaData(this, k_event_adjust_stay1);
        if (!TextUtils.isEmpty(stay_str)) {
            boolean send = UserPrefs.getBoolForKey(send_stay, false);
            long appOpenTime = UnitySta.getAppActivateTime();
            long currentOpenTime = System.currentTimeMillis();
            long day = Utils.getDurationDays(appOpenTime, currentOpenTime);
            if (day == 1 && !send) {
                // The flag is stored before tracking, so later resumes on the same day skip the
                // event.
                UserPrefs.setBoolForKey(send_stay, true);
                Adjust.trackEvent(new AdjustEvent(stay_str));
            }
        }
    }

    public void initSdk(boolean hasPermission) {
        try {
            // The OAID arrives asynchronously in OnSupport and is then given to FGHelper, tracking
            // and Supports. Exceptions from the helper are swallowed so the rest of initialization
            // still runs.
            MdidSdkHelper.InitSdk(this, true,
                    new IIdentifierListener() {
                        public void OnSupport(boolean isSupport, IdSupplier supplier) {
                            if (DDJni.isTestOn("oaid")) {
                                // The test toast is posted to the UI thread because OnSupport may
                                // be called on another thread.
                                DGAdUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(GlobalApplication.this, "FGHelper oaid：" + supplier.getOAID(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            FGHelper.setIDFA(supplier.getOAID());
                            TrackingUtils.getInstance().setOaid(supplier.getOAID());
                            Supports.setOaid(supplier.getOAID());
                        }
                    }
            );
        } catch (Exception e) {
        }
        // Core app context, network monitoring and statistics start before the listeners and
        // trackers below.
        AppConfig config = new AppConfig(this, DDJni.isTestOn(""), DDJni.isTestOn(""));
        AppContext.getInstance().onCreate(config);
        Network.getInstance(this).startMonitoring();
        Sta.getInstance().onCreate(this);

        DGSta.getInstance().initialization(this, DDJni.isTestOn(""));
        // From here on, UnitySta delivers ad and purchase events to this object, and onAppOpen
        // reports this launch.
        UnitySta.setListener(this);
        UnitySta.onAppOpen();

        RangersUtils.getInstance().init(this);
        TA.init(this);

        UMRemoteConfig.getInstance()
                .setConfigSettings(new RemoteConfigSettings.Builder()
                        .setAutoUpdateModeEnabled(true)
                        .build());

        String umApp = DGAdUtils.getMetaData(this, UMENG_APPKEY);
        String umChannel = DGAdUtils.getMetaData(this, UMENG_CHANNEL);
        // Umeng starts only when both app key and channel meta-data are set.
        if (!TextUtils.isEmpty(umApp) && !TextUtils.isEmpty(umChannel)) {
            UMConfigure.preInit(this, umApp, umChannel);
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }

        TrackingUtils.getInstance().init(this);

        // Adjust starts after TA.init, so the distinct id read in initAdjust comes from an
        // initialized TA.
        initAdjust();

        // Update prompts are allowed only on UnityPlayerActivity; autoInit is off, so these
        // settings are applied when Bugly.init runs below.
        Beta.canShowUpgradeActs.add(UnityPlayerActivity.class);
        Beta.autoInit = false;
        Beta.autoCheckUpgrade = true;
        Beta.enableNotification = true;

        // Every ad key starts as an empty string so crash reports carry the full set even before
        // any ad is shown.
        kvs = new LinkedHashMap<String, String>();
        kvs.put("last_ad_type", "");
        kvs.put("last_ad_id", "");
        kvs.put("last_ad_network", "");
        kvs.put("last_ad_network_placement", "");
        kvs.put("playing_ad_type", "");
        kvs.put("playing_ad_id", "");
        kvs.put("playing_ad_network", "");
        kvs.put("playing_ad_network_placement", "");

        String appId = DGAdUtils.getMetaData(this, BUGLY_APPKEY);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash callbacks read kvs, so reports include the last and playing ad.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                return kvs;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    kvs.put("crashType", "" + crashType);
                    kvs.put("errorType", "" + errorType);
                    kvs.put("errorMessage", "" + errorMessage);
                    kvs.put("errorStack", "" + errorStack);
                    return kvs.toString().getBytes("UTF-8");
                } catch (Exception e) {
                }
                return null;
            }
        });
        // Bugly's debug mode follows the "bugly" test flag.
        Bugly.init(getApplicationContext(), appId, DDJni.isTestOn("bugly"), strategy);
        // A non-empty SSAID replaces Bugly's own device id, so reports can be matched to the id
        // FGHelper provides.
        String ssaid = FGHelper.getSSAID(this);
        if (!TextUtils.isEmpty(ssaid)) {
            CrashReport.setDeviceId(this, ssaid);
        }
        try {
            // The installed version name is attached to reports; if the package lookup fails, the
            // error is printed and start-up continues.
            CrashReport.setAppVersion(this, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(DGAdUtils.getPackageName())) {
            CrashReport.setAppPackage(this, DGAdUtils.getPackageName());
        }

        // ToolKitHelper is set up last, with country CN.
        ToolKitHelper.init(this, Country.CN.name(), true, false);
    }
}
