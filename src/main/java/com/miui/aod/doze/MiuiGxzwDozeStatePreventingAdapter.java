/*
 * A service delegate that rewrites the doze screen state on its way to the wrapped service. It is
 * added only when Utils reports the sensor; otherwise wrapIfNeeded returns the service as given.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.view.Display;

import com.miui.aod.Utils;

import java.util.concurrent.Executor;

/**
 * With an under-display fingerprint the panel must keep drawing its icon, so it never suspends
 * while dozing.
 */
public class MiuiGxzwDozeStatePreventingAdapter extends DozeMachine.Service.Delegate {

    private MiuiGxzwDozeStatePreventingAdapter(DozeMachine.Service service, Executor executor) {
        super(service, executor);
    }

    public static DozeMachine.Service wrapIfNeeded(DozeMachine.Service service, Context context,
            Executor executor) {
        return Utils.isGxzwSensor() ? new MiuiGxzwDozeStatePreventingAdapter(service, executor) : service;
    }

    @Override
    public void setDozeScreenState(int state) {
        // Only STATE_DOZE_SUSPEND is changed, to STATE_DOZE; every other state passes as given.
        super.setDozeScreenState(state == Display.STATE_DOZE_SUSPEND ? Display.STATE_DOZE : state);
    }
}
