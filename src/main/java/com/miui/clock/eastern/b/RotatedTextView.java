/*
 * Draws one centered line of text turned 90 degrees inside a square whose side equals the text's
 * natural width. Overridden setters force a single line and center gravity and discard outside
 * rotation, so the measured square and the rotation pivot stay consistent.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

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

    /**
     * setMaxLines and setGravity go through the overrides below, which ignore their arguments.
     * Removing font padding and view padding keeps the measured width equal to the text itself.
     */
    private void init(){
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Any requested count becomes 1, so the text never wraps and the single-line width used in
        // onMeasure stays valid.
        super.setMaxLines(1);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(Gravity.CENTER);
    }

    // Rotation is fixed by onDraw; external rotation is ignored.
    @Override
    public void setRotation(float rotation) {

    }

    @Override
    public void setRotationX(float rotationX) {

    }

    @Override
    public void setRotationY(float rotationY) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the text at its natural width, then make the view square.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        // The height is copied from the width, so text measuring 120 px wide gives a 120 x 120
        // view.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Half the width is the center of the square, for example 60 in a 120 px view, so the
        // rotation turns about the middle.
        float width = getMeasuredWidth() / 2f;
        canvas.save();
        canvas.rotate(90f, width, width);
        super.onDraw(canvas);
        // Restoring the canvas undoes the rotation, so later drawing on this canvas is not turned.
        canvas.restore();
    }
}
