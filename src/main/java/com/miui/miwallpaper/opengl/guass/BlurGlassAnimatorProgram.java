/*
 * Drives a two-value blur animation for the glass effect and feeds each animated frame into a
 * BlurGlassAnimGLProgram. The show and hide calls first cancel any running transition. They then
 * snap the Folme value target to the opposite end state and animate toward the requested one. On
 * each update, transitionListener copies the blur radius and shadow ratio into the GL program,
 * calls refresh(), and marks the animation as running between begin and complete. Matrix,
 * translate and scale queries are answered by the same GL program.
 */
package com.miui.miwallpaper.opengl.guass;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.utils.EaseManager;

public class BlurGlassAnimatorProgram extends GlassAnimatorProgram {

    private final String TAG = this.getClass().getSimpleName();

    private final TransitionListener transitionListener;
    private final TransitionListener transitionListenerNoRefresh;
    private final String TEXTURE_BLUR = "texBlur";

    private final String SHADOW_RATIO = "shadowRatio";

    private final BlurGlassAnimGLProgram mBlurGlassAnimGLProgram;

    private final float SHOW_RADIUS = 76.0f;
    private final float HIDE_RADIUS = 0.0f;
    /**
     * Shown means blur radius 76 with shadow ratio 0, and hidden means radius 0 with shadow ratio
     * 1, so the two values always move in opposite directions.
     */
    private final AnimState showBlurState = new AnimState().add(TEXTURE_BLUR, SHOW_RADIUS).add(SHADOW_RATIO, 0.0f);
    private final AnimState hideBlurState = new AnimState().add(TEXTURE_BLUR, HIDE_RADIUS).add(SHADOW_RATIO, 1.0f);
    /**
     * A single value target is shared by show and hide, so cancelling it in resetGlassAnim stops
     * whichever transition is in flight.
     */
    private IStateStyle allFolmeAnim;
    private final AnimConfig screenOnConfig, showConfig, hideConfig, fastConfig;

    public BlurGlassAnimatorProgram(BlurGlassAnimGLProgram mBlurGlassAnimGLProgram) {
        super(mBlurGlassAnimGLProgram);
        // The listener bodies refer to the constructor parameter rather than the field, which is
        // why they can be built before the field is assigned below. Each value is pushed only when
        // it appears in that frame's update list.
        transitionListener = new TransitionListener() {
            @Override
            public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
                if (UpdateInfo.findByName(updateList, TEXTURE_BLUR) != null) {
                    mBlurGlassAnimGLProgram.setRadius(UpdateInfo.findByName(updateList, TEXTURE_BLUR).getFloatValue());
                }
                if (UpdateInfo.findByName(updateList, SHADOW_RATIO) != null) {
                    mBlurGlassAnimGLProgram.setShadowRatio(UpdateInfo.findByName(updateList, SHADOW_RATIO).getFloatValue());
                }
                refresh();
            }

            @Override
            public void onBegin(Object toTag) {
                super.onBegin(toTag);
                isFolmeAnimIsRuning = true;
            }

            @Override
            public void onComplete(Object toTag) {
                super.onComplete(toTag);
                isFolmeAnimIsRuning = false;
            }
        };
        transitionListenerNoRefresh = new TransitionListener() {
            @Override
            public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
                if (UpdateInfo.findByName(updateList, TEXTURE_BLUR) != null) {
                    mBlurGlassAnimGLProgram.setRadius(UpdateInfo.findByName(updateList, TEXTURE_BLUR).getFloatValue());
                }
                if (UpdateInfo.findByName(updateList, SHADOW_RATIO) != null) {
                    mBlurGlassAnimGLProgram.setShadowRatio(UpdateInfo.findByName(updateList, SHADOW_RATIO).getFloatValue());
                }
            }
        };
        this.mBlurGlassAnimGLProgram = mBlurGlassAnimGLProgram;
        // The current time is appended to the target name so that instances created at different
        // milliseconds get separate Folme targets.
        allFolmeAnim = Folme.useValue("allFolmeAnim" + System.currentTimeMillis());
        screenOnConfig = new AnimConfig();
        screenOnConfig.setEase(EaseManager.getStyle(-2, 1.0, 1.4));
        screenOnConfig.addListeners(transitionListener);
        // Show and hide use different ease parameters, and transitionListener is attached to every
        // config, so any of them updates the GL program.
        showConfig = new AnimConfig();
        showConfig.setEase(EaseManager.getStyle(-2, 1.0f, 0.5f));
        showConfig.addListeners(transitionListener);
        hideConfig = new AnimConfig();
        hideConfig.setEase(EaseManager.getStyle(-2, 0.95, 0.4));
        hideConfig.addListeners(transitionListener);
        fastConfig = new AnimConfig();
        fastConfig.setEase(EaseManager.getStyle(-2, 1.0, 1.4));
        fastConfig.addListeners(transitionListener);
    }

    @Override
    public void diffEffectShowAnim() {
        resetGlassAnim();
        // setTo jumps straight to the hidden state, so the blur always starts from radius 0, even
        // if a hide was only partly done.
        allFolmeAnim.setTo(hideBlurState).to(showBlurState, showConfig);
    }

    @Override
    public void diffEffectHideAnim() {
        resetGlassAnim();
        // This mirrors the show path: it starts from full radius 76 and shadow ratio 0 and then
        // eases to the hidden state.
        allFolmeAnim.setTo(showBlurState).to(hideBlurState, hideConfig);
    }

    @Override
    public void resetGlassAnim() {
        if (allFolmeAnim != null) {
            allFolmeAnim.cancel();
        }
    }

    @Override
    public float[] getMatrix(Bitmap bitmap, int width, int height) {
        // The source rect covers the whole bitmap, so a 1080x2400 bitmap gives
        // Rect(0,0,1080,2400). The MVP is recomputed for the given surface size before it is
        // returned.
        mBlurGlassAnimGLProgram.updateMVPMatrix(width, height,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return mBlurGlassAnimGLProgram.getMVPMatrix();
    }

    @Override
    public float[] getTranslateXY() {
        return mBlurGlassAnimGLProgram.getTranslateXY();
    }

    @Override
    public float[] getScaleXY() {
        return mBlurGlassAnimGLProgram.getScaleXY();
    }

    @Override
    public void resetHideGlassStatus() {
        // Only the radius is set here. The shadow ratio and any running animation are left alone,
        // so an active transition overwrites this value on its next update.
        mBlurGlassAnimGLProgram.setRadius(HIDE_RADIUS);
    }

    @Override
    public void addTransitionListener(TransitionListener listener) {
        // Extra listeners are added only to the show and hide configs, so they hear just the
        // transitions started by diffEffectShowAnim and diffEffectHideAnim.
        if (hideConfig != null && showConfig != null) {
            hideConfig.addListeners(listener);
            showConfig.addListeners(listener);
        }
    }
}
