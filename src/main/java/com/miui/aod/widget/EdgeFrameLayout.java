/*
 * Draws a rounded-rectangle outline over a frame layout's children. The stroke width comes from
 * Utils, and updateRadiusAndColor can replace the corner radius and color and trigger a redraw.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miui.aod.R;
import com.miui.aod.Utils;

public class EdgeFrameLayout extends FrameLayout {
    private float sCornerRadius = getResources().getDimensionPixelSize(R.dimen.aod_image_corner_radius);
    private Paint mPaint;
    private float mBorderWidth;
    private final RectF mRectF = new RectF();
    private int mColor = Color.parseColor("#2effffff");//18% white

    public EdgeFrameLayout(Context context) {
        this(context, null /* attrs */);
    }

    public EdgeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defStyleAttr */);
    }

    public EdgeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderWidth = Utils.getImageShowStrokeWidth();
    }

    public void updateRadiusAndColor(int color, int radius) {
        sCornerRadius = radius;
        mColor = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The paint is built on the first draw, but its color is set again on every draw so a
        // color passed to updateRadiusAndColor takes effect.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
        }
        mPaint.setColor(mColor);
        // Insetting by half the stroke keeps the whole line inside the clip bounds: a 2-pixel
        // stroke on a 0 to 100 clip is drawn on the rectangle 1 to 99.
        float halfStrokeWidth = mPaint.getStrokeWidth() / 2f;
        Rect clipRect = canvas.getClipBounds();
        mRectF.set(clipRect.left + halfStrokeWidth,
                clipRect.top + halfStrokeWidth,
                clipRect.right - halfStrokeWidth,
                clipRect.bottom - halfStrokeWidth);
        // Drawn after the children so the border sits on top of them.
        canvas.drawRoundRect(mRectF, sCornerRadius, sCornerRadius, mPaint);
    }
}
