/*
 * Gives static shortcuts to the TaskManager singleton's scheduled and async pools. It also posts
 * or removes runnables on a background Handler bound to the manager's single shared looper. Every
 * call goes through TaskManager.getInstance, so the first use of any method creates the manager.
 */
package com.miui.clock.task;

import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class Task {

    private static Handler mBgHandler;

    public static ScheduledExecutorService getPool() {
        return TaskManager.getInstance().getPool();
    }

    public static ThreadPoolExecutor getAsyncPool() {
        return TaskManager.getInstance().getAsyncPool();
    }

    public static void postBgTask(Runnable runnable) {
        // The handler is built on first use by either method, so calling removeBgTask before any
        // post still starts the background thread.
        if (mBgHandler == null) {
            mBgHandler = new Handler(TaskManager.getInstance().getBgHandlerLooper());
        }
        mBgHandler.post(runnable);
    }

    public static void removeBgTask(Runnable runnable) {
        if (mBgHandler == null) {
            mBgHandler = new Handler(TaskManager.getInstance().getBgHandlerLooper());
        }
        // removeCallbacks matches by identity, so only the same Runnable instance that was posted
        // gets cancelled.
        mBgHandler.removeCallbacks(runnable);
    }
}
