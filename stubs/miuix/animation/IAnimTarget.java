// Stand-in for the outside UI framework's miuix.animation.IAnimTarget: what Folme animates (a view or a set of named
// values); it keeps the transition that runs each of its properties and its Folme styles.
package miuix.animation;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import miuix.animation.controller.FolmeHover;
import miuix.animation.controller.FolmeState;
import miuix.animation.controller.FolmeTouch;
import miuix.animation.controller.FolmeVisible;
import miuix.animation.internal.Transition;
import miuix.animation.property.FloatProperty;

public abstract class IAnimTarget<T> implements IFolme {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The running transition entry of each property, by property name; main thread only. */
    public final Map<String, Transition.Entry> running = new HashMap<>();

    private FolmeState mState;
    private FolmeTouch mTouch;
    private FolmeVisible mVisible;
    private FolmeHover mHover;

    public abstract T getTargetObject();

    public abstract boolean isValid();

    public abstract float getValue(FloatProperty property);

    public abstract void setValue(FloatProperty property, float value);

    /** Runs the task on the main thread: at once when called there, else posted in call order. */
    public static void executeOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }

    @Override
    public synchronized IStateStyle state() {
        if (mState == null) {
            mState = new FolmeState(this);
        }
        return mState;
    }

    @Override
    public synchronized ITouchStyle touch() {
        if (mTouch == null) {
            mTouch = new FolmeTouch(this);
        }
        return mTouch;
    }

    @Override
    public synchronized IVisibleStyle visible() {
        if (mVisible == null) {
            mVisible = new FolmeVisible(this);
        }
        return mVisible;
    }

    @Override
    public synchronized IHoverStyle hover() {
        if (mHover == null) {
            mHover = new FolmeHover(this);
        }
        return mHover;
    }

    @Override
    public void cancel() {
        cancelAll();
    }

    /** Cancels every running transition of this target. */
    public void cancelAll() {
        executeOnMain(() -> {
            for (Transition.Entry entry : new java.util.ArrayList<>(running.values())) {
                entry.transition.cancel();
            }
        });
    }

    /** Ends every running transition of this target at its final values. */
    public void endAll() {
        executeOnMain(() -> {
            for (Transition.Entry entry : new java.util.ArrayList<>(running.values())) {
                entry.transition.end();
            }
        });
    }
}
