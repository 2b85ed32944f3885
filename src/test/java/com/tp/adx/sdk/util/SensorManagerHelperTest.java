/*
 * Checks that a shake read from the accelerometer clicks and closes both splash ads built from
 * this payload. Loading two InnerSplashMgr instances and building their views leaves the
 * SensorManagerHelper singleton registered on the sensor manager. Synthetic events are then pushed
 * through Robolectric's shadow. A small change in x records nothing new, while a large one makes
 * both listeners record "clicked" and "closed", sends a click request and unregisters the helper.
 */
package com.tp.adx.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.tp.adx.open.TPAdOptions;
import com.tp.adx.sdk.AdxTestSupport;
import com.tp.adx.sdk.InnerSplashMgr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerHelperTest {
    @Rule
    public final AdxTestSupport support = new AdxTestSupport();

    /**
     * Builds an accelerometer event with the given x and zero for y and z.
     */
    private static SensorEvent event(float x) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, 0}).build();
    }

    @Test
    public void aShakePastTheThresholdMakesTheSwingSplashJump() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager offers no accelerometer until one is added here.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        InnerSplashMgr mgr = new InnerSplashMgr("splash2", support.payload(1, 2, 2, ""));
        AdxTestSupport.Listener listener = new AdxTestSupport.Listener();
        mgr.setAdListener(listener);
        mgr.setAdOption(new TPAdOptions());
        mgr.loadAd();
        mgr.getSplashView();
        InnerSplashMgr second = new InnerSplashMgr("splash3", support.payload(1, 2, 2, ""));
        AdxTestSupport.Listener secondListener = new AdxTestSupport.Listener();
        second.setAdListener(secondListener);
        second.setAdOption(new TPAdOptions());
        second.loadAd();
        second.getSplashView();
        // The assertion shows that the helper is already listening once the splash views are
        // built, before any event is sent.
        SensorManagerHelper helper = SensorManagerHelper.getInstance(RuntimeEnvironment.getApplication(), 1);
        assertTrue(shadowOf(sensorManager).hasListener(helper));

        shadowOf(sensorManager).sendSensorEventToListeners(event(0));
        // The 60 ms pauses space the samples apart in time; moving from 0 to 0.1 leaves only
        // "loaded" recorded.
        Thread.sleep(60);
        shadowOf(sensorManager).sendSensorEventToListeners(event(0.1f));
        assertEquals(Arrays.asList("loaded"), listener.calls);
        Thread.sleep(60);
        // A jump to 30 crosses the threshold, and both managers react to this single event.
        shadowOf(sensorManager).sendSensorEventToListeners(event(30));
        assertEquals(Arrays.asList("loaded", "clicked", "closed"), listener.calls);
        assertEquals(Arrays.asList("loaded", "clicked", "closed"), secondListener.calls);
        String click = support.awaitRequest("/clk");
        // Expects dx to stay -999, ts to be ten digits starting with 1, and ax to be a positive
        // integer without a leading zero.
        assertTrue(click, click.matches("/clk\\?dx=-999&ts=1\\d{9}&ax=[1-9]\\d*"));
        assertFalse(shadowOf(sensorManager).hasListener(helper));
        // Both managers are destroyed so that their views and listeners do not carry over.
        mgr.onDestroy();
        second.onDestroy();
    }
}
