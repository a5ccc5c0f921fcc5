/*
 * Listens to the accelerometer between start and stop, and calls the listener when the total
 * acceleration passes 2.5 g. Each event is turned into a magnitude in multiples of gravity. A
 * shake within a second of the last reported one is dropped.
 */
package cn.com.brirerel.openlibrary.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device: an acceleration well above gravity, at most once a second.
 */
public class ShakeDetector implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }

    /** Acceleration, in multiples of gravity, that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long MIN_INTERVAL_MS = 1000;

    private final ShakeListener listener;
    /**
     * Non-null exactly while registered; start and stop use it as the running flag.
     */
    private SensorManager sensorManager;
    /**
     * 0 at first, so the first shake is never held back.
     */
    private long lastShakeTime;

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    /** Starts listening to the accelerometer; false when the device has none. */
    public boolean start(SensorManager sensorManager) {
        // When already running it returns true without registering again; a null manager returns
        // false.
        if (this.sensorManager != null || sensorManager == null) {
            return this.sensorManager != null;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        this.sensorManager = sensorManager;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A phone at rest reads about 1 g; e.g. values (0, 9.81, 24.5) give about (0, 1, 2.5) and
        // a force of about 2.69, which counts as a shake.
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        double force = Math.sqrt(gx * gx + gy * gy + gz * gz);
        long now = System.currentTimeMillis();
        if (force > SHAKE_THRESHOLD && now - lastShakeTime > MIN_INTERVAL_MS) {
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
