/*
 * Reads the platform's doze brightness once when built and sends it on every transition into a
 * showing state, unless the pauser reports pausing; no other value is ever sent from here.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.miui.aod.common.AsyncSensorManager;

/**
 * The display's brightness: the platform's doze brightness while it shows.
 */
public class MiuiDozeScreenBrightnessController implements DozeMachine.Part {
    private final DozeMachine.Service mService;
    private final DozePauser mPauser;
    private final int mDozeBrightness;

    public MiuiDozeScreenBrightnessController(Handler handler, DozeMachine machine,
            AlarmManager alarmManager, DozeMachine.Service service, DozePauser pauser,
            AsyncSensorManager sensorManager, Context context) {
        mService = service;
        mPauser = pauser;
        Resources system = Resources.getSystem();
        // Looked up by name in the platform's resources; getIdentifier returns 0 when no such
        // integer exists, and 1 is used then.
        int id = system.getIdentifier("config_screenBrightnessDoze", "integer", "android");
        mDozeBrightness = id != 0 ? system.getInteger(id) : 1;
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        // While pausing nothing is sent, so whatever brightness was last set stays in effect.
        if (newState.isShowing() && !mPauser.isPausing()) {
            mService.setDozeScreenBrightness(mDozeBrightness);
        }
    }
}
