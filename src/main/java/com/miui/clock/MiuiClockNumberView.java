/*
 * Draws one digit drawable stretched to the view's padded bounds and tinted once a colour has been
 * given. Hosts swap the digit with setNumberResource and colour it with setNumberColor.
 */
package com.miui.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One digit (or the colon) of the digit-art clocks: a drawable of the font style, scaled to the
 * view and tinted with the digit's colour.
 */
public class MiuiClockNumberView extends View {
    private Drawable mDrawable;
    private int mResId;
    private int mColor;
    private boolean mHasColor;

    public MiuiClockNumberView(Context context) {
        this(context, null);
    }

    public MiuiClockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable of resId; the same id again keeps the drawable (and its state). */
    public void setNumberResource(int resId) {
        if (resId == mResId && mDrawable != null) {
            return;
        }
        mResId = resId;
        // mutate gives this view its own drawable state, so tinting it does not change other users
        // of the same resource; an id of 0 clears the digit.
        mDrawable = resId == 0 ? null : getContext().getDrawable(resId).mutate();
        applyColor();
        requestLayout();
        invalidate();
    }

    public void setNumberColor(int color) {
        mColor = color;
        // mHasColor keeps the tint off until a colour has been set. The colour is also kept, so
        // applyColor tints later drawables when they load.
        mHasColor = true;
        applyColor();
        invalidate();
    }

    private void applyColor() {
        if (mDrawable != null && mHasColor) {
            mDrawable.setTint(mColor);
        }
    }

    /** The drawable shown, so hosts can recolour its paths. */
    public Drawable getVectorDrawable() {
        return mDrawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Intrinsic size is -1 for drawables that have none; it is clamped to 0 so the measured
        // size falls back to the padding.
        int w = mDrawable == null ? 0 : Math.max(mDrawable.getIntrinsicWidth(), 0);
        int h = mDrawable == null ? 0 : Math.max(mDrawable.getIntrinsicHeight(), 0);
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable != null) {
            // Bounds are reset on every draw to the padded area, so the digit stretches to the
            // size the parent gave the view, not to its intrinsic size.
            mDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            mDrawable.draw(canvas);
        }
    }
}
