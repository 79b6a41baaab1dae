/*
 * Draws a single line of centered text, turned 90° clockwise, inside a square box whose side is
 * the unwrapped text width. Line count, gravity and rotation are fixed: the overrides ignore their
 * arguments, so neither layout attributes nor callers can change them.
 */
package com.miui.clock.oversize.a;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class RotatedTextView extends AppCompatTextView {
    public RotatedTextView(Context context) {
        super(context);
        init();
    }

    public RotatedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotatedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(1);
        setGravity(17);
        setIncludeFontPadding(false);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Any requested line count becomes 1. Likewise setGravity turns any gravity into 17, which
        // is Gravity.CENTER.
        super.setMaxLines(1);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(17);
    }

    // Measures the text unbounded in width and makes the view square, so it still fits after a 90° turn.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(0, 0), heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot is the center of the square; for example, a measured width of 80px rotates
        // about (40, 40). save and restore keep the rotation from affecting later drawing on the
        // same canvas.
        float measuredWidth = ((float) getMeasuredWidth()) / 2.0f;
        canvas.save();
        canvas.rotate(90.0f, measuredWidth, measuredWidth);
        super.onDraw(canvas);
        canvas.restore();
    }

    // Rotation is fixed by onDraw; external rotation is ignored.
    @Override
    public void setRotation(float rotation) {
    }

    @Override
    public void setRotationY(float rotationY) {
    }

    @Override
    public void setRotationX(float rotationX) {
    }
}
