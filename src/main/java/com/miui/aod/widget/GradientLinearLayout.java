/*
 * Applies the same two-layer SRC_IN compositing as GradientImageView, but around the drawing of
 * the children. The overlay therefore colours the whole layout's content as one shape; it is not
 * applied to each child apart.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children are painted through an overlay drawable: the children give the
 * shape, the overlay (a gradient mask or a plain colour) gives the colour. Without an overlay the
 * children draw as they are.
 */
public class GradientLinearLayout extends LinearLayout implements IGradientView {

    private final Paint mSrcInPaint = new Paint();
    private Drawable mGradientOverlayDrawable;

    public GradientLinearLayout(Context context) {
        this(context, null);
    }

    public GradientLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Clears the no-draw flag a LinearLayout starts with, so the layout draws like an ordinary
        // view.
        setWillNotDraw(false);
    }

    public void setGradientOverlayDrawable(Drawable drawable) {
        mGradientOverlayDrawable = drawable;
        invalidate();
    }

    @Override
    public Drawable getGradientOverlayDrawable() {
        return mGradientOverlayDrawable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Overriding dispatchDraw instead of onDraw brackets the drawing of the children, so every
        // descendant lands in the first layer. Without an overlay or a size, the children draw
        // unchanged.
        if (mGradientOverlayDrawable == null || getWidth() <= 0 || getHeight() <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Restoring merges the overlay into the children's layer through SRC_IN before anything
        // reaches the canvas. Only pixels the children cover get coloured, and the overlay's
        // bounds span the full width and height of the layout.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), mSrcInPaint);
        mGradientOverlayDrawable.setBounds(0, 0, getWidth(), getHeight());
        mGradientOverlayDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }
}
