/*
 * Renders a clock preview with hour and minute, two date lines and an optional temperature, all
 * placed in a ConstraintLayout that init inflates. setStyle drives the layout: it records whether
 * style 1 (wide) is active and fetches weather synchronously for style 2. It then rebuilds every
 * layout param and font, so it relies on the views found in init. updateTime fills the texts from
 * the base class calendar and mWeatherBean: zh-CN, zh-HK and zh-TW get a lunar-calendar date line,
 * and other locales an uppercased date and weekday. setClockDarkMode only recolours the six text
 * views.
 */
package com.miui.clock.aesthetics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.MiuiClockPreviewBaseView;
import com.miui.clock.R;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.DataUtils;
import com.miui.clock.utils.FontUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

import miuix.pickerwidget.date.Calendar;

public class MiuiAestheticsAPreviewView extends MiuiClockPreviewBaseView {
    /**
     * Vertical guideline that init fixes at half the width; initViewParams centres the clock space
     * on it.
     */
    private Guideline guidelineV50;
    /**
     * Invisible anchor whose height and top margin set the vertical position of the whole clock;
     * every text view's top is constrained to its top.
     */
    private Space clockSpace;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvWeather;
    private TextView tvWeatherUnit;
    private TextView tvData;
    private TextView tvDataWeek;
    /**
     * True only for style 1. setStyle writes it before initViewParams and initTextParams read it,
     * so both pick wide or narrow sizes for the current style.
     */
    private boolean clockIsWide;
    /**
     * Weather shown by updateTime, where null means placeholder text. It is refreshed only when
     * style 2 is set, so other styles keep whatever value was last stored.
     */
    protected WeatherBean mWeatherBean;
    /**
     * User id checked by getSpecialContext; a value of 0 there means the given context is used
     * unchanged.
     */
    private int mCurrentUserId;
    /**
     * Reflection handles cached by getSpecialContext after the first lookup, so later calls skip
     * the getMethod and getConstructor searches.
     */
    private Method mMethodCreateContextAsUser;
    private Constructor mConstructorUserHandle;

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    public float getScaleRadio() {
        return 0.5f;
    }

    public MiuiAestheticsAPreviewView(@NonNull Context context) {
        super(context);
    }

    public MiuiAestheticsAPreviewView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MiuiAestheticsAPreviewView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    public void init() {
        super.init();
        // With this view as root, inflate attaches the layout to it and returns it, so the lookups
        // below search this view's children.
        View inflate = View.inflate(this.mContext, R.layout.miui_clock_layout_aesthetics_a_preview, this);
        int i = R.id.guideline;
        this.guidelineV50 = (Guideline) inflate.findViewById(i);
        // A value of 0.5 places the guideline at the horizontal midpoint, which centres the clock.
        this.guidelineV50.setGuidelinePercent(0.5f);
        this.guidelineV50 = (Guideline) inflate.findViewById(i);
        this.clockSpace = (Space) inflate.findViewById(R.id.clock_space);
        this.tvHour = (TextView) inflate.findViewById(R.id.tv_hour);
        this.tvMinute = (TextView) inflate.findViewById(R.id.tv_minute);
        this.tvWeather = (TextView) inflate.findViewById(R.id.tv_weather);
        this.tvWeatherUnit = (TextView) inflate.findViewById(R.id.tv_weather_unit);
        this.tvData = (TextView) inflate.findViewById(R.id.tv_data);
        this.tvDataWeek = (TextView) inflate.findViewById(R.id.tv_data_week);
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    public void setStyle(int style) {
        // super.setStyle runs first; hasWeatherType reads mStyle, not the argument.
        super.setStyle(style);
        if (hasWeatherType()) {
            queryDataSync();
        }
        // Style 1 is wide and hides the temperature and its unit. Every other style is narrow and
        // shows them, e.g. style 2 fetches weather above and then displays it.
        boolean isWide = true;
        if (style != 1) {
            isWide = false;
        }
        this.clockIsWide = isWide;
        this.tvWeather.setVisibility(isWide ? View.GONE : View.VISIBLE);
        this.tvWeatherUnit.setVisibility(this.clockIsWide ? View.GONE : View.VISIBLE);
        // Layout and text params are rebuilt from clockIsWide on each call, so both calls must
        // follow the assignment above.
        initViewParams();
        initTextParams();
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    protected void updateTime() {
        super.updateTime();
        // getHourInt applies the 12-hour mapping unless m24HourFormat is set; both numbers pass
        // through getTimeString before display.
        int hourInt = getHourInt(this.m24HourFormat, this.mCalendar);
        int i = this.mCalendar.get(Calendar.MINUTE);
        String timeString = ClassicClockTimeUtils.getTimeString(hourInt, true);
        String timeString2 = ClassicClockTimeUtils.getTimeString(i, true);
        this.tvHour.setText(timeString);
        // The spoken hour uses a full time pattern from resources, picked by the 24-hour flag,
        // instead of the bare hour digits.
        this.tvHour.setContentDescription(this.mCalendar.format(getContext(), getResources().getString(this.m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24 : R.string.miui_aesthetics_a_notification_format_12)));
        this.tvMinute.setText(timeString2);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Only language zh with country CN, HK or TW gets the lunar second line; zh with any other
        // country falls to the else branch.
        if (language.equals("zh") && (country.equals("CN") || country.equals("HK") || country.equals("TW"))) {
            this.tvData.setText(this.mCalendar.format(getContext(), getResources().getString(R.string.miui_aesthetics_a_data_format)));
            this.tvData.setContentDescription(this.mCalendar.format(getContext(), getContext().getString(R.string.miui_aesthetics_a_data_format)));
            String solarTerms = ClassicClockTimeUtils.getSolarTerms(getContext(), this.mCalendar);
            String lunarCalendarString = ClassicClockTimeUtils.getLunarCalendarString(getContext(), this.mCalendar);
            String format;
            String description;
            // With no solar term on this date, the line pairs the sexagenary-cycle string with the
            // lunar date. With one, the lunar date comes first and the solar term takes the second
            // slot. The same pair joined by a comma becomes the content description.
            if (TextUtils.isEmpty(solarTerms)) {
                String sexagenaryCycleString = ClassicClockTimeUtils.getSexagenaryCycleString(getContext(), this.mCalendar);
                format = getResources().getString(R.string.format_lunar_calendar_solar_terms, sexagenaryCycleString, lunarCalendarString);
                description = sexagenaryCycleString + "," + lunarCalendarString;
            } else {
                format = getResources().getString(R.string.format_lunar_calendar_solar_terms, lunarCalendarString, solarTerms);
                description = lunarCalendarString + "," + solarTerms;
            }
            this.tvDataWeek.setText(format);
            this.tvDataWeek.setContentDescription(description);
        } else {
            // Both lines are formatted from the rhombus clock's date and full-weekday patterns and
            // uppercased with the default locale.
            this.tvData.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_rhombus_clock_date)).toUpperCase());
            this.tvDataWeek.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_rhombus_clock_week_full)).toUpperCase());
        }
        this.tvWeatherUnit.setText(getResources().getString(R.string.temperature_unit));
        // The temperature view has three outcomes. With no bean or an invalid temperature it shows
        // the placeholder and a no-data description. With a valid temperature it shows the value
        // without a unit, because the separate unit view already shows the unit.
        if (this.mWeatherBean == null) {
            this.tvWeather.setText(getResources().getString(R.string.no_data_placeholder_string));
            this.tvWeather.setContentDescription(getResources().getString(R.string.weather_no_data));
            return;
        }
        if (this.mWeatherBean.getTemperatureValid()) {
            // The plural form is chosen by the integer temperature, e.g. 1 versus 25, and the text
            // fills in the unitless value and the weather description.
            String quantityString = getResources().getQuantityString(R.plurals.weather_temperature_desc, this.mWeatherBean.getTemperature(), new Object[]{this.mWeatherBean.getTemperatureWithoutUnit(), this.mWeatherBean.getDescription()});
            this.tvWeather.setText(this.mWeatherBean.getTemperatureWithoutUnit());
            this.tvWeather.setContentDescription(quantityString);
            return;
        }
        this.tvWeather.setText(getResources().getString(R.string.no_data_placeholder_string));
        this.tvWeather.setContentDescription(getResources().getString(R.string.weather_no_data));
    }

    @Override // com.miui.clock.MiuiClockPreviewBaseView
    public void setClockDarkMode(boolean isDark) {
        // In both modes hour, minute and temperature share one primary colour, and the unit and
        // both date lines share a secondary one.
        if (isDark) {
            this.tvHour.setTextColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90));
            this.tvMinute.setTextColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90));
            this.tvWeather.setTextColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90));
            this.tvWeatherUnit.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_BA));
            this.tvData.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_BA));
            this.tvDataWeek.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_BA));
            return;
        }
        this.tvHour.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color));
        this.tvMinute.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color));
        this.tvWeather.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color));
        this.tvWeatherUnit.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_60));
        this.tvData.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_60));
        this.tvDataWeek.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_60));
    }

    private void initViewParams() {
        // Every call builds new LayoutParams, so margins from a previous style never carry over.
        // topToTop is the parent. Both horizontal edges of the space attach to the guideline,
        // which centres the space on it.
        Constraints.LayoutParams spaceParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        spaceParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        spaceParams.leftToLeft = this.guidelineV50.getId();
        spaceParams.rightToRight = this.guidelineV50.getId();
        // Hour, minute and both date lines are centred horizontally on the space and all start at
        // its top. Only the top margins set below stack them, so the hour sits at the top edge.
        ConstraintLayout.LayoutParams hourParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        Constraints.LayoutParams minuteParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        Constraints.LayoutParams dateParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        Constraints.LayoutParams dateWeekParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        Constraints.LayoutParams weatherParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        Constraints.LayoutParams weatherUnitParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        hourParams.topToTop = this.clockSpace.getId();
        hourParams.leftToLeft = this.clockSpace.getId();
        hourParams.rightToRight = this.clockSpace.getId();
        minuteParams.topToTop = this.clockSpace.getId();
        minuteParams.leftToLeft = this.clockSpace.getId();
        minuteParams.rightToRight = this.clockSpace.getId();
        dateParams.topToTop = this.clockSpace.getId();
        dateParams.leftToLeft = this.clockSpace.getId();
        dateParams.rightToRight = this.clockSpace.getId();
        dateWeekParams.topToTop = this.clockSpace.getId();
        dateWeekParams.leftToLeft = this.clockSpace.getId();
        dateWeekParams.rightToRight = this.clockSpace.getId();
        // The temperature's right edge lines up with the minute's right edge and the unit starts
        // just right of the minute, so both follow the minute's width.
        weatherParams.topToTop = this.clockSpace.getId();
        weatherParams.rightToRight = this.tvMinute.getId();
        weatherUnitParams.topToTop = this.clockSpace.getId();
        weatherUnitParams.leftToRight = this.tvMinute.getId();
        // Wide mode sets no weather margins because setStyle has hidden those views. The narrow
        // branch gives the temperature and its unit the same top margin so they sit on one line.
        if (this.clockIsWide) {
            spaceParams.height = getDimenWithScale(R.dimen.miui_aesthetics_a_pre_wide_height);
            spaceParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_pre_wide_margin_top), 0, 0);
            minuteParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_wide_min_margin_top), 0, 0);
            dateParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_wide_data_margin_top), 0, 0);
            dateWeekParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_wide_week_margin_top), 0, 0);
        } else {
            spaceParams.height = getDimenWithScale(R.dimen.miui_aesthetics_a_pre_narrow_height);
            spaceParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_pre_narrow_margin_top), 0, 0);
            minuteParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_narrow_min_margin_top), 0, 0);
            dateParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_narrow_data_margin_top), 0, 0);
            dateWeekParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_narrow_week_margin_top), 0, 0);
            weatherParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_narrow_weather_margin_top), 0, 0);
            weatherUnitParams.setMargins(0, getDimenWithScale(R.dimen.miui_aesthetics_a_clock_narrow_weather_margin_top), 0, 0);
        }
        // The new params take effect only once assigned, and each view gets its own object.
        this.clockSpace.setLayoutParams(spaceParams);
        this.tvHour.setLayoutParams(hourParams);
        this.tvMinute.setLayoutParams(minuteParams);
        this.tvData.setLayoutParams(dateParams);
        this.tvDataWeek.setLayoutParams(dateWeekParams);
        this.tvWeather.setLayoutParams(weatherParams);
        this.tvWeatherUnit.setLayoutParams(weatherUnitParams);
    }

    private void initTextParams() {
        // Both date lines use the MiSans face from FontUtils, while the four clock-face views
        // share the aesthetics face picked by clockIsWide.
        Typeface miSans = FontUtils.getMiSans(450);
        Typeface aestheticsTypeFace = FontUtils.getAestheticsTypeFace(this.clockIsWide);
        this.tvHour.setTypeface(aestheticsTypeFace);
        this.tvMinute.setTypeface(aestheticsTypeFace);
        this.tvWeather.setTypeface(aestheticsTypeFace);
        this.tvWeatherUnit.setTypeface(aestheticsTypeFace);
        this.tvData.setTypeface(miSans);
        this.tvDataWeek.setTypeface(miSans);
        // Hour, minute, temperature and unit share the hour size, so the unit is as large as the
        // digits, and both date lines share the date size. Each size comes from getDimenWithScale
        // for the current width mode.
        float dimenWithScale = this.clockIsWide ? getDimenWithScale(R.dimen.miui_aesthetics_a_hour_wide_text_size) : getDimenWithScale(R.dimen.miui_aesthetics_a_hour_narrow_text_size);
        float dimenWithScale2 = this.clockIsWide ? getDimenWithScale(R.dimen.miui_aesthetics_a_data_wide_text_size) : getDimenWithScale(R.dimen.miui_aesthetics_a_data_narrow_text_size);
        // COMPLEX_UNIT_PX treats these sizes as raw pixels, so setTextSize adds no further density
        // scaling.
        this.tvHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenWithScale);
        this.tvMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenWithScale);
        this.tvWeather.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenWithScale);
        this.tvWeatherUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenWithScale);
        this.tvData.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenWithScale2);
        this.tvDataWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenWithScale2);
    }

    private void queryDataSync() {
        // Fetches on the calling thread and logs the elapsed milliseconds; the stored bean is null
        // for any style but 2.
        long currentTimeMillis = System.currentTimeMillis();
        // The context may first be switched to another user's, as getSpecialContext decides.
        Context specialContext = getSpecialContext(this.mContext);
        WeatherBean weatherBeanSync = hasWeatherType() ? getWeatherBeanSync(specialContext) : null;
        Log.i("MiuiAestheticsAPreviewView", "getWeatherBeanSync use time = " + (System.currentTimeMillis() - currentTimeMillis));
        this.mWeatherBean = weatherBeanSync;
    }

    private WeatherBean getWeatherBeanSync(Context context) {
        // The context is passed wrapped in a WeakReference, together with the fixed argument "2".
        return DataUtils.getWeatherBean(new WeakReference<>(context), "2");
    }

    private boolean hasWeatherType() {
        // Style 2 is the only style that fetches weather.
        return this.mStyle == 2;
    }

    private Context getSpecialContext(Context context) {
        String packageName;
        // The original context is returned when the user id is 0, or when the package is neither
        // com.android.systemui nor com.miui.aod. The package name is read only for a nonzero id.
        if (this.mCurrentUserId == 0 || (!"com.android.systemui".equals((packageName = context.getPackageName())) && !"com.miui.aod".equals(packageName))) {
            return context;
        }
        try {
            // createContextAsUser and the UserHandle(int) constructor are reached by reflection,
            // looked up once and reused; the call passes the flag value 1.
            if (this.mMethodCreateContextAsUser == null) {
                this.mMethodCreateContextAsUser = Context.class.getMethod("createContextAsUser", UserHandle.class, Integer.TYPE);
            }
            if (this.mConstructorUserHandle == null) {
                this.mConstructorUserHandle = UserHandle.class.getConstructor(Integer.TYPE);
            }
            return (Context) this.mMethodCreateContextAsUser.invoke(context, this.mConstructorUserHandle.newInstance(Integer.valueOf(this.mCurrentUserId)), 1);
        } catch (Exception e) {
            Log.e("MiuiAestheticsAPreviewView", "get special context fail", e);
            return context;
        }
    }

    /**
     * In 24-hour mode the calendar's HOUR value is returned unchanged. Otherwise 0 maps to 12 and
     * 13 or more drop by 12, e.g. 15 gives 3 and 0 gives 12. Values 1 to 12 pass through, so noon
     * stays 12.
     */
    public int getHourInt(boolean is24Hour, Calendar calendar) {
        int hour;
        if (is24Hour) {
            return calendar.get(Calendar.HOUR);
        }
        int hourOfDay = calendar.get(Calendar.HOUR);
        if (hourOfDay == 0) {
            hour = 12;
        } else if (hourOfDay >= 13) {
            hour = hourOfDay - 12;
        } else {
            return hourOfDay;
        }
        return hour;
    }
}
