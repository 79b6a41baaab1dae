/*
 * Animates the glass geometry through one Folme value target that carries two properties, "posT"
 * and "progress". On every animation frame, transitionListener wraps posT into the range 0 to 1
 * and passes it to GeometryAnimGLProgram as the position, passes progress as the IOR, and then
 * calls refresh. The show animation snaps progress to 1 and posT to the current position, then
 * animates posT forward by 0.07 and progress to 0. The hide animation animates progress only, up
 * to 1. Each animation first cancels whatever the target is currently running.
 */
package com.miui.miwallpaper.opengl.geo;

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
import miuix.animation.property.ValueProperty;
import miuix.animation.utils.EaseManager;

public class GeometryAnimatorProgram extends GlassAnimatorProgram {
    private final EaseManager.EaseStyle mDefaultEaseStyle = EaseManager.getStyle(-2, 0.95f, 0.50f);
    private final GeometryAnimGLProgram mGeometryAnimGLProgram;//GL渲染方法
    /**
     * Progress 1 means hidden and progress 0 means shown. The hide animation targets 1.0 and the
     * show animation targets 0.0, matching these constants.
     */
    private final float HIDE_IOR = 1f;
    private final float SHOW_IOR = 0f;
    /**
     * Passed as the minimum visible change for every ValueProperty this class animates.
     */
    private final float MIN_VISIBLE_CHANGE = 0.0001f;

    private IStateStyle allEffectLinkAnimTarget;

    private final AnimConfig screenOnConfig;

    private final AnimConfig showConfig;
    private final AnimConfig hideConfig;
    private final AnimConfig fastConfig;
    private final AnimConfig nextConfig;


    public GeometryAnimatorProgram(GeometryAnimGLProgram mGeometryAnimGLProgram) {
        super(mGeometryAnimGLProgram);
        this.mGeometryAnimGLProgram = mGeometryAnimGLProgram;
    }


    private final TransitionListener transitionListener = new TransitionListener() {
        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            super.onUpdate(toTag, updateList);
            // Wraps posT. Values above about 2.147e9 become 0. A value of 1 or more has 1
            // subtracted once, so 1.3 becomes 0.3, while 2.5 would stay at 1.5.
            if (UpdateInfo.findByName(updateList, "posT") != null) {
                nowPos = UpdateInfo.findByName(updateList, "posT").getFloatValue();
                if (nowPos > 2.1474836E9F){
                    nowPos = 0.0f;
                }
                if (nowPos >= 1f) {
                    nowPos -= 1f;
                }
                mGeometryAnimGLProgram.animateGeoPos(nowPos);
            }

            if (UpdateInfo.findByName(updateList, "progress") != null) {
                nowProgress = UpdateInfo.findByName(updateList, "progress").getFloatValue();
                mGeometryAnimGLProgram.animateGeoIOR(nowProgress);
            }
            // Refresh runs on every update, even one that carries neither property.
            refresh();
        }
    };

    /**
     * Same position handling as transitionListener, but progress is looked up under "progress"
     * followed by mHashCode, and refresh is never called.
     */
    private final TransitionListener transitionListenerNoRefresh = new TransitionListener() {
        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            super.onUpdate(toTag, updateList);
            if (UpdateInfo.findByName(updateList, "posT") != null) {
                nowPos = UpdateInfo.findByName(updateList, "posT").getFloatValue();
                if (nowPos > 2.1474836E9F){
                    nowPos = 0.0f;
                }
                if (nowPos >= 1f) {
                    nowPos -= 1f;
                }
                mGeometryAnimGLProgram.animateGeoPos(nowPos);
            }

            if (UpdateInfo.findByName(updateList, "progress" + mHashCode) != null) {
                nowProgress = UpdateInfo.findByName(updateList, "progress" + mHashCode).getFloatValue();
                mGeometryAnimGLProgram.animateGeoIOR(nowProgress);
            }
        }
    };

    {
        // The timestamp suffix gives each instance its own Folme value target, so cancelling one
        // instance does not stop another.
        allEffectLinkAnimTarget = Folme.useValue("allEffectLinkAnimTarget" + System.currentTimeMillis());

        screenOnConfig = new AnimConfig();
        // The five configs differ only in their per-property ease parameters. All of them attach
        // transitionListener, so every run updates the GL program and refreshes.
        screenOnConfig.setSpecial("posT", EaseManager.getStyle(-2, 1, 1.6f))
                .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.5f));
        screenOnConfig.addListeners(transitionListener);

        showConfig = new AnimConfig();
        showConfig.setSpecial("posT", EaseManager.getStyle(-2, 1, 1f))
                .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.5f));
        showConfig.addListeners(transitionListener);

        hideConfig = new AnimConfig();
        hideConfig.setSpecial("posT", EaseManager.getStyle(-2, 0.95, 0.43))
                .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35f));
        hideConfig.addListeners(transitionListener);

        fastConfig = new AnimConfig();
        fastConfig.setSpecial("posT", EaseManager.getStyle(-2, 1, 0.8f))
                .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.5f));
        fastConfig.addListeners(transitionListener);

        nextConfig = new AnimConfig();
        nextConfig.setSpecial("posT", EaseManager.getStyle(-2, 1, 0.8f))
                .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.8f));
        nextConfig.addListeners(transitionListener);
    }

    @Override
    public void resetGlassAnim() {
        if (allEffectLinkAnimTarget != null) {
            allEffectLinkAnimTarget.cancel();
        }
    }

    /**
     * Last wrapped posT reported by a listener. It starts at 0 and is the base that freshNowPos
     * steps from.
     */
    private float nowPos;

    private float nowProgress;

    @Override
    public void diffEffectHideAnim() {
        resetGlassAnim();
        // posT is left untouched here, so the geometry fades from wherever it currently sits.
        allEffectLinkAnimTarget.to(new AnimState()
                .add(new ValueProperty("progress", MIN_VISIBLE_CHANGE), 1.0), hideConfig);
    }

    @Override
    public void diffEffectShowAnim() {
        resetGlassAnim();
        // Java evaluates setTo before the arguments of to(), so when freshNowPos wraps, its reset
        // of posT replaces the snap to nowPos made here.
        allEffectLinkAnimTarget.setTo(new AnimState()
                .add(new ValueProperty("posT", MIN_VISIBLE_CHANGE), nowPos)
                .add(new ValueProperty("progress", MIN_VISIBLE_CHANGE), 1.0))
                .to(new AnimState()
                        .add(new ValueProperty("posT", MIN_VISIBLE_CHANGE), freshNowPos(0.07f))
                        .add(new ValueProperty("progress", MIN_VISIBLE_CHANGE), 0.0), showConfig);
    }

    // Advances the position by step; past 1 the animated value is reset and step is returned
    private float freshNowPos(float step) {
        // For example, with nowPos 0.5 the target is 0.57. With nowPos 0.95, 0.95 + 0.07 = 1.02 is
        // 1 or more, so posT is snapped to 0.0001 and the target becomes 0.07.
        if (nowPos + step >= 1.0f) {
            allEffectLinkAnimTarget.setTo(new ValueProperty("posT", MIN_VISIBLE_CHANGE), MIN_VISIBLE_CHANGE);
            return step;
        }
        return nowPos + step;
    }

    @Override
    public void resetHideGlassStatus() {
        // The IOR is set straight to hidden with no animation, and nowProgress keeps its old
        // value.
        mGeometryAnimGLProgram.animateGeoIOR(HIDE_IOR);
    }

    @Override
    public float[] getTranslateXY() {
        return mGeometryAnimGLProgram.getTranslateXY();
    }

    @Override
    public float[] getScaleXY() {
        return mGeometryAnimGLProgram.getScaleXY();
    }

    @Override
    public float[] getMatrix(Bitmap bitmap, int width, int height) {
        // The MVP is recomputed for the given size and the bitmap's full bounds, then read back
        // from the right geometry.
        mGeometryAnimGLProgram.updateMVPMatrix(width, height, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return mGeometryAnimGLProgram.getMVPMatrix();
    }
}
