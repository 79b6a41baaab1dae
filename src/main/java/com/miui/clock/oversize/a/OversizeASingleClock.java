/*
 * Drives the single-screen oversize A clock that is inflated from a layout. onFinishInflate looks
 * up the hour and minute rows, the date text and the week badge, applies the MiSans demibold
 * typeface, and then sizes everything in updateViewsLayoutParams. Fonts, colors and gradient
 * effects all come from mClockInfo, which setClockStyleInfo stores. Until it is set,
 * updateFontType, updateColor and updateTime do nothing beyond the base class. The week label
 * exists in two views, and switchWeekView shows one of them depending on language.
 */
package com.miui.clock.oversize.a;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.BaseFontStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.FontNeumaticCompressedB;
import com.miui.clock.module.FontNeumaticCompressedBF;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;

import miuix.pickerwidget.date.DateUtils;

public class OversizeASingleClock extends OversizeABase {
    private ViewGroup mClockContainer;
    protected OversizeASingleClockInfo mClockInfo;
    private TextView mDateTextView;
    private FrameLayout mFullWeek;
    private LinearLayout mHourContainer;
    private LinearLayout mMinuteContainer;
    private TextView mWeekRoteTextView;
    private TextView mWeekTextView;

    public OversizeASingleClock(Context context) {
        super(context);
    }

    public OversizeASingleClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every lookup must find its view before updateViewsLayoutParams runs at the end of this
        // method, because that method casts and edits each view's layout params.
        this.mClockContainer = (ViewGroup) findViewById(R.id.clock_container);
        this.mFullWeek = (FrameLayout) findViewById(R.id.full_week);
        this.mHourContainer = (LinearLayout) findViewById(R.id.hour_view);
        this.mMinuteContainer = (LinearLayout) findViewById(R.id.minute_view);
        TextView textView = (TextView) findViewById(R.id.current_date);
        this.mDateTextView = textView;
        textView.setTypeface(getMiSansDemiBold());
        this.mWeekTextView = (TextView) findViewById(R.id.current_week);
        this.mWeekTextView.setTypeface(getMiSansDemiBold());
        this.mWeekRoteTextView = (TextView) findViewById(R.id.current_week_rote);
        this.mWeekRoteTextView.setTypeface(getMiSansDemiBold());
        setRoundRect(this.mFullWeek);
        updateViewsLayoutParams();
    }

    @Override
    public void updateFontType() {
        if (this.mClockInfo != null) {
            // When DeviceConfig.isCupAndGupHighLevel is true, all four digits use
            // FontNeumaticCompressedB and the clock style is not consulted.
            if (DeviceConfig.isCupAndGupHighLevel()) {
                this.mHour1View.setFontStyle(new FontNeumaticCompressedB());
                this.mHour2View.setFontStyle(new FontNeumaticCompressedB());
                this.mMinute1View.setFontStyle(new FontNeumaticCompressedB());
                this.mMinute2View.setFontStyle(new FontNeumaticCompressedB());
                return;
            }
            // Otherwise style 2 gives B for both rows, style 3 gives BF hours with B minutes, and
            // any other style keeps BF for both. Fonts are only set here; the digits are built
            // with them in updateTime.
            BaseFontStyle fontStyle = new FontNeumaticCompressedBF();
            BaseFontStyle fontStyle2 = new FontNeumaticCompressedBF();
            if (this.mClockInfo.getClockStyle() == 2) {
                fontStyle = new FontNeumaticCompressedB();
                fontStyle2 = new FontNeumaticCompressedB();
            } else if (this.mClockInfo.getClockStyle() == 3) {
                fontStyle = new FontNeumaticCompressedBF();
                fontStyle2 = new FontNeumaticCompressedB();
            }
            this.mHour1View.setFontStyle(fontStyle);
            this.mHour2View.setFontStyle(fontStyle);
            this.mMinute1View.setFontStyle(fontStyle2);
            this.mMinute2View.setFontStyle(fontStyle2);
        }
    }

    @Override
    public void updateColor() {
        if (this.mClockInfo != null) {
            // The hour digits and the week badge background share the primary color, and the
            // minute digits and the date share the secondary color. The week text uses the info
            // color.
            this.mHour1View.setTextColor(this.mClockInfo.getAodPrimaryColor());
            this.mHour2View.setTextColor(this.mClockInfo.getAodPrimaryColor());
            this.mMinute1View.setTextColor(this.mClockInfo.getAodSecondaryColor());
            this.mMinute2View.setTextColor(this.mClockInfo.getAodSecondaryColor());
            this.mDateTextView.setTextColor(this.mClockInfo.getAodSecondaryColor());
            this.mFullWeek.setBackgroundColor(this.mClockInfo.getAodPrimaryColor());
            this.mWeekTextView.setTextColor(this.mClockInfo.getAodInfoColor());
            this.mWeekRoteTextView.setTextColor(this.mClockInfo.getAodInfoColor());
            Log.d("OversizeASingleClock", "aodPrimaryColor: " + this.mClockInfo.getAodPrimaryColor() + "    aodSecondaryColor:" + this.mClockInfo.getAodSecondaryColor());
            // Running updateTime rebuilds each digit after its new color has been set.
            updateTime();
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();
        if (this.mClockInfo != null) {
            // The digits are read from mCurrentTimeArray after the base update has run. Indices
            // 0-1 are the hour digits and 2-3 the minute digits.
            this.mHour1View.setIndex(this.mCurrentTimeArray[0]).build();
            this.mHour2View.setIndex(this.mCurrentTimeArray[1]).build();
            this.mMinute1View.setIndex(this.mCurrentTimeArray[2]).build();
            this.mMinute2View.setIndex(this.mCurrentTimeArray[3]).build();
            // The container carries a spoken date-and-time description. Its last format flag
            // depends on m24HourFormat.
            this.mClockContainer.setContentDescription(DateUtils.formatDateTime(this.mContext, System.currentTimeMillis(), 64 | 12 | (this.m24HourFormat ? 32 : 16)));
            // The visible date uses one resource pattern and is upper-cased. Its content
            // description uses a separate pattern, so screen readers get different text from what
            // is shown.
            this.mDateTextView.setText(DateFormatUtils.formatTime(this.mContext.getString(R.string.miui_oversize_a_date)).toUpperCase());
            this.mDateTextView.setContentDescription(this.mCalendar.format(this.mContext, this.mContext.getString(R.string.miui_magazine_clock_date_content_description)));
            // One formatted week string feeds both week views. It is upper-cased for display and
            // kept as is for accessibility, and switchWeekView then decides which view shows.
            String format = this.mCalendar.format(this.mContext, this.mContext.getString(R.string.miui_smart_frame_clock_week));
            this.mWeekTextView.setContentDescription(format);
            this.mWeekRoteTextView.setContentDescription(format);
            this.mWeekTextView.setText(format.toUpperCase());
            this.mWeekRoteTextView.setText(format.toUpperCase());
            switchWeekView();
        }
    }

    @Override
    protected void onLanguageChanged() {
        // After a language change the typefaces are set again and the week view is chosen again,
        // since isEastAsiaLanguage may now give a different answer.
        super.onLanguageChanged();
        setTypeFace();
        switchWeekView();
    }

    private void setTypeFace() {
        this.mDateTextView.setTypeface(getMiSansDemiBold());
        this.mWeekTextView.setTypeface(getMiSansDemiBold());
        this.mWeekRoteTextView.setTypeface(getMiSansDemiBold());
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // The container's parent must be a ConstraintLayout for this cast. The top margin set here
        // is the same value that getTopMargin reports.
        ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) this.mClockContainer.getLayoutParams();
        containerParams.topMargin = getDimen(R.dimen.miui_oversize_a_single_margin_top);
        this.mClockContainer.setLayoutParams(containerParams);
        // Digits are 0.4 of their device-scaled resource size, truncated. For example, a 300px
        // width gives 120px.
        int digitWidth = (int) (getDimen(R.dimen.miui_oversize_a_time_w) * 0.4);
        int digitHeight = (int) (getDimen(R.dimen.miui_oversize_a_time_h) * 0.4);
        this.mHour1View.setLayoutParams(new LinearLayout.LayoutParams(digitWidth, digitHeight));
        this.mHour2View.setLayoutParams(new LinearLayout.LayoutParams(digitWidth, digitHeight));
        this.mMinute1View.setLayoutParams(new LinearLayout.LayoutParams(digitWidth, digitHeight));
        this.mMinute2View.setLayoutParams(new LinearLayout.LayoutParams(digitWidth, digitHeight));
        LinearLayout.LayoutParams minuteContainerParams = (LinearLayout.LayoutParams) this.mMinuteContainer.getLayoutParams();
        minuteContainerParams.topMargin = getDimen(R.dimen.miui_oversize_a_single_minute_margin_top);
        this.mMinuteContainer.setLayoutParams(minuteContainerParams);
        // The date width, date text size and week paddings all use 0.8 of their scaled resource
        // values. For example, a 150px date width gives 120px and a 50px text size gives 40px.
        int dateWidth = (int) (((float) getDimen(R.dimen.miui_oversize_a_date_width)) * 0.8f);
        float dateTextSize = ((float) getDimen(R.dimen.miui_oversize_a_date_size)) * 0.8f;
        // Unit 0 is pixels, so dateTextSize is used exactly as computed.
        this.mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        ConstraintLayout.LayoutParams dateParams = (ConstraintLayout.LayoutParams) this.mDateTextView.getLayoutParams();
        dateParams.width = dateWidth;
        dateParams.setMarginStart(getDimen(R.dimen.miui_oversize_a_single_date_margin_left));
        this.mDateTextView.setLayoutParams(dateParams);
        // The same padding is applied at the start and the end, with none above or below the plain
        // week text.
        int weekPaddingStart = (int) (((float) getDimen(R.dimen.miui_oversize_a_week_padding_left)) * 0.8f);
        this.mWeekTextView.setPadding(weekPaddingStart, 0, weekPaddingStart, 0);
        // Both week views reuse the date's pixel text size.
        this.mWeekTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        FrameLayout.LayoutParams weekTextParams = (FrameLayout.LayoutParams) this.mWeekTextView.getLayoutParams();
        // The plain week text is as wide as the date. This cast requires its parent to be a
        // FrameLayout.
        weekTextParams.width = dateWidth;
        this.mWeekTextView.setLayoutParams(weekTextParams);
        this.mWeekRoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        int weekPaddingTop = (int) (((float) getDimen(R.dimen.miui_oversize_a_week_padding_top)) * 0.8f);
        // The vertical padding goes on the badge container, with equal amounts above and below.
        this.mFullWeek.setPadding(0, weekPaddingTop, 0, weekPaddingTop);
        ConstraintLayout.LayoutParams fullWeekParams = (ConstraintLayout.LayoutParams) this.mFullWeek.getLayoutParams();
        // The badge gets the same width as the date text, plus its own top margin.
        fullWeekParams.width = dateWidth;
        fullWeekParams.topMargin = getDimen(R.dimen.miui_oversize_a_single_week_margin_top);
        this.mFullWeek.setLayoutParams(fullWeekParams);
    }

    @Override
    public float getTopMargin() {
        return (float) getDimen(R.dimen.miui_oversize_a_single_margin_top);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo oversizeClockInfo) {
        // The cast throws ClassCastException for any other info type. The field is set before the
        // base call, so any override here that the base reaches already sees the new info.
        this.mClockInfo = (OversizeASingleClockInfo) oversizeClockInfo;
        super.setClockStyleInfo(oversizeClockInfo);
    }

    private void switchWeekView() {
        // East Asian languages get the plain week label; all others get the rotated one.
        if (isEastAsiaLanguage()) {
            this.mWeekRoteTextView.setVisibility(View.GONE);
            this.mWeekTextView.setVisibility(View.VISIBLE);
            return;
        }
        this.mWeekRoteTextView.setVisibility(View.VISIBLE);
        this.mWeekTextView.setVisibility(View.GONE);
    }

    @Override
    public View getIClockView(ClockViewType clockElement) {
        // FULL_TIME and CLOCK_CONTAINER both resolve to the whole container. Types not handled
        // here fall through to the base class.
        if (clockElement == ClockViewType.FULL_TIME) {
            return this.mClockContainer;
        }
        if (clockElement == ClockViewType.CLOCK_CONTAINER) {
            return this.mClockContainer;
        }
        if (clockElement == ClockViewType.HOUR1) {
            return this.mHour1View;
        }
        if (clockElement == ClockViewType.HOUR2) {
            return this.mHour2View;
        }
        if (clockElement == ClockViewType.MIN1) {
            return this.mMinute1View;
        }
        if (clockElement == ClockViewType.MIN2) {
            return this.mMinute2View;
        }
        if (clockElement == ClockViewType.FULL_WEEK) {
            return this.mFullWeek;
        }
        if (clockElement == ClockViewType.FULL_DATE) {
            return this.mDateTextView;
        }
        return super.getIClockView(clockElement);
    }

    @Override
    public void clearColorEffect(boolean resetColor) {
        super.clearColorEffect(resetColor);
        // After the base clears its own effects, the gradient is removed from the hour and minute
        // rows, which are the views that updateGradientEffectColor paints.
        ClockEffectUtils.clearClockGradualEffect(this.mHourContainer, this.mClockInfo, resetColor);
        ClockEffectUtils.clearClockGradualEffect(this.mMinuteContainer, this.mClockInfo, resetColor);
    }

    @Override
    public void updateGradientEffectColor(float[] gradientParams) {
        super.updateGradientEffectColor(gradientParams);
        // The gradient is applied only when clock info exists, its effect is a gradual type, and
        // the device supports advanced effects. Otherwise only the base class acts.
        if (this.mClockInfo != null && ClockEffectUtils.isGradualType(this.mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(this.mContext)) {
            // The hour and minute rows each take their own parameter set from the clock info, not
            // the gradientParams argument. Each set is scaled further by getScaleByGradientDesign.
            float[] scaleGradientParams = ClockEffectUtils.scaleGradientParams(this.mClockInfo.getAodHourGradientParams(), getScaleByGradientDesign());
            float[] scaleGradientParams2 = ClockEffectUtils.scaleGradientParams(this.mClockInfo.getAodMinuteGradientParams(), getScaleByGradientDesign());
            ClockEffectUtils.setClockGradualEffect(scaleGradientParams, this.mHourContainer, this.mClockInfo, true, false, 1.0f);
            ClockEffectUtils.setClockGradualEffect(scaleGradientParams2, this.mMinuteContainer, this.mClockInfo, true, false, 1.0f);
        }
    }

    @Override
    public void updateClockBlendColor(int primaryBlendColor, int secondaryBlendColor) {
        super.updateClockBlendColor(primaryBlendColor, secondaryBlendColor);
        // The blend colors are read from the clock info, and the gradient is then reapplied on top
        // of the new colors.
        updateClockColor(this.mClockInfo.getAodBlendColor(), this.mClockInfo.getAodSecondaryBlendColor());
        updateGradientEffectColor(getCurrentGradientParams());
    }
}
