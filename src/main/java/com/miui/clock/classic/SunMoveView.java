/*
 * Draws a small sunrise/sunset widget: a curved sun path, a straight horizon line, an arrow icon
 * with the next sunrise or sunset time, and a dot marking the current time on the curve. Callers
 * set colors, style and typeface, then call initData with times in minutes of the day; the first
 * initData call loads resources, drawables and dimensions, and every call picks the text, arrow
 * and layout for the current phase of the day. onDraw then builds three quadratic Bézier segments
 * from the stored offsets and places the sun dot by mapping the current time onto one of them.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.clock.R;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;

public class SunMoveView extends View {

    private Drawable mArrowDown;

    /**
     * The arrow actually drawn; it points at either mArrowUp or mArrowDown depending on the branch
     * taken in initData.
     */
    private Drawable mArrowIcon;

    private Drawable mArrowUp;

    private Context mContext;

    private Paint mPaint;

    private Resources mResources;

    private int mainColor;

    private int minorColor;

    private float arrowMarginTop;

    private float arrowMarginStart;

    /**
     * Left x of the arrow icon; the time text is drawn right after it, so this one value positions
     * both.
     */
    private float arrowPx;

    /**
     * 线条宽度
     */
    private float line1Width;

    private float line2Width;

    private float line1Long;

    private float line2Long;

    /**
     * These line1 values are offsets from p0x (x) or absolute y values, so the whole curve shifts
     * horizontally just by changing p0x.
     */
    private float line1P0y;

    private float line1P2y;

    private float line1P1x;

    private float line1P2x;

    private float line1P3x;

    private float line1P1y;

    private float line1P3y;

    private float line2MarginStartX;

    private float line2MarginStartY;

    /**
     * Minimum distance kept between the dot and the curve ends, three base units.
     */
    private float sunPadding;

    private float sunRadius;

    /**
     * Times are minutes since midnight, so 1110 means 18:30.
     */
    private int sunriseTime;

    private int sunriseTomorrowTime;

    private int sunsetTime;

    private float sunTimeTextBaseLine;

    private float sunTimeTextMarginIcon;

    private float sunTimeTextWidth;

    private String sunTimeText;

    /**
     * Starting x of the curve; the small value is used while sunset is next or data is missing,
     * the large one while sunrise is next.
     */
    private float p0xSmall;

    private float p0xLarge;

    private float p0y;

    private float mIconScale;

    private float lineBaseSize;

    private float p1y;

    private float p2y;

    private float p3y;

    private float p4y;

    private float p5y;

    private float p6y;

    private Path path;

    /**
     * Stored as a float so the ratios in onDraw use floating-point division; -1 means there is no
     * data and no dot is drawn.
     */
    private float nowTime;

    private float pointStartX;

    private String desc;

    private boolean isRtl;

    private boolean isRound;

    private int style;

    public SunMoveView(Context context) {
        super(context);
        init(context);
    }

    public SunMoveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SunMoveView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        isRtl = DeviceConfig.isRTL();
    }

    /**
     * A zero argument keeps the existing color, so callers can update just one of the two. Arrows
     * are tinted only if initData has already loaded them.
     */
    public void initColor(int mainColor, int minorColor) {
        if (mainColor != 0) {
            this.mainColor = mainColor;
        }
        if (minorColor != 0) {
            this.minorColor = minorColor;
        }
        if (mArrowDown != null) {
            mArrowDown.setTint(this.minorColor);
        }
        if (mArrowUp != null) {
            mArrowUp.setTint(this.minorColor);
        }
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Needs mResources and mArrowUp to be set, because getDimen reads mResources and the icon
     * scale divides by mArrowUp's intrinsic width; initData sets both before calling this.
     */
    public void readSize() {
        lineBaseSize = getDimen(R.dimen.sun_move_style_size);
        line1Long = getDimen(R.dimen.sun_move_line_1_long);
        line1P1x = getDimen(R.dimen.sun_move_line_1_p1x);
        line1P2x = getDimen(R.dimen.sun_move_line_1_p2x);
        line1P3x = getDimen(R.dimen.sun_move_line_1_p3x);
        line1P0y = getDimen(R.dimen.sun_move_line_1_p0y);
        line1P1y = getDimen(R.dimen.sun_move_line_1_p1y);
        line1P2y = getDimen(R.dimen.sun_move_line_1_p2y);
        line1P3y = getDimen(R.dimen.sun_move_line_1_p3y);
        line2Long = getDimen(R.dimen.sun_move_line_2_long);
        line2MarginStartX = getDimen(R.dimen.sun_move_line_2_margin_start_x);
        line2MarginStartY = getDimen(R.dimen.sun_move_line_2_margin_start_y);
        sunPadding = lineBaseSize * 3;
        arrowMarginTop = getDimen(R.dimen.sun_move_icon_arrow_margin_top);
        sunTimeTextBaseLine = getDimen(R.dimen.sun_move_sun_time_text_base_line);
        sunTimeTextMarginIcon = getDimen(R.dimen.sun_move_sun_time_text_margin_icon);
        mPaint.setTextSize(getDimen(R.dimen.sun_move_sun_time_text_size));
        // Scale that makes the arrow drawable match the target icon width, applied with
        // canvas.scale in onDraw.
        mIconScale = getDimen(R.dimen.sun_move_arrow_icon_width) / mArrowUp.getIntrinsicWidth();
        arrowMarginStart = getDimen(R.dimen.sun_move_icon_arrow_up_margin_start);
        p0xSmall = getDimen(R.dimen.sun_move_line_1_sunset_p0x);
        p0xLarge = getDimen(R.dimen.sun_move_line_1_sunrise_p0x);
    }

    /**
     * Redraws with the last stored sun times and only a new current time.
     */
    public void initData(int nowTime) {
        initData(sunriseTime, sunriseTomorrowTime, sunsetTime, nowTime);
    }

    public void initData(int sunrise, int sunriseTomorrow, int sunset, int nowTimes) {
        // Runs one-time setup on the first call only; later calls skip straight to the per-update
        // work.
        if (mResources == null) {
            mResources = mContext.getResources();
            mPaint.setFontFeatureSettings("ss01");
            mPaint.setStyle(Paint.Style.FILL);
            if (mainColor == 0) {
                mainColor = mResources.getColor(R.color.classic_color_white);
            }
            if (minorColor == 0) {
                minorColor = mResources.getColor(R.color.classic_color_white_60);
            }
            mArrowUp = ContextCompat.getDrawable(mContext, R.drawable.weather_icon_sun_up);
            mArrowDown = ContextCompat.getDrawable(mContext, R.drawable.weather_icon_sun_down);
            mArrowUp.setBounds(0, 0, mArrowUp.getIntrinsicWidth(), mArrowUp.getIntrinsicHeight());
            mArrowDown.setBounds(0, 0, mArrowDown.getIntrinsicWidth(), mArrowDown.getIntrinsicHeight());

            readSize();

            path = new Path();
        }

        // Re-read every call so a style set with setStyle after the first call still takes effect.
        initStyleSize();

        sunriseTime = sunrise;
        sunsetTime = sunset;
        sunriseTomorrowTime = sunriseTomorrow;
        nowTime = nowTimes;
        // No data when the current time is negative or all three sun times are zero or below; the
        // dot is then hidden.
        if (nowTimes < 0 || (sunriseTime <= 0 && sunsetTime <= 0 && sunriseTomorrowTime <= 0)) {
            this.nowTime = -1;
            sunTimeText = "--:--";
            pointStartX = p0xSmall;
            sunTimeTextWidth = mPaint.measureText(sunTimeText);
            mArrowIcon = mArrowDown;
            // Right-aligns the arrow, gap and text so the text ends at the right end of the
            // horizon line.
            arrowPx = line2MarginStartX + line2Long - sunTimeTextWidth - sunTimeTextMarginIcon
                    - mArrowIcon.getIntrinsicWidth() * mIconScale;
            desc = getResources().getString(R.string.weather_no_data);
        } else if (nowTimes >= sunrise && nowTimes <= sunset) {
            pointStartX = p0xSmall;

            if (DateFormatUtils.is24HourFormat(mContext)) {
                sunTimeText = sunset / 60 + ":" + getMinuteTime(sunset % 60);
            } else {
                // 12-hour form only subtracts 12 from the hour, so sunset 1110 shows as 6:30;
                // sunrise is never adjusted.
                sunTimeText = sunset / 60 - 12 + ":" + getMinuteTime(sunset % 60);
            }
            desc = getResources().getString(R.string.sunset_time_format_desc, sunTimeText);
            sunTimeTextWidth = mPaint.measureText(sunTimeText);
            mArrowIcon = mArrowDown;
            arrowPx = line2MarginStartX + line2Long - sunTimeTextWidth - sunTimeTextMarginIcon
                    - mArrowIcon.getIntrinsicWidth() * mIconScale;
        } else {
            pointStartX = p0xLarge;
            if (nowTimes < sunrise) {
                sunTimeText = sunrise / 60 + ":" + getMinuteTime(sunrise % 60);
                desc = getResources().getString(R.string.sunrise_time_format_desc, sunTimeText);
            } else {
                // After sunset the displayed time is tomorrow's sunrise.
                sunTimeText = sunriseTomorrow / 60 + ":" + getMinuteTime(sunriseTomorrow % 60);
                desc = getResources().getString(R.string.sunrise_time_format_tomorrow_desc, sunTimeText);
            }
            // Sunrise layout puts the arrow at a fixed start margin with the text after it,
            // instead of right-aligning.
            arrowPx = arrowMarginStart;
            sunTimeTextWidth = mPaint.measureText(sunTimeText);
            mArrowIcon = mArrowUp;
        }
        mArrowDown.setTint(minorColor);
        mArrowUp.setTint(minorColor);

        // The side curves mirror each other, so the outer and inner y values are shared pairwise;
        // p3y is raised by four base units above its dimension.
        p0y = p6y = line1P0y;
        p1y = p5y = line1P1y;
        p2y = p4y = line1P2y;
        p3y = line1P3y - lineBaseSize * 4;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change in direction triggers a new layout; onDraw itself reads
        // DeviceConfig.isRTL() directly.
        if (isRtl != DeviceConfig.isRTL()) {
            isRtl = !isRtl;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets dot radius and stroke widths in multiples of lineBaseSize for style codes 21 to 26; any
     * other code leaves the previous sizes, and only 24 and 25 turn on round caps.
     */
    private void initStyleSize() {
        isRound = false;
        switch (style) {
            case 21:
            case 26:
                sunRadius = lineBaseSize * 6;
                line1Width = lineBaseSize * 4;
                line2Width = lineBaseSize * 2;
                break;
            case 22:
                sunRadius = lineBaseSize * 5;
                line1Width = lineBaseSize * 3;
                line2Width = lineBaseSize * 1.5f;
                break;
            case 23:
                sunRadius = lineBaseSize * 7;
                line1Width = lineBaseSize * 5;
                line2Width = lineBaseSize * 3;
                break;
            case 24:
            case 25:
                isRound = true;
                sunRadius = lineBaseSize * 7;
                line1Width = lineBaseSize * 5;
                line2Width = lineBaseSize * 3;
                break;
            default:
                break;
        }
    }

    /**
     * Zero-pads single-digit minutes, so 5 becomes "05".
     */
    private String getMinuteTime(int min) {
        if (min == 0) {
            return "00";
        } else if (min < 10) {
            return "0" + min;
        }
        return Integer.toString(min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;

        // Without an exact size from the parent, the default dimension is used, scaled like every
        // other size.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = getDimenInt(R.dimen.sun_move_width);
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = getDimenInt(R.dimen.sun_move_height);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        Log.i("SunMoveView", "w = " + width + ", h = " + height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mResources == null || getVisibility() == View.GONE) {
            return;
        }

        float startX;
        float startY;
        float p0x;

        // In RTL the horizon line is pushed to the right edge, and p0x moves by the same amount so
        // the curve stays over the line.
        if (DeviceConfig.isRTL()) {
            float measureWidth = getMeasuredWidth();
            startX = measureWidth - line2MarginStartX - line2Long;

            p0x = startX - line2MarginStartX + pointStartX;
        } else {
            startX = line2MarginStartX;

            p0x = pointStartX;
        }

        float p1x = p0x + line1P1x;
        float p2x = p0x + line1P2x;
        float p3x = p0x + line1P3x;
        // p4x and p5x mirror p2x and p1x around the centre of the curve span, so both side curves
        // have the same shape.
        float p4x = p0x + line1Long - line1P2x;
        float p5x = p0x + line1Long - line1P1x;
        float p6x = p0x + line1Long;


        // Text starts after the scaled icon width plus the gap.
        float text2Icon = arrowPx + mArrowIcon.getIntrinsicWidth() * mIconScale + sunTimeTextMarginIcon;
        float sunIconX = arrowPx;

        mPaint.setColor(minorColor);
        canvas.save();
        canvas.translate(sunIconX, arrowMarginTop);
        canvas.scale(mIconScale, mIconScale);
        mArrowIcon.draw(canvas);
        canvas.restore();

        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(sunTimeText, text2Icon, sunTimeTextBaseLine, mPaint);


        //绘制两条曲线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(line1Width);
        mPaint.setColor(minorColor);
        path.reset();
        // Round caps apply only to the two side curves and the horizon line; the cap is restored
        // before the middle arc is drawn.
        Paint.Cap oldCap = null;
        if (isRound) {
            oldCap = mPaint.getStrokeCap();
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        path.moveTo(p0x, p0y);
        path.quadTo(p1x, p1y, p2x, p2y);
        canvas.drawPath(path, mPaint);

        path.reset();
        path.moveTo(p4x, p4y);
        path.quadTo(p5x, p5y, p6x, p6y);
        canvas.drawPath(path, mPaint);

        //绘制直线
        mPaint.setColor(mainColor);
        mPaint.setStrokeWidth(line2Width);
        startY = line2MarginStartY;
        canvas.drawLine(startX, startY, startX + line2Long, startY, mPaint);

        if (isRound) {
            mPaint.setStrokeCap(oldCap);
        }
        //绘制曲线
        mPaint.setStrokeWidth(line1Width);
        path.reset();
        path.moveTo(p2x, p2y);
        path.quadTo(p3x, p3y, p4x, p4y);
        canvas.drawPath(path, mPaint);

        // 绘制点
        float x;
        float y;
        if (nowTime < 0) {
            return;
        }
        // Before sunrise the dot moves along the left curve from sunPadding to its end; the
        // horizontal fraction is used as the curve parameter. Example: width 100, padding 6, now
        // 180, sunrise 360 gives t = 94 * 0.5 + 6 = 53 and tP = 0.53. At sunrise itself tP is 1,
        // which is point p2.
        if (nowTime >= 0 && nowTime <= sunriseTime) {
            float division1 = p2x - p0x;
            float t = (division1 - sunPadding) * (nowTime / sunriseTime) + sunPadding;
            float tP = t / division1;
            x = getBezierCurveLocation(tP, p0x, p1x, p2x);
            y = getBezierCurveLocation(tP, p0y, p1y, p2y);
        } else if (nowTime > sunriseTime && nowTime < sunsetTime) {
            // Daytime maps linearly onto the main arc; sunrise 360, sunset 1080, now 720 gives
            // 0.5, the arc's midpoint.
            float tT = (nowTime - sunriseTime) / (sunsetTime - sunriseTime);
            x = getBezierCurveLocation(tT, p2x, p3x, p4x);
            y = getBezierCurveLocation(tT, p2y, p3y, p4y);
        } else if (nowTime >= sunsetTime && nowTime < 1440) {
            float division2 = p6x - p4x;
            // After sunset no padding is added at the start, so the dot begins at p4 and reaches
            // division2 minus sunPadding at midnight.
            float t = (division2 - sunPadding) * ((nowTime - sunsetTime) / (1440 - sunsetTime));
            float tH = t / division2;
            x = getBezierCurveLocation(tH, p4x, p5x, p6x);
            y = getBezierCurveLocation(tH, p4y, p5y, p6y);
        } else {
            // Times of 1440 or more fall back to the curve start.
            x = p0x;
            y = p0y;
        }
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, sunRadius, mPaint);
    }

    private float getDimen(int resId) {
        // Each dimension is multiplied by the device scale factor, so all sizes read through here
        // grow or shrink together.
        return mResources.getDimension(resId) * DeviceConfig.calculateScale(getContext());
    }

    private int getDimenInt(int resId) {
        return (int) (getResources().getDimensionPixelSize(resId) * DeviceConfig.calculateScale(getContext()));
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    /**
     * Accessibility text matching the displayed time, or the no-data string; null until initData
     * has run.
     */
    public String getDesc() {
        return desc;
    }

    // 获取二阶贝塞尔曲线位置
    private float getBezierCurveLocation(float t, float p0, float p1, float p2) {
        float result;
        // Standard quadratic Bézier: at t 0 it returns p0, at t 1 p2, and at 0.5 it returns 0.25
        // p0 + 0.5 p1 + 0.25 p2.
        result = ((1 - t) * (1 - t) * p0) + 2 * t * (1 - t) * p1 + t * t * p2;
        return result;
    }
}
