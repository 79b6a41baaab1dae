/*
 * Wraps a doze service, passing calls through to it except brightness changes, which are dropped
 * while the host reports full AOD.
 */
package com.miui.aod.doze;

import android.util.Log;

import java.util.concurrent.Executor;

public final class MiuiFullAodAdapter extends DozeMachine.Service.Delegate {
    private static final String TAG = "MiuiFullAodAdapter";

    public MiuiFullAodAdapter(DozeMachine.Service serviceDelegate, Executor uiExecutor) {
        super(serviceDelegate, uiExecutor);
    }

    @Override
    public void setDozeScreenBrightness(int brightness) {
        // With no host, or a host not in full AOD, brightness reaches the wrapped service.
        if (getHost() != null && getHost().isFullAod()) {
            Log.d(TAG, "setDozeScreenBrightness: skip for full aod ");
            return;
        }
        super.setDozeScreenBrightness(brightness);
    }
}
