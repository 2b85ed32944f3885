/*
 * Robolectric tests for the mediation layer. They cover how Supports draws between GroMore (the
 * Toutiao side) and TradPlus, starts the chosen SDK, and reads type, platform, eCPM and grade from
 * each SDK's ad objects. They also cover how DGAdInfo builds an ad record from an adapter, a
 * GroMore ad or a TradPlus ad. setUp routes the A/B-test hook and the analytics-event hook into
 * one shared events list, so tests can assert exactly which reports a call produced and in what
 * order.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.lanvanex.ads.adapter.GMInitManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.Recorder;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.kwad_ads.KuaishouInitManager;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.sigmob.SigmobInitManager;
import com.tradplus.ads.taptap.TapTapInitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class SupportsTest {
    /**
     * Filled by the handlers installed in setUp, as "key=value" for A/B info and "event{sorted
     * values}" for analytics events. The TreeMap sorting keeps the expected strings stable.
     */
    private final List<String> events = new ArrayList<>();
    /** What GroMore answers for the ads below. */
    private GMAdEcpmInfo showEcpm;

    /**
     * Anonymous GroMore ads whose eCPM answer follows showEcpm. A test changes what they report by
     * reassigning that field, without building new ads.
     */
    private final GMRewardAd reward = new GMRewardAd(null, "reward") {
        @Override
        public GMAdEcpmInfo getShowEcpm() {
            return showEcpm;
        }

        @Override
        public String getAdNetworkRitId() {
            return "rit-reward";
        }
    };
    private final GMInterstitialFullAd interstitial = new GMInterstitialFullAd(null, "interstitial") {
        @Override
        public GMAdEcpmInfo getShowEcpm() {
            return showEcpm;
        }

        @Override
        public String getAdNetworkRitId() {
            return "rit-full";
        }
    };

    @Before
    public void setUp() {
        DGAdUtils.setContext(RuntimeEnvironment.getApplication());
        // Every A/B-test assignment made by Supports becomes an entry such as "ad_medium=toutiao".
        DGAdSetting.setUserABTestHandler((key, value) -> events.add(key + "=" + value));
        DGAdSetting.setExceptionHandler(new DGAdSetting.ExceptionHandler() {
            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onSendEventToUM(String event, HashMap<String, String> values) {
                events.add(event + new TreeMap<>(values));
            }

            @Override
            public String onDecryptString(String content) {
                // Returns its input unchanged, so any string that Supports passes through
                // decryption is used as written.
                return content;
            }
        });
    }

    @Test
    public void drawsThePlatformOnceUnlessTheOddsAreCertain() {
        // Expected draws: odds of 100 pick Toutiao and mark the draw done, and 50 keeps that draw.
        // 0 still switches to TradPlus. Then confirmPlatform replaces the in-memory true with the
        // stored false. That yields three reports: toutiao, tradplus, tradplus.
        assertFalse(Supports.isConfirmPlatform());
        Supports.setConfirmPlatform(100);
        assertTrue(Supports.isShowTT());
        assertTrue(Supports.isConfirmPlatform());
        // The already-confirmed draw is kept here, so isShowTT stays true and no new ad_medium
        // report is added.
        Supports.setConfirmPlatform(50);
        assertTrue(Supports.isShowTT());
        Supports.setConfirmPlatform(0);
        assertFalse(Supports.isShowTT());
        // At start-up the stored draw is applied again.
        Supports.setIsShowTT(true);
        Supports.confirmPlatform();
        assertFalse(Supports.isShowTT());
        assertEquals(List.of("ad_medium=toutiao", "ad_medium=tradplus", "ad_medium=tradplus"), events);
    }

    @Test
    public void startsGroMoreOrTradPlusOnceEachWithTheStoredAppListFlag() {
        // With isShowTT true, init starts GroMore under the given app id and a fixed app name.
        // Without the stored app-list flag, its privacy config denies the app list. A second init
        // with another id leaves the first config in place, which is what assertSame checks.
        Application app = RuntimeEnvironment.getApplication();
        Supports.setIsShowTT(true);
        Supports.init(app, "tt-app", "tp-app");
        GMAdConfig groMore = GMMediationAdSdk.getConfig();
        assertEquals("tt-app|Diguo Game Show", groMore.getAppId() + "|" + groMore.getAppName());
        assertFalse(groMore.getPrivacyConfig().appList());
        Supports.init(app, "tt-other", "tp-app");
        assertSame(groMore, GMMediationAdSdk.getConfig());

        // commit() rather than apply(), so the flag is on disk before init reads it. Together with
        // the OAID it makes the TradPlus path grant app-list access to each adapter and hand
        // Sigmob the OAID.
        DGAdUtils.getSharedPreferences().edit().putBoolean("tp_sdk_collect_info_on", true).commit();
        Supports.setOaid("oaid-9");
        Supports.setIsShowTT(false);
        Supports.init(app, "tt-app", "tp-app");
        // Captured after the first TradPlus start. The later assertSame shows that a second init
        // installs no new RxJava error handler.
        Consumer<? super Throwable> errorHandler = RxJavaPlugins.getErrorHandler();
        assertEquals("tp-app", TradPlusSdk.getAppId());
        assertSame(app, GlobalTradPlus.getInstance().getContext());
        assertTrue(GlobalSetting.isEnableCollectAppInstallStatus());
        assertTrue(KuaishouInitManager.getInstance().getKsCustomController().canReadInstalledPackages());
        assertTrue(TapTapInitManager.getInstance().getCustomController().isCanUseAppList());
        assertEquals("oaid-9", SigmobInitManager.getInstance().getCustomController().getDevOaid());
        Map<String, String> groMoreParams = new HashMap<>();
        groMoreParams.put("appId", "gm-supports");
        Recorder init = new Recorder();
        // Starts the GroMore adapter inside TradPlus directly. Its "inited" callback and the
        // app-list flag in GroMore's config show that the stored flag reaches this path too.
        GMInitManager.getInstance().initSDK(app, new HashMap<>(), groMoreParams, init);
        assertEquals(List.of("inited"), init.events);
        assertTrue(GMMediationAdSdk.getConfig().getPrivacyConfig().appList());

        // TradPlus also starts once: a different app id leaves "tp-app" in place.
        Supports.init(app, "tt-app", "tp-other");
        assertEquals("tp-app", TradPlusSdk.getAppId());
        assertSame(errorHandler, RxJavaPlugins.getErrorHandler());
        // The RxJava handler and the TapTap controller are process-wide, so they are reset here to
        // keep them from leaking into other tests.
        RxJavaPlugins.reset();
        TapTapInitManager.getInstance().setTTCustomController(null);
    }

    @Test
    public void describesAndGradesGroMoreAndTradPlusAds() {
        GMBannerAd banner = new GMBannerAd(null, "banner");
        // A GroMore answer of ("ks", 3500) gives Kuaishou, eCPM 3500 and grade High while loading.
        // ("748", 1000) gives gdt, with grade Middle while loading and High otherwise.
        showEcpm = new GMAdEcpmInfo("ks", "rit", "3500");
        assertEquals(DGAdType.RewardedVideo, Supports.getAdType(reward));
        assertEquals(DGAdPlatform.Kuaishou, Supports.getAdPlatform(reward));
        assertEquals(3500, Supports.getEcpm(reward), 0);
        assertEquals(DGAdCacheGroupGrade.High, Supports.getGrade(reward, true, "unit"));
        showEcpm = new GMAdEcpmInfo("748", "rit", "1000");
        assertEquals(DGAdPlatform.gdt, Supports.getAdPlatform(interstitial));
        assertEquals(DGAdCacheGroupGrade.Middle, Supports.getGrade(interstitial, true, "unit"));
        assertEquals(DGAdCacheGroupGrade.High, Supports.getGrade(interstitial, false, "unit"));
        // The banner's own eCPM is not overridden, yet it grades High. It adds nothing to events.
        assertEquals(DGAdCacheGroupGrade.High, Supports.getGrade(banner, true, "unit"));
        assertEquals(DGAdType.Banner, Supports.getAdType(banner));
        // With no eCPM answer, the platform falls back to Toutiao, the grade to Low, and one
        // get_ecpm_failed event is sent. That event carries the platform id, ad type and unit
        // passed in.
        showEcpm = null;
        assertEquals(DGAdPlatform.Toutiao, Supports.getAdPlatform(interstitial));
        assertEquals(DGAdCacheGroupGrade.Low, Supports.getGrade(interstitial, true, "unit-f"));

        TPAdInfo tpAd = new TPAdInfo();
        tpAd.tpAdUnitId = "tp-unit";
        // For TradPlus, an ecpmcny of "25" grades a rewarded ad Middle. An empty string grades an
        // interstitial Low and reports get_ecpm_failed under the TradPlus unit id, while a banner
        // still grades High without a report.
        tpAd.ecpmcny = "25";
        assertEquals(DGAdCacheGroupGrade.Middle, Supports.getGrade(tpAd, DGAdType.RewardedVideo, true, "unit"));
        tpAd.ecpmcny = "";
        assertEquals(DGAdCacheGroupGrade.Low, Supports.getGrade(tpAd, DGAdType.Interstitial, true, "unit-t"));
        assertEquals(DGAdCacheGroupGrade.High, Supports.getGrade(tpAd, DGAdType.Banner, true, "unit-t"));
        // Exactly two failures are expected: one from the GroMore interstitial without eCPM and
        // one from the TradPlus interstitial with an empty eCPM. The banner calls added none.
        assertEquals(List.of(
                "get_ecpm_failed{ad_platform=Toutiao, ad_platform_id=rit-full, ad_type=Interstitial, ad_unit_id=unit-f, is_loading=true, is_video_close=false}",
                "get_ecpm_failed{ad_platform=tp-unit, ad_type=Interstitial, ad_unit_id=unit-t, is_loading=true, is_video_close=false}"),
                events);
    }

    @Test
    public void buildsAdRecordsFromAnAdapterAGroMoreAdAndATradPlusAd() {
        // An adapter's values are copied as given, and the currency is always CNY in this record.
        DGAdInfo fromAdapter = DGAdInfo.build(new DGAdAdapter() {
            public DGAdType getAdType() { return DGAdType.Interstitial; }
            public DGAdPlatform getPlatform() { return DGAdPlatform.Mintegral; }
            public String getPlatformId() { return "mtg-1"; }
            public String sdkPlacementId() { return "mtg-slot"; }
            public double getPrice() { return 420; }
            public DGAdCacheGroupGrade getGrade() { return DGAdCacheGroupGrade.Low; }
            public boolean getIsSubs() { return true; }
        });
        assertEquals("DGAdInfo{mAdType=Interstitial, mPlatform=Mintegral, mPrice=420.0, mPlatformId='mtg-1', "
                + "mCurrency='CNY', mSdkPlacementId='mtg-slot', mTransactionId='null', mIsSubs=true, mGrade=Low}",
                fromAdapter.toString());

        showEcpm = new GMAdEcpmInfo("sigmob", "rit", "1500");
        // From GroMore, the platform comes from the eCPM answer ("sigmob") and the price from its
        // eCPM (1500). Platform id and placement are both the ad's rit id, the grade is Middle,
        // and isTT is true.
        DGAdInfo fromGroMore = DGAdInfo.build(reward, "unit", true);
        assertEquals("DGAdInfo{mAdType=RewardedVideo, mPlatform=sigmob, mPrice=1500.0, mPlatformId='rit-reward', "
                + "mCurrency='CNY', mSdkPlacementId='rit-reward', mTransactionId='null', mIsSubs=false, mGrade=Middle}",
                fromGroMore.toString());
        assertTrue(fromGroMore.isTT());

        TPAdInfo tpAd = new TPAdInfo();
        tpAd.adSourceName = "TapTap";
        tpAd.adSourceId = "src-1";
        // "1.5" CNY becomes a price of 150, so prices here are kept in hundredths. The platform
        // comes from adSourceName, and the transaction id ends with "-" plus adSourceId.
        tpAd.ecpmcny = "1.5";
        DGAdInfo fromTradPlus = DGAdInfo.buildAdInfo(tpAd, DGAdType.Interstitial, "unit", true);
        assertEquals(DGAdPlatform.TapTap, fromTradPlus.getPlatform());
        assertEquals(150, fromTradPlus.getPrice(), 1e-9);
        assertEquals(DGAdCacheGroupGrade.High, fromTradPlus.getGrade());
        assertFalse(fromTradPlus.isTT());
        assertTrue(fromTradPlus.getTransactionId().endsWith("-src-1"));
    }
}
