/*
 * Connects the system UI's dream callbacks to a DozeMachine. create or assembleMachine builds the
 * machine through DozeFactory. dreamingStarted hands the container to the host and asks for
 * INITIALIZED. dreamingStopped and destroy drive it to FINISH and tear it down. As the machine's
 * Service, it only records what its parts ask for (screen state, brightness and the finished flag)
 * for callers to read back, and it takes the host from the plugin. The machine must be assembled
 * before dreamingStarted; otherwise that call only sets the container and starts nothing.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.android.systemui.plugins.DozeServicePlugin;
import com.miui.aod.DozeHost;
import com.miui.aod.Utils;

/**
 * The plug-in's side of the system UI's dream: it owns the doze machine, starts it when the dream
 * starts and finishes it when the dream stops. The screen state and brightness it is asked for
 * are kept here for the host that applies them.
 */
public class DozeService implements DozeMachine.Service {
    private static final String TAG = "DozeService";

    private final DozeServicePlugin.RequestDoze mRequestDoze;
    private final Context mSysuiContext;
    private final Context mPluginContext;
    private final DozeServicePluginImpl mPlugin;
    private DozeMachine mDozeMachine;
    /**
     * Display.STATE_UNKNOWN until a part sets a state, so a read before then returns that value.
     */
    private int mScreenState = Display.STATE_UNKNOWN;
    /**
     * -1 means no brightness has been asked for yet.
     */
    private int mScreenBrightness = -1;
    /**
     * Set by finish() and cleared again by dreamingStarted, so one service can run several dreams
     * in turn.
     */
    private boolean mFinished;

    public DozeService(DozeServicePlugin.RequestDoze requestDoze, Context sysuiContext,
            Context pluginContext, DozeServicePluginImpl plugin) {
        mRequestDoze = requestDoze;
        mSysuiContext = sysuiContext;
        mPluginContext = pluginContext;
        mPlugin = plugin;
    }

    /**
     * Builds the machine now, unless its assembly waits for the wallpaper linkage animation.
     * True when the service is ready to start dreaming.
     */
    public boolean create(boolean assembleMachinePending) {
        // When pending, the caller must call assembleMachine later; until then dreamingStarted
        // finds no machine and requests no state.
        if (!assembleMachinePending) {
            assembleMachine();
        }
        // Readiness depends only on the request callback, not on whether the machine exists yet.
        return mRequestDoze != null;
    }

    public void assembleMachine() {
        // The guard makes a late call harmless: create(false) followed by assembleMachine() keeps
        // the first machine.
        if (mDozeMachine == null) {
            mDozeMachine = DozeFactory.assembleMachine(this, mPluginContext);
        }
    }

    public DozeMachine getDozeMachine() {
        return mDozeMachine;
    }

    public void dreamingStarted(ViewGroup container) {
        mFinished = false;
        // The container reaches the host before any state is requested, so parts reacting to the
        // machine's transitions find it in place.
        getHost().setContainer(container);
        if (mDozeMachine != null) {
            mDozeMachine.requestState(DozeMachine.State.INITIALIZED);
        }
    }

    public void dreamingStopped() {
        // Skipping when already FINISH keeps destroy() after dreamingStopped() from asking for
        // FINISH a second time.
        if (mDozeMachine != null && mDozeMachine.getState() != DozeMachine.State.FINISH) {
            mDozeMachine.requestState(DozeMachine.State.FINISH);
        }
    }

    public void destroy() {
        // Finishing first lets parts react to FINISH (unregistering observers, cancelling alarms)
        // before the machine is destroyed.
        dreamingStopped();
        if (mDozeMachine != null) {
            mDozeMachine.destroy();
        }
        // Dropped so that a later assembleMachine builds a fresh machine.
        mDozeMachine = null;
    }

    public boolean isFolded() {
        return Utils.isFolded(mSysuiContext);
    }

    public int getScreenState() {
        return mScreenState;
    }

    public int getScreenBrightness() {
        return mScreenBrightness;
    }

    @Override
    public void finish() {
        // Only records the flag and logs; nothing here ends the dream.
        mFinished = true;
        Log.i(TAG, "finish");
    }

    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void setDozeScreenState(int state) {
        // Stored for getScreenState; nothing here applies it to the display.
        mScreenState = state;
    }

    @Override
    public void setDozeScreenBrightness(int brightness) {
        mScreenBrightness = brightness;
    }

    @Override
    public void requestWakeUp() {
        PowerManager pm = mSysuiContext.getSystemService(PowerManager.class);
        // Wakes the device with a gesture reason, stamped with the uptime clock that wakeUp takes
        // as its time base.
        pm.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_GESTURE, "com.miui.aod:WAKE");
    }

    @Override
    public DozeHost getHost() {
        return mPlugin.getHost();
    }

    @Override
    public DozeServicePlugin.RequestDoze getRequestDoze() {
        return mRequestDoze;
    }
}
