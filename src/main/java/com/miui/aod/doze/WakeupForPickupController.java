/*
 * Wakes the screen when the device is picked up during doze, using a vendor pick-up sensor, and
 * may send it back to sleep on a later put-down event. On the doze machine's INITIALIZED state it
 * decides whether pick-up is supported. If the cached pick-up setting is on, it registers the
 * sensor on BackgroundThread plus an ACTION_USER_PRESENT receiver, and schedules an unregister six
 * seconds later. A wake event cancels that timeout so the put-down event can still arrive;
 * put-down, unlock, or FINISH without a prior wake then remove the listener and receiver.
 */
package com.miui.aod.doze;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;

import com.miui.aod.Utils;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.utils.PowerManagerUtils;
import com.miui.aod.widget.AODSettings;

public class WakeupForPickupController implements DozeMachine.Part {
    private static final String TAG = "WakeupForPickupController";

    private static volatile WakeupForPickupController sInstance;

    private final Context mContext;

    private final SensorManager mSensorManager;

    private Sensor mWakeupAndSleepSensor = null;

    private final KeyguardManager mKeyguardManager;

    private final PowerManager mPowerManager;

    /**
     * Recomputed only at INITIALIZED; every other transition uses the value from the latest
     * INITIALIZED.
     */
    private boolean mNeedSupportPickUp;

    private boolean mWakedUpForPickUp = false;

    /**
     * Result of probing for the sensor once in the constructor; it is never rechecked.
     */
    private final boolean initPickupSensor;
    private final Display mDisplay;
    /**
     * Written only on BackgroundThread, from registerListener's result or after unregistering. It
     * is volatile so callers on other threads see the value in their fast check.
     */
    private volatile boolean mRegistered;

    /**
     * Held as one instance so removeCallbacks can cancel the exact Runnable that postDelayed
     * queued.
     */
    private final Runnable unRegisterTask = this::unregisterWakeupAndSleepSensor;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlock ends the pick-up session: the sensor and receiver are dropped and the wake
            // flag is cleared, so a later put-down cannot send the device to sleep.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                unregisterWakeupAndSleepSensor();
                mWakedUpForPickUp = false;
            }
        }
    };

    private final SensorEventListener mWakeupAndSleepSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mDisplay == null) {
                return;
            }
            int displayState = mDisplay.getState();
            Log.i(TAG, "onSensorChanged: "+(event.values == null ? "null" : event.values[0])+" "+displayState);
            // A reading of 1.0 while the display is on counts as a pick-up wake. 2.0 or 0.0 counts
            // as a put-down only after such a wake. Values are compared exactly, so a reading of
            // 1.5 matches neither branch.
            if (event.values != null && event.values[0] == 1.0f && displayState == Display.STATE_ON) {
                Log.i(TAG, "onSensorChanged: requestWakeUp");
                requestWakeUp();
                mWakedUpForPickUp = true;
                // Cancelling the six-second timeout keeps the sensor registered so the put-down
                // event can still be handled.
                BackgroundThread.removeCallbacks(unRegisterTask);
            } else if (event.values != null
                    && (event.values[0] == 2.0f || event.values[0] == 0.0f) && mWakedUpForPickUp
                    && mDisplay.getState() == Display.STATE_ON) {
                Log.i(TAG, "onSensorChanged: requestGotoSleep");
                // Sleep is requested only while the keyguard is locked; if the device is already
                // unlocked, the session just ends.
                if (mKeyguardManager.isKeyguardLocked()) {
                    requestGotoSleep();
                }
                unregisterWakeupAndSleepSensor();
                mWakedUpForPickUp = false;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private WakeupForPickupController(Context context) {
        mContext = context.getApplicationContext();
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mPowerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        mDisplay = ((DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplay(Display.DEFAULT_DISPLAY);
        // Must run after mSensorManager is assigned; it also sets mWakeupAndSleepSensor as a side
        // effect.
        initPickupSensor = initPickupSensor();
    }

    public static WakeupForPickupController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WakeupForPickupController.class) {
                if (sInstance == null) {
                    sInstance = new WakeupForPickupController(context);
                }
            }
        }
        return sInstance;
    }

    private void updateSupportPickUp() {
        mNeedSupportPickUp = AODSettings.needKeepScreenOnAtFirst() && initPickupSensor;
        Log.i(TAG, "updateSupportPickUp: " + mNeedSupportPickUp);
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        if (newState == DozeMachine.State.INITIALIZED) {
            updateSupportPickUp();
        }

        // When pick-up is unsupported, only INITIALIZED does any work: it drops a registration
        // left over from an earlier supported state. All other states return here.
        if (!mNeedSupportPickUp) {
            if (newState == DozeMachine.State.INITIALIZED) {
                unregisterWakeupAndSleepSensor();
            }
            return;
        }

        switch (newState) {
            case INITIALIZED:
                mWakedUpForPickUp = false;
                if (SettingsHolder.mPickupGestureWakeup) {
                    registerWakeupAndSleepSensor();
                    // Removing before posting means a repeated INITIALIZED restarts the 6000 ms
                    // timeout instead of stacking a second one.
                    BackgroundThread.removeCallbacks(unRegisterTask);
                    BackgroundThread.postDelayed(unRegisterTask, 6000L);
                } else {
                    unregisterWakeupAndSleepSensor();
                }
                break;
            case FINISH:
                // After a pick-up wake the sensor stays registered past FINISH, so the put-down
                // event can still be handled.
                if (!mWakedUpForPickUp) {
                    unregisterWakeupAndSleepSensor();
                }
                break;
            default:
                break;
        }
    }

    private void registerWakeupAndSleepSensor() {
        if (mNeedSupportPickUp) {
            // The guard prevents registering twice, and a false result from registerListener
            // leaves mRegistered false. The receiver below is registered right away on the
            // caller's thread, whatever the sensor outcome.
            BackgroundThread.post(() -> {
                if (mWakeupAndSleepSensor != null && !mRegistered) {
                    mRegistered = mSensorManager.registerListener(mWakeupAndSleepSensorListener,
                            mWakeupAndSleepSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    Log.i(TAG, "registerWakeupAndSleepSensor: mRegistered=" + mRegistered);
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            Utils.broadcastDispatcher.registerReceiver(mContext, mBroadcastReceiver, filter);
        }
    }

    private void unregisterWakeupAndSleepSensor() {
        // The outer check avoids posting when nothing is registered. The inner check covers a
        // queued unregister that has already run. The receiver is unregistered on every call,
        // whatever the sensor state.
        if (mRegistered) {
            BackgroundThread.post(() -> {
                if (!mRegistered)
                    return;
                Log.i(TAG, "unregisterWakeupAndSleepSensor: ");
                mSensorManager.unregisterListener(mWakeupAndSleepSensorListener);
                mRegistered = false;
            });
        }
        Utils.broadcastDispatcher.unregisterReceiver(mContext, mBroadcastReceiver);
    }

    private boolean initPickupSensor() {
        if (mSensorManager != null) {
            // vendor-specific pick-up gesture sensor type, wake-up variant
            mWakeupAndSleepSensor = mSensorManager.getDefaultSensor(
                    33171036, true);
            if (mWakeupAndSleepSensor != null) {
                // The sensor is accepted only when its name matches one of these two names,
                // ignoring case. Any other sensor of that type leaves pick-up unsupported.
                if ("oem7 Pick Up Gesture".equalsIgnoreCase(mWakeupAndSleepSensor.getName())
                        || "pickup  Wakeup".equalsIgnoreCase(
                        mWakeupAndSleepSensor.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void requestWakeUp() {
        // Both wake and sleep use uptimeMillis as the event time; the wake also passes a reason
        // string.
        PowerManagerUtils.wakeUp(mPowerManager, SystemClock.uptimeMillis(), "com.miui.aod:PICK_UP");
    }

    private void requestGotoSleep() {
        PowerManagerUtils.goToSleep(mPowerManager, SystemClock.uptimeMillis());
    }

}
