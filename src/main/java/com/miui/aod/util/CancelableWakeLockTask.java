/*
 * Pairs one handler callback with one wake-lock hold. The first execute acquires the lock under
 * the tag, and later ones only repost, so the lock is held once however often the delay moves.
 * finish releases it once and clears the flag. It is reached after the task runs, even when the
 * task throws, or through remove.
 */
package com.miui.aod.util;

import android.os.Handler;

import com.miui.aod.util.wakelock.WakeLock;

/**
 * A task that runs once after a delay on the given handler, holding the wake lock from
 * {@link #execute} until it has run or is removed. Executing again while scheduled moves it.
 */
public class CancelableWakeLockTask {

    private final Runnable mTask;
    private final WakeLock mWakeLock;
    private final Handler mHandler;
    private final String mTag;
    private boolean mScheduled;

    private final Runnable mRunner = new Runnable() {
        @Override
        public void run() {
            try {
                mTask.run();
            } finally {
                // In finally, so an exception from the task still lets go of the wake lock before
                // it propagates.
                finish();
            }
        }
    };

    public CancelableWakeLockTask(Runnable task, WakeLock wakeLock, Handler handler, String tag) {
        mTask = task;
        mWakeLock = wakeLock;
        mHandler = handler;
        mTag = tag;
    }

    public synchronized void execute(long delayMillis) {
        // Removing first makes a second execute replace the pending run instead of adding another.
        mHandler.removeCallbacks(mRunner);
        // Acquires only on the first execute, matching the single release in finish.
        if (!mScheduled) {
            mScheduled = true;
            mWakeLock.acquire(mTag);
        }
        mHandler.postDelayed(mRunner, delayMillis);
    }

    public synchronized boolean hasScheduled() {
        return mScheduled;
    }

    /** Cancels the pending run, if any, and lets the wake lock go. */
    public synchronized void remove() {
        mHandler.removeCallbacks(mRunner);
        finish();
    }

    private synchronized void finish() {
        // The flag makes remove after the run, or a second remove, release nothing extra.
        if (mScheduled) {
            mScheduled = false;
            mWakeLock.release(mTag);
        }
    }
}
