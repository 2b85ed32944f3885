package com.melteno.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.ixnotia.admediation.common.DGAdUtils;

/**
 * The game's Rangers AppLog calls: started from the manifest's app id and channel, it reports ad
 * revenue as purchases.
 */
public class RangersUtils {
    private static final String RANGERS_APPID = "RANGERS_APPID";
    private static final String RANGERS_CHANNEL = "RANGERS_CHANNEL";
    private static final RangersUtils INSTANCE = new RangersUtils();

    private boolean inited;

    public static RangersUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        String appId = DGAdUtils.getMetaData(context, RANGERS_APPID);
        String channel = DGAdUtils.getMetaData(context, RANGERS_CHANNEL);
        // Both manifest values are needed; without either, AppLog never starts and onPurchase does
        // nothing.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channel)) {
            return;
        }
        AppLog.init(context, new InitConfig(appId, channel));
        inited = true;
    }

    /** An ad's price, in fen, reported in yuan as a purchase of ad content. */
    public void onPurchase(double price) {
        if (!inited) {
            return;
        }
        // Whole yuan with the fraction cut: 1234 fen reports 12, and 99 fen reports 0.
        GameReportHelper.onEventPurchase("ad", "CNY", true, (int) (price / 100));
    }
}
