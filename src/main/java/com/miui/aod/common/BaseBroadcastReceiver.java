/*
 * Wraps a broadcast receiver with its own lifecycle, moved to created on construction, so
 * observers can tie work to a receive. onReceive does nothing; subclasses bracket their handling
 * with onReceiveBefore and onReceiveAfter.
 */
package com.miui.aod.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * 对BroadcastReceiver的二次封装，并加入生命周期支持
 */
public class BaseBroadcastReceiver extends BroadcastReceiver implements LifecycleOwner {
    private final LifecycleRegistry mLifecycleRegistry;

    public BaseBroadcastReceiver() {
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {}

    protected void onReceiveBefore() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    /**
     * ON_STOP drops the state from resumed back to created, so the next onReceiveBefore can resume
     * it again.
     */
    protected void onReceiveAfter() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }
    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }
}
