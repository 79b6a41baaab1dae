/*
 * Forwards every brightness to the wrapped service at once, while remembering a doze level to
 * return to. A value at or below that level becomes the new level and cancels the alarm. A value
 * above it arms a three-second alarm whose callback sends the doze level again.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import com.miui.aod.util.AlarmTimeout;

import java.util.concurrent.Executor;

/**
 * A brightness raised above the doze level (e.g. to show the fingerprint icon) falls back to the
 * last doze level after a timeout.
 */
public class MiuiDozeBrightnessTimeoutAdapter extends DozeMachine.Service.Delegate {
    static final long BRIGHTNESS_TIMEOUT = 3_000L;

    private final AlarmTimeout mTimeout;
    /**
     * Level to fall back to; -1 until the first brightness arrives.
     */
    private int mDozeBrightness = -1;
    /**
     * Last value sent, so the timeout can skip a call when nothing is raised.
     */
    private int mBrightness = -1;

    public MiuiDozeBrightnessTimeoutAdapter(Context context, DozeMachine.Service service,
            Handler handler, Executor executor, AlarmManager alarmManager) {
        super(service, executor);
        mTimeout = new AlarmTimeout(alarmManager, this::onTimeout, "DozeBrightnessTimeout", handler);
    }

    @Override
    public void setDozeScreenBrightness(int brightness) {
        // The first value always becomes the doze level. Example: 10 then 50 keeps level 10 and
        // arms the timeout; a later 8 makes 8 the level and cancels it.
        if (mDozeBrightness < 0 || brightness <= mDozeBrightness) {
            mDozeBrightness = brightness;
            mTimeout.cancel();
        } else {
            // RESCHEDULE restarts the three seconds on each raised value, so the fallback counts
            // from the last one.
            mTimeout.schedule(BRIGHTNESS_TIMEOUT, AlarmTimeout.MODE_RESCHEDULE_IF_SCHEDULED);
        }
        mBrightness = brightness;
        super.setDozeScreenBrightness(brightness);
    }

    private void onTimeout() {
        // Already back at the doze level means no extra call is made.
        if (mBrightness != mDozeBrightness) {
            mBrightness = mDozeBrightness;
            // Goes to the wrapped service via super, so the fallback does not pass through the
            // level logic above.
            super.setDozeScreenBrightness(mDozeBrightness);
        }
    }
}
