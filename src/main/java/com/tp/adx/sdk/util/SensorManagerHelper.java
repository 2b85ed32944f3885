/*
 * Detects shakes from the accelerometer and passes them to listeners keyed by a string id. One
 * shared instance registers with the system sensor service when it is built or when a listener is
 * added. It unregisters when the last listener is removed. Each event, at most one per 50 ms, is
 * compared with the previous reading to get a scaled speed, and peaks are kept. When the overall
 * speed reaches the threshold, every listener gets the peaks. The threshold is shared, so the sway
 * type from the latest getInstance call governs all listeners.
 */
package com.tp.adx.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SensorManagerHelper implements SensorEventListener {

    private static SensorManagerHelper instance;
    // 速度阈值，当摇晃速度达到这值后产生作用
    private int SPEED_THRESHOLD;
    private Context context;
    /**
     * Minimum gap in milliseconds between processed events; faster events are dropped, not queued.
     */
    private final int UPDATE_INTERVAL_TIME = 50;

    private Sensor sensor;
    private SensorManager sensorManager;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    private boolean isStart;

    private HashMap<String, OnShakeListener> swingLists = new HashMap<>();
    private double highX;
    private double highY;
    private double highZ;
    private double highSpeed;

    /**
     * Only the first call's context takes effect; later calls get the same instance, with the
     * threshold of the sway type they pass.
     */
    public static SensorManagerHelper getInstance(Context context, int sway_type) {
        if (instance == null) {
            instance = new SensorManagerHelper(context, sway_type);
        }
        // Sway type 1 gives 1200 and any other value 2400.
        instance.SPEED_THRESHOLD = sway_type == 1 ? 1200 : 2400;
        return instance;
    }

    public SensorManagerHelper(Context context, int sway_type) {
        this.context = context;
        SPEED_THRESHOLD = sway_type == 1 ? 1200 : 2400;
        start();
    }

    public void start() {
        // The flag stops a second registration of this listener; removeOnShakeListener clears it
        // once the map is empty, so the next add registers again.
        if (!isStart) {
            isStart = true;
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            // With no accelerometer nothing is registered and no shake is ever reported, though
            // the flag stays set.
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void addOnShakeListener(String uid, OnShakeListener onShakeListener) {
        start();
        // A second listener under the same uid replaces the first.
        swingLists.put(uid, onShakeListener);
    }

    public void removeOnShakeListener(String uid) {
        swingLists.remove(uid);
        if (swingLists.size() == 0) {
            isStart = false;
            stop();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // lastUpdateTime starts at zero, so the first event always passes the interval check.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) return;
        lastUpdateTime = currentUpdateTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Distance moved in the reading, divided by the elapsed milliseconds and scaled by 10000.
        // For example, a change of (3, 4, 0) over 50 ms gives 5 / 50 * 10000 = 1000, which is
        // below either threshold.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        double speed_x = Math.sqrt(deltaX * deltaX) / timeInterval * 10000;
        double speed_y = Math.sqrt(deltaY * deltaY) / timeInterval * 10000;
        double speed_z = Math.sqrt(deltaZ * deltaZ) / timeInterval * 10000;
        Log.i("SensorManagerHelper", "speedX = " + speed_x + " speedY = " + speed_y + " speedZ = " + speed_z);
        // The peaks grow until a shake is reported and are then reset, so listeners receive the
        // highest values of the current shake.
        if (speed > highSpeed) {
            highSpeed = speed;
        }
        if (speed_x > highX) {
            highX = speed_x;
        }
        if (speed_y > highY) {
            highY = speed_y;
        }
        if (speed_z > highZ) {
            highZ = speed_z;
        }
        // Every listener is called on each qualifying event, so one shake can fire several times.
        // A copy is walked, because a listener may remove itself.
        if (speed >= SPEED_THRESHOLD) {
            for (Map.Entry<String, OnShakeListener> entry : new HashMap<>(swingLists).entrySet()) {
                OnShakeListener onShakeListener = entry.getValue();
                if (onShakeListener != null) {
                    // Per-axis peaks are divided by 100 and truncated, so 1234.9 is reported as
                    // 12, while the overall peak is passed unscaled.
                    onShakeListener.onShake(highSpeed, (long) (highX / 100), (long) (highY / 100),
                            (long) (highZ / 100));
                }
            }
            // Resetting the peaks here makes the next report start from this event's readings.
            highSpeed = highX = highY = highZ = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Receives the peak overall speed and the reduced per-axis peaks of one shake.
     */
    public interface OnShakeListener {
        void onShake(double highSpeed, long speedX, long speedY, long speedZ);
    }
}
