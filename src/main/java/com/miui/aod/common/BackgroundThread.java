/*
 * Starts one HandlerThread at background priority the first time any static method needs its
 * Handler. After that, `post`, `postDelayed` and `removeCallbacks` all go to that one looper, so
 * the jobs run one at a time in the order they were posted.
 */
package com.miui.aod.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * One shared background looper thread for the plug-in's short jobs (settings writes, cache work).
 */
public final class BackgroundThread extends HandlerThread {
    private static BackgroundThread sInstance;
    private static Handler sHandler;

    private BackgroundThread() {
        super("aod.bg", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static synchronized void ensureThreadLocked() {
        if (sInstance == null) {
            sInstance = new BackgroundThread();
            sInstance.start();
            // `getLooper` waits until the started thread has made its looper, so the Handler
            // always gets a real looper.
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    public static Handler getHandler() {
        // Locks the same class object as the synchronized method, so concurrent first callers
        // create only one thread.
        synchronized (BackgroundThread.class) {
            ensureThreadLocked();
            return sHandler;
        }
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }
}
