/*
 * Moves a pausing display on to paused once a timeout fires: entering DOZE_AOD_PAUSING schedules
 * the timeout, and any other state cancels it.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.os.Handler;

import com.miui.aod.util.AlarmTimeout;

/**
 * A pausing display pauses for real after a short timeout, unless it shows again first.
 */
public class DozePauser implements DozeMachine.Part {
    /**
     * The delay handed to AlarmTimeout.schedule.
     */
    static final long PAUSE_TIMEOUT = 10_000L;

    private final DozeMachine mMachine;
    private final AlarmTimeout mPauseTimeout;

    public DozePauser(Handler handler, DozeMachine machine, AlarmManager alarmManager) {
        mMachine = machine;
        mPauseTimeout = new AlarmTimeout(alarmManager, this::onTimeout, "DozePauser", handler);
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        if (newState == DozeMachine.State.DOZE_AOD_PAUSING) {
            mPauseTimeout.schedule(PAUSE_TIMEOUT, AlarmTimeout.MODE_RESCHEDULE_IF_SCHEDULED);
        } else {
            // Any transition elsewhere, such as back to DOZE_AOD, stops the pending pause.
            mPauseTimeout.cancel();
        }
    }

    public boolean isPausing() {
        // Follows the timeout, not the machine's state.
        return mPauseTimeout.isScheduled();
    }

    private void onTimeout() {
        // Acts only if the machine is still pausing when the timeout fires.
        if (mMachine.getState() == DozeMachine.State.DOZE_AOD_PAUSING) {
            mMachine.requestState(DozeMachine.State.DOZE_AOD_PAUSED);
        }
    }
}
