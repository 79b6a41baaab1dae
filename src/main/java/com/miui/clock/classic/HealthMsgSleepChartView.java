/*
 * Draws a night's sleep on its own canvas with one shared paint: the text on top, then a rounded
 * track with a fill bar below it. initData sets the minutes, initColor and setTypeface change the
 * look, and readSize reloads the scaled sizes; each ends in invalidate so the next onDraw uses the
 * new values. onMeasure reserves the font's ascent-to-descent height plus the margin and the bar.
 * onDraw places the text and bar within that space and mirrors both for right-to-left.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.miui.clock.R;
import com.miui.clock.utils.DeviceConfig;

/**
 * Sleep entry of the classic content area: the night's sleep as "h:mm" above a bar that fills
 * towards an eight-hour night. A duration below 0 means no data and shows the placeholder.
 */
public class HealthMsgSleepChartView extends View {
    /**
     * The bar is full at 480 minutes, and longer nights stay full.
     */
    private static final int TARGET_MINUTES = 8 * 60;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Starts at -1, so a new view draws the placeholder and an empty track.
     */
    private int mSleepMinute = -1;
    private int mainColor;
    private int minorColor;
    private float mTextSize;
    private float mLineHeight;
    private float mLineRadius;
    private float mLineMarginTop;

    public HealthMsgSleepChartView(Context context) {
        this(context, null);
    }

    public HealthMsgSleepChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthMsgSleepChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mainColor = getResources().getColor(R.color.classic_color_white);
        minorColor = getResources().getColor(R.color.classic_color_white_60);
        readSize();
    }

    public void readSize() {
        mTextSize = getDimen(R.dimen.health_chart_text_size);
        mLineRadius = getDimen(R.dimen.health_chart_line_radius);
        // The bar is twice the radius tall, so its ends are full half circles.
        mLineHeight = mLineRadius * 2;
        mLineMarginTop = getDimen(R.dimen.health_chart_line_margin_top);
        mPaint.setTextSize(mTextSize);
        // The measured height depends on these sizes, so a relayout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void initData(int sleepMinute) {
        mSleepMinute = sleepMinute;
        invalidate();
    }

    /** 0 keeps the current colour, so either colour can be changed on its own. */
    public void initColor(int mainColor, int minorColor) {
        if (mainColor != 0) {
            this.mainColor = mainColor;
        }
        if (minorColor != 0) {
            this.minorColor = minorColor;
        }
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        invalidate();
    }

    /** The night's sleep in minutes, or the placeholder without data. */
    public String getSleepMinute() {
        return mSleepMinute < 0 ? getResources().getString(R.string.no_data_placeholder_string) : String.valueOf(mSleepMinute);
    }

    /** The night's sleep as hours and minutes ("7:05"), or the placeholder without data. */
    public String getSleepDesc() {
        if (mSleepMinute < 0) {
            return getResources().getString(R.string.no_data_placeholder_string);
        }
        // For example, 425 minutes gives 425/60 = 7 and 425%60 = 5, shown as "7:05".
        return String.format(java.util.Locale.getDefault(), "%d:%02d", mSleepMinute / 60, mSleepMinute % 60);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Font height plus margin plus bar, rounded up. With ascent -30, descent 8, margin 6 and
        // bar 8, this gives ceil(38 + 6 + 8) = 52 pixels.
        int height = (int) Math.ceil(fm.descent - fm.ascent + mLineMarginTop + mLineHeight);
        // Width follows the parent's spec. The content height is used as is, capped by an AT_MOST
        // spec or replaced by an EXACTLY spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mPaint.setColor(mainColor);
        // Placing the baseline one ascent down puts the top of the text at y 0.
        float baseline = -fm.ascent;
        boolean rtl = DeviceConfig.isRTL();
        String text = getSleepDesc();
        // In right-to-left the text is measured and pushed to the right edge; otherwise it starts
        // at 0.
        float textX = rtl ? getWidth() - mPaint.measureText(text) : 0;
        canvas.drawText(text, textX, baseline, mPaint);
        float top = baseline + fm.descent + mLineMarginTop;
        mPaint.setColor(minorColor);
        // The full-width track in the minor colour is always drawn, even when there is no data.
        mRect.set(0, top, getWidth(), top + mLineHeight);
        canvas.drawRoundRect(mRect, mLineRadius, mLineRadius, mPaint);
        // Both 0 minutes and no data leave only the track.
        if (mSleepMinute > 0) {
            // For example, 360 minutes on a 200-pixel view fills 200 * min(1, 360/480) = 150
            // pixels; 600 minutes is capped at 200.
            float fill = getWidth() * Math.min(1f, mSleepMinute / (float) TARGET_MINUTES);
            mPaint.setColor(mainColor);
            if (rtl) {
                // In right-to-left the fill grows leftwards from the right edge.
                mRect.set(getWidth() - fill, top, getWidth(), top + mLineHeight);
            } else {
                mRect.set(0, top, fill, top + mLineHeight);
            }
            canvas.drawRoundRect(mRect, mLineRadius, mLineRadius, mPaint);
        }
    }

    private int getDimen(int id) {
        // Pixel size multiplied by the device scale, then truncated to an int.
        return (int) (getResources().getDimensionPixelSize(id) * DeviceConfig.calculateScale(getContext()));
    }
}
