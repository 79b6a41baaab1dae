/*
 * Holds process-wide executors created when the class loads: a fixed thread pool, one on the main
 * looper and one on a new "flipKeyguard" HandlerThread, plus a concurrent map of LooperExecutors
 * keyed by string.
 */
package com.miui.miwallpaper.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.miui.aod.util.LooperExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Executors {
    /**
     * At least 2, even on a single-core device.
     */
    public static final int POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 2);

    public static final Map<String, LooperExecutor> PACKAGE_EXECUTORS = new ConcurrentHashMap<>();

    /**
     * Core and maximum sizes match and the queue is unbounded, so the pool never grows past
     * POOL_SIZE and extra tasks wait in the queue.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(POOL_SIZE,
            POOL_SIZE, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());

    public static final LooperExecutor KEYGUARD_LOOPER_EXECUTOR = new LooperExecutor(Executors.createAndStartNewLooper("flipKeyguard"));

    public static Looper createAndStartNewLooper(String name) {
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public static Looper createAndStartNewLooper(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        // start() must come before getLooper(), which blocks until the thread's looper is ready.
        thread.start();
        return thread.getLooper();
    }
}
