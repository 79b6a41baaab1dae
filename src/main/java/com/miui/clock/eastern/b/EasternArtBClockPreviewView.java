/*
 * Shows a half-scale preview of an eastern-art clock face: hour and minute digits split by a
 * tinted colon drawable, with either a Chinese block (week, year, lunar date, weather) or a
 * non-Chinese block (full weekday, dotted date, city, weather). The default locale, read in init,
 * decides which block is shown. init binds every view, so the other methods assume it has run.
 * updateTime fills the text, starts a weather fetch, toggles visibility and calls
 * updateLayoutParams. That method rescales sizes through getDimen and reapplies the dark or light
 * color. Weather results come back through a callback that writes the weather views only while the
 * view is attached.
 */
package com.miui.clock.eastern.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockPreviewBaseView;
import com.miui.clock.R;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.WeatherFetcherController;

import java.util.Locale;

import miuix.pickerwidget.date.Calendar;

public class EasternArtBClockPreviewView extends MiuiClockPreviewBaseView {
    private TextView mTimeHour;
    private TextView mTimeMinute;
    private ImageView mColon;
    /**
     * Taken from the colon's background in init and tinted in updateColor, so the colon follows
     * the text color.
     */
    private VectorDrawable mColonBg;

    private TextView mWeek;
    private TextView mWeek2;
    private TextView mYear;
    private TextView mData;
    private TextView mWeather;
    private TextView mData2;
    private TextView mLocal;
    private TextView mWeather2;

    private ViewGroup mTimeParent;

    private WeatherBean mWeatherBean;
    private WeatherFetcherController mWeatherFetcherController;

    /**
     * Forwarded unchanged to fetchWeatherData on every query.
     */
    private boolean mHasPresetData;
    /**
     * Selects, through getSpecialContext, the context handed to the weather fetcher.
     */
    private int mCurrentUserId;

    /**
     * Captured once in init together with mCountry, so a locale change is only picked up when init
     * runs again.
     */
    protected String mLanguage;
    private String mCountry;

    public EasternArtBClockPreviewView(@NonNull Context context) {
        super(context);
    }

    public EasternArtBClockPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies one color to all ten text views and to the colon, whatever their current visibility.
     */
    public void updateColor(int normalColor) {
        mTimeHour.setTextColor(normalColor);
        mTimeMinute.setTextColor(normalColor);
        mWeek.setTextColor(normalColor);
        mWeek2.setTextColor(normalColor);
        mYear.setTextColor(normalColor);
        mData.setTextColor(normalColor);
        mWeather.setTextColor(normalColor);
        mData2.setTextColor(normalColor);
        mLocal.setTextColor(normalColor);
        mWeather2.setTextColor(normalColor);
        // SRC_IN keeps the vector's own alpha shape and replaces only its color.
        mColonBg.setColorFilter(new PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void init() {
        super.init();
        // The layout is attached to this view, so the lookups below search the inflated hierarchy.
        View view = inflate(mContext, R.layout.miui_clock_layout_eastern_art_b_preview_view, this);

        // parent
        mTimeParent = view.findViewById(R.id.eastern_art_b_preview_time_parent);

        // time
        mTimeHour = view.findViewById(R.id.eastern_art_b_preview_time_hour);
        mTimeMinute = view.findViewById(R.id.eastern_art_b_preview_time_minute);

        // week&year
        mWeek = view.findViewById(R.id.eastern_art_b_preview_week_zh);
        mWeek2 = view.findViewById(R.id.eastern_art_b_preview_week2);
        mYear = view.findViewById(R.id.eastern_art_b_preview_year_zh);

        // data&weather
        mData = view.findViewById(R.id.eastern_art_b_preview_data_zh);
        mWeather = view.findViewById(R.id.eastern_art_b_preview_weather_zh);
        mData2 = view.findViewById(R.id.eastern_art_b_preview_data2);
        mLocal = view.findViewById(R.id.eastern_art_b_preview_local);
        mWeather2 = view.findViewById(R.id.eastern_art_b_preview_weather2);

        // colon
        mColon = view.findViewById(R.id.eastern_art_b_preview_colon);
        // The cast throws ClassCastException if the layout gives the colon a background that is
        // not a VectorDrawable.
        mColonBg = (VectorDrawable) mColon.getBackground();
        mLanguage = Locale.getDefault().getLanguage();
        mCountry = Locale.getDefault().getCountry();
    }

    @SuppressLint("NonConstantResourceId")
    public void updateLayoutParams() {
        // Each cast assumes the view sits directly in a ConstraintLayout; any other parent throws
        // ClassCastException.
        ConstraintLayout.LayoutParams timeLayoutParams = (ConstraintLayout.LayoutParams) mTimeParent.getLayoutParams();

        ConstraintLayout.LayoutParams weekLayoutParams = (ConstraintLayout.LayoutParams) mWeek.getLayoutParams();
        ConstraintLayout.LayoutParams week2LayoutParams = (ConstraintLayout.LayoutParams) mWeek2.getLayoutParams();
        ConstraintLayout.LayoutParams yearLayoutParams = (ConstraintLayout.LayoutParams) mYear.getLayoutParams();
        ConstraintLayout.LayoutParams dataLayoutParams = (ConstraintLayout.LayoutParams) mData.getLayoutParams();
        ConstraintLayout.LayoutParams weatherLayoutParams = (ConstraintLayout.LayoutParams) mWeather.getLayoutParams();
        ConstraintLayout.LayoutParams data2LayoutParams = (ConstraintLayout.LayoutParams) mData2.getLayoutParams();
        ConstraintLayout.LayoutParams localLayoutParams = (ConstraintLayout.LayoutParams) mLocal.getLayoutParams();
        ConstraintLayout.LayoutParams weather2LayoutParams = (ConstraintLayout.LayoutParams) mWeather2.getLayoutParams();

        ConstraintLayout.LayoutParams colonLayoutParams = (ConstraintLayout.LayoutParams) mColon.getLayoutParams();

        // Every size below goes through getDimen, which halves the resource, so a 100 px dimension
        // becomes 50 px.
        timeLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_top);

        int marginTopRulToWeek = R.dimen.miui_eastern_art_b_horizontal_upper_data_week_margin_top;
        weekLayoutParams.topMargin = getDimen(marginTopRulToWeek);
        week2LayoutParams.topMargin = getDimen(marginTopRulToWeek);

        int marginTopWeekToYear = R.dimen.miui_eastern_art_b_horizontal_upper_data_year_margin_week_top;
        yearLayoutParams.topMargin = getDimen(marginTopWeekToYear);

        int marginTopWeekToData = R.dimen.miui_eastern_art_b_horizontal_upper_data_data_margin_week_top;
        dataLayoutParams.topMargin = getDimen(marginTopWeekToData);

        int marginTopWeekToWeather = R.dimen.miui_eastern_art_b_horizontal_upper_data_weather_margin_week_top;
        weatherLayoutParams.topMargin = getDimen(marginTopWeekToWeather);

        // The non-Chinese rows reuse the Chinese spacing resources: the dotted date matches the
        // year, the city matches the lunar date, and the second weather row matches the first.
        data2LayoutParams.topMargin = getDimen(marginTopWeekToYear);
        localLayoutParams.topMargin = getDimen(marginTopWeekToData);
        weather2LayoutParams.topMargin = getDimen(marginTopWeekToWeather);

        int upperTextHeight = R.dimen.miui_eastern_art_b_horizontal_upper_text_height;

        // All eight small text views share one row height, whichever block is visible.
        weekLayoutParams.height = getDimen(upperTextHeight);
        week2LayoutParams.height = getDimen(upperTextHeight);
        yearLayoutParams.height = getDimen(upperTextHeight);
        data2LayoutParams.height = getDimen(upperTextHeight);

        dataLayoutParams.height = getDimen(upperTextHeight);
        weatherLayoutParams.height = getDimen(upperTextHeight);
        localLayoutParams.height = getDimen(upperTextHeight);
        weather2LayoutParams.height = getDimen(upperTextHeight);

        colonLayoutParams.height = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_colon_height);

        // 设置时间字体大小，支持动态缩放
        int fontSizeTime = R.dimen.miui_eastern_art_b_horizontal_below_time_text_size;
        // Pixel units are used because getDimen already returns pixels; SP would apply the user's
        // font scale a second time.
        mTimeHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeTime));
        mTimeMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeTime));

        // 设置上方和右侧组件字体大小，支持动态缩放
        int fontSizeUT = R.dimen.miui_eastern_art_b_horizontal_upper_text_size;

        mWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));
        mWeek2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));
        mYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));
        mData.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));
        mWeather.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));
        mData2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));
        mLocal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));
        mWeather2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(fontSizeUT));


        Typeface miSerifTypeFace = FontUtils.getMiSerifForEasternArtB(mContext);

        mTimeHour.setTypeface(miSerifTypeFace);
        mTimeMinute.setTypeface(miSerifTypeFace);
        // Letter spacing is in ems, so this gives 0.5 * 0.96 = 0.48 em.
        mTimeHour.setLetterSpacing(getScaleRadio() * 0.96f);
        mTimeMinute.setLetterSpacing(getScaleRadio() * 0.96f);

        mWeek.setTypeface(miSerifTypeFace);
        mWeek2.setTypeface(miSerifTypeFace);
        mYear.setTypeface(miSerifTypeFace);
        mData2.setTypeface(miSerifTypeFace);
        mData.setTypeface(miSerifTypeFace);
        mLocal.setTypeface(miSerifTypeFace);
        mWeather.setTypeface(miSerifTypeFace);
        mWeather2.setTypeface(miSerifTypeFace);

        // Color is reapplied after every layout refresh, using the base class's current dark-mode
        // flag.
        setClockDarkMode(isDarkMode());
    }

    @Override
    public void setClockDarkMode(boolean isEnable) {
        // Passes the flag to the base class's setDarkMode, then picks one of two color resources
        // for every text view and the colon.
        super.setDarkMode(isEnable);
        updateColor(getResources().getColor(isEnable ? R.color.miui_clock_preview_dark_mode_color_20 : R.color.miui_clock_preview_light_mode_color) );
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void updateTime() {
        super.updateTime();
        // The weather fetch starts before the text is filled; its result lands later through the
        // callback in queryDataAsync.
        queryDataAsync();
        mTimeHour.setText(ClassicClockTimeUtils.getTimeString(getHourInt(m24HourFormat, mCalendar), true));
        mTimeMinute.setText(ClassicClockTimeUtils.getTimeString(getMinuteInt(m24HourFormat, mCalendar), true));
        mWeek.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_week_view_format)));
        mYear.setText(ClassicClockTimeUtils.convertYearToChinese(
                mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_year_view_format))));
        // Nests two format strings: the inner one joins the sexagenary-cycle and lunar-calendar
        // strings, and the outer one puts that after the formatted date.
        mData.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms,
                mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_data_view_format)),
                getResources().getString(R.string.format_lunar_calendar_solar_terms_continuous,
                        ClassicClockTimeUtils.getSexagenaryCycleString(getContext(), mCalendar),
                        ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar))));
        mWeek2.setText(mCalendar.format(getContext(), getResources().getString(R.string.format_full_day_of_week)));
        mData2.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_smart_frame_clock_date_dot)));
        // Both text sets are filled on every call; only visibility decides which block the user
        // sees.
        if (isChineseLanguageOrCountry()) {
            mWeek.setVisibility(View.VISIBLE);
            mYear.setVisibility(View.VISIBLE);
            mData.setVisibility(View.VISIBLE);
            mWeather.setVisibility(View.VISIBLE);
            mWeek2.setVisibility(View.GONE);
            mLocal.setVisibility(View.GONE);
            mData2.setVisibility(View.GONE);
            mWeather2.setVisibility(View.GONE);
        } else {
            // The week view is made INVISIBLE rather than GONE, so it still takes up its space in
            // the layout while hidden.
            mWeek.setVisibility(View.INVISIBLE);
            mYear.setVisibility(View.GONE);
            mData.setVisibility(View.GONE);
            mWeather.setVisibility(View.GONE);
            mWeek2.setVisibility(View.VISIBLE);
            mData2.setVisibility(View.VISIBLE);
            mWeather2.setVisibility(View.VISIBLE);
            mLocal.setVisibility(View.VISIBLE);
        }

        // Sizes and colors are recomputed on every time update, not only once after init.
        updateLayoutParams();
    }

    /**
     * In 12-hour mode, 0 maps to 12, values 1 to 12 pass through, and 13 to 23 lose 12, so 15
     * becomes 3. In 24-hour mode the field is returned unchanged.
     */
    public int getHourInt(boolean is24HourFormat, Calendar calendar) {
        // 18: hour of day field
        if (is24HourFormat) {
            return calendar.get(Calendar.HOUR);
        } else {
            int hour = calendar.get(Calendar.HOUR);
            if (hour == 0) {
                return 12;
            } else if (hour < 13) {
                return hour;
            } else {
                return hour - 12;
            }
        }
    }

    /**
     * Both formats return the same minute field.
     */
    public int getMinuteInt(boolean is24HourFormat, Calendar calendar) {
        // 20: minute field
        return calendar.get(Calendar.MINUTE);
    }

    public void updateWeatherInfo(WeatherBean weatherBean) {
        // A null bean only logs; the weather views keep whatever text they already had.
        if (weatherBean == null) {
            Log.d("EasternArtBClockPreviewView", "updateWeatherInfo " + " bean" + " == null");
            return;
        }
        // The inner format joins the description with "-", and the outer one adds the temperature
        // after that.
        mWeather.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms, getResources().getString(R.string.format_lunar_calendar_solar_terms_continuous, weatherBean.getDescription(), "-"), weatherBean.getTemperature()));
        // The non-Chinese row joins only the description and the temperature, while the city goes
        // to its own view.
        mWeather2.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms, weatherBean.getDescription(), weatherBean.getTemperature()));
        mLocal.setText(weatherBean.getCityName());
    }

    private boolean isChineseLanguageOrCountry() {
        // Language and country must both match, so zh with SG, or en with CN, both fall back to
        // the non-Chinese block.
        return "zh".equals(mLanguage) && ("CN".equals(mCountry) || "HK".equals(mCountry) || "TW".equals(mCountry));
    }

    @Override
    public float getScaleRadio() {
        // Fixed at half scale; both getDimen and the time letter spacing depend on this value.
        return 0.5f;
    }

    @Override
    public int getDimen(int resId) {
        // The product is truncated: a 45 px dimension gives 22.5, stored as 22.
        return (int) ((float) mContext.getResources().getDimensionPixelSize(resId) * getScaleRadio());
    }

    private void queryDataAsync() {
        Context context = WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);

        // hasWeatherType always returns true, so a fetch is requested on every updateTime.
        if (hasWeatherType()) {
            // Created lazily and reused across time updates until the view is detached.
            if (this.mWeatherFetcherController == null) {
                this.mWeatherFetcherController = new WeatherFetcherController();
            }

            this.mWeatherFetcherController.fetchWeatherData(context, this.mHasPresetData, (bean) -> {
                // Results that arrive after detachment are dropped without touching any view.
                if (this.isAttachedToWindow()) {
                    if (bean != null) {
                        this.setWeatherBean(bean);
                        this.updateWeatherInfo(bean);
                    } else {
                        // An empty result clears the stored bean and shows placeholders, so stale
                        // weather is not left on screen.
                        this.setWeatherBean((WeatherBean)null);
                        this.clearWeatherInfo();
                    }

                }
            });
        }
    }

    /**
     * Placeholders cover both weather rows and the city.
     */
    private void clearWeatherInfo() {
        mWeather.setText("--°");
        mWeather2.setText("--°");
        mLocal.setText("--");
        Log.d("EasternArtBClockPreviewView", "Clear Weather Info!");
    }

    public void setWeatherBean(WeatherBean bean) {
        // Holds the latest result from the fetch callback, or null after an empty fetch.
        this.mWeatherBean = bean;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mWeatherFetcherController != null) {
            // reset runs before the controller is dropped, and the next updateTime builds a fresh
            // one.
            this.mWeatherFetcherController.reset();
            this.mWeatherFetcherController = null;
        }

    }
    
    private boolean hasWeatherType() {
        return true;
    }
}
