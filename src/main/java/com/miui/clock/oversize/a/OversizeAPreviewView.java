/*
 * Builds a scaled-down preview of the oversize A clock. init creates a vertical column of two
 * horizontal rows, hours over minutes, each holding two OversizeSvgView digits sized from
 * dimension resources shrunk by getScaleRadio. updateTime turns the current time into four digits,
 * picks the hour and minute fonts from mStyle, and rebuilds every digit with the stored colors.
 * setClockDarkMode and updateColor only change mHourColor and mMinuteColor and then rerun
 * updateTime, so init must have run before either is called.
 */
package com.miui.clock.oversize.a;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.clock.MiuiClockPreviewBaseView;
import com.miui.clock.R;
import com.miui.clock.module.BaseFontStyle;
import com.miui.clock.module.FontNeumaticCompressedB;
import com.miui.clock.module.FontNeumaticCompressedBF;
import com.miui.clock.oversize.OversizeSvgView;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;

public class OversizeAPreviewView extends MiuiClockPreviewBaseView {
    private OversizeSvgView mHour1View;
    private OversizeSvgView mHour2View;
    private LinearLayout mHourView;
    private int mMargin;
    private OversizeSvgView mMinute1View;
    private OversizeSvgView mMinute2View;
    private LinearLayout mMinuteView;
    private int mNumHeight;
    private int mNumWidth;
    /**
     * These default colors stay until setClockDarkMode or updateColor replaces them: opaque black
     * for the hour row and semi-transparent black for the minute row.
     */
    private int mHourColor = Color.parseColor("#000000");
    private int mMinuteColor = Color.parseColor("#66000000");

    /**
     * getDimenWithScale multiplies by this factor, so every digit size and the row gap are one
     * fifth of their device-scaled resource values.
     */
    @Override
    public float getScaleRadio() {
        return 0.2f;
    }

    public OversizeAPreviewView(@NonNull Context context) {
        super(context);
    }

    public OversizeAPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OversizeAPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setClockDarkMode(boolean isDarkMode) {
        if (isDarkMode) {
            // Both branches pass a pair of resource colors to updateColor, which redraws the
            // digits. In dark mode the hour color is a dark-mode color and the minute color a
            // light-mode one.
            updateColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90), getResources().getColor(R.color.miui_clock_preview_light_mode_color_40));
        } else {
            updateColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color), getResources().getColor(R.color.miui_clock_preview_light_mode_color_39));
        }
    }

    @Override
    public void init() {
        super.init();
        LinearLayout linearLayout = new LinearLayout(this.mContext);
        // Orientation 1 is vertical, so the hour row sits above the minute row. The LTR direction
        // keeps the digit order unchanged in right-to-left locales.
        linearLayout.setOrientation(1);
        linearLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.mNumWidth = getDimenWithScale(R.dimen.miui_oversize_a_time_w);
        this.mNumHeight = getDimenWithScale(R.dimen.miui_oversize_a_time_h);
        this.mMargin = getDimenWithScale(R.dimen.miui_oversize_a_view_margin);
        LinearLayout linearLayout2 = new LinearLayout(this.mContext);
        this.mHourView = linearLayout2;
        linearLayout2.setOrientation(0);
        this.mHourView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.mHour1View = new OversizeSvgView(this.mContext);
        this.mHour2View = new OversizeSvgView(this.mContext);
        this.mHourView.addView(this.mHour1View, new LinearLayout.LayoutParams(this.mNumWidth, this.mNumHeight));
        this.mHourView.addView(this.mHour2View, new LinearLayout.LayoutParams(this.mNumWidth, this.mNumHeight));
        LinearLayout linearLayout3 = new LinearLayout(this.mContext);
        this.mMinuteView = linearLayout3;
        linearLayout3.setOrientation(0);
        this.mMinuteView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.mMinute1View = new OversizeSvgView(this.mContext);
        this.mMinute2View = new OversizeSvgView(this.mContext);
        this.mMinuteView.addView(this.mMinute1View, new LinearLayout.LayoutParams(this.mNumWidth, this.mNumHeight));
        this.mMinuteView.addView(this.mMinute2View, new LinearLayout.LayoutParams(this.mNumWidth, this.mNumHeight));
        // Each row is two digits wide. For example, a scaled digit width of 60px gives a 120px
        // row.
        linearLayout.addView(this.mHourView, new FrameLayout.LayoutParams(this.mNumWidth * 2, this.mNumHeight));
        LinearLayout.LayoutParams minuteParams = new LinearLayout.LayoutParams(this.mNumWidth * 2, this.mNumHeight);
        // Only the minute row gets a top margin, and that margin forms the gap between the two
        // rows.
        minuteParams.topMargin = this.mMargin;
        linearLayout.addView(this.mMinuteView, minuteParams);
        // The digit block is centered in this view.
        FrameLayout.LayoutParams digitsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        digitsParams.gravity = Gravity.CENTER;
        addView(linearLayout, digitsParams);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Both patterns yield four characters, hour then minute. For example, 09:05 in 24-hour
        // mode gives "0905", which becomes the digits 0, 9, 0, 5. Each character must be a digit,
        // or Integer.parseInt throws.
        String formatTime = DateFormatUtils.formatTime(this.m24HourFormat ? "HHmm" : "hhmm");
        int length = formatTime.length();
        for (int i = 0; i < length; i++) {
            this.mCurrentTimeArray[i] = Integer.parseInt(String.valueOf(formatTime.charAt(i)));
        }
        // By default the hours use FontNeumaticCompressedBF and the minutes use
        // FontNeumaticCompressedB. Style 2 switches the hours to B and style 1 switches the
        // minutes to BF, so both rows share one font in those two styles.
        BaseFontStyle hourFontStyle = new FontNeumaticCompressedBF();
        BaseFontStyle minuteFontStyle = new FontNeumaticCompressedB();
        if (this.mStyle == 2) {
            hourFontStyle = new FontNeumaticCompressedB();
        }
        if (this.mStyle == 1) {
            minuteFontStyle = new FontNeumaticCompressedBF();
        }
        // Each digit is configured through a chained builder and drawn when build is called.
        // Indices 0-1 feed the hour row and 2-3 feed the minute row.
        this.mHour1View.setFontStyle(hourFontStyle).setTextColor(this.mHourColor).setIndex(this.mCurrentTimeArray[0]).build();
        this.mHour2View.setFontStyle(hourFontStyle).setTextColor(this.mHourColor).setIndex(this.mCurrentTimeArray[1]).build();
        this.mMinute1View.setFontStyle(minuteFontStyle).setTextColor(this.mMinuteColor).setIndex(this.mCurrentTimeArray[2]).build();
        this.mMinute2View.setFontStyle(minuteFontStyle).setTextColor(this.mMinuteColor).setIndex(this.mCurrentTimeArray[3]).build();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the children. The view's own size is then replaced by the
        // small-view width and the oversize A height, which are device-scaled but not
        // preview-scaled.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDimen(R.dimen.miui_clock_small_view_width), getDimen(R.dimen.miui_oversize_a_view_height));
    }

    @Override
    protected int getDimenWithScale(int resId) {
        // The result is the resource pixels times the device scale times getScaleRadio, truncated
        // to int. For example, 300px at scale 1.0 gives 300 × 1.0 × 0.2 = 60px.
        return (int) (((float) getResources().getDimensionPixelSize(resId)) * DeviceConfig.calculateScale(getContext()) * getScaleRadio());
    }

    @Override
    protected int getDimen(int resId) {
        // This works like getDimenWithScale but without the preview factor. For example, 300px at
        // scale 1.2 gives 360px.
        return (int) (((float) getResources().getDimensionPixelSize(resId)) * DeviceConfig.calculateScale(getContext()));
    }

    public void updateColor(int hourColor, int minuteColor) {
        this.mHourColor = hourColor;
        this.mMinuteColor = minuteColor;
        updateTime();
    }
}
