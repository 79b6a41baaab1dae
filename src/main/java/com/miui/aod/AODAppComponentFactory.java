/*
 * Creates the app's activities and broadcast receivers through the AndroidX component factory, and
 * attaches the shared LifeCycleObserver to most of them before the system uses them. Activities
 * are skipped when their class name contains "Edit" or when they run in the tiny keyguard editor
 * process. Receivers get the observer only when they extend BaseBroadcastReceiver.
 */
package com.miui.aod;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.AppComponentFactory;
import androidx.fragment.app.FragmentActivity;

import com.miui.aod.common.BaseBroadcastReceiver;

public class AODAppComponentFactory extends AppComponentFactory {

    @NonNull
    @Override
    public Activity instantiateActivityCompat(@NonNull ClassLoader cl, @NonNull String className, @Nullable Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Activity activity = super.instantiateActivityCompat(cl, className, intent);
        // The match is case-sensitive: a name containing "Editor" matches, but one containing only
        // "editor" does not, so that activity still gets the observer.
        if (className.contains("Edit")) {
            return activity;
        }
        if ("com.miui.aod:tinykeyguardeditor".equals(Application.getProcessName())) {
            return activity;
        }
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getLifecycle().addObserver(LifeCycleObserver.INSTANCE);
        }
        return activity;
    }

    @NonNull
    @Override
    public BroadcastReceiver instantiateReceiverCompat(@NonNull ClassLoader cl, @NonNull String className, @Nullable Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        BroadcastReceiver receiver = super.instantiateReceiverCompat(cl, className, intent);
        if (receiver instanceof BaseBroadcastReceiver) {
            ((BaseBroadcastReceiver) receiver).getLifecycle().addObserver(LifeCycleObserver.INSTANCE);
        }
        return receiver;
    }
}
