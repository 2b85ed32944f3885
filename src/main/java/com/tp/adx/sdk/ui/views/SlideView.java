/*
 * Shows a slide-up splash element that opens the ad only when an upward fling covers enough
 * distance. initView inflates the layout. setData stores the bid and listener and routes every
 * touch into a GestureDetector. Its fling callback reports the down and up points to the listener,
 * then compares the upward travel in dp with slide_up_distance. Start and end coordinates are kept
 * in fields across flings.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.ViewUtils;
import com.tradplus.ads.common.util.ResourceUtils;

/**
 * The type Slide view.
 */
public class SlideView extends BaseSplashChildView {
    /**
     * The Startx.
     */
    private float startx;
    /**
     * The Starty.
     */
    private float starty;
    /**
     * The Endx.
     */
    private float endx;
    /**
     * The End.
     */
    private float endy;
    /**
     * The On action listener.
     */
    private TPInnerNativeSplashFactory.OnActionListener onActionListener;
    /**
     * The Gesture detector.
     */
    private GestureDetector gestureDetector;

    /**
     * Instantiates a new Slide view.
     *
     * @param context the context
     */
    public SlideView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Slide view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_slide"), this);
    }

    /**
     * Set data.
     *
     * @param bidCn              the bid cn
     * @param slide_up_distance  the slide_up_distance
     * @param onActionListener   the on listener
     */
    public void setData(TPPayloadInfo.SeatBid.BidCn bidCn, final int slide_up_distance, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        // A null bidCn returns before any detector or listener is set; otherwise the touch
        // listener below depends on the detector built here.
        this.onActionListener = onActionListener;
        this.bidCn = bidCn;
        if (bidCn == null) {
            return;
        }
        interactType = bidCn.getInteract_type();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    Log.i("SlideView", "action = " + e1.getAction() + " x = " + e1.getRawX() + " y = " + e1.getRawY());
                    Log.i("SlideView", "action = " + e2.getAction() + " x = " + e2.getRawX() + " y = " + e2.getRawY());
                    Log.i("SlideView", " x = " + velocityX + " y = " + velocityY);
                    // When e1 is not the DOWN of this gesture, the previous start point, initially
                    // 0, is reused.
                    if (e1.getAction() == MotionEvent.ACTION_DOWN) {
                        startx = e1.getRawX();
                        starty = e1.getRawY();
                        SlideView.this.onActionListener.onTouch((int) startx, (int) starty, e1.getAction());
                    }
                    if (e2.getAction() == MotionEvent.ACTION_UP) {
                        endx = e2.getRawX();
                        endy = e2.getRawY();
                        SlideView.this.onActionListener.onTouch((int) endx, (int) endy, e2.getAction());
                    }
                    int d = (int) (starty - endy);
                    Log.i("SlideView", "d = " + d + " slide_up_distance = " + slide_up_distance);
                    // starty minus endy is positive only for an upward swipe, because screen y
                    // grows downward, so a downward fling never reaches a positive threshold.
                    // Example: starty 1200 and endy 800 give 400 px, which ViewUtils.pxToDp
                    // converts by screen density before the comparison with slide_up_distance.
                    if (ViewUtils.pxToDp(context, (int) (starty - endy)) >= slide_up_distance) {
                        if (SlideView.this.onActionListener != null) {
                            SlideView.this.onActionListener.onJump(getUrlByInteractType(), interactType);
                        }
                    }
            } catch (Throwable e){
            }
            // Returning true consumes the fling's UP whatever the outcome, including when an
            // exception was swallowed.
            return true;
        }
    })

    ;
    // The empty click listener makes the view clickable, so it keeps receiving the whole touch
    // sequence, while a tap alone opens nothing.
    setOnClickListener(new OnClickListener() {
        @Override
        public void onClick (View v){

        }
    })

    ;
    setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch (View v, MotionEvent event){
            // Every touch goes to the detector first; when it returns false, the view's default
            // handling still runs.
            return gestureDetector.onTouchEvent(event);
        }
    })

    ;
}



}
