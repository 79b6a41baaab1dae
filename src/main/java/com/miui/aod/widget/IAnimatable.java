/*
 * Contract for views with a cancellable entrance animation, plus a listener-free shortcut.
 */
package com.miui.aod.widget;

import android.animation.AnimatorListenerAdapter;

public interface IAnimatable {

    default void startAnimation() {
        startAnimation(null /* listener */);
    }

    void startAnimation(AnimatorListenerAdapter listener);

    void clearAnimationView();
}
