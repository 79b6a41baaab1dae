/*
 * Shares a thread pool and looper-backed executors across the app. Loading the class creates the
 * pool and starts a dedicated HandlerThread for the keyguard executor, so the first access to any
 * field creates that thread.
 */
package com.miui.clock.tiny.utils;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Executors {

    /**
     * At least two threads, even on single-core devices.
     */
    public static final int POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 2);

    public static final Map PACKAGE_EXECUTORS = new ConcurrentHashMap<>();

    /**
     * Core and maximum sizes are equal and the queue is unbounded, so extra tasks queue instead of
     * adding threads. The one-second keep-alive does not let core threads time out, since
     * allowCoreThreadTimeOut is not set here.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());

    public static final LooperExecutor KEYGUARD_LOOPER_EXECUTOR =
            new LooperExecutor(createAndStartNewLooper("flipKeyguard"));

    public static Looper createAndStartNewLooper(String name) {
        return createAndStartNewLooper(name, 0);
    }

    /**
     * start must come before getLooper, which blocks until the new thread has prepared its looper.
     * The thread is never quit here, so it lives as long as the process.
     */
    public static Looper createAndStartNewLooper(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return thread.getLooper();
    }
}
