/*
 * Lays out and fills a single-screen clock with hour, minute, a date line, a date-detail line and,
 * in the narrow style only, a temperature with its unit. initView caches the views once.
 * setClockStyle then derives visibility, constraints, margins, typefaces and text sizes from
 * clockIsWide, so it needs those cached views. updateTime writes text and spoken descriptions from
 * the inherited mCalendar, m24HourFormat and mWeatherBean, and updateColor paints from mClockInfo.
 * getIClockView hands single text views to callers by ClockViewType, and getTopMargin reports the
 * same container offset that initViewParams applies.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;

import java.util.Locale;

public class MiuiAestheticsASingleClock extends MiuiAestheticsABase implements MiuiClockController.IClockView {

    private ConstraintLayout liClockContainer;
    private Guideline guidelineV50;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvWeather;
    private TextView tvWeatherUnit;
    private TextView tvData;
    private TextView tvDataWeek;

    public MiuiAestheticsASingleClock(Context context) {
        super(context);
    }

    public MiuiAestheticsASingleClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiAestheticsASingleClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calls the base first, then caches the child views; setClockStyle, updateTime and updateColor
     * all dereference these fields, so this must run before any of them.
     */
    @Override
    protected void initView() {
        super.initView();
        liClockContainer = (ConstraintLayout) findViewById(R.id.li_clock_container);
        guidelineV50 = (Guideline) findViewById(R.id.guideline);
        // Pins the guideline at the 50% position of its parent.
        guidelineV50.setGuidelinePercent(0.5f);
        guidelineV50 = (Guideline) findViewById(R.id.guideline);
        tvHour = (TextView) findViewById(R.id.tv_hour);
        tvMinute = (TextView) findViewById(R.id.tv_minute);
        tvWeather = (TextView) findViewById(R.id.tv_weather);
        tvWeatherUnit = (TextView) findViewById(R.id.tv_weather_unit);
        tvData = (TextView) findViewById(R.id.tv_data);
        tvDataWeek = (TextView) findViewById(R.id.tv_data_week);
    }

    /**
     * Rebuilds all layout and text settings on every call, so switching between wide and narrow
     * replaces the params rather than patching them; clockIsWide is read only after the base call
     * returns.
     */
    @Override
    protected void setClockStyle(int style) {
        super.setClockStyle(style);
        // Wide style hides the temperature and its unit as GONE, so they take no space;
        // initViewParams also gives them no top margin in that case.
        tvWeather.setVisibility(this.clockIsWide ? View.GONE : View.VISIBLE);
        tvWeatherUnit.setVisibility(this.clockIsWide ? View.GONE : View.VISIBLE);
        initViewParams();
        initTextParams();
    }

    /**
     * Creates fresh wrap-content (-2) params for each view and replaces the old ones, so
     * constraints from XML on these views do not survive. The container is pinned to the parent
     * (id 0) top, left and right; hour, minute and both date lines are centered on the container
     * and separated only by their top margins, not chained to each other.
     */
    private void initViewParams() {
        Constraints.LayoutParams containerParams = new Constraints.LayoutParams(-2, -2);
        containerParams.topToTop = 0;
        containerParams.leftToLeft = 0;
        containerParams.rightToRight = 0;
        Constraints.LayoutParams hourParams = new Constraints.LayoutParams(-2, -2);
        Constraints.LayoutParams minuteParams = new Constraints.LayoutParams(-2, -2);
        Constraints.LayoutParams dataParams = new Constraints.LayoutParams(-2, -2);
        Constraints.LayoutParams dataWeekParams = new Constraints.LayoutParams(-2, -2);
        Constraints.LayoutParams weatherParams = new Constraints.LayoutParams(-2, -2);
        Constraints.LayoutParams weatherUnitParams = new Constraints.LayoutParams(-2, -2);
        Constraints.LayoutParams batteryParams = new Constraints.LayoutParams((int) (DeviceConfig.calculateScale(getContext()) * 195.0f), (int) (DeviceConfig.calculateScale(getContext()) * 55.0f));
        hourParams.topToTop = this.liClockContainer.getId();
        hourParams.leftToLeft = this.liClockContainer.getId();
        hourParams.rightToRight = this.liClockContainer.getId();
        minuteParams.topToTop = this.liClockContainer.getId();
        minuteParams.leftToLeft = this.liClockContainer.getId();
        minuteParams.rightToRight = this.liClockContainer.getId();
        dataParams.topToTop = this.liClockContainer.getId();
        dataParams.leftToLeft = this.liClockContainer.getId();
        dataParams.rightToRight = this.liClockContainer.getId();
        dataWeekParams.topToTop = this.liClockContainer.getId();
        dataWeekParams.leftToLeft = this.liClockContainer.getId();
        dataWeekParams.rightToRight = this.liClockContainer.getId();
        // The temperature ends at the minute's right edge and the unit starts just right of the
        // minute, so both follow the minute's width.
        weatherParams.topToTop = this.liClockContainer.getId();
        weatherParams.rightToRight = this.tvMinute.getId();
        weatherUnitParams.topToTop = this.liClockContainer.getId();
        weatherUnitParams.leftToRight = this.tvMinute.getId();
        batteryParams.topToTop = this.liClockContainer.getId();
        batteryParams.leftToLeft = this.liClockContainer.getId();
        batteryParams.rightToRight = this.liClockContainer.getId();
        // Wide margins come from MutiDeviceDimenAdapter and narrow ones mostly from getDimen; the
        // hour gets no margin and sits at the container top in both styles.
        if (this.clockIsWide) {
            containerParams.topMargin = MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_single_margin_top, false);
            minuteParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_min_margin_top, true), 0, 0);
            dataParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_data_margin_top, true), 0, 0);
            dataWeekParams.setMargins(0, MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_week_margin_top, true), 0, 0);
        } else {
            containerParams.topMargin = MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_narrow_single_margin_top, true);
            minuteParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_min_margin_top), 0, 0);
            dataParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_data_margin_top), 0, 0);
            dataWeekParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_week_margin_top), 0, 0);
            weatherParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_weather_margin_top), 0, 0);
            weatherUnitParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_weather_margin_top), 0, 0);
            batteryParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_clock_narrow_battery_margin_top), 0, 0);
        }
        this.liClockContainer.setLayoutParams(containerParams);
        this.tvHour.setLayoutParams(hourParams);
        this.tvMinute.setLayoutParams(minuteParams);
        this.tvData.setLayoutParams(dataParams);
        this.tvDataWeek.setLayoutParams(dataWeekParams);
        this.tvWeather.setLayoutParams(weatherParams);
        this.tvWeatherUnit.setLayoutParams(weatherUnitParams);
    }

    /**
     * Hour, minute, temperature and unit share one face and one size so they read as one row of
     * glyphs, while the two date lines use the getMiSans(450) face and their own size. Sizes are
     * passed as COMPLEX_UNIT_PX, so the dimension values are applied without further scaling.
     */
    private void initTextParams() {
        float f;
        Typeface miSans = FontUtils.getMiSans(450);
        Typeface typeface = FontUtils.getAestheticsTypeFace(this.clockIsWide);
        this.tvHour.setTypeface(typeface);
        this.tvMinute.setTypeface(typeface);
        this.tvWeather.setTypeface(typeface);
        this.tvWeatherUnit.setTypeface(typeface);
        this.tvData.setTypeface(miSans);
        this.tvDataWeek.setTypeface(miSans);
        if (this.clockIsWide) {
            f = MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_hour_wide_text_size, true);
        } else {
            f = getDimen(R.dimen.miui_aesthetics_a_hour_narrow_text_size);
        }
        float dataTextSize = this.clockIsWide ? MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_data_wide_text_size, true) : getDimen(R.dimen.miui_aesthetics_a_data_narrow_text_size);
        this.tvHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
        this.tvMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
        this.tvWeather.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
        this.tvWeatherUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
        this.tvData.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        this.tvDataWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
    }

    /**
     * Runs the base update first, then formats everything from mCalendar as it stands; the hour
     * depends on m24HourFormat through getHourInt, the minute is read directly, and both go
     * through getTimeString with the same flag so they format alike.
     */
    @Override
    public void updateTime() {
        super.updateTime();
        // field 20 of the miuix calendar holds the minute
        int minutes = this.mCalendar.get(Calendar.MINUTE);
        String hourText = ClassicClockTimeUtils.getTimeString(getHourInt(this.m24HourFormat, this.mCalendar), true);
        String minuteText = ClassicClockTimeUtils.getTimeString(minutes, true);
        this.tvHour.setText(hourText);
        // Both digit views announce the whole time in the 12- or 24-hour notification format
        // rather than their own digits, so a screen reader hears a complete time from either one.
        this.tvHour.setContentDescription(this.mCalendar.format(getContext(), getResources().getString(this.m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24 : R.string.miui_aesthetics_a_notification_format_12)));
        this.tvMinute.setText(minuteText);
        this.tvMinute.setContentDescription(this.mCalendar.format(getContext(), getResources().getString(this.m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24 : R.string.miui_aesthetics_a_notification_format_12)));
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Lunar details appear only for language zh with country CN, HK or TW; zh-SG or en-CN, for
        // example, take the uppercase Gregorian date and weekday branch instead.
        if (language.equals("zh") && (country.equals("CN") || country.equals("HK") || country.equals("TW"))) {
            this.tvData.setText(this.mCalendar.format(getContext(), getResources().getString(R.string.miui_aesthetics_a_data_format)));
            this.tvData.setContentDescription(this.mCalendar.format(getContext(), getContext().getString(R.string.miui_aesthetics_a_data_format)));
            String solarTerms = ClassicClockTimeUtils.getSolarTerms(getContext(), this.mCalendar);
            String lunarCalendar = ClassicClockTimeUtils.getLunarCalendarString(getContext(), this.mCalendar);
            String dataText;
            String dataWeekText;
            // With a solar term the detail line is the lunar date plus the term; otherwise it
            // falls back to the sexagenary cycle plus the lunar date, using the same two-argument
            // format string with the parts in the other order. The spoken description joins the
            // same two parts with a comma instead.
            if (!TextUtils.isEmpty(solarTerms)) {
                dataText = getResources().getString(R.string.format_lunar_calendar_solar_terms, lunarCalendar, solarTerms);
                dataWeekText = lunarCalendar + "," + solarTerms;
            } else {
                String sexagenaryCycle = ClassicClockTimeUtils.getSexagenaryCycleString(getContext(), this.mCalendar);
                dataText = getResources().getString(R.string.format_lunar_calendar_solar_terms, sexagenaryCycle, lunarCalendar);
                dataWeekText = sexagenaryCycle + "," + lunarCalendar;
            }
            this.tvDataWeek.setText(dataText);
            this.tvDataWeek.setContentDescription(dataWeekText);
        } else {
            // toUpperCase() with no argument uses the default locale's case rules.
            this.tvData.setText(this.mCalendar.format(getContext(), getResources().getString(R.string.miui_rhombus_clock_date)).toUpperCase());
            this.tvDataWeek.setText(this.mCalendar.format(getContext(), getResources().getString(R.string.miui_rhombus_clock_week_full)).toUpperCase());
        }
        // The unit text is set on every update, whatever the weather state.
        this.tvWeatherUnit.setText(getResources().getString(R.string.temperature_unit));
        // A null bean and an invalid temperature both lead to the placeholder text and the no-data
        // description, so the view never keeps earlier digits.
        if (this.mWeatherBean == null) {
            this.tvWeather.setText(getResources().getString(R.string.no_data_placeholder_string));
            this.tvWeather.setContentDescription(getResources().getString(R.string.weather_no_data));
        } else if (this.mWeatherBean.getTemperatureValid()) {
            // getTemperature() only selects the plural form (in English, 1 picks "one" and 25
            // picks "other"); the digits shown and spoken come from getTemperatureWithoutUnit().
            String weatherContent = getResources().getQuantityString(R.plurals.weather_temperature_desc, this.mWeatherBean.getTemperature(), new Object[]{this.mWeatherBean.getTemperatureWithoutUnit(), this.mWeatherBean.getDescription()});
            this.tvWeather.setText(this.mWeatherBean.getTemperatureWithoutUnit());
            this.tvWeather.setContentDescription(weatherContent);
        } else {
            this.tvWeather.setText(getResources().getString(R.string.no_data_placeholder_string));
            this.tvWeather.setContentDescription(getResources().getString(R.string.weather_no_data));
        }
    }

    /**
     * Hour, minute and temperature take the AOD primary color; the two date lines take the
     * secondary color.
     */
    @Override
    public void updateColor() {
        super.updateColor();
        this.tvHour.setTextColor(this.mClockInfo.getAodPrimaryColor());
        this.tvMinute.setTextColor(this.mClockInfo.getAodPrimaryColor());
        this.tvWeather.setTextColor(this.mClockInfo.getAodPrimaryColor());
        this.tvData.setTextColor(this.mClockInfo.getAodSecondaryColor());
        this.tvDataWeek.setTextColor(this.mClockInfo.getAodSecondaryColor());
        // With a blur-mix effect and an automatic primary color, the unit gets a fixed gray at
        // full opacity and returns early. Otherwise it uses the primary color at 60% alpha. Alpha
        // is set in both paths because the view keeps whatever value it last had.
        if (ClockEffectUtils.isBlurMixType(this.mClockInfo.getClockEffect()) && this.mClockInfo.isAutoPrimaryColor()) {
            this.tvWeatherUnit.setTextColor(Color.parseColor("#999999"));
            this.tvWeatherUnit.setAlpha(1.0f);
            return;
        }
        this.tvWeatherUnit.setTextColor(this.mClockInfo.getAodPrimaryColor());
        this.tvWeatherUnit.setAlpha(0.6f);
    }

    /**
     * Exposes each listed ClockViewType as its own text view; every other type is resolved by the
     * base class.
     */
    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {
            case FULL_HOUR:
                return this.tvHour;
            case FULL_MINUTE:
                return this.tvMinute;
            case FULL_DATE:
                return this.tvData;
            case FULL_WEEK:
                return this.tvDataWeek;
            case WEATHER:
                return this.tvWeather;
            case WEATHER_UNIT:
                return this.tvWeatherUnit;
            default:
                return super.getIClockView(clockViewType);
        }
    }

    /**
     * Must stay in step with the container top margin in initViewParams: same dimension id and
     * same boolean argument for each style.
     */
    @Override
    public float getTopMargin() {
        if (this.clockIsWide) {
            return MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_wide_single_margin_top, false);
        }
        return MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_narrow_single_margin_top, true);
    }

    @Override
    public void setMagazineInfoVisible(boolean isVisible) {
    }
}
