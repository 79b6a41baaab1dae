/*
 * Reacts to the machine's states through the host. Entering DOZE_AOD or DOZE_INTO_COVERMODE starts
 * dozing and arms a minute tick. DOZE and DOZE_AOD_PAUSED stop the tick and hide the view, and
 * FINISH only stops the tick. The tick is an AlarmTimeout aligned to the wall-clock minute and
 * re-armed from its own callback while the state still shows, so the host's clock updates on each
 * minute boundary.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import com.miui.aod.DozeHost;
import com.miui.aod.util.AlarmTimeout;

/**
 * Shows and hides the AOD view as the machine moves, and ticks it once a minute while it shows.
 */
public class DozeUi implements DozeMachine.Part {
    private static final long MINUTE = 60_000L;

    private final DozeMachine mMachine;
    private final DozeMachine.Service mService;
    private final AlarmTimeout mTimeTick;

    public DozeUi(Context context, AlarmManager alarmManager, DozeMachine machine, Handler handler,
            DozeMachine.Service service) {
        mMachine = machine;
        mService = service;
        mTimeTick = new AlarmTimeout(alarmManager, this::onTimeTick, "DozeUi-TimeTick", handler);
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        // The host may be null; every host call below is guarded, while the tick is still
        // scheduled or cancelled regardless.
        DozeHost host = mService.getHost();
        switch (newState) {
            case DOZE_AOD:
            case DOZE_INTO_COVERMODE:
                if (host != null) {
                    host.startDozing();
                }
                // IGNORE_IF_SCHEDULED keeps a pending tick when moving between the two showing
                // states, e.g. from DOZE_AOD to DOZE_INTO_COVERMODE.
                scheduleTimeTick();
                break;
            case DOZE:
            case DOZE_AOD_PAUSED:
                mTimeTick.cancel();
                if (host != null) {
                    host.hideAod();
                }
                break;
            case FINISH:
                mTimeTick.cancel();
                break;
            default:
                break;
        }
    }

    private void scheduleTimeTick() {
        long now = System.currentTimeMillis();
        // Delay to the next whole minute: at now = 125_500 ms, 125_500 % 60_000 = 5_500, so the
        // alarm fires in 54_500 ms, at 180_000. Exactly on a boundary the delay is a full minute,
        // never zero.
        mTimeTick.schedule(MINUTE - now % MINUTE, AlarmTimeout.MODE_IGNORE_IF_SCHEDULED);
    }

    private void onTimeTick() {
        DozeHost host = mService.getHost();
        if (host != null) {
            host.dozeTimeTick();
        }
        // Re-arming only while the state shows ends the chain once the machine has left the
        // showing states.
        if (mMachine.getState().isShowing()) {
            scheduleTimeTick();
        }
    }
}
