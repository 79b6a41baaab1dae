/*
 * Adapts a Looper to java.util.concurrent.Executor through one Handler, and exposes that handler
 * and looper for callers that post to it directly.
 */
package com.miui.clock.tiny.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on one looper's thread: at once when called there, else posted.
 */
public class LooperExecutor implements Executor {
    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        // On the looper's own thread the task runs inline, ahead of anything already queued; from
        // any other thread it is queued behind the pending messages.
        if (mHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Looper getLooper() {
        return mHandler.getLooper();
    }
}
