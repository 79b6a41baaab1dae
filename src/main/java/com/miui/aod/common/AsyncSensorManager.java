/*
 * Wraps one `SensorManager` and posts every register and unregister call to `BackgroundThread`,
 * while `getDefaultSensor` stays a direct call. Both calls go through the same single looper, so
 * an unregister posted after a register also runs after it. `getInstance` reuses the cached
 * wrapper only for the same `SensorManager` and otherwise replaces it.
 */
package com.miui.aod.common;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The sensor manager, with listeners registered and unregistered on the background thread so
 * that the display's thread never waits for the sensor service.
 */
public final class AsyncSensorManager {
    private static AsyncSensorManager sInstance;

    private final SensorManager mSensorManager;

    private AsyncSensorManager(SensorManager sensorManager) {
        mSensorManager = sensorManager;
    }

    public static synchronized AsyncSensorManager getInstance(SensorManager sensorManager) {
        // Compared by identity, so a different `SensorManager` instance gets a new wrapper.
        if (sInstance == null || sInstance.mSensorManager != sensorManager) {
            sInstance = new AsyncSensorManager(sensorManager);
        }
        return sInstance;
    }

    public Sensor getDefaultSensor(int type) {
        return mSensorManager.getDefaultSensor(type);
    }

    public void registerListener(SensorEventListener listener, Sensor sensor, int delay) {
        // Returns before the listener is registered; no events arrive until the background thread
        // has run this.
        BackgroundThread.post(() -> mSensorManager.registerListener(listener, sensor, delay));
    }

    public void unregisterListener(SensorEventListener listener) {
        BackgroundThread.post(() -> mSensorManager.unregisterListener(listener));
    }
}
