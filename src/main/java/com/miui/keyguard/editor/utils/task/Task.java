/*
 * Routes work to the one shared TaskManager pool: run and submit hand it over directly, while
 * create wraps a Supplier in a SingleTask that computes on executor and answers on mainExecutor.
 */
package com.miui.keyguard.editor.utils.task;

import android.os.Looper;

import com.miui.aod.util.LooperExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

public class Task {
    /**
     * getPool returns the singleton's field, so every Task shares the same pool.
     */
    protected Executor executor = getPool();
    /**
     * Each instance builds its own LooperExecutor, all around the same main looper.
     */
    protected Executor mainExecutor = new LooperExecutor(Looper.getMainLooper());

    protected Task() {
    }

    public static void run(Runnable task) {
        TaskManager.getInstance().execute(task);
    }

    public static <T> SingleTask<T> create(Supplier<T> task) {
        return new SingleTask<>(task);
    }

    public static Future submit(Callable task) {
        return TaskManager.getInstance().submit(task);
    }

    public static ScheduledExecutorService getPool() {
        return TaskManager.getInstance().getPool();
    }
}
