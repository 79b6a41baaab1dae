package com.miui.clock.classic;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClassicContentStyle;
import com.miui.clock.module.HealthBean;
import com.miui.clock.module.MiuiClassicClockInfoBase;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.DeviceConfig;

import java.util.Locale;

import miuix.pickerwidget.date.Calendar;

/**
 * Line 1 of the classic clocks. Its style id picks what it shows: 0 nothing, 1xx the date (100
 * date and week, 101 lunar date, 103 lunar year and date), 4xx a weather figure and 5xx a health
 * figure; without weather or health data it shows the placeholder.
 */
public class ClassicTextAreaView extends MiuiTextGlassView {
    private Calendar mCalendar;
    private int mStyle;
    private WeatherBean mWeatherBean;
    private HealthBean mHealthBean;

    public ClassicTextAreaView(Context context) {
        this(context, null);
    }

    public ClassicTextAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicTextAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // Sets the starting text size through the same call used later when the screen size
        // changes.
        onScreenSizeChange();
    }

    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    /** Sets the colour and the style id, then refreshes the text. */
    public void initData(int color, int style) {
        mStyle = style;
        setTextColor(color);
        refresh();
    }

    /** Line colour and style id from a classic style info. */
    public void initData(MiuiClassicClockInfoBase info, int style) {
        initData(info.getClassicPlusSecondaryColor(), style);
    }

    public void setClockDarkMode(boolean isDark) {
        setTextColor(isDark ? Color.WHITE : Color.BLACK);
    }

    public void onScreenSizeChange() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.classic_text_signature_text_size) * DeviceConfig.calculateScale(getContext()));
    }

    public void presetData(HealthBean healthBean, WeatherBean weatherBean) {
        // Null arguments keep the current bean, so one kind of data can be set alone.
        // updateWeather and updateHealth, by contrast, also store null, which brings back the
        // placeholder.
        if (healthBean != null) {
            mHealthBean = healthBean;
        }
        if (weatherBean != null) {
            mWeatherBean = weatherBean;
        }
        refresh();
    }

    public void updateTime() {
        // Weather and health styles are skipped because their text depends only on the beans.
        if (!ClassicContentStyle.Weather.isWeatherType(mStyle) && !ClassicContentStyle.Health.isHealthType(mStyle)) {
            refresh();
        }
    }

    public void updateWeather(WeatherBean weatherBean) {
        mWeatherBean = weatherBean;
        refresh();
    }

    public void updateHealth(HealthBean healthBean) {
        mHealthBean = healthBean;
        refresh();
    }

    private void refresh() {
        setText(buildText());
    }

    private String buildText() {
        Context context = getContext();
        // Weather and health are checked before the 0 case; the ClassicContentStyle helpers decide
        // which ids count as each.
        if (ClassicContentStyle.Weather.isWeatherType(mStyle)) {
            return mWeatherBean == null ? context.getString(R.string.no_data_placeholder_string) : weatherText(mWeatherBean);
        }
        if (ClassicContentStyle.Health.isHealthType(mStyle)) {
            return mHealthBean == null ? context.getString(R.string.no_data_placeholder_string) : healthText(mHealthBean);
        }
        if (mStyle == 0) {
            return "";
        }
        if (mCalendar == null) {
            // Creates its own calendar when none was passed in, so the view also works on its own.
            mCalendar = new Calendar();
        }
        // Set to the current time on every build, which also moves a calendar shared with the
        // clock.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        switch (mStyle) {
            case 101:
                return ClassicClockTimeUtils.getLunarCalendarString(context, mCalendar);
            case 103:
                return ClassicClockTimeUtils.getSexagenaryCycleString(context, mCalendar)
                        + ClassicClockTimeUtils.getLunarCalendarString(context, mCalendar);
            default:
                // Every other non-zero id that is not weather or health, 100 among them, shows the
                // date with the weekday.
                return ClassicClockTimeUtils.getDateWithWeekString(context, mCalendar);
        }
    }

    private String weatherText(WeatherBean bean) {
        Context context = getContext();
        String text;
        switch (mStyle) {
            case 401:
                text = resString(bean.getAqiLevelDescResID());
                break;
            case 404:
                int minutes = bean.getSunriseMinuteTime();
                // Minutes since midnight split into hours and minutes: 385 gives 385/60 = 6 and
                // 385%60 = 25, shown as "06:25".
                text = String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
                break;
            case 405:
                text = resString(bean.getUVILevelDescResID());
                break;
            case 406:
                text = bean.getSomatosensoryTemperatureWithUnit(context);
                break;
            case 407:
                text = bean.getWindStrength();
                break;
            case 408:
                // The percent sign is added here, not by the bean.
                text = bean.getHumidity() + "%";
                break;
            default:
                // Any other weather id shows the temperature followed by the unit string.
                text = bean.getTemperature() + context.getString(R.string.temperature_unit);
                break;
        }
        // Null or empty results, such as a resource id of 0 passed through resString, show the
        // placeholder.
        return TextUtils.isEmpty(text) ? context.getString(R.string.no_data_placeholder_string) : text;
    }

    private String healthText(HealthBean bean) {
        switch (mStyle) {
            case 502:
                return bean.getCaloriesNowString();
            case 504:
                return bean.getStandCountNowString();
            case 508:
                return bean.getSportTimeNowString();
            default:
                // Any other health id shows the step count.
                return bean.getStepCountNowString();
        }
    }

    private String resString(int resId) {
        // A resource id of 0 means there is no description; returning null lets weatherText fall
        // back to the placeholder.
        return resId == 0 ? null : getContext().getString(resId);
    }
}
