/*
 * A single shared receiver that handles the smart-cover broadcast. On supported devices it stores
 * the closed state in AODSettings. When the cover closes while the doze machine is in DOZE or
 * DOZE_AOD, it requests DOZE_INTO_COVERMODE. The doze service is held through a weak reference, so
 * the request is skipped once the service is collected. setDozeService must run before the first
 * matching broadcast, because mRef is null until then.
 */
package com.miui.aod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.aod.doze.DozeMachine;
import com.miui.aod.doze.DozeService;
import com.miui.aod.widget.AODSettings;

import java.lang.ref.WeakReference;

public class SmartCoverReceiver extends BroadcastReceiver {
    private static final String TAG = "SmartCoverReceiver";
    private static volatile SmartCoverReceiver receiver;

    private WeakReference mRef;

    private SmartCoverReceiver() {

    }

    public void setDozeService(DozeService service) {
        // Each call replaces the reference; only the latest service is notified.
        mRef = new WeakReference(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent.getAction());
        if ("miui.intent.action.SMART_COVER".equals(intent.getAction())) {
            // A missing extra defaults to false, so it is treated as a closed cover.
            final boolean openFlip = intent.getBooleanExtra("is_smart_cover_open", false);
            boolean closeFlip = !openFlip;
            if (!AODSettings.isSupportSmartCoverAodStyle()) {
                Log.i(TAG, "onReceive: not supported device isClosed: " + closeFlip);
                return;
            }
            // The state is saved before the service check, so it is recorded even when no service
            // is alive.
            AODSettings.setSmartCoverState(closeFlip);
            DozeService service = (DozeService) mRef.get();
            if (service == null) {
                return;
            }
            if (!openFlip && service.getDozeMachine() != null) {
                DozeMachine.State state = service.getDozeMachine().getState();
                if (state == DozeMachine.State.DOZE_AOD || state == DozeMachine.State.DOZE) {
                    // Closing the cover while dozing switches to cover mode
                    service.getDozeMachine().requestState(
                            DozeMachine.State.DOZE_INTO_COVERMODE);
                }
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one receiver.
     */
    public synchronized static SmartCoverReceiver getReceiver() {
        if (receiver == null) {
            receiver = new SmartCoverReceiver();
        }
        return receiver;
    }
}
