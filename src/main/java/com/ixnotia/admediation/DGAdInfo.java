/*
 * Carries the description of one loaded ad to the rest of the mediation code: its type, source
 * platform, price, placement ids, currency, subscription flag and cache grade. Three static
 * factories fill it from an internal adapter, a GMBaseAd or a TPAdInfo, and the public setters let
 * callers adjust it afterwards. The transaction id is created lazily on first read and then kept
 * in the instance.
 */
package com.ixnotia.admediation;

import android.text.TextUtils;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.UUID;

public class DGAdInfo {
    //基础数据
    private DGAdType mAdType;  //广告的类型
    private DGAdPlatform mPlatform; //广告的来源渠道
    /**
     * The factories take this from their source as given, except buildAdInfo, which scales the
     * parsed ecpmcny string by 100.
     */
    private double mPrice; //千次的价格
    private String mPlatformId; //广告的返回ID
    private String mCurrency; //币种

    private String mSdkPlacementId;      //第三方返回的广告位ID
    private String mTransactionId;      //关联的第三方审计ID

    //扩展数据
    private boolean mIsSubs;        //是否是订阅用户
    private DGAdCacheGroupGrade mGrade; // 广告的等级

    /**
     * Among the factories, only the GMBaseAd one sets this; otherwise it keeps the empty default
     * unless setAdUnitId is called.
     */
    private String adUnitId;
    /**
     * This is true only for instances built from a GMBaseAd; buildAdInfo sets it false explicitly,
     * and the constructor also defaults it to false.
     */
    private boolean isTT;


    /**
     * Gives every field a neutral default, so an instance returned without further filling still
     * has non-null type, platform, ids, currency and grade.
     */
    public DGAdInfo() {
        mAdType = DGAdType.Unknown;
        mPlatform = DGAdPlatform.Unknown;
        mPrice = 0.0d;
        mPlatformId = "";
        adUnitId = "";
        isTT = false;
        mCurrency = "CNY";
        mSdkPlacementId = "";
        //mTransactionId 为空时，读取时会自动创建一个
        mGrade = DGAdCacheGroupGrade.Default;
    }

    public boolean getIsSubs() {
        return mIsSubs;
    }

    public DGAdType getAdType() { return mAdType; }
    public DGAdPlatform getPlatform() { return mPlatform; }

    public String getPlatformId() { return mPlatformId;}

    @Override
    public String toString() {
        return "DGAdInfo{" +
                "mAdType=" + mAdType +
                ", mPlatform=" + mPlatform +
                ", mPrice=" + mPrice +
                ", mPlatformId='" + mPlatformId + '\'' +
                ", mCurrency='" + mCurrency + '\'' +
                ", mSdkPlacementId='" + mSdkPlacementId + '\'' +
                ", mTransactionId='" + mTransactionId + '\'' +
                ", mIsSubs=" + mIsSubs +
                ", mGrade=" + mGrade +
                '}';
    }

    public double getPrice() { return mPrice; }
    public String getNetworkPlacementId() { return mSdkPlacementId;}
    public DGAdCacheGroupGrade getGrade() { return mGrade; }
    public String getCurrency() { return mCurrency; }
    public void setCurrency(String cy) { mCurrency = cy; }

    /**
     * Builds a random UUID, then "-", then the platform id, so platform id "123" gives
     * "<uuid>-123". The id is stored, so later calls return the same value. A null id or one
     * cleared with setmTransactionId("") makes the next read generate a fresh one.
     */
    public String getTransactionId() {
        if (TextUtils.isEmpty(mTransactionId)) {
            mTransactionId = UUID.randomUUID().toString() + "-" + mPlatformId;
        }
        return mTransactionId;
    }

    /**
     * Copies type, platform, platform id, placement id, price, grade and subscription flag from
     * the adapter. Currency stays CNY, isTT stays false and adUnitId stays empty.
     */
    public static DGAdInfo build(DGAdAdapter adapter) {
        DGAdInfo adInfo = new DGAdInfo();
        adInfo.mAdType = adapter.getAdType();
        adInfo.mPlatform = adapter.getPlatform();
        adInfo.mPlatformId = adapter.getPlatformId();
        adInfo.mSdkPlacementId = adapter.sdkPlacementId();
        adInfo.mPrice = adapter.getPrice();
        adInfo.mGrade = adapter.getGrade();
        adInfo.mIsSubs = adapter.getIsSubs();
        return adInfo;
    }

    /**
     * Every field comes from a Supports helper. The same placement id fills both mPlatformId and
     * mSdkPlacementId, and the grade also depends on isRealtimeBid and adUnitId.
     */
    public static DGAdInfo build(GMBaseAd ad, String adUnitId, boolean isRealtimeBid) {
        DGAdInfo info = new DGAdInfo();
        info.mAdType = Supports.getAdType(ad);
        info.mPlatform = Supports.getAdPlatform(ad);
        info.mGrade = Supports.getGrade(ad, isRealtimeBid, adUnitId);
        info.mPlatformId = Supports.getSdkPlacementId(ad);
        info.setmSdkPlacementId(Supports.getSdkPlacementId(ad));
        info.setTT(true);
        info.mPrice = Supports.getEcpm(ad);
        info.setAdUnitId(adUnitId);
        info.mIsSubs = false;
        return info;
    }

    /**
     * A null tpAdInfo yields a default-valued instance rather than null, so callers get Unknown
     * type and platform and a zero price.
     */
    public static DGAdInfo buildAdInfo(TPAdInfo tpAdInfo, DGAdType adType, String adUnit, boolean isRealtimeBid) {
        DGAdInfo dgAdInfo = new DGAdInfo();
        if (tpAdInfo == null) {
            return dgAdInfo;
        }
        String ecpm = tpAdInfo.ecpmcny;
        String adSourceName = tpAdInfo.adSourceName;
        // Names are compared exactly and case-sensitively, and any name not listed leaves
        // mPlatform at Unknown.
        if (!TextUtils.isEmpty(adSourceName)) {
            if (adSourceName.equals("Tencent Ads")) {
                dgAdInfo.setmPlatform(DGAdPlatform.gdt);
            } else if (adSourceName.equals("GM")) {
                dgAdInfo.setmPlatform(DGAdPlatform.Toutiao);
            } else if (adSourceName.equals("Kuaishou Ads")) {
                dgAdInfo.setmPlatform(DGAdPlatform.Kuaishou);
            } else if (adSourceName.equals("Sigmob")) {
                dgAdInfo.setmPlatform(DGAdPlatform.sigmob);
            } else if (adSourceName.equals("Baidu Union")) {
                dgAdInfo.setmPlatform(DGAdPlatform.baidu);
            } else if (adSourceName.equals("Mintegral")) {
                dgAdInfo.setmPlatform(DGAdPlatform.Mintegral);
            } else if (adSourceName.equals("TapTap")) {
                dgAdInfo.setmPlatform(DGAdPlatform.TapTap);
            }
        }

        dgAdInfo.setmAdType(adType);
        // adSourceId serves as both the platform id and the placement id.
        dgAdInfo.setmPlatformId(tpAdInfo.adSourceId);
        dgAdInfo.setmSdkPlacementId(tpAdInfo.adSourceId);
        dgAdInfo.setmIsSubs(false);
        dgAdInfo.setTT(false);
        // A null or empty ecpmcny gives price 0. A non-numeric string makes Double.parseDouble
        // throw NumberFormatException out of this method.
        if (!TextUtils.isEmpty(ecpm)) {
            double ecpmPrice = Double.parseDouble(ecpm);
            // Example: ecpmcny "1.5" parses to 1.5 and is stored as 150.0.
            dgAdInfo.setmPrice(ecpmPrice * 100);
        } else {
            dgAdInfo.setmPrice(0);
        }
        dgAdInfo.mGrade = Supports.getGrade(tpAdInfo, adType, isRealtimeBid, adUnit);
        dgAdInfo.setmGrade(DGAdCacheGroupGrade.High);

        return dgAdInfo;
    }

    public void setmAdType(DGAdType mAdType) {
        this.mAdType = mAdType;
    }

    public void setmPlatform(DGAdPlatform mPlatform) {
        this.mPlatform = mPlatform;
    }

    public void setmPrice(double mPrice) {
        this.mPrice = mPrice;
    }

    public void setmPlatformId(String mPlatformId) {
        this.mPlatformId = mPlatformId;
    }

    public void setmCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }

    public void setmSdkPlacementId(String mSdkPlacementId) {
        this.mSdkPlacementId = mSdkPlacementId;
    }

    public void setmTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public void setmIsSubs(boolean mIsSubs) {
        this.mIsSubs = mIsSubs;
    }

    public void setmGrade(DGAdCacheGroupGrade mGrade) {
        this.mGrade = mGrade;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isTT() {
        return isTT;
    }

    public void setTT(boolean TT) {
        isTT = TT;
    }
}
