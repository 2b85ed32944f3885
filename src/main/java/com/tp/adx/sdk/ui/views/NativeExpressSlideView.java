/*
 * Shows a slide-to-open splash element and turns a long enough fling or a tap on the view into a
 * jump through the action listener. Its guide layout hides three seconds after the first layout
 * pass. initView inflates the layout and finds the guide and description views, so it must run
 * before setData, which touches both. setData stores the bid and listener, builds the
 * GestureDetector that the touch listener feeds, schedules the guide hide, and hides the
 * description for some template render types. The start and end coordinates are fields kept
 * between fling calls, and the listener's onTouch gets each down and up point before the distance
 * check.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.ViewUtils;
import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.common.util.ResourceUtils;

/**
 * The type Slide view.
 */
public class NativeExpressSlideView extends BaseSplashChildView {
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
     * Whether the slide guide has already been scheduled to hide.
     */
    private boolean isShowing;
    /**
     * The Layout slide.
     */
    private LinearLayout tp_layout_slide;
    /**
     * The Tv desc.
     */
    private TextView tp_tv_desc;

    /**
     * Instantiates a new Slide view.
     *
     * @param context the context
     */
    public NativeExpressSlideView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Slide view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NativeExpressSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_express_slide"), this);
        tp_layout_slide = (LinearLayout) findViewById(ResourceUtils.getViewIdByName(context, "tp_layout_slide"));
        tp_tv_desc = (TextView) findViewById(ResourceUtils.getViewIdByName(context, "tp_tv_desc"));
    }

    /**
     * Returns at once on a null bidCn, leaving no detector or listeners in place;
     * slide_up_distance is a threshold in dp that the swipe's span is compared against.
     */
    public void setData(TPPayloadInfo.SeatBid.BidCn bidCn, TPPayloadInfo adapterResponse, final int slide_up_distance, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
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
                    // e1 is normally the DOWN that began the gesture; when it is not, startx and
                    // starty keep their earlier values, which start at 0.
                    if (e1.getAction() == MotionEvent.ACTION_DOWN) {
                        startx = e1.getRawX();
                        starty = e1.getRawY();
                        NativeExpressSlideView.this.onActionListener.onTouch((int) startx, (int) starty, e1.getAction());
                    }
                    if (e2.getAction() == MotionEvent.ACTION_UP) {
                        endx = e2.getRawX();
                        endy = e2.getRawY();
                        NativeExpressSlideView.this.onActionListener.onTouch((int) endx, (int) endy, e2.getAction());
                    }
                    // d is only logged; the jump decision uses the horizontal span dx, taken as an
                    // absolute value so a swipe to the left or to the right counts alike.
                    int d = (int) (starty - endy);
                    int dx = Math.abs((int) (startx - endx));
                    Log.i("SlideView", "d = " + d + " slide_up_distance = " + slide_up_distance);
                    // Example: startx 100 and endx 700 give dx 600 px; ViewUtils.pxToDp converts
                    // that for the screen density, and the jump fires when the result is at least
                    // slide_up_distance.
                    if (ViewUtils.pxToDp(context, dx) >= slide_up_distance) {
                        if (NativeExpressSlideView.this.onActionListener != null) {
                            NativeExpressSlideView.this.onActionListener.onJump(getUrlByInteractType(), interactType);
                        }
                    }
                } catch (Throwable e) {
                }
                // Returning true, even when the swipe was too short or an exception was swallowed,
                // marks the UP as consumed, so the view's own click handling does not also run for
                // that gesture.
                return true;
            }
        });
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // A dead observer can't take listeners, so setData stops here: the guide is never hidden
        // and no click or touch listener is installed.
        if (!viewTreeObserver.isAlive()) {
            return;
        }
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewTreeObserver.isAlive()) {
                    // Removing the listener after its first call keeps later layout passes from
                    // rescheduling the hide; isShowing covers the case where removal was skipped
                    // because the observer had died.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                if (isShowing) {
                    return;
                }
                isShowing = true;
                //3秒后隐藏滑动引导
                TPTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delay runs on the task manager's worker handler, and the visibility
                        // change is sent back to the main thread because views may only be changed
                        // there.
                        TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                tp_layout_slide.setVisibility(GONE);
                            }
                        });
                    }
                }, 3000);

            }
        });

        // adapterResponse must be non-null here; a null ext just skips the check, but a null
        // render_style returns before the click and touch listeners below are installed.
        TPPayloadInfo.Ext ext = adapterResponse.getExt();
        if (ext != null) {
            TPPayloadInfo.Ext.AppRenderStye render_style = ext.getRender_style();
            if (render_style == null) {
                return;
            }
            int template_render_type = render_style.getTemplate_render_type();
            // Render types 0, 1, 2 and 5 hide the description; any other value leaves it as
            // inflated.
            if (template_render_type == 0 || template_render_type == 1 || template_render_type == 2 || template_render_type == 5) {
                tp_tv_desc.setVisibility(View.GONE);
            }
        }

        // A plain tap jumps with the same URL and interact type as a long enough fling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NativeExpressSlideView.this.onActionListener != null) {
                    NativeExpressSlideView.this.onActionListener.onJump(getUrlByInteractType(), interactType);
                }
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes through the detector first; its result decides whether the
                // view's default handling, which produces the click, still runs.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }



}
