/*
 * Holds a single process-wide cached thread pool that runs data-fetch tasks. getInstance uses
 * double-checked locking on the volatile field. The pool is created on the first executeTask and
 * reuses idle threads for later tasks.
 */
package com.miui.aod.other;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DataFetchExecutor {
    private static volatile DataFetchExecutor sInstance;
    private Executor mExecutor;

    public static DataFetchExecutor getInstance() {
        if (sInstance == null) {
            synchronized (DataFetchExecutor.class) {
                if (sInstance == null) {
                    sInstance = new DataFetchExecutor();
                }
            }
        }
        return sInstance;
    }

    public void executeTask(Runnable task) {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
        mExecutor.execute(task);
    }
}
