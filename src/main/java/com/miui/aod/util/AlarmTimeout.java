/*
 * Wraps one exact ELAPSED_REALTIME_WAKEUP alarm whose listener is this object, so a pending alarm
 * wakes the device and is delivered on the given handler. mScheduled, guarded by the object's
 * lock, tracks whether an alarm is pending; schedule, cancel and onAlarm keep it in step, and the
 * mode decides what a second schedule does. onAlarm clears the flag before calling the listener,
 * so the listener may schedule again at once.
 */
package com.miui.aod.util;

import android.app.AlarmManager;
import android.os.Handler;
import android.os.SystemClock;

/**
 * One alarm that wakes the device after a timeout and runs a listener on a handler.
 */
public class AlarmTimeout implements AlarmManager.OnAlarmListener {
    /** schedule() while scheduled: throw. */
    public static final int MODE_CRASH_IF_SCHEDULED = 0;
    /** schedule() while scheduled: keep the earlier alarm. */
    public static final int MODE_IGNORE_IF_SCHEDULED = 1;
    /** schedule() while scheduled: replace it. */
    public static final int MODE_RESCHEDULE_IF_SCHEDULED = 2;

    private final AlarmManager mAlarmManager;
    private final AlarmManager.OnAlarmListener mListener;
    private final String mTag;
    private final Handler mHandler;
    /**
     * True from a successful schedule until the alarm fires or is cancelled.
     */
    private boolean mScheduled;

    public AlarmTimeout(AlarmManager alarmManager, AlarmManager.OnAlarmListener listener, String tag,
            Handler handler) {
        mAlarmManager = alarmManager;
        mListener = listener;
        mTag = tag;
        mHandler = handler;
    }

    public synchronized boolean schedule(long timeout, int mode) {
        // With an alarm pending, IGNORE returns false and keeps the old time, while RESCHEDULE
        // cancels it and sets the new one.
        if (mScheduled) {
            if (mode == MODE_CRASH_IF_SCHEDULED) {
                throw new IllegalStateException(mTag + " timeout is already scheduled");
            } else if (mode == MODE_IGNORE_IF_SCHEDULED) {
                return false;
            }
            cancel();
        }
        // Elapsed realtime counts through deep sleep and the wakeup type wakes the device, so the
        // timeout holds while the screen is off.
        mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + timeout, mTag, this, mHandler);
        mScheduled = true;
        return true;
    }

    public synchronized boolean isScheduled() {
        return mScheduled;
    }

    public synchronized void cancel() {
        if (mScheduled) {
            // Cancelled by listener, which identifies this alarm to AlarmManager.
            mAlarmManager.cancel(this);
            mScheduled = false;
        }
    }

    public void release() {
        cancel();
    }

    @Override
    public void onAlarm() {
        synchronized (this) {
            // A cancel that lands just before delivery makes this a no-op, so the listener never
            // runs for a cancelled alarm.
            if (!mScheduled) {
                return;
            }
            mScheduled = false;
        }
        // Run outside the lock, after the flag is cleared, so a listener that schedules again
        // starts a new alarm.
        mListener.onAlarm();
    }
}
