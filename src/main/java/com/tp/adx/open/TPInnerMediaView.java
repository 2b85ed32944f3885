/*
 * Shows one ad creative inside a frame. setVideoConfig adds a TextureView and a MediaPlayer that
 * reads the cached file and starts on its own once prepared; setPayloadInfo adds an image view or
 * ThirdPicView only when the bid has no video url. Playback state is held in mediaPlayer,
 * prepared, started and reportedQuarter, and start, pause, seekToEnd, setMute and the getters
 * check the player and prepared first, so calls made before preparation or after release do
 * nothing to the player. While the video plays, a runnable on the main thread reads the position
 * every PROGRESS_INTERVAL ms for the listener; pause, completion, failure and release all remove
 * it.
 */
package com.tp.adx.open;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.ui.views.ThirdPicView;
import com.tradplus.ads.base.common.TPImageLoader;
import com.tradplus.ads.base.network.util.ResourceDiskCacheManager;
import com.tradplus.ads.common.util.FileUtil;

import java.util.List;

/**
 * Plays an ad's video from the disk cache (or shows its first image, or the three pictures of
 * template 5, when it has none), reports start, each quarter, completion and failure, mutes, hands
 * touches on what it shows to onTouch and a tap to onJump, and releases the player when it leaves
 * the window.
 */
public class TPInnerMediaView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Milliseconds between progress reads, five per second, so a quarter mark is reported up to
     * about 200 ms after it is passed.
     */
    private static final int PROGRESS_INTERVAL = 200;

    /**
     * The main looper makes progressTask, and with it every progress callback, run on the UI
     * thread, whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared and cleared by release; the MediaPlayer calls in this class wait for
     * it.
     */
    private boolean prepared;
    /**
     * Never cleared, so onVideoPlayStart fires once for this view, however often start runs again
     * after pauses.
     */
    private boolean started;
    private boolean isMute = true;
    /**
     * Number of quarter marks already reported, from 0 to 3; the 100% point comes only through
     * onVideoPlayCompletion.
     */
    private int reportedQuarter;
    private OnPlayerListener onPlayerListener;
    private TPPayloadInfo.SeatBid.BidCn bidCn;
    private TPInnerNativeSplashFactory.OnActionListener onActionListener;

    public TPInnerMediaView(Context context) {
        super(context);
    }

    public TPInnerMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop on its own, so a paused or finished player
            // leaves no task pending.
            if (!isPlaying()) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (onPlayerListener != null) {
                onPlayerListener.onVideoUpdateProgress(position, duration);
                // A loop rather than an if, so one late read reports every mark it has passed:
                // with duration 20000, position 10200 and reportedQuarter 0, it passes 5000 and
                // 10000, reports 25 and 50, and stops at 15000. The duration > 0 check skips
                // players whose length is unknown.
                while (duration > 0 && reportedQuarter < 3 && position >= duration * (reportedQuarter + 1) / 4) {
                    reportedQuarter++;
                    onPlayerListener.onVideoPlayProgress(reportedQuarter * 25);
                }
            }
            // Posts itself again; start posts the first run.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    /**
     * Prepares the cached video of the bid; it starts playing once prepared.
     */
    public void setVideoConfig(TPPayloadInfo.SeatBid.BidCn bidCn, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        // The bid and listener have to be set before show, because its touch wiring reads them;
        // calling again while a player exists only replaces them.
        setBid(bidCn, onActionListener);
        String url = videoUrl();
        if (TextUtils.isEmpty(url) || mediaPlayer != null) {
            return;
        }
        // The texture view is added first, and onSurfaceTextureAvailable passes its surface to the
        // player created next.
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        show(textureView, true);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepared has to be true before setMute and start, since both do nothing without
                // it; setMute then turns the stored mute state into a volume and tells the
                // listener.
                prepared = true;
                setMute(isMute);
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                if (onPlayerListener != null) {
                    onPlayerListener.onVideoPlayCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showFailed();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener for it.
                return true;
            }
        });
        try {
            // The player reads the local file that the disk cache keeps under
            // FileUtil.hashKeyForDisk of the url, not the url itself; any exception from the
            // lookup or from setDataSource is reported as a show failure.
            mediaPlayer.setDataSource(ResourceDiskCacheManager.getInstance(getContext())
                    .getFile(1, FileUtil.hashKeyForDisk(url)).getPath());
            // Preparation is asynchronous: playback begins in onPrepared, and any later error
            // comes through the error listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            showFailed();
        }
    }

    /**
     * Shows the bid's first image when it has no video; template 5 with three or more images shows
     * the three pictures.
     */
    public void setPayloadInfo(TPPayloadInfo.SeatBid.BidCn bidCn, TPPayloadInfo payloadInfo, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        setBid(bidCn, onActionListener);
        // A video url wins, so images are used only for bids without one; a null bid or ad adds
        // nothing.
        if (!TextUtils.isEmpty(videoUrl()) || bidCn == null || bidCn.getAd() == null) {
            return;
        }
        List<TPPayloadInfo.SeatBid.BidCn.Ad.Images> images = bidCn.getAd().getImages();
        TPPayloadInfo.Ext ext = payloadInfo == null ? null : payloadInfo.getExt();
        // Template 5 needs at least three images. With fewer images, or with any other template,
        // the first image is shown when its url is not empty; otherwise nothing is added.
        if (images != null && images.size() >= 3 && ext != null && ext.getRender_style() != null
                && ext.getRender_style().getTemplate_render_type() == 5) {
            // ThirdPicView turns its own tap into onJump.
            show(new ThirdPicView(getContext(), bidCn, onActionListener), false);
        } else if (images != null && images.size() > 0 && !TextUtils.isEmpty(images.get(0).getUrl())) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            show(imageView, true);
            TPImageLoader.getInstance().loadImage(imageView, images.get(0).getUrl());
        }
    }

    private void setBid(TPPayloadInfo.SeatBid.BidCn bidCn, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        this.bidCn = bidCn;
        this.onActionListener = onActionListener;
    }

    /**
     * Adds what the view shows. With an action listener, touch down and up on it go to onTouch
     * with screen coordinates, and a tap on it to onJump, so the tap is the shown view's own and no
     * listener set on this view by its owner takes it.
     */
    private void show(View shown, boolean jumpOnClick) {
        addView(shown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Without both a listener and a bid, the view is shown but touches and taps on it go
        // nowhere.
        if (onActionListener == null || bidCn == null) {
            return;
        }
        shown.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    // Raw coordinates are relative to the screen, not the view; only down and up
                    // are passed on, and moves and cancels are dropped.
                    onActionListener.onTouch((int) event.getRawX(), (int) event.getRawY(), action);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });
        if (jumpOnClick) {
            shown.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionListener.onJump(urlByInteractType(), bidCn.getInteract_type());
                }
            });
        }
    }

    private String videoUrl() {
        if (bidCn == null || bidCn.getAd() == null || bidCn.getAd().getVideo() == null) {
            return null;
        }
        return bidCn.getAd().getVideo().getUrl();
    }

    private String urlByInteractType() {
        TPPayloadInfo.SeatBid.BidCn.Action action = bidCn.getAction();
        // With no Action there is no url to give, so the tap still goes to onJump, with an empty
        // string.
        if (action == null) {
            return "";
        }
        // For example, interact_type 3 gives the app download url, while 5 or 0 gives an empty
        // string; if the Action lacks the chosen url, null is passed on.
        switch (bidCn.getInteract_type()) {
            case 2:
                return action.getLandingpage_url();
            case 3:
                return action.getApp_download_url();
            case 4:
                return action.getDeeplink_url();
            case 6:
                return action.getQuick_app_url();
            default:
                return "";
        }
    }

    private void showFailed() {
        // Stops the progress reads but keeps the player; release is what frees it.
        handler.removeCallbacks(progressTask);
        if (onPlayerListener != null) {
            onPlayerListener.onVideoShowFailed();
        }
    }

    public void setMute(boolean mute) {
        isMute = mute;
        // Before preparation only isMute is stored, and onPrepared applies it later; the listener
        // is told on every call, whether the player is prepared or not.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
        if (onPlayerListener != null) {
            if (mute) {
                onPlayerListener.onVideoMute();
            } else {
                onPlayerListener.onVideoNoMute();
            }
        }
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void start() {
        // Returning early while already playing also stops progressTask from being posted twice.
        if (mediaPlayer == null || !prepared || mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        if (!started) {
            started = true;
            if (onPlayerListener != null) {
                onPlayerListener.onVideoPlayStart();
            }
        }
        handler.post(progressTask);
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        // The task is removed even when the player was not playing, so no pending read is left
        // after a pause.
        handler.removeCallbacks(progressTask);
    }

    public void seekToEnd() {
        if (mediaPlayer != null && prepared) {
            // Seeks to the full duration when prepared; before preparation or after release it
            // does nothing.
            mediaPlayer.seekTo(mediaPlayer.getDuration());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player and stops the progress reads.
        release();
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // prepared is cleared along with the player, so the checked calls do nothing
            // afterwards.
            prepared = false;
        }
    }

    /**
     * Length of the video in ms, 0 until it is prepared.
     */
    public int getVideoLength() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getDuration() {
        // Gives the same value as getVideoLength.
        return getVideoLength();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A texture that becomes available after release has no player to take it, so it is
        // ignored.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Progress updates come from the main-thread handler; the 25, 50 and 75 marks arrive through
     * onVideoPlayProgress and the end through onVideoPlayCompletion.
     */
    public interface OnPlayerListener {
        void onVideoPlayStart();

        void onVideoUpdateProgress(int currentPosition, int duration);

        void onVideoPlayProgress(int progress);

        void onVideoPlayCompletion();

        void onVideoShowFailed();

        void onVideoMute();

        void onVideoNoMute();
    }
}
