/*
 * Wraps the Tracking SDK: init reads an app key and channel through DGAdUtils.getMetaData, starts
 * the SDK once, and 5 seconds later on the UI thread reports login and registration, flushes
 * queued events and queries attribution over HTTP. Events go into a JSON object stored in
 * UserPrefs under "stay_events" through sendEvent and are sent by sendEventToTracking, so events
 * raised before init are kept until it succeeds. Foreground time is measured with startTime and
 * the activity lifecycle callbacks, added up in UserPrefs under NEW_TOTAL_TIME and reported by
 * setAppDuration.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cocos2d.melteno.template.DDJni;
import com.lanvavo.diguogameshow.FGHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.analytics.MobclickAgent;
import com.unity.melteno.UnityActivityLifecycleCallbacks;
import com.unity.melteno.UnityGame;
import com.unity.melteno.UserPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingUtils {
    /**
     * Lazily created by the synchronized getInstance; the static setEvent goes through it.
     */
    private static TrackingUtils mInstance;

    /**
     * These are the names passed to getMetaData, not the key and channel values themselves.
     */
    private String app_key = "TRACKING_APPKEY";
    private String app_channel = "TRACKING_CHANNEL";

    private String appKey;
    /**
     * Set to true by init once the SDK has started and cleared by exitSdk; setIsInit(true) makes
     * init skip starting the SDK.
     */
    public static boolean isInit = false;

    private static final String TOTAL_TIME = "NEW_TOTAL_TIME";
    /**
     * When true at the delayed init step, setRegisterWithAccountID runs login reporting 5 seconds
     * later and then clears it.
     */
    public static boolean isRegister = false;

    /**
     * Start of the current foreground interval; it is reset on init, after each duration report,
     * and when an activity resumes after all activities had stopped.
     */
    private static long startTime;
    private static int nActivity = 0;
    /**
     * True while no started activity remains, so that only the first resume after that restarts
     * startTime.
     */
    private static boolean isStop = true;
    /**
     * Makes setLoginSuccessBusiness run its work at most once per process, even when a retry later
     * finds no device ID.
     */
    private static boolean isLogin = false;

    public static LoginSuccessBusinessListener sListener;

    /**
     * Only activities held here decrement nActivity on stop; an activity leaves the list when it
     * is destroyed.
     */
    private final LinkedList<Activity> mActivityLists = new LinkedList<>();

    public static AttributionListener attributionsListener;
    private Context mContext;

    private static long totalTime;
    public TrackingUtils() {
    }

    public static synchronized TrackingUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TrackingUtils();
        }
        return mInstance;
    }

    public void setIsInit(boolean val){
        isInit = val;
    }

    public void init(Application application) {
        // Callbacks are registered before the key checks, so foreground time is recorded even when
        // the metadata is missing and the SDK never starts.
        registerActivityLifecycle(application);
        mContext = application;
        appKey = DGAdUtils.getMetaData( application.getApplicationContext(), app_key );
        String appChannel = DGAdUtils.getMetaData( application.getApplicationContext(), app_channel );
        // Initialization needs both the key and the channel to be non-empty and is skipped once
        // isInit is true.
        if ( !isInit && !TextUtils.isEmpty( appKey ) && application.getApplicationContext() != null && !TextUtils.isEmpty( appChannel ) ) {
            InitParameters initParameters = new InitParameters();
            initParameters.appKey = appKey;
            initParameters.channelId = appChannel;
            Tracking.initWithKeyAndChannelId( application, initParameters );
            Tracking.setDebugMode( DDJni.isTestOn( "debug" ) );
            isInit = true;
            startTime = System.currentTimeMillis();
            // A total left from earlier sessions is reported at once; setAppDuration also zeroes
            // it and restarts startTime.
            if(UserPrefs.getLongForKey( TOTAL_TIME, 0 )> 0){
                setAppDuration();
            }
            // After 5000 ms: login is reported only with consent, then registration, then queued
            // events, then the attribution query.
            DGAdUtils.runOnUIThread( new Runnable() {
                @Override
                public void run() {
                    if (RealNameUtils.isConsent()) {
                        setLoginSuccessBusiness();
                    }
                    if (isRegister) {
                        setRegisterWithAccountID();
                    }
                    sendEventToTracking();

                    getAndSendAttribution();
                }
            }, 5000 );
        }
    }

    /**
     * Returns "" when the lookup throws.
     */
    public String getAndroidId(Context mContext){
        String mInitAndroidId = "";
        try {
            mInitAndroidId = Settings.System.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mInitAndroidId;
    }

    public static void setAttributionListener(AttributionListener listener){
        attributionsListener = listener;
    }

    String imei = "";
    String oaid = "";

    public void setOaid(String val){
        oaid = val;
    }

    /**
     * Runs only while UserPrefs holds no "track_attr_result" value. On Android 10 and above the
     * oaid, falling back to the Android ID, is sent and imei keeps its current value; below that
     * the IMEI, falling back to the Android ID, is sent with an empty oaid.
     */
    private void getAndSendAttribution() {
        if (TextUtils.isEmpty(UserPrefs.getStringForKey("track_attr_result", ""))){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (TextUtils.isEmpty(oaid)){
                    oaid = getAndroidId(mContext);
                }
            } else {
                imei = FGHelper.getIMEI(mContext);
                oaid = "";


                if(TextUtils.isEmpty(imei)){
                    imei = getAndroidId(mContext);
                }
            }
            // Both identifiers are upper-cased before being put in the query string together with
            // the app key.
            String attrUrl = "https://uri6.com//tkio/attributionquery?appkey=" + appKey + "&imei=" + imei.toUpperCase() + "&oaid=" + oaid.toUpperCase() + "&os=android";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(attrUrl).get().build();

            // OkHttp calls this back on a background thread, so the listener runs off the UI
            // thread. Failed requests and non-200 responses are dropped without a retry.
            Callback callback = new Callback(){
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() != 200){
                        response.close();
                        return;
                    }
                    try {
                        ResponseBody resBody = response.body();
                        JSONObject obj = new JSONObject(resBody.string());
                        TrackingAttribution ta = TrackingAttribution.fromJson(obj.optJSONObject("info"));
                        if (ta!= null){
                            // Only the two known results reach the listener; a null result throws,
                            // and the catch below only prints it.
                            if (ta.result.equals("organic") || ta.result.equals("non_organic")) {
                                if (attributionsListener != null) {
                                    attributionsListener.onGetAttributionSuccess(ta);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            client.newCall(request).enqueue(callback);
        }
    }

    public void setAdShow(ADSupport.AdInfo adInfo) {
        if (TrackingUtils.isInit) {
            // Each reported ad show is also recorded as a payment through setOrder.
            Tracking.setAdShow(adInfo.getPlatform(), adInfo.getUnitId(), "1");
            setOrder(adInfo);
        }
    }

    public void sendEvent(String eventName, String data){
        if(DDJni.isTestOn("")){
            Log.e("TrackingUtils", "接收到事件:" + eventName);
        }
        JSONObject datas;
        String key_name = "stay_events";
        // Pending events form one JSON object keyed by event name, so queuing a name again
        // replaces its earlier data and only the last one is sent.
        String dataStr = UserPrefs.getStringForKey( key_name, "" );
        try {
            if(TextUtils.isEmpty(dataStr)){
                datas = new JSONObject();
            }else{
                datas = new JSONObject(dataStr);
            }
            // A null or empty data string is queued as "", which is later sent with no parameters.
            datas.put(eventName, TextUtils.isEmpty(data)?"":data);
            UserPrefs.setStringForKey("stay_events", datas.toString());
            if(DDJni.isTestOn("")){
                Log.e("TrackingUtils", "保存未发送事件:" + datas.toString());
            }
        } catch (Exception e) {
            Log.e("TrackingUtils", "Exception:" + e.toString());
        }

        // Before init the event only waits in the queue; the delayed init step flushes it.
        if(isInit){
            sendEventToTracking();
        }
    }

    public void sendEventToTracking(){
        String key_name = "stay_events";
        String dataStr = UserPrefs.getStringForKey( key_name, "" );
        if(!TextUtils.isEmpty(dataStr)){
            try{
                JSONObject datas = new JSONObject(dataStr);
                Iterator<String> eventNames = datas.keys();
                while (eventNames.hasNext()){
                    String event = eventNames.next();
                    // Values are expected to be strings as written by sendEvent; any other type
                    // throws into the outer catch, leaving the whole queue in place.
                    String dis = (String) datas.get(event);
                    HashMap<String,Object> eventData = new HashMap<>();
                    // Values of two characters or fewer, such as "" or "{}", are sent with an
                    // empty parameter map; so are longer ones that do not parse as a JSON object.
                    if(dis.length() > 2){
                        try {
                            eventData = (HashMap<String,Object>) DGAdUtils.jsonToMap(new JSONObject(dis));
                        } catch (JSONException e) {
                            Log.e("TrackingUtils", "Exception:" + e.getMessage());
                        }
                    }
                    // Only names starting with "event_" are sent; other names are dropped once the
                    // queue is cleared.
                    if(event.startsWith("event_")){
                        if(DDJni.isTestOn("")){
                            Log.e("TrackingUtils", "发送热云事件:" + event);
                        }

                        Tracking.setEvent(event, eventData);
                    }else{
                        if(DDJni.isTestOn("")){
                            Log.e("TrackingUtils", "错误的热云事件:" + event);
                        }
                    }
                }

                // The whole queue is cleared only after every event in it was handed to Tracking;
                // if the queue itself fails to parse, nothing is cleared and it is tried again
                // next time.
                UserPrefs.setStringForKey("stay_events", "");
            }catch (Exception e){
                Log.e("TrackingUtils", "Exception:" + e.getMessage());
            }
        }else{
            if(DDJni.isTestOn("")){
                Log.e("TrackingUtils", "事件列表为空");
            }
        }
    }

    public static void setEvent(String eventName, String data){
        getInstance().sendEvent(eventName, data);
    }

    /**
     * The price is in hundredths, so getPrice of 250 gives 2.5. A new random UUID is used on each
     * call, so every ad show becomes a separate payment, and prices of zero or less are skipped.
     */
    public static void setOrder(ADSupport.AdInfo adInfo) {
        String txID = UUID.randomUUID().toString();
        double price = adInfo.getPrice() / 100.0;
        if ( !TextUtils.isEmpty( txID ) && price > 0 ) {
            Tracking.setPayment(txID, "alipay", adInfo.getCurrency(), (float)price);
        }
    }

    /**
     * Reports the stored total plus the current interval; with 60000 ms stored and startTime 30000
     * ms ago it sends 90000.
     */
    public static void setAppDuration() {
        if (TrackingUtils.isInit){
            long num = UserPrefs.getLongForKey( TOTAL_TIME, 0 ) + (System.currentTimeMillis() - startTime);
            if ( num > 0 ) {
                Tracking.setAppDuration(num);
            }
            // The stored total is reset even when nothing was reported, and the current interval
            // starts again, so the same time is never sent twice.
            UserPrefs.setLongForKey( TOTAL_TIME, 0);
            startTime = System.currentTimeMillis();
        }
    }

    public static void setListener(LoginSuccessBusinessListener listener){
        sListener = listener;
    }

    public static void setLoginSuccessBusiness() {
        if(isInit){
            // isLogin is set before the device ID check, so a missing ID gets a single retry 5
            // seconds later, after which onGetDeviceId does nothing if the ID is still empty.
            if (!isLogin) {
                isLogin = true;
                if(TextUtils.isEmpty(getDeviceID())){
                    // Logs an analytics event so that a missing device ID can be counted.
                    MobclickAgent.onEvent(DGAdUtils.getContext(), "device_id_null");
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onGetDeviceId();
                        }
                    }, 5000);
                }else{
                    onGetDeviceId();
                }
            }
        }
    }

    public static void onGetDeviceId(){
        if(!TextUtils.isEmpty(getDeviceID())){
            // The account ID is the device ID with the current milliseconds appended, so "abc" at
            // 12345 ms becomes "abc12345".
            UnityGame.setAccountId(getDeviceID() + System.currentTimeMillis());
            JSONObject properties = new JSONObject();
            try {
                properties.put("reyun_id", getDeviceID());

                // The listener receives the device ID under "reyun_id" before the SDK login call
                // is made.
                if(sListener != null){
                    sListener.onLoginSuccessBusiness(properties);
                }
            } catch (JSONException e) {
            }

            Tracking.setLoginSuccessBusiness(getDeviceID());
        }
    }

    public static void setRegisterWithAccountID() {
        if (isInit) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // isRegister is checked again when the task runs, so clearing it within the 5
                    // seconds cancels the login report.
                    if (isRegister) {
                        setLoginSuccessBusiness();
                        isRegister = false;
                    }
                }
            }, 5000);
        }
    }

    public void setAdClick(ADSupport.AdInfo adInfo) {
        if (isInit) {
            Tracking.setAdClick(adInfo.getPlatform(), adInfo.getUnitId());
        }
    }

    public static void exitApp() {
        if ( isInit ) {
            // The duration is reported first because setAppDuration does nothing once exitSdk has
            // cleared isInit.
            setAppDuration();
            exitSdk();
        }
    }

    public static void exitSdk() {
        if ( isInit ) {
            Tracking.exitSdk();
            isInit = false;
        }
    }

    private void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted( Activity activity ) {
                if ( !mActivityLists.contains( activity ) ) {
                    mActivityLists.addLast( activity );
                }
                // Counted on every start, even for an activity that is already in the list.
                nActivity++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Switching between activities keeps the running interval, because startTime is
                // reset only after every activity had stopped.
                if (isStop) {
                    startTime = System.currentTimeMillis();
                }
                isStop = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (mActivityLists.contains( activity )) {
                    nActivity--;
                }
                // When the last activity stops, the interval is added to the stored total: 10000
                // stored plus 5000 elapsed stores 15000.
                if (nActivity == 0) {
                    isStop = true;
                    totalTime = UserPrefs.getLongForKey( TOTAL_TIME, 0 );//从本地拿到总时间
                    long num = totalTime + (System.currentTimeMillis() - startTime);
                    UserPrefs.setLongForKey( TOTAL_TIME, num );
                }

            }

            @Override
            public void onActivityDestroyed( Activity activity ) {
                mActivityLists.remove( activity );
            }
        } );
    }

    /**
     * Returns "" for an empty ID or for "unknown", so callers only need to check for empty.
     */
    public static String getDeviceID(){
        String deviceId = Tracking.getDeviceId();
        if(!TextUtils.isEmpty(deviceId) && !deviceId.equals("unknown")){
            return deviceId;
        }else {
            return "";
        }
    }

    /**
     * Called from onGetDeviceId with the device ID once login is reported.
     */
    public interface LoginSuccessBusinessListener{
        public void onLoginSuccessBusiness(JSONObject property);
    }

    /**
     * Called on OkHttp's callback thread with an "organic" or "non_organic" result.
     */
    public interface AttributionListener{
         void onGetAttributionSuccess(TrackingAttribution ta);
    }
}
