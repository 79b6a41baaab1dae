/*
 * Renders a clock face showing the minute, a date line, a second line (lunar or weekday) and a
 * temperature with its unit, all placed in a ConstraintLayout around an invisible anchor at the
 * horizontal center. initView must run first, because every later method dereferences the
 * looked-up views without null checks. setClockStyle picks the wide or narrow variant from the
 * inherited clockIsWide flag, then rebuilds the layout constraints, fonts and text sizes.
 * updateTime refills the texts from the inherited mCalendar and mWeatherBean. updateColor,
 * setClockPalette, updateClockBlendColor and clearColorEffect apply or remove colors and effects
 * through mClockInfo, pairing the minute and weather views with the primary color and the two date
 * lines with the secondary color.
 */
package com.miui.clock.aesthetics;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;

import java.util.Locale;
import java.util.Map;

public class MiuiAestheticsAClock extends MiuiAestheticsABase implements MiuiClockController.IClockView {

    /**
     * Vertical guideline whose id serves as both the left and right anchor of clockSpace, which
     * puts everything at the horizontal center.
     */
    private Guideline guidelineV50;
    /**
     * Zero-size anchor; every text view hangs its top, and most hang their sides, off this view's
     * id.
     */
    private Space clockSpace;
    private TextView tvMinute;
    /**
     * Shows the date; tvDataWeek below it shows the lunar text in Chinese locales and the full
     * weekday elsewhere.
     */
    private TextView tvData;
    private TextView tvDataWeek;
    /**
     * Temperature number and its unit, placed on either side of the minute's right edge; both are
     * hidden in the wide variant.
     */
    private TextView tvWeather;
    private TextView tvWeatherUnit;

    public MiuiAestheticsAClock(Context context) {
        super(context);
    }

    public MiuiAestheticsAClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiAestheticsAClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();

        guidelineV50 = findViewById(R.id.guideline);
        // Forces the guideline to 50% in code, overriding whatever percent the inflated layout
        // holds, so the centering does not depend on that value.
        guidelineV50.setGuidelinePercent(0.5f);
        guidelineV50 = findViewById(R.id.guideline);
        clockSpace = findViewById(R.id.clock_space);
        tvMinute = findViewById(R.id.tv_minute);
        tvWeather = findViewById(R.id.tv_weather);
        tvWeatherUnit = findViewById(R.id.tv_weather_unit);
        tvData = findViewById(R.id.tv_data);
        tvDataWeek = findViewById(R.id.tv_data_week);
    }

    @Override
    protected void setClockStyle(int testStyle) {
        super.setClockStyle(testStyle);

        // Only visibility changes here; the weather params are still rebuilt below, so switching
        // back to narrow needs no extra work.
        if (clockIsWide) {
            tvWeather.setVisibility(GONE);
            tvWeatherUnit.setVisibility(GONE);
        } else {
            tvWeather.setVisibility(VISIBLE);
            tvWeatherUnit.setVisibility(VISIBLE);
        }
        // Both helpers rebuild every parameter from scratch, so calling setClockStyle again after
        // a width change replaces the old margins, fonts and sizes instead of stacking on them.
        initViewParams();
        initTextParams();
    }

    private void initViewParams() {
        // Width and height 0 with left and right both on the guideline collapse clockSpace to a
        // point at the center line, pinned to the parent's top.
        ConstraintLayout.LayoutParams clockSpaceParams = (ConstraintLayout.LayoutParams) clockSpace.getLayoutParams();
        clockSpaceParams.width = 0;
        clockSpaceParams.height = 0;
        clockSpaceParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        clockSpaceParams.leftToLeft = guidelineV50.getId();
        clockSpaceParams.rightToRight = guidelineV50.getId();

        ConstraintLayout.LayoutParams tvMinuteParams = (ConstraintLayout.LayoutParams) tvMinute.getLayoutParams();
        ConstraintLayout.LayoutParams tvDataParams = (ConstraintLayout.LayoutParams) tvData.getLayoutParams();
        ConstraintLayout.LayoutParams tvDataWeekParams = (ConstraintLayout.LayoutParams) tvDataWeek.getLayoutParams();
        ConstraintLayout.LayoutParams tvWeatherParams = (ConstraintLayout.LayoutParams) tvWeather.getLayoutParams();
        ConstraintLayout.LayoutParams tvWeatherUnitParams = (ConstraintLayout.LayoutParams) tvWeatherUnit.getLayoutParams();

        tvMinuteParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvMinuteParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvDataParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvDataParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvDataWeekParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvDataWeekParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvWeatherParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvWeatherParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvWeatherUnitParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        tvWeatherUnitParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

        // The minute, date and week views are each centered on clockSpace horizontally and share
        // its top edge, so their vertical order comes only from their top margins below, not from
        // a chain.
        tvMinuteParams.topToTop = clockSpace.getId();
        tvMinuteParams.leftToLeft = clockSpace.getId();
        tvMinuteParams.rightToRight = clockSpace.getId();

        tvDataParams.topToTop = clockSpace.getId();
        tvDataParams.leftToLeft = clockSpace.getId();
        tvDataParams.rightToRight = clockSpace.getId();

        tvDataWeekParams.topToTop = clockSpace.getId();
        tvDataWeekParams.leftToLeft = clockSpace.getId();
        tvDataWeekParams.rightToRight = clockSpace.getId();

        // The right edge of the temperature sits flush with the minute's right edge, while the
        // unit starts just past it, so the unit appears to the right of the number.
        tvWeatherParams.topToTop = clockSpace.getId();
        tvWeatherParams.rightToRight = tvMinute.getId();

        tvWeatherUnitParams.topToTop = clockSpace.getId();
        tvWeatherUnitParams.leftToRight = tvMinute.getId();

        // The wide variant takes all its margins from MutiDeviceDimenAdapter, passing false only
        // for clockSpace. The narrow variant uses it only for clockSpace and plain getDimen for
        // the rest. The wide branch leaves the margins on the weather params as they were, because
        // those views are GONE.
        if (clockIsWide) {
            clockSpaceParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_margin_top, false), 0, 0);
            tvMinuteParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_min_margin_top, true), 0, 0);
            tvDataParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_data_margin_top, true), 0, 0);
            tvDataWeekParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_week_margin_top, true), 0, 0);
        } else {
            clockSpaceParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_narrow_margin_top, false), 0, 0);
            tvMinuteParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_min_margin_top), 0, 0);
            tvDataParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_data_margin_top), 0, 0);
            tvDataWeekParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_week_margin_top), 0, 0);
            tvWeatherParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_weather_margin_top), 0, 0);
            tvWeatherUnitParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_weather_margin_top), 0, 0);
        }

        // Writing the params back is what applies the edited constraints and margins and asks for
        // a new layout pass.
        clockSpace.setLayoutParams(clockSpaceParams);
        tvMinute.setLayoutParams(tvMinuteParams);
        tvData.setLayoutParams(tvDataParams);
        tvDataWeek.setLayoutParams(tvDataWeekParams);
        tvWeather.setLayoutParams(tvWeatherParams);
        tvWeatherUnit.setLayoutParams(tvWeatherUnitParams);

    }

    private void initTextParams() {
        // The date lines get a fixed MiSans typeface. The minute and weather share the aesthetics
        // typeface, which depends on the width variant.
        Typeface typefaceData = FontUtils.getMiSans(450);
        Typeface typefaceClock = FontUtils.getAestheticsTypeFace(clockIsWide);

        tvMinute.setTypeface(typefaceClock);
        tvWeather.setTypeface(typefaceClock);
        tvWeatherUnit.setTypeface(typefaceClock);
        tvData.setTypeface(typefaceData);
        tvDataWeek.setTypeface(typefaceData);

        // The dimension values are already pixels, so sizes are set with COMPLEX_UNIT_PX. The
        // plain setTextSize(float) would treat them as sp and scale them again.
        float clockTextSize = clockIsWide ? MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_hour_wide_text_size, true) : getDimen(R.dimen.miui_aesthetics_a_hour_narrow_text_size);
        float dataTextSize = clockIsWide ? MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_data_wide_text_size, true) : getDimen(R.dimen.miui_aesthetics_a_data_narrow_text_size);
        tvMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize);
        tvWeather.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize);
        tvWeatherUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize);
        tvData.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        tvDataWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        // Called on every tick: the inherited magazine group is centered at the parent's top with
        // a top margin chosen by the width variant.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mMagazineGroup.getLayoutParams();
        params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        if (clockIsWide)
            params.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_wide_magazine_margin_top), 0, 0);
        else
            params.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_narrow_magazine_margin_top), 0, 0);
        mMagazineGroup.setLayoutParams(params);

        // Only the minute is drawn as text. The content description spells out the full time in
        // the 12- or 24-hour pattern, so accessibility reads more than the visible digits.
        String formatTime = ClassicClockTimeUtils.getTimeString(mCalendar.get(Calendar.MINUTE), true);
        tvMinute.setText(formatTime);
        tvMinute.setContentDescription(mCalendar.format(getContext(), getResources().getString(m24HourFormat ?
                R.string.miui_aesthetics_a_notification_format_24 : R.string.miui_aesthetics_a_notification_format_12)));

        // Only the zh language with country CN, HK or TW gets the lunar line. A zh locale with any
        // other country, for example Singapore, falls through to the upper-cased date and weekday.
        String locale = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (locale.equals("zh") && (country.equals("CN") || country.equals("HK") || country.equals("TW"))) {
            tvData.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_aesthetics_a_data_format)));
            tvData.setContentDescription(mCalendar.format(getContext(), getContext().getString(R.string.miui_aesthetics_a_data_format)));

            String lunar_text;
            String tts_text;
            String solarTerms = ClassicClockTimeUtils.getSolarTerms(getContext(), mCalendar);
            String lunarCalendarString = ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar);
            // When the day has a solar term, the lunar date is shown first and the term second.
            // Otherwise the sexagenary cycle is shown first and the lunar date second, using the
            // same format resource. The spoken text joins the same two parts with a comma.
            if (!TextUtils.isEmpty(solarTerms)) {
                lunar_text = getResources().getString(R.string.format_lunar_calendar_solar_terms, lunarCalendarString, solarTerms);
                tts_text = lunarCalendarString + "," + solarTerms;
            } else {
                String sexagenaryCycleString = ClassicClockTimeUtils.getSexagenaryCycleString(getContext(), mCalendar);
                lunar_text = getResources().getString(R.string.format_lunar_calendar_solar_terms, sexagenaryCycleString, lunarCalendarString);
                tts_text = sexagenaryCycleString + "," + lunarCalendarString;
            }
            tvDataWeek.setText(lunar_text);
            tvDataWeek.setContentDescription(tts_text);
        } else {
            tvData.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_rhombus_clock_date)).toUpperCase());
            tvDataWeek.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_rhombus_clock_week_full)).toUpperCase());
        }

        // The unit is always shown. The number shows a placeholder, with a no-data description,
        // when there is no weather bean or its temperature is flagged invalid.
        tvWeatherUnit.setText(getResources().getString(R.string.temperature_unit));
        if (mWeatherBean == null) {
            tvWeather.setText(getResources().getString(R.string.no_data_placeholder_string));
            tvWeather.setContentDescription(getResources().getString(R.string.weather_no_data));
        } else {
            if (mWeatherBean.getTemperatureValid()) {
                // getTemperature picks the plural form, while the unit-less temperature text and
                // the weather description fill the format arguments.
                String accessibilityContent = getResources().getQuantityString(R.plurals.weather_temperature_desc, mWeatherBean.getTemperature(), mWeatherBean.getTemperatureWithoutUnit(), mWeatherBean.getDescription());
                tvWeather.setText(mWeatherBean.getTemperatureWithoutUnit());
                tvWeather.setContentDescription(accessibilityContent);
            } else {
                tvWeather.setText(getResources().getString(R.string.no_data_placeholder_string));
                tvWeather.setContentDescription(getResources().getString(R.string.weather_no_data));
            }
        }
    }

    @Override
    public void updateColor() {
        super.updateColor();
        // Reapplies the plain text colors from mClockInfo after the base class has updated it.
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case FULL_MINUTE:
                return tvMinute;
            case FULL_DATE:
                return tvData;
            case FULL_WEEK:
                return tvDataWeek;
            case WEATHER:
                return tvWeather;
            case WEATHER_UNIT:
                return tvWeatherUnit;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    public void setClockPalette(int type, boolean force, Map<String, Integer> colorMap, boolean isFacadePalette) {
        super.setClockPalette(type, force, colorMap, isFacadePalette);
        // Once the base class has applied the palette, the blend colors it left in mClockInfo are
        // pushed to the views.
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }

    @Override
    public void clearColorEffect(boolean isRemove) {
        super.clearColorEffect(isRemove);

        // Without clock info there is nothing to clear beyond what the base class did. Otherwise
        // the container's effects are cleared first, then each text view's.
        if (mClockInfo == null) {
            return;
        }
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, isRemove);
        ClockEffectUtils.clearClockEffectsView(tvMinute, mClockInfo, isRemove);
        ClockEffectUtils.clearClockEffectsView(tvData, mClockInfo, isRemove);
        ClockEffectUtils.clearClockEffectsView(tvDataWeek, mClockInfo, isRemove);
        ClockEffectUtils.clearClockEffectsView(tvWeather, mClockInfo, isRemove);
        ClockEffectUtils.clearClockEffectsView(tvWeatherUnit, mClockInfo, isRemove);
    }

    @Override
    public void updateClockBlendColor(int primaryBlendColor, int secondaryBlendColor, int primaryBlendAlpha, int secondaryBlendAlpha) {
        // These flags and the dark-mode alpha are computed once and shared by all five views, so
        // every view gets the same display-mode decision.
        boolean isAodType = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAODStyle = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
        boolean isNormalMode = updateTextDark(mTextDark);
        int darkModeAlpha = getTextDarkAlpha(mTextDark);

        // With no external blur container, effects are set on this view itself, using the clock's
        // blur radius. With one, pass-through blur on this view is cleared and each text view is
        // routed to the shared container.
        if (mBackgroundBlurContainer == null) {
            int radius = getDimen(R.dimen.miui_aesthetics_a_clock_blur_radius);
            ClockEffectUtils.setClockEffectsContainer(this, radius, mClockInfo, isAodType, isFullAODStyle);
        } else {
            MiuiBlurUtils.clearContainerPassBlur(this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(tvMinute, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(tvData, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(tvDataWeek, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(tvWeather, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(tvWeatherUnit, mBackgroundBlurContainer);
        }

        // Same pairing as updateClockColor: the minute, temperature and unit take the primary
        // blend color and alpha, and the two date lines take the secondary ones.
        ClockEffectUtils.setClockEffectsView(tvMinute, mClockInfo, isNormalMode, primaryBlendColor, mClockInfo.getPrimaryColor(), primaryBlendAlpha, isAodType, isFullAODStyle, darkModeAlpha);
        ClockEffectUtils.setClockEffectsView(tvData, mClockInfo, isNormalMode, secondaryBlendColor, mClockInfo.getSecondaryColor(), secondaryBlendAlpha, isAodType, isFullAODStyle, darkModeAlpha);
        ClockEffectUtils.setClockEffectsView(tvDataWeek, mClockInfo, isNormalMode, secondaryBlendColor, mClockInfo.getSecondaryColor(), secondaryBlendAlpha, isAodType, isFullAODStyle, darkModeAlpha);
        ClockEffectUtils.setClockEffectsView(tvWeather, mClockInfo, isNormalMode, primaryBlendColor, mClockInfo.getPrimaryColor(), primaryBlendAlpha, isAodType, isFullAODStyle, darkModeAlpha);
        ClockEffectUtils.setClockEffectsView(tvWeatherUnit, mClockInfo, isNormalMode, primaryBlendColor, mClockInfo.getPrimaryColor(), primaryBlendAlpha, isAodType, isFullAODStyle, darkModeAlpha);
    }

    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        tvMinute.setTextColor(primaryColor);
        tvWeather.setTextColor(primaryColor);
        tvData.setTextColor(secondaryColor);
        tvDataWeek.setTextColor(secondaryColor);
        // In a blur-mix effect with an automatic primary color, the unit uses a fixed gray at full
        // opacity. In every other case it uses the primary color at 60% alpha, so it stays dimmer
        // than the number.
        if (ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect()) && mClockInfo.isAutoPrimaryColor()) {
            tvWeatherUnit.setTextColor(Color.parseColor("#999999"));
            tvWeatherUnit.setAlpha(1f);
        } else {
            tvWeatherUnit.setTextColor(primaryColor);
            tvWeatherUnit.setAlpha(0.6f);
        }
    }

}
