/*
 * The count starts on the first attach to the window, not at construction, and its length is the
 * payload's splash config skip time when that is positive, otherwise 5. Both the timer ending and
 * a tap on the skip control go through close(), which sends the close event and tells the ad
 * listener. The finished flag makes close run only once. setRenderAdView places the ad full size
 * under a top-end skip control that holds the countdown view.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tradplus.ads.common.util.PxUtils;

/**
 * Wraps the splash view with a skip button that counts down; the splash closes when the count
 * ends or on skip. A click on the ad stops the count, pause() holds it.
 */
public class CountDownView extends FrameLayout {
    private static final int DEFAULT_COUNT_DOWN_TIME = 5;

    private final TPInnerAdListener tpInnerAdListener;
    private final InnerSendEventMessage innerSendEventMessage;
    private final CountDownAnimiView countDownAnimiView;
    /**
     * started keeps the count from starting twice if the view is attached again; finished blocks
     * both a new start and a second close.
     */
    private boolean started;
    private boolean finished;

    public CountDownView(Context context, TPInnerAdListener tpInnerAdListener, InnerSendEventMessage innerSendEventMessage, TPPayloadInfo payloadInfo) {
        super(context);
        this.tpInnerAdListener = tpInnerAdListener;
        this.innerSendEventMessage = innerSendEventMessage;
        int countDownTime = DEFAULT_COUNT_DOWN_TIME;
        // Any link of the config chain may be missing. A skip time of 0 or less keeps the default,
        // so 3 replaces the 5, while -1 leaves it.
        if (payloadInfo != null && payloadInfo.getExt() != null && payloadInfo.getExt().getCn_splash_config() != null
                && payloadInfo.getExt().getCn_splash_config().getSkip_time() > 0) {
            countDownTime = payloadInfo.getExt().getCn_splash_config().getSkip_time();
        }
        countDownAnimiView = new CountDownAnimiView(context);
        countDownAnimiView.setCountdownTime(countDownTime);
        countDownAnimiView.setAddCountDownListener(new CountDownAnimiView.OnCountDownFinishListener() {
            @Override
            public void countDownFinished() {
                // The end of the count takes the same guarded close as the skip tap.
                close();
            }

            @Override
            public void countDownProgress(int progress) {
            }
        });
    }

    public View setRenderAdView(ViewGroup adView) {
        if (adView != null) {
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // 36 dp sizes the countdown view, and half of it, 18 dp, is the skip control's margin on
        // every side.
        int size = PxUtils.dpToPx(getContext(), 36);
        LinearLayout skipLayout = new LinearLayout(getContext());
        skipLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 0x80, about half transparent, behind the skip text.
        skipLayout.setBackgroundColor(0x80000000);
        TextView skipText = new TextView(getContext());
        skipText.setText("跳过");
        skipText.setTextColor(Color.WHITE);
        skipLayout.addView(skipText);
        skipLayout.addView(countDownAnimiView, new LinearLayout.LayoutParams(size, size));
        skipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.setMargins(size / 2, size / 2, size / 2, size / 2);
        addView(skipLayout, params);
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once splashClick or close has set finished, attaching again never restarts the count.
        if (!started && !finished) {
            started = true;
            countDownAnimiView.startCountDown();
        }
    }

    private void close() {
        if (finished) {
            return;
        }
        finished = true;
        if (innerSendEventMessage != null) {
            // No position is tracked here, so 0,0 is sent.
            innerSendEventMessage.sendCloseAd(0, 0);
        }
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdClosed();
        }
    }

    /**
     * The ad was clicked: the count stops and no longer closes the splash.
     */
    public void splashClick() {
        // finished is set first, so a later end of the count or a skip tap can no longer close the
        // splash or send the close event.
        finished = true;
        pause();
    }

    public void pause() {
        // Before the count has started there is nothing to pause, so the call is skipped.
        if (started) {
            countDownAnimiView.pauseCountDown();
        }
    }
}
