/*
 * Drives the reveal progress of a SquareGlassGLProgram with an 800 ms decelerating ValueAnimator.
 * At animation start, mReveal is reset to 0. On each frame, the animated value is copied into the
 * program's mReveal field and refresh() is called to redraw.
 */
package com.miui.miwallpaper.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class SquareGlassAnimatorProgram extends GlassAnimatorProgram {

    private final String TAG = getClass().getSimpleName();
    private final ValueAnimator mGlassAnimator;
    private final SquareGlassGLProgram mSquareGlassGLProgram;

    public SquareGlassAnimatorProgram(SquareGlassGLProgram glProgram) {
        super(glProgram);
        this.mSquareGlassGLProgram = glProgram;
        mGlassAnimator = new ValueAnimator();
        mGlassAnimator.setDuration(800);
        mGlassAnimator.setInterpolator(new DecelerateInterpolator(1));
        mGlassAnimator.addUpdateListener(animation -> {
            // The Object from getAnimatedValue is unboxed with a float cast, so the animator must
            // be given float values; Integer values would throw ClassCastException here.
            mSquareGlassGLProgram.mReveal = (float) animation.getAnimatedValue();
            refresh();
        });
        mGlassAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Resetting before the first update keeps the first frame drawn at zero reveal
                // rather than at a value left from an earlier run.
                mSquareGlassGLProgram.mReveal = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

}
