/*
 * Paints a TextView's glyphs through an overlay with the same two-layer SRC_IN compositing as
 * GradientImageView. Because this happens in onDraw, the coverage of the text masks the overlay,
 * and setGradientOverlayDrawable triggers a redraw.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose glyphs are painted through an overlay drawable (gradient mask or plain colour).
 */
public class GradientTextView extends TextView implements IGradientView {

    private final Paint mSrcInPaint = new Paint();
    private Drawable mGradientOverlayDrawable;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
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
    protected void onDraw(Canvas canvas) {
        // With no overlay, or before the view is laid out with a size, the text draws normally.
        if (mGradientOverlayDrawable == null || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The text goes into the first layer and the overlay into the SRC_IN layer. Restoring
        // merges them so the overlay shows only inside the glyphs, then puts the result on the
        // canvas.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), mSrcInPaint);
        mGradientOverlayDrawable.setBounds(0, 0, getWidth(), getHeight());
        mGradientOverlayDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }
}
