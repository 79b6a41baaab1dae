/*
 * Chooses the machine's state from the settings. On INITIALIZED it requests resolveState(), and
 * updateState repeats that choice when settings change mid-dream. Entering DOZE_AOD in the
 * temporary mode arms a hide alarm whose callback drops the machine to DOZE; any other transition
 * cancels it. The state requests are made from inside transitionTo, so one transition chains
 * straight into the next.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.miui.aod.Utils;
import com.miui.aod.util.AlarmTimeout;
import com.miui.aod.util.wakelock.WakeLock;
import com.miui.aod.widget.AODSettings;

/**
 * Decides from the show mode whether the display shows: not at all when it is off or outside its
 * scheduled window, in the cover's window when a smart cover is closed, for a few seconds in the
 * temporary mode, else until the dream stops.
 */
public class MiuiShowStyleController implements DozeMachine.Part {
    private static final String TAG = "MiuiShowStyleController";

    private final Context mContext;
    private final DozeMachine mMachine;
    private final WakeLock mWakeLock;
    /**
     * Armed only on entering DOZE_AOD in the temporary mode.
     */
    private final AlarmTimeout mHideTimeout;

    public MiuiShowStyleController(Context context, Handler handler, DozeMachine machine,
            AlarmManager alarmManager, DozeMachine.Service service, WakeLock wakeLock) {
        mContext = context;
        mMachine = machine;
        mWakeLock = wakeLock;
        mHideTimeout = new AlarmTimeout(alarmManager, this::onHideTimeout, TAG, handler);
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        switch (newState) {
            case INITIALIZED:
                // Requested from inside the INITIALIZED transition itself, so the machine moves
                // straight on to the chosen state.
                mMachine.requestState(resolveState());
                break;
            case DOZE_AOD:
                // RESCHEDULE restarts the full duration if DOZE_AOD is entered again while the
                // alarm is pending.
                if (Utils.isShowTemporary(mContext)) {
                    mHideTimeout.schedule(Utils.getTemporaryStyleDuration(),
                            AlarmTimeout.MODE_RESCHEDULE_IF_SCHEDULED);
                }
                break;
            default:
                // Every state other than INITIALIZED and DOZE_AOD, FINISH included, cancels a
                // pending hide.
                mHideTimeout.cancel();
                break;
        }
    }

    /** The state that the settings call for now. */
    public DozeMachine.State resolveState() {
        // Order matters: a gone display wins over a closed cover, and cover mode needs both the
        // cover closed and its style supported.
        if (Utils.aodGone(mContext)) {
            return DozeMachine.State.DOZE;
        }
        if (AODSettings.isSmartCoverClose() && AODSettings.isSupportSmartCoverAodStyle()) {
            return DozeMachine.State.DOZE_INTO_COVERMODE;
        }
        return DozeMachine.State.DOZE_AOD;
    }

    /** Settings changed while dreaming: move to the state they call for. */
    public void updateState() {
        DozeMachine.State state = mMachine.getState();
        // Before the start or after the finish, a settings change must not set the machine moving.
        if (state == DozeMachine.State.UNINITIALIZED || state == DozeMachine.State.FINISH) {
            return;
        }
        DozeMachine.State target = resolveState();
        Log.i(TAG, "updateState: " + state + " -> " + target);
        // Requested even when the target equals the current state.
        mMachine.requestState(target);
    }

    private void onHideTimeout() {
        // A late alarm does nothing once the state has moved on from DOZE_AOD.
        if (mMachine.getState() == DozeMachine.State.DOZE_AOD) {
            mMachine.requestState(DozeMachine.State.DOZE);
        }
    }
}
