/*
 * Gives every screen an insets controller for its window and two opt-in hooks that subclasses turn
 * on by overriding the flags. EventBus registration lasts from `onCreate` to `onDestroy`. The time
 * receiver lasts from `onStart` to `onStop` and sends each minute tick, clock change and time zone
 * change to `onTimeTick`.
 */
package com.miui.aod.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import miuix.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the settings screens. A screen that returns true from {@link #useEventBus()} is registered on the
 * default EventBus while it exists; one that returns true from {@link #needHandleUpdateTime()} gets
 * {@link #onTimeTick()} each minute and on time or time zone changes while it is started.
 */
public class BaseActivity extends AppCompatActivity {
    protected WindowInsetsControllerCompat mWindowInsetsController;
    /**
     * Makes sure `onStop` unregisters only what `onStart` registered; `unregisterReceiver` throws
     * for a receiver that is not registered.
     */
    private boolean mTimeReceiverRegistered;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // EventBus `register` throws for a subscriber that is already registered or has no
        // @Subscribe method, so a subclass that opts in needs at least one.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needHandleUpdateTime() && !mTimeReceiverRegistered) {
            // TIME_TICK is delivered only to receivers registered in code, which is why this
            // receiver is registered here and not in the manifest.
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(mTimeReceiver, filter);
            mTimeReceiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTimeReceiverRegistered) {
            unregisterReceiver(mTimeReceiver);
            mTimeReceiverRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Checked whatever `useEventBus` returns, so a registration made elsewhere is also removed
        // before the screen goes away.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected boolean useEventBus() {
        return false;
    }

    protected boolean needHandleUpdateTime() {
        return false;
    }

    /**
     * Runs on the main thread, since the receiver is registered without a handler.
     */
    protected void onTimeTick() {
    }
}
