// Part of the stand-in for the outside UI framework's Folme engine (miuix.animation): one transition of one or more
// target properties to a state, driven by a ValueAnimator on the main thread. Each property follows its own ease and
// delay; listeners hear begin, each frame, and complete or cancel once.
package miuix.animation.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import miuix.animation.IAnimTarget;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

public final class Transition {

    public static final class Entry {
        public final Transition transition;
        final IAnimTarget<?> target;
        final FloatProperty property;
        final double to;
        final EaseManager.EaseStyle ease;
        final long delay;
        final Set<TransitionListener> listeners;
        double from;
        long duration;
        final UpdateInfo info;

        Entry(Transition transition, IAnimTarget<?> target, FloatProperty property, double to,
                EaseManager.EaseStyle ease, long delay, Set<TransitionListener> listeners) {
            this.transition = transition;
            this.target = target;
            this.property = property;
            this.to = to;
            this.ease = ease;
            this.delay = delay;
            this.listeners = listeners;
            this.info = new UpdateInfo(property);
        }
    }

    private final Object mToTag;
    private final Set<TransitionListener> mListeners = new LinkedHashSet<>();
    private final List<Entry> mEntries = new ArrayList<>();
    private ValueAnimator mAnimator;
    private long mTotal;
    private boolean mFinished;

    public Transition(Object toTag, Collection<TransitionListener> listeners) {
        mToTag = toTag;
        mListeners.addAll(listeners);
    }

    public void add(IAnimTarget<?> target, FloatProperty property, double to, EaseManager.EaseStyle ease,
            long delay, Collection<TransitionListener> propertyListeners) {
        Set<TransitionListener> listeners = new LinkedHashSet<>(propertyListeners);
        mEntries.add(new Entry(this, target, property, to, ease, delay, listeners));
    }

    private Set<TransitionListener> allListeners() {
        Set<TransitionListener> all = new LinkedHashSet<>(mListeners);
        for (Entry entry : mEntries) {
            all.addAll(entry.listeners);
        }
        return all;
    }

    /** Starts the transition; call on the main thread. */
    public void start() {
        for (Entry entry : mEntries) {
            String name = entry.property.getName();
            Entry previous = entry.target.running.get(name);
            if (previous != null && previous.transition != this) {
                previous.transition.drop(previous);
            }
            entry.target.running.put(name, entry);
            entry.from = entry.target.getValue(entry.property);
            entry.info.animInfo.startValue = entry.from;
            entry.info.animInfo.targetValue = entry.to;
            // Each property runs for a fixed duration taken from its ease and is interpolated over
            // that time, so a spring here always ends after that set time. Folme instead steps
            // physics eases such as SPRING_PHY frame by frame until they settle.
            entry.duration = entry.ease.getDuration();
            mTotal = Math.max(mTotal, entry.delay + entry.duration);
        }
        Set<TransitionListener> listeners = allListeners();
        List<UpdateInfo> startInfos = new ArrayList<>(mEntries.size());
        for (Entry entry : mEntries) {
            entry.info.setValue(entry.from);
            startInfos.add(entry.info);
        }
        for (TransitionListener listener : listeners) {
            listener.onBegin(mToTag);
            listener.onBegin(mToTag, Collections.unmodifiableList(startInfos));
        }
        if (mTotal <= 0 || mEntries.isEmpty()) {
            frame(Long.MAX_VALUE);
            finish(false);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mTotal);
        mAnimator.setInterpolator(null);
        mAnimator.addUpdateListener(animation -> {
            if (!mFinished) {
                frame(animation.getCurrentPlayTime());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && !mFinished) {
                    frame(Long.MAX_VALUE);
                    finish(false);
                }
            }
        });
        mAnimator.start();
    }

    private void frame(long elapsed) {
        List<UpdateInfo> infos = new ArrayList<>(mEntries.size());
        for (Entry entry : mEntries) {
            double value;
            long t = elapsed - entry.delay;
            if (t <= 0) {
                value = entry.from;
                entry.info.isCompleted = false;
            } else if (entry.duration <= 0 || t >= entry.duration) {
                value = entry.to;
                entry.info.isCompleted = true;
            } else {
                float progress = entry.ease.getInterpolation(t / (float) entry.duration);
                value = entry.from + (entry.to - entry.from) * progress;
                entry.info.isCompleted = false;
            }
            entry.info.velocity = value - entry.info.getValue();
            entry.info.setValue(value);
            if (t > 0 || elapsed == Long.MAX_VALUE) {
                entry.target.setValue(entry.property, (float) value);
            }
            infos.add(entry.info);
        }
        Collection<UpdateInfo> list = Collections.unmodifiableList(infos);
        for (TransitionListener listener : allListeners()) {
            listener.onUpdate(mToTag, list);
        }
    }

    private void finish(boolean canceled) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        Set<TransitionListener> listeners = allListeners();
        for (Entry entry : mEntries) {
            String name = entry.property.getName();
            if (entry.target.running.get(name) == entry) {
                entry.target.running.remove(name);
            }
        }
        for (TransitionListener listener : listeners) {
            if (canceled) {
                listener.onCancel(mToTag);
            } else {
                listener.onComplete(mToTag);
            }
        }
    }

    /** A newer transition took this property over; the transition is canceled once it has none left. */
    void drop(Entry entry) {
        mEntries.remove(entry);
        if (mEntries.isEmpty()) {
            cancel();
        }
    }

    /** Stops where the values are now. */
    public void cancel() {
        if (mFinished) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        finish(true);
    }

    /** Jumps to the final values and completes. */
    public void end() {
        if (mFinished) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        frame(Long.MAX_VALUE);
        finish(false);
    }

    /** Cancels only the given property of this transition. */
    public void cancel(Entry entry) {
        drop(entry);
        String name = entry.property.getName();
        if (entry.target.running.get(name) == entry) {
            entry.target.running.remove(name);
        }
    }

    public Object getToTag() {
        return mToTag;
    }
}
