/*
 * Splash child view holding a single jump button. initView inflates the button layout and wires
 * its click and touch handlers, while setData supplies the bid and the listener. Both handlers
 * read the listener when an event arrives, so the two calls can happen in either order.
 */
package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tradplus.ads.common.util.ResourceUtils;

public class JumpView extends BaseSplashChildView {

    public JumpView(Context context) {
        super(context);
    }

    public JumpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TPInnerNativeSplashFactory.OnActionListener onActionListener;

    @Override
    public void initView() {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_jump"), this);
        findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_jump")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL and interactType come from the inherited state that setData fills.
                if (onActionListener != null) {
                    onActionListener.onJump(getUrlByInteractType(), interactType);
                }
            }
        });

        // Forwards the raw screen coordinates and action of every touch, then returns false so the
        // event is not consumed and the click handler still runs.
        findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_jump")).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onActionListener != null)
                    onActionListener.onTouch((int) event.getRawX(), (int) event.getRawY(), event.getAction());
                return false;
            }
        });
    }

    public void setData(TPPayloadInfo.SeatBid.BidCn bidCn, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        this.bidCn = bidCn;
        // With a null bid only the listener is stored, and interactType keeps its previous value.
        if (bidCn == null) {
            return;
        }
        interactType = bidCn.getInteract_type();
    }
}
