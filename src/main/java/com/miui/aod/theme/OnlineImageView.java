/*
 * Image view that, after normal drawing, strokes a rounded-rectangle outline over its clip bounds.
 * The corner radius comes from the same dimension resource the adapter uses for its outline
 * provider.
 */
package com.miui.aod.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.miui.aod.R;
import com.miui.aod.Utils;

public class OnlineImageView extends AppCompatImageView {

    /**
     * Read once in the constructor and used for both corner radii.
     */
    private final float sCornerRadius;
    private final RectF mRectF = new RectF();
    private Paint mPaint;

    public OnlineImageView(Context context) {
        this(context, null);
    }

    public OnlineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnlineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sCornerRadius = getResources().getDimensionPixelSize(R.dimen.theme_outline_cornor_radius);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The paint is created on the first draw and reused afterwards. Its stroke width comes
        // from Utils.getImageShowStrokeWidth.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.parseColor("#2effffff"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Utils.getImageShowStrokeWidth());
        }
        // inset by half the stroke so the outline stays inside the clip bounds
        float strokeWidth = mPaint.getStrokeWidth();
        Rect rect = canvas.getClipBounds();
        // For example, a stroke width of 2 with clip bounds 0,0,300,360 gives a rectangle of
        // 1,1,299,359.
        mRectF.set(rect.left + strokeWidth / 2, rect.top + strokeWidth / 2, rect.right - strokeWidth / 2, rect.bottom - strokeWidth / 2);
        canvas.drawRoundRect(mRectF, sCornerRadius, sCornerRadius, mPaint);
    }

}
