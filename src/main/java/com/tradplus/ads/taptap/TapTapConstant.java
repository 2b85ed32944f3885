/*
 * Key strings under which the TapTap adapter looks up settings in its local and server parameter
 * maps.
 */
package com.tradplus.ads.taptap;

/**
 * The two client id keys differ: tapClientId is read from tpParams, tap_clientId from localParams.
 */
public class TapTapConstant {

    /**
     * 本地参数中的 TapClientId
     */
    public static final String TAP_ClIENTID = "tap_clientId";
    /**
     * gdpr 开关
     */
    public static final String PRIVACY_USERAGREE = "privacy_useragree";
    /**
     * oaid
     */
    public static final String OAID = "oaid";
    /**
     * oaid
     */
    public static final String TAP_OAID = "tap_oaid";
    /**
     * 个性化开关
     */
    public static final String OPEN_PERSIONALIZEDAD = "open_personalized";
    /**
     * 渠道名称
     */
    public static final String NAME = "name";


    /**
     * TapTapClientId
     */
    public static final String TAPClIENTID = "tapClientId";


    /**
     * Native 的 CTA 文字
     */
    public static final String TAP_NATIVE_CTA = "tap_native_cta";
}
