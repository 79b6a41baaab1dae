/*
 * Frame layout that can force itself to a square and always clips its children to a rounded
 * rectangle, with the corner radius taken from aod_card_radius.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.aod.R;

public class SquareFrameLayout extends FrameLayout {
    private boolean mIsSquare = false;
    public SquareFrameLayout(@NonNull Context context) {
        super(context);
    }

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsSquare(boolean isSquare) {
        mIsSquare = isSquare;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squaring keeps the smaller side after normal measuring: a 300x200 result becomes
        // 200x200.
        if (mIsSquare) {
            int length = getMeasuredHeight();
            int width = getMeasuredWidth();
            if (width != length) {
                length = Math.min(width, length);
                setMeasuredDimension(length, length);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip path is rebuilt on each draw from the measured size, so it follows any size
        // change.
        Path path = new Path();
        float radius = getResources().getDimension(R.dimen.aod_card_radius);
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
