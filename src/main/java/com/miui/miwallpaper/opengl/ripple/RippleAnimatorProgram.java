/*
 * Drives the ripple's progress and time values with Folme value animations. It sends each update
 * to RippleAnimGLProgram and then calls refresh. The show and hide animations cancel any running
 * animation first. Each one then starts from a set state and moves toward a target progress with
 * its own ease. A shared listener tracks whether an animation is running through
 * isFolmeAnimIsRuning.
 */
package com.miui.miwallpaper.opengl.ripple;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.utils.EaseManager;

public class RippleAnimatorProgram extends GlassAnimatorProgram {

    /**
     * Last animated values; they are kept so the next animation can start from where the last one
     * stopped.
     */
    private float mProgress;
    private final RippleAnimGLProgram mRippleAnimGLProgram;
    private float mTime;
    private final IStateStyle allFolmeAnim;
    private final AnimConfig fastConfig, nextConfig, showConfig, hideConfig, screenOnConfig;
    private final AnimState showIORState = new AnimState().add("progress", 0.0f);
    private final AnimState hideIORState = new AnimState().add("progress", 1.0f);

    public RippleAnimatorProgram(RippleAnimGLProgram mRippleAnimGLProgram) {
        super(mRippleAnimGLProgram);
        this.mRippleAnimGLProgram = mRippleAnimGLProgram;
        // The name includes the current time, so each instance gets its own Folme value target.
        allFolmeAnim = Folme.useValue("allFolmeAnim" + System.currentTimeMillis());
        screenOnConfig = new AnimConfig();
        // Each config uses the same ease style id with a different second parameter, and each is
        // given the shared listener.
        screenOnConfig.setEase(EaseManager.getStyle(-2, new float[]{1f, 0.8f}));
        screenOnConfig.addListeners(transitionListener);
        showConfig = new AnimConfig();
        showConfig.setEase(EaseManager.getStyle(-2, new float[]{1f, 0.85f}));
        showConfig.addListeners(transitionListener);
        hideConfig = new AnimConfig();
        hideConfig.setEase(EaseManager.getStyle(-2, new float[]{1f, 0.35f}));
        hideConfig.addListeners(transitionListener);
        fastConfig = new AnimConfig();
        fastConfig.setEase(EaseManager.getStyle(-2, new float[]{1f, 1.4f}));
        fastConfig.addListeners(transitionListener);
        nextConfig = new AnimConfig();
        nextConfig.setEase(EaseManager.getStyle(-2, new float[]{1f, 0.8f}));
        nextConfig.addListeners(transitionListener);
    }

    final private TransitionListener transitionListener = new TransitionListener() {
        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            isFolmeAnimIsRuning = true;
        }

        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            super.onUpdate(toTag, updateList);
            // Only the properties found in this update are applied, so an update with just uTime
            // leaves the progress as it was.
            if (UpdateInfo.findByName(updateList, "progress") != null) {
                mProgress = UpdateInfo.findByName(updateList, "progress").getFloatValue();
                mRippleAnimGLProgram.animateRippleIOR(mProgress);
            }
            if (UpdateInfo.findByName(updateList, "uTime") != null) {
                mTime = UpdateInfo.findByName(updateList, "uTime").getFloatValue();
                // Time is wrapped into [0, 50) to match the division by 50 in the GL program. For
                // example, 123.4 becomes 23.4. Values above Integer.MAX_VALUE are reset to 0
                // before the modulo.
                if (mTime > Integer.MAX_VALUE) {
                    mTime = 0f;
                }
                mTime = mTime % 50f;
                mRippleAnimGLProgram.animateRippleMoveSpeed(mTime);
            }
            // Requests a redraw after every update, even if neither property was found.
            refresh();
        }

        @Override
        public void onComplete(Object toTag) {
            isFolmeAnimIsRuning = false;
        }
    };

    final private TransitionListener transitionListenerNoRefresh = new TransitionListener() {
        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            super.onUpdate(toTag, updateList);
            if (UpdateInfo.findByName(updateList, "progress" + mHashCode) != null) {
                mProgress = UpdateInfo.findByName(updateList, "progress" + mHashCode).getFloatValue();
                mRippleAnimGLProgram.animateRippleIOR(mProgress);
            }
            if (UpdateInfo.findByName(updateList, "uTime") != null) {
                mTime = UpdateInfo.findByName(updateList, "uTime").getFloatValue();
                if (mTime > Integer.MAX_VALUE) {
                    mTime = 0f;
                }
                mTime = mTime % 50f;
                mRippleAnimGLProgram.animateRippleMoveSpeed(mTime);
            }
        }
    };

    @Override
    public void diffEffectHideAnim() {
        resetGlassAnim();
        // Starts from the current progress and time, then animates the progress to 1 while uTime
        // stays fixed.
        allFolmeAnim.setTo(new AnimState().add("progress", mProgress).add("uTime", mTime)).to(hideIORState.add("uTime", mTime), hideConfig);
    }

    @Override
    public void diffEffectShowAnim() {
        resetGlassAnim();
        // Jumps to progress 1, then animates the progress to 0 while uTime moves back by 6.
        allFolmeAnim.setTo(hideIORState.add("uTime", mTime)).to(showIORState.add("uTime", mTime - 6.0), showConfig);
    }

    @Override
    public void resetGlassAnim() {
        // Cancelling stops any animation that is still running, so the new setTo/to chain does not
        // compete with it.
        if (allFolmeAnim != null) {
            allFolmeAnim.cancel();
        }
    }

    @Override
    public void resetHideGlassStatus() {
        // Sets the GL progress straight to 1 without animating it. The mProgress field here is
        // left unchanged.
        mRippleAnimGLProgram.animateRippleIOR(1.0f);
    }
}
