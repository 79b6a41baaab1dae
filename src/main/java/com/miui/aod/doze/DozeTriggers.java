/*
 * Watches four secure settings for the current user while the machine runs: the always-on switch,
 * the show style and the schedule's start and end. Registration happens on the first move to
 * INITIALIZED, and unregistration on FINISH. mRegistered keeps the two balanced across repeated
 * transitions. Every change is handed to MiuiShowStyleController.updateState on the executor's
 * handler.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import com.miui.aod.util.LooperExecutor;
import com.miui.aod.utils.UserHandleUtils;

/**
 * While the display runs, a change of its switch or show mode moves the machine to the state the
 * settings now call for.
 */
public class DozeTriggers implements DozeMachine.Part {
    private final Context mContext;
    private final MiuiShowStyleController mShowStyleController;
    /**
     * When false, the observer is never registered and settings changes leave the machine's state
     * alone.
     */
    private final boolean mAllowTriggers;
    private final ContentObserver mSettingsObserver;
    private boolean mRegistered;

    public DozeTriggers(Context context, DozeMachine machine, LooperExecutor executor,
            boolean allowTriggers, DozeMachine.Service service,
            MiuiShowStyleController showStyleController) {
        mContext = context;
        mShowStyleController = showStyleController;
        mAllowTriggers = allowTriggers;
        // The executor's handler decides the thread on which onChange, and so updateState, runs.
        mSettingsObserver = new ContentObserver(executor.getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                // selfChange and the changed key are ignored: a change to any of the four
                // re-resolves the whole state.
                mShowStyleController.updateState();
            }
        };
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        // The mRegistered check stops a second INITIALIZED from registering the same observer
        // again.
        if (newState == DozeMachine.State.INITIALIZED && mAllowTriggers && !mRegistered) {
            for (String key : new String[]{"doze_always_on", "aod_show_style", "aod_start", "aod_end"}) {
                UserHandleUtils.registerContentObserverForUser(mContext, Settings.Secure.getUriFor(key),
                        false, mSettingsObserver, UserHandleUtils.USER_CURRENT);
            }
            mRegistered = true;
        } else if (newState == DozeMachine.State.FINISH && mRegistered) {
            // One call removes the single observer from all four settings URIs.
            UserHandleUtils.unregisterContentObserverForUser(mContext, mSettingsObserver);
            mRegistered = false;
        }
    }
}
