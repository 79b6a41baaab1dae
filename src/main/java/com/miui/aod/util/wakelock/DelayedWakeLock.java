/*
 * Passes acquire straight to the wrapped lock and posts each release to the handler, to run 100 ms
 * later on the handler's thread. setMaxAcquireTime keeps the interface's empty default.
 */
package com.miui.aod.util.wakelock;

import android.os.Handler;

/**
 * A wake lock whose releases take effect a little later, so that the work a release follows
 * (a frame to draw) still runs under the lock.
 */
public class DelayedWakeLock implements WakeLock {
    private static final long RELEASE_DELAY_MS = 100;

    private final Handler mHandler;
    private final WakeLock mInner;

    public DelayedWakeLock(Handler handler, WakeLock inner) {
        mHandler = handler;
        mInner = inner;
    }

    @Override
    public void acquire(String why) {
        mInner.acquire(why);
    }

    @Override
    public void release(String why) {
        mHandler.postDelayed(() -> mInner.release(why), RELEASE_DELAY_MS);
    }
}
