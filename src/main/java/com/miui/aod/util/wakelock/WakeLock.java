/*
 * Provides reason-counted wake locks. Counted maps each reason to a hold count and drives either a
 * platform PowerManager lock or another WakeLock, holding it while the map is non-empty. The
 * static factories build a Counted over a partial or draw platform lock, or over any lock through
 * wrap. wrapWithLog ties one acquire and its release to a runnable. setMaxAcquireTime arms a
 * main-thread timeout that drops every reason at once.
 */
package com.miui.aod.util.wakelock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

/**
 * A counted wake lock: each acquire with a reason is matched by a release with the same reason.
 * The platform lock is held while any reason holds it.
 */
public interface WakeLock {
    String TAG = "AodWakeLock";

    void acquire(String why);

    void release(String why);

    /** Holds the lock at most this long after an acquire, then releases it by itself. */
    default void setMaxAcquireTime(long maxMillis) {
    }

    /** The runnable, run under this lock: acquired now, released when it has run. */
    default Runnable wrapWithLog(Runnable runnable, String tag) {
        // The "wrap:" prefix keeps these reasons apart from the caller's own. Two wraps with the
        // same tag share a count; for example, two pending runnables give that reason a count of
        // 2.
        final String why = "wrap:" + tag;
        // The reason is taken when the runnable is wrapped, not when it runs, and stays held until
        // the runnable has run once.
        acquire(why);
        return () -> {
            try {
                runnable.run();
            } finally {
                release(why);
            }
        };
    }

    static WakeLock wrap(Context context, String tag) {
        PowerManager pm = context.getSystemService(PowerManager.class);
        return wrap(new Counted(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)));
    }

    /** A lock that keeps the display drawing while the display is in doze. */
    static WakeLock createDrawInner(Context context, String tag) {
        PowerManager pm = context.getSystemService(PowerManager.class);
        return new Counted(pm.newWakeLock(PowerManager.DRAW_WAKE_LOCK, tag));
    }

    /** The lock with a maximum hold time (setMaxAcquireTime). */
    static WakeLock wrap(WakeLock inner) {
        // Wrapping a Counted returns it unchanged, so wrap(Context, tag) gives a single counting
        // layer over the platform lock.
        return inner instanceof Counted ? inner : new Counted(inner);
    }

    /** Counts the reasons; a maximum time releases every hold when it runs out. */
    final class Counted implements WakeLock {
        private final PowerManager.WakeLock mInner;
        private final WakeLock mOuter;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final java.util.HashMap<String, Integer> mReasons = new java.util.HashMap<>();
        private long mMaxAcquireTime;
        private final Runnable mTimeout = this::releaseAll;

        Counted(PowerManager.WakeLock inner) {
            mInner = inner;
            mOuter = null;
            // Reference counting is off, so the many acquire calls from hold() are undone by the
            // single release in drop().
            mInner.setReferenceCounted(false);
        }

        Counted(WakeLock outer) {
            mInner = null;
            mOuter = outer;
        }

        private void hold() {
            if (mInner != null) {
                mInner.acquire();
            } else if (mReasons.size() == 1) {
                mOuter.acquire(TAG);
            }
        }

        private void drop() {
            if (mInner != null) {
                if (mInner.isHeld()) {
                    mInner.release();
                }
            } else {
                mOuter.release(TAG);
            }
        }

        @Override
        public synchronized void acquire(String why) {
            boolean wasHeld = !mReasons.isEmpty();
            mReasons.merge(why, 1, Integer::sum);
            if (mInner != null || !wasHeld) {
                hold();
            }
            // Each acquire restarts the timeout, so it counts from the latest acquire; 0, the
            // default, means no timeout.
            if (mMaxAcquireTime > 0) {
                mHandler.removeCallbacks(mTimeout);
                mHandler.postDelayed(mTimeout, mMaxAcquireTime);
            }
        }

        @Override
        public synchronized void release(String why) {
            Integer count = mReasons.get(why);
            // A release with no matching acquire only logs; this includes releases that come after
            // releaseAll has cleared the reasons.
            if (count == null) {
                Log.w(TAG, "release without acquire: " + why);
                return;
            }
            if (count == 1) {
                mReasons.remove(why);
            } else {
                mReasons.put(why, count - 1);
            }
            if (mReasons.isEmpty()) {
                drop();
            }
        }

        @Override
        public synchronized void setMaxAcquireTime(long maxMillis) {
            mMaxAcquireTime = maxMillis;
        }

        private synchronized void releaseAll() {
            // The last release doesn't cancel the timeout, so it can fire with no reasons left;
            // this check turns that case into a no-op.
            if (!mReasons.isEmpty()) {
                mReasons.clear();
                drop();
            }
        }
    }
}
