// Part of the stand-in for the outside UI framework's Folme engine (miuix.animation): press feedback. A press scales
// the view down (0.9 unless set), sets the pressed alpha if one is set and lays a tint over it; release undoes it.
package miuix.animation.controller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import miuix.animation.IAnimTarget;
import miuix.animation.ITouchStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;

public class FolmeTouch implements ITouchStyle {

    private static final float DEFAULT_DOWN_SCALE = 0.9f;

    private final IAnimTarget<?> mTarget;
    private float mDownScale = DEFAULT_DOWN_SCALE;
    private float mUpScale = 1f;
    private boolean mNoScale;
    private float mDownAlpha = Float.NaN;
    private float mUpAlpha = 1f;
    private int mTintColor = Color.argb(20, 0, 0, 0);
    private ColorDrawable mTint;

    public FolmeTouch(IAnimTarget<?> target) {
        mTarget = target;
    }

    private static boolean has(TouchType[] types, TouchType type) {
        if (types == null || types.length == 0) {
            return type == TouchType.DOWN;
        }
        for (TouchType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ITouchStyle setScale(float scale, TouchType... types) {
        if (has(types, TouchType.DOWN)) {
            mDownScale = scale;
        }
        if (has(types, TouchType.UP)) {
            mUpScale = scale;
        }
        mNoScale = false;
        return this;
    }

    @Override
    public ITouchStyle setAlpha(float alpha, TouchType... types) {
        if (has(types, TouchType.DOWN)) {
            mDownAlpha = alpha;
        }
        if (has(types, TouchType.UP)) {
            mUpAlpha = alpha;
        }
        return this;
    }

    @Override
    public ITouchStyle setTint(float a, float r, float g, float b) {
        return setTint(Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255),
                Math.round(b * 255)));
    }

    @Override
    public ITouchStyle setTint(int color) {
        mTintColor = color;
        return this;
    }

    /**
     * The mode argument is ignored in this stub and nothing changes; Folme's own touch style uses
     * the tint mode to choose how the press tint is applied to the view.
     */
    @Override
    public ITouchStyle setTintMode(int mode) {
        return this;
    }

    @Override
    public ITouchStyle clearTintColor() {
        mTintColor = Color.TRANSPARENT;
        return this;
    }

    @Override
    public ITouchStyle setNoScale(boolean noScale) {
        mNoScale = noScale;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void handleTouchOf(View view, AnimConfig... configs) {
        view.setOnTouchListener((v, event) -> {
            onMotionEvent(event, configs);
            return false;
        });
    }

    @Override
    public void handleTouchOf(View view, boolean fodEnable, AnimConfig... configs) {
        handleTouchOf(view, configs);
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        onMotionEvent(event, new AnimConfig[0]);
    }

    private void onMotionEvent(MotionEvent event, AnimConfig... configs) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(configs);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUp(configs);
                break;
            default:
                break;
        }
    }

    @Override
    public void touchDown(AnimConfig... configs) {
        AnimState state = new AnimState("touch_down");
        if (!mNoScale) {
            state.add(ViewProperty.SCALE_X, mDownScale).add(ViewProperty.SCALE_Y, mDownScale);
        }
        if (!Float.isNaN(mDownAlpha)) {
            state.add(ViewProperty.ALPHA, mDownAlpha);
        }
        setTintShown(true);
        mTarget.state().to(state, configs);
    }

    @Override
    public void touchUp(AnimConfig... configs) {
        AnimState state = new AnimState("touch_up");
        if (!mNoScale) {
            state.add(ViewProperty.SCALE_X, mUpScale).add(ViewProperty.SCALE_Y, mUpScale);
        }
        if (!Float.isNaN(mDownAlpha)) {
            state.add(ViewProperty.ALPHA, mUpAlpha);
        }
        setTintShown(false);
        mTarget.state().to(state, configs);
    }

    private void setTintShown(boolean shown) {
        IAnimTarget.executeOnMain(() -> {
            Object object = mTarget.getTargetObject();
            if (!(object instanceof View)) {
                return;
            }
            View view = (View) object;
            if (mTint == null) {
                mTint = new ColorDrawable();
            }
            view.getOverlay().remove(mTint);
            if (shown && Color.alpha(mTintColor) != 0) {
                mTint.setColor(mTintColor);
                mTint.setBounds(0, 0, view.getWidth(), view.getHeight());
                view.getOverlay().add(mTint);
            }
        });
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
        setTintShown(false);
    }
}
