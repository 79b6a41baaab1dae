/*
 * Keeps the display's current state and moves it one requested state at a time, telling every part
 * of each change in array order. Requests go through a queue that is drained under a wake lock. A
 * part that requests a state from inside its own transitionTo is served only after every part has
 * seen the current transition. The machine also passes system UI actions, focus-view requests,
 * teardown and style-change calls out to the same parts.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.android.systemui.plugins.DozeServicePlugin;
import com.miui.aod.DozeHost;
import com.miui.aod.util.wakelock.WakeLock;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The display's state machine. Each requested state is entered in order, and every part is told
 * of each transition. Requests made while a transition runs are queued behind it.
 */
public class DozeMachine {
    private static final String TAG = "DozeMachine";

    public enum State {
        /** Nothing set up yet. */
        UNINITIALIZED,
        /** The display has started; the parts set themselves up. */
        INITIALIZED,
        /** Screen off, nothing shown. */
        DOZE,
        /** The always-on display shows. */
        DOZE_AOD,
        /** The display is about to pause (e.g. the phone lies face down). */
        DOZE_AOD_PAUSING,
        /** The display is paused. */
        DOZE_AOD_PAUSED,
        /** A closed smart cover: the display shows in the cover's window. */
        DOZE_INTO_COVERMODE,
        /** The display has stopped. */
        FINISH;

        /** States in which something is on screen. */
        public boolean isShowing() {
            // DOZE and DOZE_AOD_PAUSED count as not showing even though the machine is running.
            return this == DOZE_AOD || this == DOZE_AOD_PAUSING || this == DOZE_INTO_COVERMODE;
        }
    }

    /** A piece of the display that follows the machine's states. */
    public interface Part {
        void transitionTo(State oldState, State newState);

        /** An action of the system UI; a part that answers returns its data. */
        default Map onSystemUIAction(int flags, Bundle bundle) {
            return null;
        }

        /** A view that the system UI wants shown; true when this part shows it. */
        default boolean onRequestFocusView(int bits, View view, Bundle bundle) {
            return false;
        }

        /** The machine is dropped: the part lets go of what it holds. */
        default void destroy() {
        }
    }

    /** What the machine needs of the dream service that runs it. */
    public interface Service {
        void finish();

        void setDozeScreenState(int state);

        void setDozeScreenBrightness(int brightness);

        void requestWakeUp();

        DozeHost getHost();

        DozeServicePlugin.RequestDoze getRequestDoze();

        /** Passes every call on to another service; subclasses change single calls. */
        class Delegate implements Service {
            /**
             * Every call goes straight to this service; the executor is only handed out through
             * getExecutor.
             */
            private final Service mDelegate;
            private final Executor mExecutor;

            public Delegate(Service delegate, Executor executor) {
                mDelegate = delegate;
                mExecutor = executor;
            }

            protected Executor getExecutor() {
                return mExecutor;
            }

            @Override
            public void finish() {
                mDelegate.finish();
            }

            @Override
            public void setDozeScreenState(int state) {
                mDelegate.setDozeScreenState(state);
            }

            @Override
            public void setDozeScreenBrightness(int brightness) {
                mDelegate.setDozeScreenBrightness(brightness);
            }

            @Override
            public void requestWakeUp() {
                mDelegate.requestWakeUp();
            }

            @Override
            public DozeHost getHost() {
                return mDelegate.getHost();
            }

            @Override
            public DozeServicePlugin.RequestDoze getRequestDoze() {
                return mDelegate.getRequestDoze();
            }
        }
    }

    private final Service mService;
    private final WakeLock mWakeLock;
    private final Context mContext;
    /**
     * Empty until setParts, so transitions and fan-out calls made before then reach no part.
     */
    private Part[] mParts = new Part[0];
    private final ArrayDeque<State> mQueuedRequests = new ArrayDeque<>();
    private State mState = State.UNINITIALIZED;

    public DozeMachine(Service service, WakeLock wakeLock, Context context) {
        mService = service;
        mWakeLock = wakeLock;
        mContext = context;
    }

    /**
     * The array is used as given: its order is the order in which parts hear of each call.
     */
    public void setParts(Part[] parts) {
        mParts = parts;
    }

    public Service getService() {
        return mService;
    }

    public State getState() {
        return mState;
    }

    /** Enters the state, after the transitions already asked for. */
    public void requestState(State requestedState) {
        // Every request is queued first, even when nothing is running, so requests keep their
        // order.
        mQueuedRequests.add(requestedState);
        if (mQueuedRequests.size() > 1) {
            // A transition is running (a part asked from inside transitionTo); it drains the queue.
            return;
        }
        // One wake lock covers the whole drain, including transitions queued during it.
        mWakeLock.acquire("DozeMachine#requestState");
        try {
            while (!mQueuedRequests.isEmpty()) {
                // Peeked, not polled, so the queue stays non-empty while parts run and a nested
                // request sees a size above 1.
                transitionTo(mQueuedRequests.peek());
                mQueuedRequests.poll();
            }
        } finally {
            mWakeLock.release("DozeMachine#requestState");
        }
    }

    private void transitionTo(State newState) {
        State oldState = mState;
        // Checked before the equality test, so INITIALIZED to INITIALIZED logs a warning while
        // DOZE to DOZE returns quietly.
        if (!isValid(oldState, newState)) {
            Log.w(TAG, "ignored transition " + oldState + " -> " + newState);
            return;
        }
        if (oldState == newState) {
            return;
        }
        Log.i(TAG, "transition " + oldState + " -> " + newState);
        // Set before parts are told, so a part that reads getState during its transitionTo already
        // sees the new state.
        mState = newState;
        for (Part part : mParts) {
            part.transitionTo(oldState, newState);
        }
        if (newState == State.FINISH) {
            // Called only after every part has seen FINISH.
            mService.finish();
        }
    }

    private static boolean isValid(State oldState, State newState) {
        // FINISH is final: every request after it is ignored.
        if (oldState == State.FINISH) {
            return false;
        }
        if (oldState == State.UNINITIALIZED) {
            // Only INITIALIZED or FINISH can leave UNINITIALIZED; DOZE_AOD straight from there is
            // refused.
            return newState == State.INITIALIZED || newState == State.FINISH;
        }
        // Once initialized, any state except the two start states may follow, e.g. DOZE_AOD_PAUSED
        // back to DOZE_AOD.
        return newState != State.UNINITIALIZED && newState != State.INITIALIZED;
    }

    /** Every part sees the action; the data that parts return is merged. */
    public Map onSystemUIAction(int flags, Bundle bundle) {
        // Stays null when no part returns data.
        Map result = null;
        for (Part part : mParts) {
            Map map = part.onSystemUIAction(flags, bundle);
            if (map != null) {
                if (result == null) {
                    result = new ArrayMap();
                }
                // On a shared key, later parts overwrite earlier ones.
                result.putAll(map);
            }
        }
        return result;
    }

    /**
     * The first part that shows the view takes it; the host then gets the display's top and
     * bottom, so that it can place the view against it.
     */
    public Map onRequestFocusView(int bits, View view, Bundle bundle) {
        for (Part part : mParts) {
            // Stops at the first part that accepts; later parts are not asked.
            if (part.onRequestFocusView(bits, view, bundle)) {
                DozeHost host = mService.getHost();
                // Null when there is no host, and also when no part takes the view.
                return host != null ? host.getAodViewTopAndBottom() : null;
            }
        }
        return null;
    }

    /** Every part lets go of what it holds; the machine is not used again. */
    public void destroy() {
        // No state change is made, so getState still returns the last state.
        for (Part part : mParts) {
            part.destroy();
        }
    }

    /** The style is about to change: parts drop what belongs to the old one. */
    public void preDestroyForChange() {
        for (Part part : mParts) {
            // Only parts that implement MiuiSystemUiCallback take part; the others are skipped.
            if (part instanceof MiuiSystemUiCallback) {
                ((MiuiSystemUiCallback) part).preDestroyForChange();
            }
        }
    }

    /** The new style is in place: parts bind to it again. */
    public void rebindForChange() {
        for (Part part : mParts) {
            if (part instanceof MiuiSystemUiCallback) {
                ((MiuiSystemUiCallback) part).rebindForChange();
            }
        }
    }
}
