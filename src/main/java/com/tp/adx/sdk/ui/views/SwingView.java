package com.tp.adx.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.SensorManagerHelper;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.common.util.ResourceUtils;

import java.util.UUID;

/**
 * The type Swing view.
 */
public class SwingView extends BaseSplashChildView {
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
     * Instantiates a new Swing view.
     *
     * @param context the context
     */
    public SwingView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Swing view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SwingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_swing"), this);
    }

    /**
     * Set data.
     *
     * @param bidCn              the bid cn
     * @param sway_type          the sway type
     * @param onActionListener the on listener
     */
    public void setData(TPPayloadInfo.SeatBid.BidCn bidCn, int sway_type, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        this.bidCn = bidCn;
        if (bidCn == null) {
            return;
        }
        // A random key makes this view's listener separate on the shared helper.
        uuid = UUID.randomUUID().toString();
        interactType = bidCn.getInteract_type();
        initSwing(sway_type);
    }

    /**
     * Init swing data.
     *
     * @param sway_type the sway type
     */
    private void initSwing(int sway_type) {
        // The listener is registered at once rather than on attach, so shakes count while the view
        // is off screen until destroySensor is called.
        sensorManagerHelper = SensorManagerHelper.getInstance(GlobalTradPlus.getInstance().getContext(), sway_type);
        if (sensorManagerHelper != null) {
            sensorManagerHelper.addOnShakeListener(uuid, new SensorManagerHelper.OnShakeListener() {
                @Override
                public void onShake(double highSpeed, long speedx, long speedy, long speedz) {
                    if (onActionListener != null && bidCn != null) {
                        onActionListener.onFling(speedx, speedy, speedz);
                        onActionListener.onJump(getUrlByInteractType(), interactType);
                        // The listener removes itself after the first shake that is handled, so
                        // one shake gives one jump.
                        sensorManagerHelper.removeOnShakeListener(uuid);
                    }
                }
            });
        }
    }

    /**
     * Destroy sensor listener.
     */
    public void destroySensor() {
        if (sensorManagerHelper != null) {
            sensorManagerHelper.removeOnShakeListener(uuid);
        }
    }
}
