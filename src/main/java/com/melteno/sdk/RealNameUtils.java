package com.melteno.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.cocos2d.melteno.template.DDJni;
import com.lanvavo.diguogameshow.AppConfig;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.Privacy;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.TapLoginHelper;
import com.unity.melteno.Permissions;
import com.unity.melteno.UnityAdjust;
import com.unity.melteno.UserPrefs;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 防沉迷工具类，包括防沉迷和实名制功能.
 */
public class RealNameUtils {
    private static RealNameUtils mInstance;
    private Activity content;
    //游戏标识符，即TapTap的clientId
    private String gameIdentifier;
    //用户标识符
    private String userIdentifier;
    //RNA开关默认值
    private boolean rna_on_default = true;

    public static String k_event_adjust_register = "com.melteno.adjust.event.adjust_register";

    //本地默认配置文件路径
    private static String appConfig_file = "Configs/JSON/appconfig.json";
    private boolean rna_close_default = false;
    private static String PrivacyAgreed = "PrivacyAgreed-toutiao";
    public static String RealNameSuccess = "RealName_Success";

    public static boolean isRealNameSuccess = false;

    private static final String taptap_appid = "TAPTAP_APPID";

    //用于存储用户唯一id
    private String user_identifier = "USER_IDENTIFIER";

    public boolean isTap = false;

    public boolean isInit = false;

    public static synchronized RealNameUtils getInstance() {
        if (mInstance == null) {
            mInstance = new RealNameUtils();
        }
        return mInstance;
    }

    /**
     * 同意隐私协议回调.
     */
    public static void onPrivacyAgreed() {
        UserPrefs.setBoolForKey(PrivacyAgreed, true);
    }

    public static boolean isConsent() {
        return UserPrefs.getBoolForKey(PrivacyAgreed, false);
    }

    public boolean isIsTap() {
        return isTap;
    }

    public void setIsTap(boolean isTap) {
        this.isTap = isTap;
    }

    public static boolean isRealNameSuccess() {
        return UserPrefs.getBoolForKey(RealNameSuccess, false);
    }

    public void init(Activity activity) {
        //判断防沉迷实名开关，初始化防沉迷或者实名
        if (isInit) {
            return;
        }
        content = activity;
        readConfigFile(activity);
        //默认rna_on为true
        boolean rna_on = AppConfig.getGameFunctionSettingBool("rna_on", rna_on_default);
        gameIdentifier = AppConfig.getGameFunctionSettingString("taptap_appId", DGAdUtils.getMetaData(activity, taptap_appid));
        DGAdLog.d("AntiAddiction %s", "gameIdentifier" + gameIdentifier);
        DGAdLog.d("AntiAddiction %s", "rna_on" + rna_on);
        // Set before the early returns, so a second call never sets up the SDK again, even when
        // verification was skipped.
        isInit = true;
        //判断一下taptap登陆是否开启，默认false
        isTap = DGAdUtils.getMetaDataBoolean(activity, "PrivacyPolicy_IS_TAP", false);

        // With TapTap on, the city and time rules decide and rna_on is not consulted here; without
        // it, only rna_on decides. Either skip path marks the user as verified.
        if (isTap) {
            if (!isNeedShowLogin(activity)) {
                realNameSuccess();
                return;
            }
        } else if (!rna_on) {
            realNameSuccess();
            return;
        }
        //初始化防沉迷或者实名
        TapLoginHelper.init(activity, gameIdentifier);
        AntiAddictionUIKit.init(activity, new Config.Builder()
                        .showSwitchAccount(true)
                        .enableTapLogin(false)  //不使用TapLogin进行实名认证
                        .withClientId(gameIdentifier)  //TapTap开发者中心生成的clientId
                        .build(),
                new AntiAddictionUICallback() {
                    @Override
                    public void onCallback(int code, Map<String, Object> extra) {
                        switch (code) {
                            case 1001:
                                // 用户点击了切换账号按钮，生成新的uid再次触发验证流程
                                DGAdLog.d("AntiAddiction %s", "防沉迷实名认证过程中点击了切换账号按钮");
                                userIdentifier = UUID.randomUUID().toString();
                                AntiAddictionUIKit.startup(activity, userIdentifier);
                                break;
                            case 9002:
                                // 用户点击了关闭实名窗按钮
                                DGAdLog.d("AntiAddiction %s", "防沉迷实名认证过程中点击了关闭实名窗");
                                DGAdUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Settings are read again when the dialog is closed, so a
                                        // config change since init decides whether closing counts
                                        // as verified or reopens the dialog with the same id.
                                        boolean rna_close = AppConfig.getGameFunctionSettingBool("rna_close", rna_close_default);
                                        boolean rna_on = AppConfig.getGameFunctionSettingBool("rna_on", rna_on_default);
                                        if (rna_close || !rna_on) {
                                            realNameSuccess();
                                        } else {
                                            AntiAddictionUIKit.startup(activity, userIdentifier);
                                        }
                                    }
                                });
                                break;
                            case 1050:
                                // 用户时长达到限制
                                DGAdLog.d("AntiAddiction %s", "时长限制");
                                break;
                            case 1000:
                                DGAdLog.d("AntiAddiction %s", "退出账号");
                                AntiAddictionUIKit.startup(activity, userIdentifier);
                                break;
                            case 500: {
                                // 登录成功
                                DGAdLog.d("AntiAddiction %s", "防沉迷登陆成功");
                                // The static field marks success for this process only.
                                // isRealNameSuccess() reads the persisted flag, which is still
                                // false on the first success of an install, so the register event
                                // is sent once.
                                isRealNameSuccess = true;

                                AntiAddictionKit.enterGame();
                                if (!isRealNameSuccess()) {
                                    //adjust注册事件
                                    String adjustRegisterEvent = DGAdUtils.getMetaData(DGAdUtils.getActivity(), k_event_adjust_register);
                                    if (!TextUtils.isEmpty(adjustRegisterEvent)) {
                                        UnityAdjust.adjustTrackEvent(adjustRegisterEvent);
                                    }
                                }
                                realNameSuccess();
                            }
                            break;
                            case 1030:
                                // 未成年玩家无法进行游戏
                                DGAdLog.d("AntiAddiction %s", "防沉迷未成年玩家无法进行游戏");
                                break;
                        }
                    }
                });

        //如果uid没有值则生成uuid
        userIdentifier = UserPrefs.getStringForKey(user_identifier, "");
        // The id is loaded after the callback is registered but before startup. Only
        // realNameSuccess persists it, so an id made by switching accounts is kept only once
        // verification succeeds.
        if (TextUtils.isEmpty(userIdentifier)) {
            userIdentifier = UUID.randomUUID().toString();
        }
        AntiAddictionUIKit.startup(activity, userIdentifier);
    }

    public void exitGame() {
        try {
            // leaveGame is called only for a TapTap session verified in this process, and any
            // exception from it is dropped.
            if (isTap && isRealNameSuccess) {
                AntiAddictionUIKit.leaveGame();
            }
        } catch (Exception e) {

        }
    }

    public void realNameSuccess() {
        // Register tracking and the permission request run only while the persisted flag is unset;
        // that flag is written inside the posted task. Storing the id and entering the game happen
        // on every call.
        if (!isRealNameSuccess()) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    UserPrefs.setBoolForKey(RealNameSuccess, true);
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            TrackingUtils.isRegister = true;
                            TrackingUtils.setRegisterWithAccountID();
                            GameReportHelper.onEventRegister("tap", true);
                            if (DDJni.isTestOn("")) {
                                Log.e("RangersUtils", "注册事件");
                            }
                            requestPermissions();
                        }
                    });
                }
            });
        }
        UserPrefs.setStringForKey(user_identifier, userIdentifier);
        AntiAddictionUIKit.enterGame();
    }

    /**
     * Reads only the bundled asset, not a downloaded copy; its values become the defaults passed
     * to the native lookups. Without a "game_function_setting" section the call throws inside the
     * try and the defaults stay true and false.
     */
    private void readConfigFile(Context context) {
        String appConfig = DGAdFileHelper.readAssetFileData(context, appConfig_file);
        if (!TextUtils.isEmpty(appConfig)) {
            try {
                JSONObject appConfigJSON = new JSONObject(appConfig);
                JSONObject game_setting = appConfigJSON.optJSONObject("game_function_setting");
                rna_on_default = game_setting.optBoolean("rna_on", true);
                rna_close_default = game_setting.optBoolean("rna_close", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Request security permissions
    private void requestPermissions() {
        final String[] permissionStrings = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };

        boolean permissionsOn = AppConfig.getGameFunctionSetting(DGAdUtils.getActivity(), "permissions_on", false);

        // The flag is set only when the privacy dialog is accepted, so declining leaves it unset.
        // Runtime permission checks exist from API 23, so older devices never see the dialog.
        if (!UserPrefs.getBoolForKey("AlreadyRequestPermissions", false) && permissionsOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+
                if (!Permissions.hasPermission("android.permission.READ_PHONE_STATE")
                        || !Permissions.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        || !Permissions.hasPermission("android.permission.ACCESS_COARSE_LOCATION")
                        || !Permissions.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                    Privacy.showDialog(content,
                            new Privacy.Listener() {
                                @Override
                                public void onAgree() {
                                    UserPrefs.setBoolForKey("AlreadyRequestPermissions", true);
                                    Permissions.requestPermissions(permissionStrings);
                                }

                                @Override
                                public void onDisagree() {

                                }

                                @Override
                                public void onClickAction(String action) {

                                }
                            }, null, false);
                }
            }
        }
    }

    /**
     * 判断当前是否需要登录防沉迷.
     */
    public boolean isNeedShowLogin(Activity activity) {
        // Decision order: the master switch "rna_on" forces login. Otherwise, with the city switch
        // on, a city in the all-day list forces it, a city missing from the timed list skips it,
        // and a listed city needs login unless the time-window switch is on and a valid window
        // excludes the current hour. With the city switch off, no login is needed.
        boolean mOpenRna = AppConfig.getGameFunctionSetting(activity, "rna_on", true);
        if (DDJni.isTestOn("")) {
            Log.e("RealNameUtils", "总开关:" + mOpenRna);
        }
        if (mOpenRna) {
            return true;
        }
        String city_name = "";
        boolean mOpenCity = AppConfig.getGameFunctionSetting(activity, "rna_city_on", true);
        if (DDJni.isTestOn("")) {
            Log.e("RealNameUtils", "城市开关:" + mOpenCity);
        }
        if (mOpenCity) {
            // "city_name" is written by requestCityName, so this uses whatever an earlier lookup
            // stored, and it is empty until one succeeds.
            city_name = UserPrefs.getStringForKey("city_name", city_name);
            //判断24小时弹出登录的城市
            String mCityCompleteMonitor = AppConfig.getGameFunctionSetting(activity, "rna_city_complete_monitor", "");
            if (!TextUtils.isEmpty(mCityCompleteMonitor)) {
                // The stored city keeps its "市" suffix, so it is stripped here and the config
                // lists bare names.
                boolean needShow = Arrays.asList(mCityCompleteMonitor.split(",")).contains(city_name.replace("市", ""));
                if (DDJni.isTestOn("")) {
                    Log.e("RealNameUtils", "24小时弹出登录的城市:" + mCityCompleteMonitor);
                    Log.e("RealNameUtils", "当前城市:" + city_name);
                }
                if (needShow)
                    return true;
            }
            //判断按时段弹出登录的城市
            String mCityMonitor = AppConfig.getGameFunctionSetting(activity, "rna_city_monitor", "");
            if (TextUtils.isEmpty(mCityMonitor)) {
                return false;
            }
            boolean needShow = Arrays.asList(mCityMonitor.toLowerCase().split(",")).contains(city_name.replace("市", ""));
            if (DDJni.isTestOn("")) {
                Log.e("RealNameUtils", "按时段弹出登录的城市:" + mCityMonitor);
                Log.e("RealNameUtils", "当前城市:" + city_name);
            }
            if (!needShow)
                return false;
            //判断时段弹窗开关
            boolean mOpenTimeIntervalSwitch = AppConfig.getGameFunctionSetting(activity, "rna_city_time_interval_on", true);
            if (DDJni.isTestOn("")) {
                Log.e("RealNameUtils", "时段开关:" + mOpenTimeIntervalSwitch);
            }
            if (!mOpenTimeIntervalSwitch) {
                return true;
            }
            //判断在哪些时间段需要登录
            String mTimeInterval = AppConfig.getGameFunctionSetting(activity, "rna_city_time_interval", "");
            if (TextUtils.isEmpty(mTimeInterval)) {
                return true;
            }
            String[] mt = mTimeInterval.split(",");
            // Anything but exactly two parts, like "9" or "1,2,3", means login is needed at every
            // hour.
            if (mt.length != 2)
                return true;

            try {
                // Hours run 0 to 23 and the end hour is excluded: "9,18" covers 9:00 to 17:59,
                // "22,6" covers 22:00 to 05:59, and equal values match no hour.
                int begin = Integer.parseInt(mt[0]);
                int end = Integer.parseInt(mt[1]);
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                if (DDJni.isTestOn("")) {
                    Log.e("RealNameUtils", "开始时间:" + begin + "   结束时间:" + end + "   当前时间:" + hour);
                }
                // A window whose start is after its end runs over midnight.
                return begin <= end ? (hour >= begin && hour < end) : (hour >= begin || hour < end);
            } catch (Exception e) {
                //时段配置无法解析时仍需登录
                return true;
            }
        }
        return false;
    }

    public static void requestCityName() {

        String ip = "";
        if (DDJni.isTestOn("")) {
            ip = UserPrefs.getStringForKey("ip_address", ip);
        }

        String URL;

        // Only test mode may use a stored "ip_address"; otherwise the service looks up the
        // device's own public address.
        if (!TextUtils.isEmpty(ip)) {
            URL = "http://ip-api.com/json/" + ip + "?lang=zh-CN";
        } else {
            URL = null;
        }

        if (TextUtils.isEmpty(URL)) {
            URL = "http://ip-api.com/json/?lang=zh-CN";
        }

        //请求网络
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(URL).get().build();

        // OkHttp runs this on a background thread. The result only goes to preferences, so
        // isNeedShowLogin sees it on a later call. Non-200 replies and empty city names leave the
        // stored name unchanged.
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    response.close();
                    return;
                }
                try {
                    //解析json数据
                    ResponseBody body = response.body();
                    JSONObject jsonObject = new JSONObject(body.string());
                    String city_name = jsonObject.optString("city", "");
                    if (TextUtils.isEmpty(city_name)) {
                        return;
                    }
                    if (DDJni.isTestOn("")) {
                        Log.e("RealNameUtils", "ip解析获取到的城市:" + city_name);
                    }
                    JSONObject pro = new JSONObject();
                    // The analytics property drops "市", while preferences keep the raw name, which
                    // isNeedShowLogin strips itself.
                    pro.put("city", city_name.replace("市", ""));

                    TA._setSuperProperties(pro);

                    UserPrefs.setStringForKey("city_name", city_name);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        okHttpClient.newCall(request).enqueue(callback);
    }

}
