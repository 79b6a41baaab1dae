// Part of the stand-in for the outside UI framework's Folme engine (miuix.animation): shows and hides a view through
// ViewProperty.AUTO_ALPHA (alpha and visibility), and its scale when one is set.
package miuix.animation.controller;

import miuix.animation.IAnimTarget;
import miuix.animation.IVisibleStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;

public class FolmeVisible implements IVisibleStyle {

    private final IAnimTarget<?> mTarget;
    private float mShowAlpha = 1f;
    private float mHideAlpha = 0f;
    private float mShowScale = Float.NaN;
    private float mHideScale = Float.NaN;

    public FolmeVisible(IAnimTarget<?> target) {
        mTarget = target;
    }

    private static boolean has(VisibleType[] types, VisibleType type) {
        if (types == null || types.length == 0) {
            return true;
        }
        for (VisibleType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IVisibleStyle setAlpha(float alpha, VisibleType... types) {
        if (has(types, VisibleType.SHOW)) {
            mShowAlpha = alpha;
        }
        if (has(types, VisibleType.HIDE)) {
            mHideAlpha = alpha;
        }
        return this;
    }

    @Override
    public IVisibleStyle setScale(float scale, VisibleType... types) {
        if (types == null || types.length == 0) {
            mHideScale = scale;
            mShowScale = 1f;
            return this;
        }
        if (has(types, VisibleType.SHOW)) {
            mShowScale = scale;
        }
        if (has(types, VisibleType.HIDE)) {
            mHideScale = scale;
        }
        return this;
    }

    private AnimState state(boolean show) {
        AnimState state = new AnimState(show ? "show" : "hide");
        state.add(ViewProperty.AUTO_ALPHA, show ? mShowAlpha : mHideAlpha);
        float scale = show ? mShowScale : mHideScale;
        if (!Float.isNaN(scale)) {
            state.add(ViewProperty.SCALE_X, scale).add(ViewProperty.SCALE_Y, scale);
        }
        return state;
    }

    @Override
    public IVisibleStyle setShow() {
        mTarget.state().setTo(state(true));
        return this;
    }

    @Override
    public IVisibleStyle setHide() {
        mTarget.state().setTo(state(false));
        return this;
    }

    @Override
    public void show(AnimConfig... configs) {
        mTarget.state().to(state(true), configs);
    }

    @Override
    public void hide(AnimConfig... configs) {
        mTarget.state().to(state(false), configs);
    }

    @Override
    public void cancel() {
        mTarget.state().cancel();
    }

    @Override
    public void end(Object... propertyList) {
        mTarget.state().end(propertyList);
    }

    @Override
    public void clean() {
        cancel();
    }
}
