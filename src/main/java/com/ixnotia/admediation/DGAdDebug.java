/*
 * Holds compile-time boolean switches for the mediation layer. ON_ flags turn on test or debug
 * behaviour, and OFF_ flags turn off an ad network or an ad slot type. Each flag is a static final
 * boolean constant, so Java inlines its value into every class that reads it. Changing a value
 * therefore needs those classes recompiled, and the compiler may drop code guarded by a constant
 * false.
 */
package com.ixnotia.admediation;

public class DGAdDebug {
    /**
     * This is the only switch set to true; every other flag in this class is false.
     */
    public static final boolean ON_DEBUG = true;

    public static final boolean ON_ECPM_TEST_APP = false; //true 开启测试应用的方式
    public static final boolean ON_ECPM_LOCAL = false; //true 表明使用本地的锁，不经过服务器的云锁
    public static final boolean ON_NATIVE_LAYOUT_TEST = false; //true 使用ad_game_detail_64.png 替代在线加载URL

    public static final boolean ON_DEBUG_SUBS_REWARDEDVIDEO = false; //true 调试订阅奖励视频领取
    public static final boolean ON_DEBUG_SUBS_INTERSTITIAL = false; //true 调试订阅插屏领取

    /**
     * There is one OFF_ switch per ad network, and all of them stay false, so no network is
     * switched off.
     */
    public static final boolean OFF_MOPUB = false;
    public static final boolean OFF_APPLOVIN = false;
    public static final boolean OFF_FACEBOOK = false;
    public static final boolean OFF_MOBVISTA = false;
    public static final boolean OFF_ADSENSE = false;
    public static final boolean OFF_ADCOLONY = false;
    public static final boolean OFF_CHARTBOOST = false;
    public static final boolean OFF_UNITY = false;
    public static final boolean OFF_FYBER = false;
    public static final boolean OFF_VUNGLE = false;
    public static final boolean OFF_INMOBI = false;
    public static final boolean OFF_TOUTIAO = false;
    public static final boolean OFF_TENCENT = false;
    public static final boolean OFF_KUAISHOU = false;
    public static final boolean OFF_MMEDIA = false;


    public static final boolean OFF_BBANNER = false; //Banner关闭

    public static final boolean OFF_HBANNER = false; //Banner关闭(华为横幅专用)


    //关闭掉指定广告位的加载和显示
    public static final boolean OFF_NATIVE = false;
    public static final boolean OFF_INTERSTITIAL = false;
    public static final boolean OFF_REWARDEDVIDEO = false;
    public static final boolean OFF_SPLASH = false;
    public static final boolean OFF_BANNER = false;

    public static final boolean OFF_CHECK_IMP = false;
}
