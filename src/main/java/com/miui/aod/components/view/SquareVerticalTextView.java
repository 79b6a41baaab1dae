/*
 * Vertical text view that can force itself to a square; when squaring changes the measured size,
 * it re-measures its text for the new box before layout in vertical mode.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquareVerticalTextView extends VerticalTextView {
    private boolean mIsSquare = false;
    private boolean mShouldReMeasureText = false;
    public SquareVerticalTextView(Context context) {
        super(context);
    }

    public SquareVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareVerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsSquare(boolean isSquare) {
        mIsSquare = isSquare;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mIsSquare) {
            int length = getMeasuredHeight();
            int width = getMeasuredWidth();
            if (width != length) {
                // Marks that the box was shrunk after the text was measured, so onLayout must
                // re-measure the text.
                mShouldReMeasureText = true;
                // Keeps the smaller side: a 120x80 measure becomes 80x80.
                length = Math.min(width, length);
                setMeasuredDimension(length, length);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-measuring before super.onLayout lets the vertical text fit the squared size.
        if (mShouldReMeasureText && isVerticalMode()) {
            reMeasureText(getMeasuredWidth(), getMeasuredHeight());
        }

        super.onLayout(changed, l, t, r, b);
    }
}
