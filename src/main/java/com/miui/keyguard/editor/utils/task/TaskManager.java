package com.miui.keyguard.editor.utils.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class TaskManager {
    /**
     * Read once when the class loads, so later processor changes are ignored.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the processor count plus one; for example, 4 processors give 9 core threads. Never
     * fewer than 9: the editor's preloader holds four threads until its loads are taken, and the
     * page load that takes them waits on four tasks of its own.
     */
    private static final int CORE_POOL_SIZE = Math.max((CPU_COUNT * 2) + 1, 9);
    private static volatile TaskManager sManager;
    /**
     * Numbering starts at 1 and rises for every thread the pool creates.
     */
    private static AtomicInteger idAtomicInteger = new AtomicInteger(1);
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(CORE_POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named in creation order, "KeyguardEditor #1", "#2" and so on, which
            // helps pick them out in dumps.
            return new Thread(r, "KeyguardEditor #" + TaskManager.idAtomicInteger.getAndIncrement());
        }
    });

    private TaskManager() {
    }

    /**
     * Double-checked locking; the volatile field ensures only one pool is ever created.
     */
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

    public void execute(Runnable task) {
        this.pool.execute(task);
    }

    public Future submit(Callable task) {
        return this.pool.submit(task);
    }

    public ScheduledExecutorService getPool() {
        return this.pool;
    }
}
