/*
 * Builds the native splash ad view from the first seat bid of a payload. It inflates the layout,
 * loads the main image, fills the APK confirm panel, shows the interaction view picked by the
 * config's click type, and wires the mute icon. createNativeSplash must run first, because the
 * other methods use the views and fields it stores. Afterwards the host calls showDownloadView and
 * hideDownloadView around the download panel, setMediaViewMute to record and force mute, and
 * onDestroy to release the swing view's sensor. Clicks and interactions reach the caller through
 * OnActionListener.
 */
package com.tp.adx.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.views.ApkConfirmView;
import com.tp.adx.sdk.ui.views.JumpView;
import com.tp.adx.sdk.ui.views.SlideView;
import com.tp.adx.sdk.ui.views.SwingView;
import com.tp.common.network.ApkDownloadManager;
import com.tradplus.ads.base.common.TPImageLoader;
import com.tradplus.ads.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TPInnerNativeSplashFactory {
    /**
     * Current mute state. createNativeSplash sets it, the mute icon flips it, and setMuteIcon
     * overwrites it.
     */
    private boolean isMute;

    private ViewGroup adLayout;
    private ApkConfirmView apkConfirmView;
    private TPInnerMediaView mediaView;
    private ImageView tp_img_mute;
    private ArrayList<View>  clickViews = new ArrayList<>();

    public ArrayList<View> getClickViews() {
        return clickViews;
    }

    //交互类型 1:跳转   2：摇一摇  3：滑动
    public ViewGroup createNativeSplash(Context context, TPPayloadInfo tpPayloadInfo, boolean isMute, final OnActionListener onActionListener, ApkDownloadManager.OnDownloadStatusListener onDownloadStatusListener) {
        // Returns null when the layout cannot be inflated, the payload is null, there is no seat
        // bid, or the first bid lacks bidcn or ad. Only seat bid 0 is ever used.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isMute = isMute;
        int layoutId = ResourceUtils.getLayoutIdByName(context, "tp_innerlayout_native_splash_ad");
        adLayout = (ViewGroup) inflater.inflate(layoutId, null);
        if (adLayout == null) return null;
        if (tpPayloadInfo == null) {
            return null;
        }
        List<TPPayloadInfo.SeatBid> seatBidList = tpPayloadInfo.getSeatbid();
        if (seatBidList == null || seatBidList.size() == 0) {
            return null;
        }
        TPPayloadInfo.SeatBid seatBid = seatBidList.get(0);
        TPPayloadInfo.SeatBid.BidCn bidCn = seatBid.getBidcn();
        if (bidCn == null) return null;
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn.getAd();
        if (ad == null) return null;
        if (adLayout.getParent() != null) {
            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // Views are found by name through getIdentifier, which returns 0 when the id is not in
        // this package. The image, APK, slide, swing and jump lookups are skipped in that case.
        int mainImageViewId = resources.getIdentifier("tp_innernative_main_image", "id", packageName);
        ImageView tp_innernative_img = null;
        if (mainImageViewId > 0) {
            tp_innernative_img = (ImageView) adLayout.findViewById(mainImageViewId);

            List<TPPayloadInfo.SeatBid.BidCn.Ad.Images> images = ad.getImages();
            // Only the first image is loaded, and only when its URL is not empty.
            if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0).getUrl())) {
                TPImageLoader.getInstance().loadImage(tp_innernative_img, images.get(0).getUrl());
            }
        }
        //下载APK弹框 view
        int apkId = resources.getIdentifier("tp_view_apk_confirm", "id", packageName);
        if (apkId > 0) {
            apkConfirmView = (ApkConfirmView) adLayout.findViewById(apkId);
            // Only a bid with download info is handed over: with none, setData dismisses through
            // the splash's own listener, which would close the splash at once.
            if (apkConfirmView != null && bidCn.getDownloadapp() != null) {
                apkConfirmView.setData(bidCn, onActionListener, onDownloadStatusListener);
            }
        }

        //滑动交互
        int action_slide_id = resources.getIdentifier("tp_layout_action_slide", "id", packageName);
        // Stays null when the id is missing, so click type 3 then shows nothing and leaves the
        // click URL empty.
        SlideView slideView = null;
        if (action_slide_id > 0) {
            slideView = (SlideView) adLayout.findViewById(action_slide_id);
        }

        //摇一摇交互
        int action_swing_id = resources.getIdentifier("tp_layout_action_swing", "id", packageName);
        if (action_swing_id > 0) {
            // Stored in a field rather than a local so onDestroy can release its sensor later.
            swingView = (SwingView) adLayout.findViewById(action_swing_id);
        }

        //跳转
        int action_jump_id = resources.getIdentifier("tp_layout_action_jump", "id", packageName);
        JumpView jumpView = null;
        if (action_jump_id > 0) {
            jumpView = (JumpView) adLayout.findViewById(action_jump_id);
        }
        //视频
        int mediaViewId = resources.getIdentifier("tp_inner_mediaview", "id", packageName);
        mediaView = (TPInnerMediaView) adLayout.findViewById(mediaViewId);

        int mute_img_id = resources.getIdentifier("tp_img_mute", "id", packageName);
        tp_img_mute = (ImageView) adLayout.findViewById(mute_img_id);
        tp_img_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the factory-wide mute flag; a paused player is updated too, so it resumes
                // with the shown state.
                TPInnerNativeSplashFactory.this.isMute = !TPInnerNativeSplashFactory.this.isMute;
                setMuteIcon(view.getContext(), TPInnerNativeSplashFactory.this.isMute);
                if (mediaView != null) {
                    mediaView.setMute(TPInnerNativeSplashFactory.this.isMute);
                }
            }
        });
        // With a video URL, the mute icon is shown in the passed state. Without one, the main
        // image is shown and the media view is taken out of the layout.
        TPPayloadInfo.SeatBid.BidCn.Ad.Video video = ad.getVideo();
        if (video != null && !TextUtils.isEmpty(video.getUrl())) {
            tp_img_mute.setVisibility(View.VISIBLE);
            setMuteIcon(tp_img_mute.getContext(), isMute);
        } else {//加载图片
            tp_innernative_img.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);
        }
        TPPayloadInfo.Ext ext = tpPayloadInfo.getExt();
        if (ext != null) {
            TPPayloadInfo.Ext.CnSplashConfig cnSplashConfig = ext.getCn_splash_config();
            if (cnSplashConfig != null) {
                // click_type picks which view is shown and given the bid: 1 is jump, 2 is swing
                // with its sway type, 3 is slide with its slide-up distance. Any other value shows
                // none of them and leaves clickUrl empty. clickUrl is read from the chosen view
                // only after setData has handed it the bid.
                int clickType = cnSplashConfig.getClick_type();
                String clickUrl = "";
                switch (clickType) {
                    case 1:
                        if (jumpView != null) {
                            jumpView.setVisibility(View.VISIBLE);
                            jumpView.setData(bidCn, onActionListener);
                            clickUrl = jumpView.getUrlByInteractType();
                        }
                        break;
                    case 2:
                        if (swingView != null) {
                            swingView.setVisibility(View.VISIBLE);
                            swingView.setData(bidCn, cnSplashConfig.getSway_type(), onActionListener);
                            clickUrl = swingView.getUrlByInteractType();
                        }
                        break;
                    case 3:
                        if (slideView != null) {
                            slideView.setVisibility(View.VISIBLE);
                            slideView.setData(bidCn, cnSplashConfig.getSlide_up_distance(), onActionListener);
                            clickUrl = slideView.getUrlByInteractType();
                        }
                        break;
                    default:
                }
                //整体
                int click_area = cnSplashConfig.getClick_area();
                if (click_area == 2) {
                    // Copied to a final local because the anonymous listener can only capture
                    // effectively final variables.
                    final String finalClickUrl = clickUrl;
                    adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onActionListener != null) {
                                onActionListener.onJump(finalClickUrl, bidCn.getInteract_type());
                            }
                        }
                    });
                }
            }
        }
        return adLayout;
    }

    /**
     * Returns the layout's screen position as [x, y]. Only valid after createNativeSplash has set
     * adLayout.
     */
    public int[] getAdLayoutLocation() {
        final int[] location = new int[2];
        adLayout.getLocationOnScreen(location);
        return location;
    }

    /**
     * Shows the confirm panel and pauses the video behind it if one is playing.
     */
    public void showDownloadView() {
        if (apkConfirmView != null) {
            apkConfirmView.setVisibility(View.VISIBLE);
        }
        mediaViewPause();
    }

    public void mediaViewPause() {
        if (mediaView != null && mediaView.isPlaying()) {
            mediaView.pause();
        }
    }

    /**
     * Hides the panel, then restarts the video if it is not playing. If it is still playing, it is
     * unmuted only when setMediaViewMute recorded it as unmuted (state 0), which undoes the mute
     * that method forced.
     */
    public void hideDownloadView() {
        if (apkConfirmView != null) {
            apkConfirmView.setVisibility(View.GONE);
        }
        if (mediaView != null) {
            if (!mediaView.isPlaying()) {
                mediaView.start();
            } else {
                Log.i("hideDownloadView", "isPauseMuteState = " + isPauseMuteState);
                if (isPauseMuteState == 0) {
                    mediaView.setMute(false);
                }
            }
        }
    }

    /**
     * Also stores the state. tp_img_mute must already have been found by createNativeSplash.
     */
    public void setMuteIcon(Context context, boolean isMute) {
        this.isMute = isMute;
        if (isMute) {
            tp_img_mute.setBackgroundResource(ResourceUtils.getDrawableByName(context, "tp_inner_video_mute"));
        } else {
            tp_img_mute.setBackgroundResource(ResourceUtils.getDrawableByName(context, "tp_inner_video_no_mute"));
        }
    }

    /**
     * Holds 1 for muted or 0 for unmuted, as seen by the last setMediaViewMute call. While it is
     * -1, hideDownloadView never unmutes.
     */
    private int isPauseMuteState = -1;//暂停时是否静音，-1 未记录

    /**
     * Records whether the video was muted and mutes it if it was not, so hideDownloadView can give
     * the sound back later. A second call before that finds the video already muted and records 1.
     */
    public void setMediaViewMute() {
        if (mediaView != null) {
            isPauseMuteState = mediaView.isMute() ? 1 : 0;
            Log.i("setMediaViewMute", "isPauseMuteState = " + isPauseMuteState);
            if (isPauseMuteState == 0) {
                mediaView.setMute(true);
            }

        }
    }

    private SwingView swingView = null;

    /**
     * swingView stays null when the layout had no swing id, and then nothing is released.
     */
    public void onDestroy() {
        if (swingView != null) {
            swingView.destroySensor();
        }
    }

    /**
     * Callbacks from the splash and its child views to the host.
     */
    public interface OnActionListener {
        void onDismiss();

        void onTouch(int screenX, int screenY, int action);

        /**
         * interactType uses the codes of BaseSplashChildView.getUrlByInteractType. ApkConfirmView
         * passes 2 for its privacy and permission links.
         */
        void onJump(String url, int interactType);

        void onFling(long speedX, long speedY, long speedZ);//滑动

    }


}
