/*
 * A LinearLayout that fades itself in through IAnimatable. startAnimation runs a view-property
 * alpha animation to fully opaque after a delay, and clearAnimationView cancels it and makes the
 * view transparent again. In the AOD process its layout transition is removed after inflation.
 */
package com.miui.aod.widget.notification;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.miui.aod.Utils;
import com.miui.aod.widget.IAnimatable;

import miuix.view.animation.SineEaseInInterpolator;

public class NotificationContainer extends LinearLayout implements IAnimatable {
    private ViewPropertyAnimator mAnimator;

    public NotificationContainer(Context context) {
        this(context, null);
    }

    public NotificationContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationContainer(
            Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without a layout transition, adding or removing children changes the layout at once
        // instead of animating.
        if (Utils.isAodProcess()) {
            setLayoutTransition(null);
        }
    }

    @Override
    public void startAnimation(AnimatorListenerAdapter listener) {
        // Alpha reaches 1 over 500 ms after a 600 ms delay, so the view is fully shown 1.1 s after
        // the call; the animator is kept only so it can be cancelled.
        mAnimator = animate().alpha(1).setInterpolator(new SineEaseInInterpolator()).setStartDelay(600).setDuration(500);
    }

    @Override
    public void clearAnimationView() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Resets to fully transparent, the value the next startAnimation fades in from; this runs
        // even when no animation was started.
        setAlpha(0);
    }
}
