/*
 * Animates the 3D gradient effect through named animated values: progress, pattern, colorSwatch
 * and sameColorSwatch. A shared transition listener pushes each updated value into the
 * Gradient3DAnimGLProgram and requests a redraw. The show animation jumps to a start state and
 * then animates progress to 1 and colorSwatch to 1. The hide animation animates progress to 0 and
 * keeps the pattern where it is. The inherited running flag is set when a transition begins and
 * cleared when it completes.
 */
package com.miui.miwallpaper.opengl.gradient3D;

import android.graphics.Bitmap;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.utils.EaseManager;

public class Gradient3DAnimatorProgram extends GlassAnimatorProgram {
    /**
     * A single animated-value target drives every named value, so a new to() call retargets the
     * animation that is already running.
     */
    private final IStateStyle allFolmeAnim;
    private final AnimConfig hideConfig;
    private final AnimConfig fastConfig;
    private final AnimConfig screenOnConfig;
    private final AnimConfig showConfig;
    private final AnimConfig nextConfig;

    /**
     * Last values received from the listener. mPattern is also the starting point for the next
     * show and hide targets.
     */
    private float mProgress;
    private float mPattern;
    private float mColorSwatchFactor;
    private float mSameColorSwatchFactor;
    private final Gradient3DAnimGLProgram mGradient3DAnimGLProgram;

    /**
     * Every config registers this same listener, so any transition updates the GL program the same
     * way.
     */
    private final TransitionListener transitionListener = new TransitionListener() {

        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            // isFolmeAnimIsRuning is inherited from the superclass.
            isFolmeAnimIsRuning = true;
        }

        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> update) {
            super.onUpdate(toTag, update);
            UpdateInfo info;
            // Each name is checked on its own, because an update may carry only some of the
            // values. A name that is missing leaves the GL program's previous value in place.
            if (UpdateInfo.findByName(update, "progress") != null) {
                info = UpdateInfo.findByName(update, "progress");
                mProgress = info.getFloatValue();
                mGradient3DAnimGLProgram.animateNoiseProgress(mProgress);
            }
            if (UpdateInfo.findByName(update, "pattern") != null) {
                info = UpdateInfo.findByName(update, "pattern");
                mPattern = info.getFloatValue();
                mGradient3DAnimGLProgram.animateNoisePattern(mPattern);
            }
            if (UpdateInfo.findByName(update, "colorSwatch") != null) {
                info = UpdateInfo.findByName(update, "colorSwatch");
                mColorSwatchFactor = info.getFloatValue();
                mGradient3DAnimGLProgram.animateNoiseColorSwatch(mColorSwatchFactor);
            }
            if (UpdateInfo.findByName(update, "sameColorSwatch") != null) {
                info = UpdateInfo.findByName(update, "sameColorSwatch");
                mSameColorSwatchFactor = info.getFloatValue();
                mGradient3DAnimGLProgram.animateNoiseSameColorSwatch(mSameColorSwatchFactor);
            }
            // Redraw with the updated values.
            refresh();
        }

        @Override
        public void onComplete(Object toTag) {
            isFolmeAnimIsRuning = false;
        }
    };

    public Gradient3DAnimatorProgram(Gradient3DAnimGLProgram program,
                                     Bitmap currentBitmap, Bitmap targetBitmap) {
        super(program);
        mGradient3DAnimGLProgram = program;
        // The current time is appended to the name so that each instance gets its own target and
        // does not share one with another animator.
        allFolmeAnim = Folme.useValue("allFolmeAnim" + System.currentTimeMillis());

        // The five configs use the same ease style. They differ only in the last ease value.
        screenOnConfig = new AnimConfig().setEase(EaseManager.getStyle(-2, 1, 1.8f))
                .addListeners(transitionListener);

        showConfig = new AnimConfig().setEase(EaseManager.getStyle(-2, 1, 0.65f))
                .addListeners(transitionListener);

        hideConfig = new AnimConfig().setEase(EaseManager.getStyle(-2, 1, 0.25f))
                .addListeners(transitionListener);

        fastConfig = new AnimConfig().setEase(EaseManager.getStyle(-2, 1, 1.4f))
                .addListeners(transitionListener);

        nextConfig = new AnimConfig().setEase(EaseManager.getStyle(-2, 1, 1f))
                .addListeners(transitionListener);
        // The main colours are extracted once, when the animator is constructed.
        program.setResourceBitmap(currentBitmap, targetBitmap);
    }

    @Override
    public void diffEffectShowAnim() {
        // setTo jumps at once to progress 0.8, a random pattern in [0, 10) and colorSwatch 0. The
        // animation then runs to progress 1 and colorSwatch 1. The target pattern is the last
        // stored mPattern plus a value in [0, 1). For example, with mPattern 3.2 the target falls
        // between 3.2 and 4.2.
        resetGlassAnim();
        allFolmeAnim.setTo(new AnimState().add("progress", 0.8f)
                .add("pattern", Math.random() * 10).add("colorSwatch", 0f))
                .to(new AnimState().add("progress", 1f)
                        .add("pattern", mPattern + rnd(0f, 1f))
                        .add("colorSwatch", 1f), showConfig);
    }

    @Override
    public void diffEffectHideAnim() {
        // Progress falls to 0 while pattern is held at its last value, so the noise shape does not
        // shift during the fade.
        allFolmeAnim.to(new AnimState().add("progress", 0f).add("pattern", mPattern)
                .add("colorSwatch", 1f), hideConfig);
    }

    /**
     * Returns a value in [start, end), because Math.random() is in [0, 1). For example, rnd(0f,
     * 1f) with a random draw of 0.4 returns 0.4.
     */
    private float rnd(float start, float end) {
        return (float) (start + Math.random() * (end - start));
    }
}
