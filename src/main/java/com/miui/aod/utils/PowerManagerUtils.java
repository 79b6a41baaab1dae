/*
 * Passes calls through to PowerManager.wakeUp, always with the gesture wake reason, and to
 * goToSleep; the time is in the SystemClock.uptimeMillis base that these calls use.
 */
package com.miui.aod.utils;

import android.os.PowerManager;

/**
 * Wakes the screen up or puts it to sleep for the display's pick-up gesture.
 */
public final class PowerManagerUtils {
    private PowerManagerUtils() {
    }

    public static void wakeUp(PowerManager powerManager, long time, String reason) {
        powerManager.wakeUp(time, PowerManager.WAKE_REASON_GESTURE, reason);
    }

    public static void goToSleep(PowerManager powerManager, long time) {
        powerManager.goToSleep(time);
    }
}
