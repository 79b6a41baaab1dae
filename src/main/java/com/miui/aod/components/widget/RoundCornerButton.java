/*
 * Text view that paints a filled pill-shaped background in the colour set through setBtnColor,
 * then draws its text on top.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RoundCornerButton extends AppCompatTextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        // The corner radius is half the height, so the short ends are full semicircles; the
        // division is integer, so a 41 px height gives a radius of 20.
        float r = h / 2;
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        super.onDraw(canvas);
    }

    public void setBtnColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }
}
