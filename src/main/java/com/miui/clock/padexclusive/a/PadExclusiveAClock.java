/*
 * Concrete pad-exclusive A clock that shows a time line and a date line over a background blur
 * view, and implements IClockView so callers can fetch those views. Colors computed by the base
 * class reach the views in two ways: updateColor sets plain text colors, and setClockPalette
 * passes blend colors on to updateClockBlendColor. updateClockBlendColor applies container,
 * gradient and per-view effects. updateTime rewrites the texts and accessibility descriptions,
 * then re-applies sizes and margins, so layout tracks orientation on every update. The views are
 * looked up in onFinishInflate, so each later method assumes inflation has finished.
 */
package com.miui.clock.padexclusive.a;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class PadExclusiveAClock extends PadExclusiveABase implements MiuiClockController.IClockView {

    public PadExclusiveAClock(Context context) {
        super(context);
    }

    public PadExclusiveAClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView mTimeView;
    TextView mDateView;
    /**
     * Serves as the effects container and as the blur background chosen for the time and date
     * views.
     */
    View mbackgroundBlurView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mbackgroundBlurView = findViewById(R.id.blur_view);
        mTimeView = findViewById(R.id.time_view);
        mDateView = findViewById(R.id.date);
        // Sizes and margins are applied once here, before any time update, so the first frame is
        // already laid out.
        updateViewsLayoutParams();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // 20: 分钟字段
        mTimeView.setText(mContext.getString(
                R.string.format_hour_minute,
                ClassicClockTimeUtils.getTimeString(ClassicClockTimeUtils.getHourInt(
                        m24HourFormat, mCalendar), true),
                ClassicClockTimeUtils.getTimeString(mCalendar.get(Calendar.MINUTE), true)));
        // The date text is built from the month-day-week format resource using the current
        // calendar.
        mDateView.setText(mCalendar.format(mContext, getResources().getString(
                R.string.format_month_day_week)));

        int hourDescFormat;
        if (m24HourFormat) {
            hourDescFormat = 32;
        } else {
            hourDescFormat = 16;
        }
        // The description format takes 32 for 24-hour mode and 16 otherwise, OR'd with the fixed
        // 0x4c flags, and it reads the system time rather than mCalendar.
        CharSequence timeDesc = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                hourDescFormat | 0x4c);

        mTimeView.setContentDescription(timeDesc);
        // Spoken date uses the full month name, numeric day and full weekday, filled into a
        // separate description resource instead of reusing the visible text.
        mDateView.setContentDescription(getResources().getString(
                R.string.format_month_day_week_desc,
                mCalendar.format(mContext, getResources().getString(
                        R.string.format_full_month_of_year)),
                String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)),
                mCalendar.format(mContext, getResources().getString(
                        R.string.format_full_day_of_week))));

        // Layout is re-applied on each time update, so a changed orientation or screen width
        // reaches text size and margins without a separate hook.
        updateViewsLayoutParams();
    }

    @Override
    public void updateColor() {
        super.updateColor();
        // The date line also takes the primary color, so the secondary color never reaches these
        // two text views here.
        mTimeView.setTextColor(mClockInfo.getPrimaryColor());
        mDateView.setTextColor(mClockInfo.getPrimaryColor());
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        int timeSize = getTimeTextSize();
        Log.d("PadExclusiveAClock", "current mOrientation： " + mOrientation + ", text size: " + timeSize);
        Log.d("PadExclusiveAClock", "configuration: " + getContext().getResources().getConfiguration());
        int topMarginTime = R.dimen.miui_pad_exclusive_a_time_margin_top;
        int topMarginDate = R.dimen.miui_pad_exclusive_a_date_margin_top;
        // Sizes are set in COMPLEX_UNIT_PX because both values are already pixels. Only the time
        // size is scaled by the pad design width; the date size is the raw dimension.
        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPX(R.dimen.miui_pad_exclusive_a_date_size));
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        ConstraintLayout.LayoutParams timeLayoutParams = (ConstraintLayout.LayoutParams) mTimeView.getLayoutParams();
        timeLayoutParams.topMargin = (getDimenPX(topMarginTime));
        mTimeView.setLayoutParams(timeLayoutParams);

        ConstraintLayout.LayoutParams dateLayoutParams = (ConstraintLayout.LayoutParams) mDateView.getLayoutParams();
        dateLayoutParams.topMargin = (getDimenPX(topMarginDate));
        mDateView.setLayoutParams(dateLayoutParams);

        ConstraintLayout.LayoutParams backgroundBlurViewLayoutParams = (ConstraintLayout.LayoutParams) mbackgroundBlurView.getLayoutParams();
        // The blur view is positioned by a bottom margin, while both text views are positioned by
        // top margins.
        backgroundBlurViewLayoutParams.bottomMargin = getDimenPX(R.dimen.miui_pad_exclusive_a_signature_margin_bottom);
        mbackgroundBlurView.setLayoutParams(backgroundBlurViewLayoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Putting the pivot at the horizontal center and top edge makes any scale or rotation of
        // the time view keep its top centered.
        mTimeView.setPivotX(mTimeView.getMeasuredWidth() / 2.0f);
        mTimeView.setPivotY(0);

    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        // super must run first, because clearColorEffect returns early while mClockInfo is null.
        super.setClockStyleInfo(clockInfo);
        // Passing false clears non-solid effects and keeps gradient params when the effect is
        // gradual.
        clearColorEffect(false);
        // 设置字体
        setTextTypeFace(mTimeView, 1);
        setTextTypeFace(mDateView, 3);
    }

    @Override
    public void setClockPalette(int colorType, boolean darkMode, Map<String, Integer> palette, boolean darkText) {
        super.setClockPalette(colorType, darkMode, palette, darkText);
        // Runs after the base class has written the new blend colors, and passes the info's blend
        // and secondary blend colors.
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }



    @Override
    public void updateClockBlendColor(int wallpaperBlendColor, int layerBlendColor, int colorEffect, int displayBlendColor) {
        if (mClockInfo != null) {
            // Text darkness and icon alpha are both derived from mTextDark and passed to every
            // per-view effect call below.
            boolean textDark = updateTextDark(mTextDark);
            int iconAlpha = getTextDarkAlpha(mTextDark);
            ClockEffectUtils.setClockEffectsContainer(mbackgroundBlurView, getDimen(R.dimen.miui_pad_exclusive_a_clock_blur_radius), mClockInfo, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));

            float[] currGradientParams = getCurrentGradientParams();
            // The gradual effect is applied only to the time view, using the gradient params
            // currently in effect.
            ClockEffectUtils.setClockGradualEffect(currGradientParams, mTimeView, mClockInfo,
                    ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeView, mbackgroundBlurView);
            ClockEffectUtils.setClockEffectsView(mTimeView, mClockInfo, textDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), colorEffect, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), iconAlpha);
            // The date view gets the same effect only when the effect is not glow and the device
            // supports advanced visual effects; otherwise its earlier effects are left untouched.
            if (!ClockEffectUtils.isGlowType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                MiuiBlurUtils.chooseBackgroundBlurContainer(mDateView, mbackgroundBlurView);
                ClockEffectUtils.setClockEffectsView(mDateView, mClockInfo, textDark, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), colorEffect, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), iconAlpha);
            }
        }

    }

    @Override
    public void clearColorEffect(boolean solidEffect) {
        // super resets gradient params first, then each view's effects are cleared. The gradual
        // effect is cleared only on the time view, the only view it is applied to.
        super.clearColorEffect(solidEffect);
        if (mClockInfo == null) {
            return;
        }
        ClockEffectUtils.clearClockEffectsContainer(mbackgroundBlurView, mClockInfo, solidEffect);
        ClockEffectUtils.clearClockEffectsView(mTimeView, mClockInfo, solidEffect);
        ClockEffectUtils.clearClockEffectsView(mDateView, mClockInfo, solidEffect);
        ClockEffectUtils.clearClockGradualEffect(mTimeView, mClockInfo, solidEffect);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View getBackgroundBlurContainer() {
        return mbackgroundBlurView;
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        // FULL_TIME and FULL_DATE map to this clock's own views; every other type is resolved by
        // the superclass.
        switch (viewType) {
            case FULL_TIME: {
                return mTimeView;
            }
            case FULL_DATE: {
                return mDateView;
            }
            default:
                break;
        }
        return super.getIClockView(viewType);
    }


    @Override
    public void updateGradientEffectColor(float[] gradientParams) {
        super.updateGradientEffectColor(gradientParams);
        if (mClockInfo == null) {
            return;
        }
        // The gradient blur is set only for gradual effects on devices with advanced visual
        // effects, and only on the time view.
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            MiuiBlurUtils.setGradientBlurMethod(mTimeView, gradientParams);
        }
    }
}
