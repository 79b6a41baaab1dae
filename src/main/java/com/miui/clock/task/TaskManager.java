/*
 * Owns the clock's shared worker threads in one lazily created singleton: a scheduled pool, a
 * fixed-size async pool and one background HandlerThread. Task reaches each of them through
 * getInstance. getInstance uses double-checked locking on the volatile sManager so that concurrent
 * first callers share one instance.
 */
package com.miui.clock.task;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class TaskManager {

    private static volatile TaskManager sManager;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the scheduled pool keeps 4*2+1 = 9 core threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Both pools number their threads from this one counter, so a pool's first thread may be named
     * ClockAsync#2 rather than #1.
     */
    private static AtomicInteger idAtomicInteger = new AtomicInteger(1);
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(CORE_POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MiuiClock #" + idAtomicInteger.getAndIncrement());
        }
    });

    /**
     * The queue is unbounded, so extra tasks wait for one of the five threads and are never
     * rejected.
     */
    private final ThreadPoolExecutor asyncPool = new ThreadPoolExecutor(5, 5,
            10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            r -> new Thread(r, "ClockAsync#" + idAtomicInteger.getAndIncrement()));

    private static HandlerThread handlerThread = null;

    private TaskManager() {
        // Lets even core async threads exit after 10 idle seconds, so the pool holds no threads
        // when it is quiet.
        asyncPool.allowCoreThreadTimeOut(true);
    }

    public static TaskManager getInstance() {
        if (sManager == null) {
            synchronized (TaskManager.class) {
                if (sManager == null) {
                    sManager = new TaskManager();
                }
            }
        }
        return sManager;
    }

    public ThreadPoolExecutor getAsyncPool() {
        return asyncPool;
    }

    public ScheduledExecutorService getPool() {
        return pool;
    }

    public Looper getBgHandlerLooper() {
        if (handlerThread == null) {
            // The thread is started only once, before getLooper is called, because getLooper waits
            // until the thread has prepared its looper.
            handlerThread = new HandlerThread("MiuiClockBg");
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }
}
