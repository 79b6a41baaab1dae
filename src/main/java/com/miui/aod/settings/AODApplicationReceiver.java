/*
 * Keeps one process-wide receiver for the keyguard editor's style-apply broadcast and passes each
 * received intent to every listener added through the static methods. register must run before
 * addAction, because addAction and removeAction do nothing while no receiver exists. Repeat calls
 * to register are ignored once the receiver is set.
 */
package com.miui.aod.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Once apply change done, this broadcast received
 */
public class AODApplicationReceiver extends BroadcastReceiver {
    private static final String TAG = AODApplicationReceiver.class.getSimpleName();
    /**
     * Set once by register and never cleared in this class, so later register calls return early.
     */
    private static AODApplicationReceiver receiver;
    private final List<AODReceiverAction>  actions = new ArrayList<>();

    public interface AODReceiverAction {
        void onReceiveAction(String action, Intent intent);
    }

    public static void register(Context context) {
        if (AODApplicationReceiver.receiver != null) {
            return;
        }
        Log.d(TAG, "register: ");
        IntentFilter filter = new IntentFilter("miui.keyguard.editor.action.LINKAGE_STYLE_APPLY_STATE_CHANGED");
        AODApplicationReceiver.receiver = new AODApplicationReceiver();
        // The null permission and handler mean senders need no permission and delivery is on the
        // main thread; RECEIVER_EXPORTED lets broadcasts from other apps arrive.
        context.registerReceiver(receiver, filter, null, null, Context.RECEIVER_EXPORTED);
    }

    public static void addAction(AODReceiverAction action) {
        AODApplicationReceiver receiver = AODApplicationReceiver.receiver;
        if (receiver == null) return;
        // Duplicates are kept, so a listener added twice is called twice; remove drops only its
        // first occurrence.
        receiver.actions.add(action);
    }

    public static void removeAction(AODReceiverAction action) {
        AODApplicationReceiver receiver = AODApplicationReceiver.receiver;
        if (receiver == null) return;
        receiver.actions.remove(action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Listeners run in the order they were added, all with the same action and intent.
        actions.forEach(action1 -> action1.onReceiveAction(action, intent));
    }
}
