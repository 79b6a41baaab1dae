/*
 * Draws three health rows (calories, step count and stand count), each a tinted icon followed by a
 * main-color value and a minor-color target string. The first initData call loads the colors,
 * placeholder text and icons and reads the scaled sizes through readSize. Every initData call then
 * formats the six integers, turning negatives into the placeholder, measures them with
 * measureTextWidth and requests layout. onMeasure sizes the view from those widths, and onDraw
 * mirrors the icon and text positions when DeviceConfig.isRTL() reports right-to-left. initColor
 * and setTypeface later adjust the icon tints and the single shared Paint.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.clock.R;
import com.miui.clock.utils.DeviceConfig;

public class HealthMsgTextView extends View {

    private static final String TAG = "HealthMsgTextView";
    private Context mContext;
    /**
     * Stays null until the first initData; onDraw returns early while it is null, and
     * getDimen/getDimenF read from it.
     */
    private Resources mResources;

    private Paint mPaint;

    private float textBaseLine;
    private float textLeft;

    private float iconLeft;
    private float icon1Top;
    private float icon2Top;
    private float icon3Top;
    /**
     * Target icon edge length; onDraw divides it by the calories icon's intrinsic width to get the
     * canvas scale applied to all three icons.
     */
    private float mIconWH;

    /**
     * Shown for any negative input; drawText also checks for it to choose the right-to-left
     * drawing order.
     */
    private String mPlaceText;

    // 卡路里
    private String calories;
    private String caloriesTarget;
    /**
     * Width of the value alone, which is where the target text starts; the total below adds the
     * target's width and feeds onMeasure and right-to-left placement.
     */
    private float  caloriesWidth;
    private float  caloriesTotalWidth;
    private Drawable caloriesIcon;

    // 步数
    private String stepCount;
    private String stepCountTarget;
    private float  stepCountWidth;
    private float  stepCountTotalWidth;
    private Drawable stepCountIcon;

    // 站立
    private String standCount;
    private String standCountTarget;
    private float  standCountWidth;
    private float  standCountTotalWidth;
    private Drawable sportTimeIcon;

    /**
     * mainColor paints values and icon tints, minorColor paints targets; the first initData call
     * replaces both with resource colors, so initColor must come after it to last.
     */
    private int mainColor;
    private int minorColor;

    public HealthMsgTextView(Context context) {
        super(context);
        init(context);
    }

    public HealthMsgTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HealthMsgTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mPaint = new Paint();
    }

    /**
     * A zero argument keeps the current color. The icons are null until initData has run, hence
     * the null checks.
     */
    public void initColor(int main, int minor) {
        if(main != 0) {
            mainColor = main;
        }
        if(minor != 0) {
            minorColor = minor;
        }

        if(caloriesIcon != null)
            caloriesIcon.setTint(mainColor);
        if(stepCountIcon != null)
            stepCountIcon.setTint(mainColor);
        if(sportTimeIcon != null)
            sportTimeIcon.setTint(mainColor);

        invalidate();
    }

    /**
     * Every value is scaled by DeviceConfig.calculateScale and read through mResources, so this
     * can run only after mResources is set, which is why initData calls it.
     */
    public void readSize() {
        mPaint.setTextSize(getDimen(R.dimen.health_view_text_size));

        iconLeft = getDimenF(R.dimen.health_view_icon_margin_start);
        icon1Top = getDimenF(R.dimen.health_view_icon1_margin_top);
        icon2Top = getDimenF(R.dimen.health_view_icon2_margin_top);
        icon3Top = getDimenF(R.dimen.health_view_icon3_margin_top);

        textLeft = getDimenF(R.dimen.health_view_text_margin_start);
        textBaseLine = getDimenF(R.dimen.health_view_text1_base_line);

        text2BaseLine = getDimenF(R.dimen.health_view_text2_base_line);
        text3BaseLine = getDimenF(R.dimen.health_view_text3_base_line);

        mIconWH = getDimenF(R.dimen.health_icon_16);
    }

    /**
     * A negative argument means no data and is shown as the placeholder; a target is always
     * wrapped in the format_count_denominator_2 string.
     */
    public void initData(int caloriesOrigin, int caloriesTargetOrigin,
                         int stepCountOrigin, int stepCountTargetOrigin,
                         int standCountOrigin, int standCountTargetOrigin) {
        if (mResources == null) {
            mResources = mContext.getResources();
            mainColor = mResources.getColor(R.color.classic_color_white);
            minorColor = mResources.getColor(R.color.classic_color_white_60);
            mPlaceText = mResources.getString(R.string.no_data_placeholder_string);

            caloriesIcon = ContextCompat.getDrawable(mContext, R.drawable.health_icon_calories_25);
            stepCountIcon = ContextCompat.getDrawable(mContext, R.drawable.health_icon_step_count_25);
            sportTimeIcon = ContextCompat.getDrawable(mContext, R.drawable.health_icon_sport_time_25);

            // Bounds stay at intrinsic size; drawIcon resizes by scaling the canvas instead.
            caloriesIcon.setBounds(0, 0, caloriesIcon.getIntrinsicWidth(), caloriesIcon.getIntrinsicHeight());
            stepCountIcon.setBounds(0, 0, stepCountIcon.getIntrinsicWidth(), stepCountIcon.getIntrinsicHeight());
            sportTimeIcon.setBounds(0, 0, sportTimeIcon.getIntrinsicWidth(), sportTimeIcon.getIntrinsicHeight());

            readSize();
        }

        // Tints are reapplied on every call so the current mainColor also reaches freshly loaded
        // icons.
        caloriesIcon.setTint(mainColor);
        stepCountIcon.setTint(mainColor);
        sportTimeIcon.setTint(mainColor);

        if(caloriesOrigin < 0) {
            calories = mPlaceText;
        } else {
            calories = Integer.toString(caloriesOrigin);
        }

        if(caloriesTargetOrigin < 0) {
            caloriesTarget = mResources.getString(R.string.format_count_denominator_2, mPlaceText);
        } else {
            caloriesTarget = mResources.getString(R.string.format_count_denominator_2,
                    Integer.toString(caloriesTargetOrigin));
        }

        if(stepCountOrigin < 0) {
            stepCount = mPlaceText;
        } else {
            stepCount = Integer.toString(stepCountOrigin);
        }

        if(stepCountTargetOrigin < 0) {
            stepCountTarget = mResources.getString(R.string.format_count_denominator_2, mPlaceText);
        } else {
            stepCountTarget = mResources.getString(R.string.format_count_denominator_2, Integer.toString(stepCountTargetOrigin));
        }

        if(standCountOrigin < 0) {
            standCount = mPlaceText;
        } else {
            standCount = Integer.toString(standCountOrigin);
        }

        if(standCountTargetOrigin < 0) {
            standCountTarget = mResources.getString(R.string.format_count_denominator_2, mPlaceText);
        } else {
            standCountTarget = mResources.getString(R.string.format_count_denominator_2, Integer.toString(standCountTargetOrigin));
        }

        // Widths must be updated before requestLayout because onMeasure reads the totals.
        measureTextWidth();

        requestLayout();
        invalidate();
    }

    /**
     * Uses the Paint's current text size and typeface, and needs initData to have set all six
     * strings first.
     */
    public void measureTextWidth() {
        caloriesWidth = mPaint.measureText(calories);
        stepCountWidth = mPaint.measureText(stepCount);
        standCountWidth = mPaint.measureText(standCount);

        caloriesTotalWidth = caloriesWidth + mPaint.measureText(caloriesTarget);
        stepCountTotalWidth = stepCountWidth + mPaint.measureText(stepCountTarget);
        standCountTotalWidth = standCountWidth + mPaint.measureText(standCountTarget);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int w;
        // Without an exact width, the width is textLeft plus the widest row; e.g. textLeft 30 and
        // totals 80, 120 and 95 give w = 150.
        if(widthMode != MeasureSpec.EXACTLY) {
            float textWidth = Math.max(caloriesTotalWidth, stepCountTotalWidth);
            textWidth = Math.max(textWidth, standCountTotalWidth);
            w = (int) (textLeft + textWidth);
        } else {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int h;
        // Falls back to the scaled health_view_height dimension, which is read through mResources.
        if(heightMode != MeasureSpec.EXACTLY) {
            h = getDimen(R.dimen.health_view_height);
        } else {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }

        Log.i(TAG, "w = " + w + ", h = " + h);
        setMeasuredDimension(w, h);
    }

    /**
     * Set by readSize for rows two and three; row one uses textBaseLine.
     */
    private float text2BaseLine;
    private float text3BaseLine;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mResources == null) {
            return;
        }

        // E.g. mIconWH 48 and an intrinsic width of 75 give a scale of 0.64; the calories icon's
        // width sets the scale for all three icons.
        float scale = mIconWH / caloriesIcon.getIntrinsicWidth();

        float iconLeft = this.iconLeft;
        float textLeft = this.textLeft;
        float iconWH = caloriesIcon.getIntrinsicWidth() * scale;

        float text1Left = textLeft;
        float text2Left = textLeft;
        float text3Left = textLeft;

        boolean isRTL = DeviceConfig.isRTL();
        // Mirrors each row about the measured width so it ends textLeft from the right edge; e.g.
        // width 150, textLeft 30 and caloriesTotalWidth 80 give text1Left 40, so the row spans 40
        // to 120.
        if (isRTL) {
            int width = getMeasuredWidth();
            iconLeft = width - this.iconLeft - iconWH;

            text1Left = width - this.textLeft - caloriesTotalWidth;
            text2Left = width - this.textLeft - stepCountTotalWidth;
            text3Left = width - this.textLeft - standCountTotalWidth;
        }

        drawIcon(canvas, caloriesIcon, iconLeft, icon1Top, scale);
        drawIcon(canvas, stepCountIcon, iconLeft, icon2Top, scale);
        drawIcon(canvas, sportTimeIcon, iconLeft, icon3Top, scale);

        drawText(canvas, text1Left, textBaseLine, calories, caloriesWidth, caloriesTotalWidth, caloriesTarget, mPaint, isRTL);
        drawText(canvas, text2Left, text2BaseLine, stepCount, stepCountWidth, stepCountTotalWidth, stepCountTarget, mPaint, isRTL);
        drawText(canvas, text3Left, text3BaseLine, standCount, standCountWidth, standCountTotalWidth, standCountTarget, mPaint, isRTL);

    }

    /**
     * save/restore keeps the translate and scale from affecting later icons and text.
     */
    private void drawIcon(Canvas canvas, Drawable icon, float iconLeft, float iconTop, float scale) {
        canvas.save();

        canvas.translate(iconLeft, iconTop);
        canvas.scale(scale, scale);
        icon.draw(canvas);

        canvas.restore();
    }

    /**
     * Normally the value is drawn at textLeft and the target right after it at textLeft +
     * textWidth. In right-to-left with a placeholder value, the target run is drawn first at the
     * row's left edge, then the value at textLeft + textTotalWidth − textWidth, so the value ends
     * the row on the right.
     */
    private void drawText(Canvas canvas, float textLeft, float textBaseLine, String text, float textWidth,
                          float textTotalWidth, String textTarget, Paint textPaint, boolean isRTL) {
        if(isRTL && text.contains(mPlaceText)) {
            // The shared Paint's color is set before each run, because both rows and both parts
            // reuse it.
            textPaint.setColor(minorColor);
            int length = textTarget.length();
            canvas.drawTextRun(textTarget, 0, length, 0, length, textLeft, textBaseLine, true, textPaint);

            textPaint.setColor(mainColor);
            int start = text.length();
            canvas.drawTextRun(text, 0, start, 0, start, (textLeft + textTotalWidth) - textWidth, textBaseLine,
                    true, textPaint);
        } else {
            textPaint.setColor(mainColor);
            canvas.drawText(text, textLeft, textBaseLine, textPaint);

            textPaint.setColor(minorColor);
            canvas.drawText(textTarget, textLeft + textWidth, textBaseLine, textPaint);
        }
    }

    /**
     * Truncates to whole pixels after scaling.
     */
    private int getDimen(int ResId) {
        return (int) (mResources.getDimensionPixelSize(ResId) * DeviceConfig.calculateScale(getContext()));
    }

    private float getDimenF(int ResId) {
        return (mResources.getDimension(ResId) * DeviceConfig.calculateScale(getContext()));
    }


    /**
     * The new face applies to later draws and to the next measureTextWidth or initData call.
     */
    public void setTypeface(Typeface face) {
        mPaint.setTypeface(face);
    }
}
