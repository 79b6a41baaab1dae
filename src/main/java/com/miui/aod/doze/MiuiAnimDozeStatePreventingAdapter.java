/*
 * A service delegate that rewrites the doze screen state on its way to the wrapped service; only
 * that call is overridden here. wrapIfNeeded returns either this adapter or the service as given.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.view.Display;

import com.miui.aod.Utils;

import java.util.concurrent.Executor;

/**
 * Where the display animates, a doze screen state is asked for as full power, since the panel
 * draws no animation in its low-power doze state.
 */
public class MiuiAnimDozeStatePreventingAdapter extends DozeMachine.Service.Delegate {

    private MiuiAnimDozeStatePreventingAdapter(DozeMachine.Service service, Executor executor) {
        super(service, executor);
    }

    public static DozeMachine.Service wrapIfNeeded(DozeMachine.Service service, Context context,
            Executor executor) {
        // Decided once at wrap time: later changes to the animation setting or power-save mode do
        // not add or remove the adapter.
        return Utils.isAodAnimateEnable(context) && !Utils.isPowerSaveMode(context)
                ? new MiuiAnimDozeStatePreventingAdapter(service, executor) : service;
    }

    @Override
    public void setDozeScreenState(int state) {
        // Only STATE_DOZE becomes STATE_ON; STATE_DOZE_SUSPEND, STATE_OFF and every other value
        // pass as given.
        super.setDozeScreenState(state == Display.STATE_DOZE ? Display.STATE_ON : state);
    }
}
