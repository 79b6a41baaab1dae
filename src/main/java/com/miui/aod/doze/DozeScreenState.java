/*
 * Maps each machine state to a display power state and hands it to the service on every
 * transition.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.view.Display;

import com.miui.aod.util.wakelock.WakeLock;

/**
 * Asks for the display power state that each machine state needs: doze while something shows,
 * off otherwise.
 */
public class DozeScreenState implements DozeMachine.Part {
    private final DozeMachine.Service mService;
    private final Handler mHandler;
    private final WakeLock mWakeLock;

    public DozeScreenState(Context context, DozeMachine.Service service, AlarmManager alarmManager,
            Handler handler, WakeLock wakeLock) {
        mService = service;
        mHandler = handler;
        mWakeLock = wakeLock;
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        final int screenState;
        switch (newState) {
            case DOZE_AOD:
            case DOZE_AOD_PAUSING:
            case DOZE_INTO_COVERMODE:
                screenState = Display.STATE_DOZE;
                break;
            case DOZE:
            case DOZE_AOD_PAUSED:
                screenState = Display.STATE_OFF;
                break;
            case FINISH:
                // FINISH sends STATE_UNKNOWN rather than a doze or off state.
                screenState = Display.STATE_UNKNOWN;
                break;
            default:
                // UNINITIALIZED and INITIALIZED leave the screen state as it was, because the
                // service is not called.
                return;
        }
        // Called on every change into a mapped state, even when the value repeats: DOZE then
        // DOZE_AOD_PAUSED sends STATE_OFF twice.
        mService.setDozeScreenState(screenState);
    }
}
