package com.miui.keyguard.editor.utils.task;

import android.util.Log;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Wraps one supplier, and each post call runs it again on the shared pool.
 */
public class SingleTask<T> extends Task {
    private Supplier supplier;

    /**
     * Package-private, so callers outside the package get instances through Task.create.
     */
    SingleTask(Supplier supplier) {
        this.supplier = supplier;
    }

    @SuppressWarnings("unchecked")
    public void post(final Consumer<T> callback) {
        // Errors are logged; only successful results reach the callback
        post((BiConsumer<Object, Throwable>) (res, throwable) -> {
            if (throwable != null) {
                Log.e("Task.SingleTask", "post", throwable);
            } else {
                // A null result still counts as success, and the callback runs on the main looper.
                callback.accept((T) res);
            }
        });
    }

    public void post(BiConsumer callback) {
        // Runs the supplier on the pool and delivers the outcome on the main looper
        CompletableFuture.supplyAsync(this.supplier, this.executor).whenCompleteAsync(callback, this.mainExecutor);
    }
}
