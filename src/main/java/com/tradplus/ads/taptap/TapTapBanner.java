/*
 * Loads a TapTap banner for the TradPlus mediation layer, either as a plain load or as a
 * client-side bid. loadCustomAd reads the placement from tpParams and waits for the shared TapTap
 * init. request then asks the SDK for a banner and wraps its view in a TPBannerAdImpl. In bidding
 * mode, the loaded ad's bid_price is reported instead and isBiddingLoaded is set; a later
 * loadCustomAd sends a win notice and hands over that same banner. Errors from every step go
 * through loadFailed, which picks the listener that matches the mode.
 */
package com.tradplus.ads.taptap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapBannerAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

public class TapTapBanner extends TPBannerAdapter {

    private static final String TAG = "TapTapBanner";
    private String mPlacementId;
    private String mName;
    private TapBannerAd mTapBannerAd;
    private TPBannerAdImpl mTpBannerAd;

    /**
     * Set once a bid succeeds; request then reuses the stored banner instead of loading again.
     */
    private boolean isBiddingLoaded;
    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;
    /**
     * Bid price read from the ad's extra info; it stays null until a bid price has been read.
     */
    private Long ecpmLevel;

    /**
     * Set only by getC2SBidding; loadFailed and the load callback use it to decide which listener
     * is told.
     */
    private boolean isC2SBidding;
    private TapAdNative tapAdNative;

    @Override
    public void loadCustomAd(Context context, Map<String, Object> userParams, Map<String, String> tpParams) {
        // With no load listener and no bid running, nothing could receive a result, so the call
        // does nothing.
        if (mLoadAdapterListener == null && !isC2SBidding) return;
        if (tpParams != null && tpParams.size() > 0) {
            mPlacementId = tpParams.get("placementId");
            mName = tpParams.get("name");
            TapTapInitManager.getInstance().initSDK(context, userParams, tpParams, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    request();
                }

                @Override
                public void onFailed(String error, String msg) {
                    loadFailed(new TPError("Third-party network SDK failed to init"), error + "", msg);
                }
            });
        } else {
            // A null or empty tpParams map fails at once without touching the SDK.
            loadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."), "", "");
        }
    }

    private void request() {
        // Second pass after a successful bid: the banner from the bid load is delivered after the
        // win notice, and no new request is made.
        if (isC2SBidding && isBiddingLoaded) {
            if (mLoadAdapterListener != null) {
                setBidEcpm();
                mLoadAdapterListener.loadAdapterLoaded(mTpBannerAd);
            }
            return;
        }

        // The SDK is given the current Activity from GlobalTradPlus, not the context passed to
        // loadCustomAd; without one the load fails.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if(activity == null){
            loadFailed(new TPError("Context is not Acvitiy context"), "", "Context is not Acvitiy context");
            return;
        }

        tapAdNative = TapAdManager.get().createAdNative(activity);

        // placementId must be a decimal integer string, since parseInt throws on anything else.
        AdRequest adRequest = new AdRequest.Builder()
                .withSpaceId(Integer.parseInt(mPlacementId))
                .build();
        tapAdNative.loadBannerAd(adRequest, new TapAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError , code :" + code + ", message :" + message);
                loadFailed(new TPError("Third-party network failed to provide an ad."), code + "", message);

            }

            @Override
            public void onBannerAdLoad(TapBannerAd tapBannerAd) {
                if (tapBannerAd == null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onBannerAdLoad,but bannerAd == null");
                    return;
                }

                // Kept before the view check so clean can still dispose this ad when the view
                // turns out null.
                mTapBannerAd = tapBannerAd;

                // These callbacks forward to mTpBannerAd, which is only assigned further down,
                // hence the null checks.
                tapBannerAd.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "onAdShow: ");
                        if (mTpBannerAd != null) {
                            mTpBannerAd.adShown();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "onAdClose: ");
                        if (mTpBannerAd != null) {
                            mTpBannerAd.adClosed();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "onAdClick: ");
                        if (mTpBannerAd != null) {
                            mTpBannerAd.adClicked();
                        }
                    }

                    // A download banner's tap also arrives as onAdClick, which reports the click;
                    // the download click just logs, so it is not counted twice.
                    @Override
                    public void onDownloadClick() {
                        Log.i(TAG, "onDownloadClick: ");
                    }
                });

                View bannerView = tapBannerAd.getBannerView();
                if (bannerView == null) {
                    loadFailed(new TPError("Third-party network failed to provide an ad."), "", "onBannerAdLoad,but bannerView == null");
                    return;
                }

                mTpBannerAd = new TPBannerAdImpl(null, bannerView);

                if (isC2SBidding) {
                    if (onC2STokenListener != null) {
                        Map<String, Object> mediaExtraInfo = tapBannerAd.getMediaExtraInfo();
                        //拿到竞价价格
                        if (mediaExtraInfo.containsKey("bid_price")) {
                            // The bid is read as a Long, and zero or below counts as a failed bid;
                            // for example, 0 fails, while 1200 is reported and marks the banner
                            // ready for reuse.
                            ecpmLevel = (Long) mediaExtraInfo.get("bid_price");
                            Log.i(TAG, "bid price: " + ecpmLevel);
                            if (ecpmLevel <= 0) {
                                onC2STokenListener.onC2SBiddingFailed("", "ecpmLevel is Empty");
                            } else {
                                isBiddingLoaded = true;
                                onC2STokenListener.onC2SBiddingResult(ecpmLevel);
                            }
                        } else {
                            onC2STokenListener.onC2SBiddingFailed("", "not contains bid_price");
                        }
                    }
                } else {
                    // Plain load: the wrapper goes straight to the load listener.
                    if (mLoadAdapterListener != null) {
                        Log.i(TAG, "onBannerAdLoad: ");
                        mLoadAdapterListener.loadAdapterLoaded(mTpBannerAd);
                    }
                }
            }
        });
    }

    /**
     * In bidding mode only code and message reach the bidding listener and the TPError is dropped;
     * otherwise code and message are written onto the TPError before it goes to the load listener.
     */
    private void loadFailed(TPError error, String code, String message) {
        if (isC2SBidding) {
            //竞价模式（此处返回竞价结果为失败）
            if (onC2STokenListener != null) {
                onC2STokenListener.onC2SBiddingFailed(code, message);
            }
        } else {
            if (error != null && mLoadAdapterListener != null) {
                error.setErrorCode(code);
                error.setErrorMessage(message);
                mLoadAdapterListener.loadAdapterLoadFailed(error);
            }
        }
    }

    /**
     * Sends the win notice with the bid as both the expected cost and the second price, so a bid
     * of 1200 sends 1200 for both; a null bid sends nothing, and any SDK error is only printed.
     */
    private void setBidEcpm() {
        if (ecpmLevel != null) {
            try {
                Log.i(TAG, "TapBanner setBidEcpm: " + ecpmLevel);
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("expect_cost_price", ecpmLevel.intValue()); //总竞价
                extras.put("highest_loss_price", ecpmLevel.intValue()); //二价结果
                if (mTapBannerAd != null) {
                    mTapBannerAd.sendWinNotification(extras);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void setLossNotifications(String auctionPrice, String auctionPriceCny, String lossReason) {
        try {
            // The log shows the CNY price in hundredths, so "0.85" gives 85; a null or non-numeric
            // price throws here, the catch below swallows it, and no loss notice is sent.
            Log.i(TAG, "setLossNotifications PriceCny : " + auctionPriceCny + ", ecpm :" + (int) (Double.valueOf(auctionPriceCny) * 100));
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("win_price", auctionPriceCny); //胜者价格
            // Fixed values are sent whatever lossReason holds, and the winner's price goes as the
            // original string.
            extras.put("loss_reason", 1);
            extras.put("adn_id", 2); //胜者渠道
            mTapBannerAd.sendLossNotification(extras);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clean() {
        // The listener is cleared before dispose and the reference nulled, so a second clean skips
        // this block.
        if (mTapBannerAd != null) {
            Log.i(TAG, "clean: ");
            mTapBannerAd.setBannerInteractionListener(null);
            mTapBannerAd.dispose();
            mTapBannerAd = null;
        }
        if(tapAdNative!=null){
            // The loader created in request is disposed as well.
            tapAdNative.dispose();
        }
    }

    @Override
    public void getC2SBidding(final Context context, final Map<String, Object> localParams, final Map<String, String> tpParams, final TPBaseAdapter.OnC2STokenListener onC2STokenListener) {
        // Listener and flag must be set before loadCustomAd, so that its early-return check passes
        // and all results go to the bidding listener.
        this.onC2STokenListener = onC2STokenListener;
        isC2SBidding = true;
        loadCustomAd(context, localParams, tpParams);
    }

    @Override
    public String getNetworkName() {
        // Falls back to "TapTap" when tpParams gave no name.
        return TextUtils.isEmpty(mName)?"TapTap":mName;
    }

    @Override
    public String getNetworkVersion() {
        return "3.16.3.22";
    }
}
