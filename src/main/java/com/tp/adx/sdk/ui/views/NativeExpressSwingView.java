/*
 * Shows a shake-to-open splash element. While it is attached to a window, it registers a shake
 * listener on the shared SensorManagerHelper under this view's key. Each shake seen while the view
 * is on screen reports the speeds and jumps through the action listener. initView inflates the
 * layout and finds the guide and description views, so it must run before setData. setData creates
 * the key, installs the tap and attach listeners through initSwing, and hides the description for
 * some template render types; the guide hides three seconds after each attach, and the shake
 * listener is removed on detach.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.SensorManagerHelper;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.common.util.ResourceUtils;

import java.util.UUID;

/**
 * Express Swing view.
 */
public class NativeExpressSwingView extends BaseSplashChildView {
    /**
     * The On action listener.
     */
    private TPInnerNativeSplashFactory.OnActionListener onActionListener;
    /**
     * The Uuid.
     */
    private String uuid;
    /**
     * The Sensor manager helper.
     */
    private SensorManagerHelper sensorManagerHelper;
    /**
     * The Swing view.
     */
    private LinearLayout tp_layout_swing;
    /**
     * The Tv desc.
     */
    private TextView tp_tv_desc;

    /**
     * Instantiates a new Swing view.
     *
     * @param context the context
     */
    public NativeExpressSwingView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Swing view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NativeExpressSwingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_express_swing"), this);
        tp_layout_swing = (LinearLayout) findViewById(ResourceUtils.getViewIdByName(context, "tp_layout_swing"));
        tp_tv_desc = (TextView) findViewById(ResourceUtils.getViewIdByName(context, "tp_tv_desc"));
    }

    /**
     * Set data.
     *
     * @param bidCn              the bid cn
     * @param adapterResponse    the adapter response
     * @param sway_type          the sway_type
     * @param onActionListener   the on listener
     */
    public void setData(TPPayloadInfo.SeatBid.BidCn bidCn, TPPayloadInfo adapterResponse, int sway_type, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        // A null bidCn returns before any listener is set, so the view neither jumps on tap nor
        // listens for shakes.
        this.onActionListener = onActionListener;
        this.bidCn = bidCn;
        if (bidCn == null) {
            return;
        }
        // One key per view, kept over later setData calls, so this view's shake listener can be
        // registered and removed separately from other views on the shared helper.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        interactType = bidCn.getInteract_type();
        initSwing(sway_type);

        // adapterResponse must be non-null; a null ext or render_style only skips the description
        // check, since the listeners are already installed above.
        TPPayloadInfo.Ext ext = adapterResponse.getExt();
        if (ext != null) {
            TPPayloadInfo.Ext.AppRenderStye render_style = ext.getRender_style();
            if (render_style == null) {
                return;
            }
            int template_render_type = render_style.getTemplate_render_type();
            // Render types 0, 1, 2 and 5 hide the description; other values keep it.
            if (template_render_type == 0 || template_render_type == 1 || template_render_type == 2 || template_render_type == 5) {
                tp_tv_desc.setVisibility(View.GONE);
            }
        }

    }



    /**
     * Check view is visible.
     *
     * @param view the view
     * @return the boolean
     */
    private boolean checkViewHasVisible(View view) {
        // isShown needs this view and all its ancestors visible and attached; getGlobalVisibleRect
        // then returns false when no part of the view falls inside the visible area, for example
        // when it is scrolled off or clipped away.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return true;
    }

    /**
     * Init swing data.
     *
     * @param sway_type the sway_type
     */
    private void initSwing(int sway_type) {
        // Each setData call adds another attach listener through initSwing, while the click
        // listener is simply replaced.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onJump(getUrlByInteractType(), interactType);
                }
            }
        });
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The helper is fetched with the application context from GlobalTradPlus and the
                // given sway_type, so other views may share it.
                sensorManagerHelper = SensorManagerHelper.getInstance(GlobalTradPlus.getInstance().getContext(), sway_type);
                if (sensorManagerHelper != null) {
                    // Reattaching registers a fresh listener under the same key; this callback
                    // does not unregister itself, so each qualifying shake while attached triggers
                    // again.
                    sensorManagerHelper.addOnShakeListener(uuid, new SensorManagerHelper.OnShakeListener() {
                        @Override
                        public void onShake(double highSpeed, long speedx, long speedy, long speedz) {
                            // Shakes are ignored unless the view is actually on screen, since the
                            // sensor reports them whatever is shown.
                            if (checkViewHasVisible(NativeExpressSwingView.this)) {
                                if (onActionListener != null && bidCn != null) {
                                    onActionListener.onFling(speedx, speedy, speedz);
                                    onActionListener.onJump(getUrlByInteractType(), interactType);
                                }
                            }
                        }
                    });
                }

                //3秒后隐藏晃动引导
                TPTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The guide hides three seconds after each attach; the hop to the main
                        // thread is needed because the delay runs on the worker handler.
                        TPTaskManager.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                tp_layout_swing.setVisibility(GONE);
                            }
                        });
                    }
                }, 3000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching removes this view's listener by its key, so a view taken off the
                // window stops reacting to shakes.
                if (sensorManagerHelper != null) {
                    sensorManagerHelper.removeOnShakeListener(uuid);
                }
            }
        });
    }
}
