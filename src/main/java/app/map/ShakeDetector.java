/*
 * Readings flow from the accelerometer through onSensorChanged, which turns each reading into a
 * force beyond gravity, into onForce, which keeps the running swing count and timestamps on the
 * single shared instance. Call startListening to create that instance and register it, and
 * stopListening to unregister it and drop a half-finished count.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.base.GameContext;

/**
 * Watches the accelerometer while the game is in the foreground and counts shakes: a shake is
 * three swings above 1.6 g (beyond gravity) within 800 ms, at most one a second.
 */
public final class ShakeDetector extends GameContext implements SensorEventListener {

    /**
     * Compared with the reading's magnitude minus gravity in m/s^2, so the bar is about 15.7.
     */
    private static final float THRESHOLD = 1.6f * SensorManager.GRAVITY_EARTH;
    private static final long WINDOW_MS = 800L;
    private static final long QUIET_MS = 1000L;
    private static final int SWINGS = 3;

    private static ShakeDetector instance;

    private SensorManager sensors;
    private boolean listening;
    private int swings;
    private long firstSwingAt;
    private long lastShakeAt;
    /** Shakes seen. */
    private int pending;

    private ShakeDetector() {
    }

    /**
     * Creates the detector once, bound to the game activity's sensor service.
     */
    public static synchronized ShakeDetector ensureCreated() {
        if (instance == null) {
            instance = new ShakeDetector();
            Activity activity = getActivity();
            if (activity != null) {
                // The instance is made only once, so if no activity exists on that first call,
                // sensors stays null and startListening never registers.
                instance.sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            }
        }
        return instance;
    }

    public static synchronized void startListening() {
        ShakeDetector detector = ensureCreated();
        if (detector.listening || detector.sensors == null) {
            return;
        }
        Sensor accelerometer = detector.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            // The registration result is kept, so a refused registration leaves listening false
            // and a later call tries again.
            detector.listening = detector.sensors.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static synchronized void stopListening() {
        if (instance == null || !instance.listening) {
            return;
        }
        instance.sensors.unregisterListener(instance);
        instance.listening = false;
        // Dropping partial swings keeps old readings from completing a shake after a restart.
        instance.swings = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A device at rest reads about one gravity, so force is near 0 and well under the bar.
        float force = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // Sensor timestamps are nanoseconds; dividing by 1,000,000 gives milliseconds.
        onForce(force, event.timestamp / 1000000L);
    }

    /**
     * Feeds one reading: force beyond gravity in m/s^2, time in milliseconds.
     */
    synchronized void onForce(float force, long nowMs) {
        if (force < THRESHOLD) {
            return;
        }
        // Swings at 0, 300 and 900 ms: the third comes 900 ms after the first, which is past the
        // 800 ms window, so the count restarts at 1.
        if (this.swings == 0 || nowMs - this.firstSwingAt > WINDOW_MS) {
            this.swings = 0;
            this.firstSwingAt = nowMs;
        }
        this.swings++;
        if (this.swings >= SWINGS) {
            this.swings = 0;
            // The count is cleared even when a shake falls inside the quiet second, so that shake
            // is not counted.
            if (nowMs - this.lastShakeAt >= QUIET_MS) {
                this.lastShakeAt = nowMs;
                this.pending++;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
