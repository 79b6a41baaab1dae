/*
 * Drives an always-on-display clock face that shows the time as four single-digit text views
 * around a tinted colon image, plus week, year, date and weather lines. After inflation the child
 * views are looked up once and kept in fields. Style changes, language changes and each time tick
 * re-apply sizes and margins, and style and language changes also start a weather fetch. Weather
 * results arrive through a callback that writes into the weather line, and in non-Chinese mode
 * into the date line. The fetch controller is created on first query and dropped on detach.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.WeatherFetcherController;

import java.util.Arrays;

public class EasternArtBAodClock extends EasternArtBBase {
    private TextView mHour1;
    private TextView mHour2;
    private TextView mMinute1;
    private TextView mMinute2;
    private TextView mDateWeek;
    private TextView mDateYear;
    private TextView mDateMonthDay;
    private TextView mDateWeather;
    private ImageView mColon;
    /**
     * The colon's background drawable, kept so updateColor can tint it without looking it up
     * again; onFinishInflate requires it to be a VectorDrawable, otherwise the cast fails.
     */
    private VectorDrawable mColonBg;
    private ConstraintLayout mConstraintLayoutParent;
    /**
     * User id passed to WeatherFetcherController to choose the context weather data is fetched
     * with.
     */
    private int mCurrentUserId;
    private boolean mHasPresetData;
    /**
     * Last weather result delivered by the fetch callback, or null after a failed fetch.
     */
    private WeatherBean mWeatherBean;
    /**
     * Created on the first queryDataAsync call and reset and set to null in onDetachedFromWindow,
     * so a later query builds a new controller.
     */
    private WeatherFetcherController mWeatherFetcherController;

    public EasternArtBAodClock(Context context) {
        super(context);
    }

    public EasternArtBAodClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHour1 = (TextView) findViewById(R.id.eastern_art_b_h_aod_time_below_view_hour1);
        mHour2 = (TextView) findViewById(R.id.eastern_art_b_h_aod_time_below_view_hour2);
        mMinute1 = (TextView) findViewById(R.id.eastern_art_b_h_aod_time_below_view_minute1);
        mMinute2 = (TextView) findViewById(R.id.eastern_art_b_h_aod_time_below_view_minute2);
        mDateWeek = (TextView) findViewById(R.id.eastern_art_b_h_aod_week_zh);
        mDateYear = (TextView) findViewById(R.id.eastern_art_b_h_aod_year_zh);
        mDateMonthDay = (TextView) findViewById(R.id.eastern_art_b_h_aod_data_zh);
        mDateWeather = (TextView) findViewById(R.id.eastern_art_b_h_aod_weather_zh);
        mColon = (ImageView) findViewById(R.id.eastern_art_b_h_aod_time_below_view_colon);
        mColonBg = (VectorDrawable) mColon.getBackground();
        mConstraintLayoutParent = (ConstraintLayout) findViewById(R.id.eastern_art_b_h_aod_time_below_view_parent);
        // Runs only after every text view is found, because updateTypeface touches all eight of
        // them.
        updateTypeface();
    }

    @Override
    public void setCurrentUserId(int userId) {
        this.mCurrentUserId = userId;
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        updateViewsLayoutParams();
        queryDataAsync();
        updateTypeface();
    }

    private void updateTypeface() {
        // The four time digits share one typeface setting and the four date and weather lines
        // share another.
        setTextTypeFace(mHour1, 2, 430, 20, false);
        setTextTypeFace(mHour2, 2, 430, 20, false);
        setTextTypeFace(mMinute1, 2, 430, 20, false);
        setTextTypeFace(mMinute2, 2, 430, 20, false);
        Arrays.asList(mDateWeek, mDateYear, mDateMonthDay, mDateWeather).forEach((textView) -> {
            setTextTypeFace(textView, 2, 330, 0, true);
        });
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mConstraintLayoutParent.getLayoutParams();
        ConstraintLayout.LayoutParams layoutWeek =(ConstraintLayout.LayoutParams) mDateWeek.getLayoutParams();
        ConstraintLayout.LayoutParams layoutYear = (ConstraintLayout.LayoutParams) mDateYear.getLayoutParams();
        ConstraintLayout.LayoutParams layoutMonthDay = (ConstraintLayout.LayoutParams) mDateMonthDay.getLayoutParams();
        ConstraintLayout.LayoutParams layoutWeather = (ConstraintLayout.LayoutParams) mDateWeather.getLayoutParams();
        layoutParams.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_aod_below_time_margin_top), 0, 0);
        mConstraintLayoutParent.setLayoutParams(layoutParams);
        layoutWeek.setMargins(0,getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_aod_data_week_margin_top),0,0);
        mDateWeek.setLayoutParams(layoutWeek);
        layoutYear.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_aod_data_year_margin_week_top), 0, 0);
        mDateYear.setLayoutParams(layoutYear);
        layoutMonthDay.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_textview_margin_top), 0, 0);
        mDateMonthDay.setLayoutParams(layoutMonthDay);
        layoutWeather.setMargins(0, getDimen(R.dimen.miui_eastern_art_b_horizontal_textview_margin_top), 0, 0);
        mDateWeather.setLayoutParams(layoutWeather);

        int belowTextSize = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_text_size);
        mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, belowTextSize);
        mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, belowTextSize);
        mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, belowTextSize);
        mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, belowTextSize);
        int textSize = getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_text_size);
        Arrays.asList(mDateWeek, mDateYear, mDateMonthDay, mDateWeather).forEach((textView) -> {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        });

        ConstraintLayout.LayoutParams mColonlayoutParams = (ConstraintLayout.LayoutParams) mColon.getLayoutParams();
        mColonlayoutParams.width = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_colon_width);
        mColonlayoutParams.height = getDimen(R.dimen.miui_eastern_art_b_horizontal_below_colon_height);
        mColon.setLayoutParams(mColonlayoutParams);
        ConstraintLayout.LayoutParams mHour1layoutParams = (ConstraintLayout.LayoutParams) mHour1.getLayoutParams();
        // Hour2 and minute1, the digits next to the colon, use the same margin dimension, while
        // the outer digits each use their own.
        mHour1layoutParams.setMarginEnd(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_right_value1));
        mHour1.setLayoutParams(mHour1layoutParams);
        ConstraintLayout.LayoutParams mHour2layoutParams = (ConstraintLayout.LayoutParams) mHour2.getLayoutParams();
        mHour2layoutParams.setMarginEnd(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_right_value2));
        mHour2.setLayoutParams(mHour2layoutParams);
        ConstraintLayout.LayoutParams mMinute1layoutParams = (ConstraintLayout.LayoutParams) mMinute1.getLayoutParams();
        mMinute1layoutParams.setMarginStart(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_right_value2));
        mMinute1.setLayoutParams(mMinute1layoutParams);
        ConstraintLayout.LayoutParams mMinute2layoutParams = (ConstraintLayout.LayoutParams) mMinute2.getLayoutParams();
        mMinute2layoutParams.setMarginStart(getDimen(R.dimen.miui_eastern_art_b_horizontal_below_time_margin_left_value1));
        mMinute2.setLayoutParams(mMinute2layoutParams);}


    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // Called after the super call receives the new style info, then layout, colours and
        // weather are refreshed in that order.
        clearColorEffect(false);
        updateViewsLayoutParams();
        updateColor();
        queryDataAsync();
    }

    @Override
    public void updateTime() {
        // Each two-character string is split across two views; for an hour string "09", mHour1
        // shows "0" and mHour2 shows "9".
        super.updateTime();
        String hourString = ClassicClockTimeUtils.getTimeString(
                getHourInt(m24HourFormat, mCalendar), true);
        mHour1.setText(Character.toString(hourString.charAt(0)));
        mHour2.setText(Character.toString(hourString.charAt(1)));
        String minuteString = ClassicClockTimeUtils.getTimeString(
                getMinuteInt(m24HourFormat, mCalendar), true);
        mMinute1.setText(Character.toString(minuteString.charAt(0)));
        mMinute2.setText(Character.toString(minuteString.charAt(1)));
        // In Chinese mode the date line combines the formatted solar date with the
        // sexagenary-cycle name and lunar date, joined through two nested format strings. In other
        // languages the date line is left alone here, because the weather code fills it with the
        // city name.
        if (isChineseLanguageOrCountry()) {
            mDateWeek.setText(mCalendar.format(getContext(),getResources().getString(R.string.miui_eastern_art_b_week_view_format)));
            // The formatted year text is passed through convertYearToChinese before display.
            mDateYear.setText(ClassicClockTimeUtils.convertYearToChinese(mCalendar.format(getContext(),getResources().getString(R.string.miui_eastern_art_b_year_view_format))));
            Object[] dateArgs = new Object[2];
            dateArgs[0] = this.mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_data_view_format));
            Object[] lunarArgs = new Object[2];
            String lunarDate = ClassicClockTimeUtils.getLunarCalendarString(getContext(), this.mCalendar);
            lunarArgs[0] = ClassicClockTimeUtils.getSexagenaryCycleString(getContext(), this.mCalendar);
            lunarArgs[1] = lunarDate;
            dateArgs[1] = getResources().getString(R.string.format_lunar_calendar_solar_terms_continuous, lunarArgs);
            this.mDateMonthDay.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms, dateArgs));
        } else {
            mDateWeek.setText(mCalendar.format(getContext(),getResources().getString(R.string.format_full_day_of_week)));
            mDateYear.setText(mCalendar.format(getContext(),getResources().getString(R.string.miui_smart_frame_clock_date_dot)));
        }
        // Runs on every time update, so sizes and margins are re-applied each tick as well as on
        // style or language changes.
        updateViewsLayoutParams();
    }

    @Override
    public void updateColor() {
        Log.e("EasternArtBAodClock", "isFullAODType:" + ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
        // All eight text views take the primary AOD colour; only the colon uses the secondary one.
        mHour1.setTextColor(mClockInfo.getAodPrimaryColor());
        mHour2.setTextColor(mClockInfo.getAodPrimaryColor());
        mMinute1.setTextColor(mClockInfo.getAodPrimaryColor());
        mMinute2.setTextColor(mClockInfo.getAodPrimaryColor());
        mDateWeek.setTextColor(mClockInfo.getAodPrimaryColor());
        mDateYear.setTextColor(mClockInfo.getAodPrimaryColor());
        mDateMonthDay.setTextColor(mClockInfo.getAodPrimaryColor());
        mDateWeather.setTextColor(mClockInfo.getAodPrimaryColor());
        // SRC_IN keeps the vector's shape from its alpha and replaces its colour with the
        // secondary colour.
        mColonBg.setColorFilter(new PorterDuffColorFilter(mClockInfo.getAodSecondaryColor(), PorterDuff.Mode.SRC_IN));
    }


    @Override
    public int getNotificationClockBottom() {
        return getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_notification);
    }

    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {
            case HOUR1:
                return mHour1;
            case HOUR2:
                return mHour2;
            case MIN1:
                return mMinute1;
            case MIN2:
                return mMinute2;
            case FULL_DATE_WEEK:
                return mDateWeek;
            case FULL_COLON:
                return mColon;
            case WEATHER:
                return mDateWeather;
            case FULL_YEAR:
                return mDateYear;
            case FULL_DATE:
                return mDateMonthDay;
            default:
                return super.getIClockView(clockViewType);
        }
    }

    public void setWeatherBean(WeatherBean weatherBean) {
        this.mWeatherBean = weatherBean;
    }

    @Override
    protected void queryDataAsync() {
        // The context is chosen from mCurrentUserId, so setCurrentUserId must be called before the
        // fetch for another user's data to be used.
        Context specialContext = WeatherFetcherController.Companion.getSpecialContext(mContext, this.mCurrentUserId);
        if (hasWeatherType()) {
            if (this.mWeatherFetcherController == null) {
                this.mWeatherFetcherController = new WeatherFetcherController();
            }
            mWeatherFetcherController.fetchWeatherData(specialContext, this.mHasPresetData, weatherBean -> {
                if (isAttachedToWindow()) {
                    if (weatherBean != null) {
                        setWeatherBean(weatherBean);
                        updateWeatherInfo(weatherBean);
                    } else {
                        setWeatherBean(null);
                        clearWeatherInfo();
                    }
                }
            });
        }
    }
    /**
     * In non-Chinese mode mDateMonthDay holds the city name, so it is reset to dashes as well; in
     * Chinese mode it keeps the lunar date.
     */
    private void clearWeatherInfo() {
        this.mDateWeather.setText("--°");
        if (!isChineseLanguageOrCountry()) {
            this.mDateMonthDay.setText("--");
        }
    }

    /**
     * In Chinese mode the description is first wrapped with an empty second argument and then
     * combined with the temperature. In other languages the description and temperature are
     * combined directly, and the city name goes into the date line. A degree sign is appended in
     * both cases.
     */
    public void updateWeatherInfo(WeatherBean weatherBean) {
        if (weatherBean == null) {
            return;
        }
        if (isChineseLanguageOrCountry()) {
            this.mDateWeather.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms, getResources().getString(R.string.format_lunar_calendar_solar_terms_continuous, weatherBean.getDescription(), ""), weatherBean.getTemperature() + "") + "°");
        } else {
            this.mDateWeather.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms, weatherBean.getDescription(), weatherBean.getTemperature() + "") + "°");
            this.mDateMonthDay.setText(weatherBean.getCityName());
        }
    }

    private boolean hasWeatherType() {
        return true;
    }

    @Override
    public float getTopMargin() {
        // Uses the same dimension as the week line's top margin set in updateViewsLayoutParams.
        return getDimen(R.dimen.miui_eastern_art_b_horizontal_upper_aod_data_week_margin_top);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resetting and dropping the controller here pairs with the attachment check in the fetch
        // callback, so results that arrive late are not applied.
        super.onDetachedFromWindow();
        WeatherFetcherController weatherFetcherController = this.mWeatherFetcherController;
        if (weatherFetcherController != null) {
            weatherFetcherController.reset();
            this.mWeatherFetcherController = null;
        }
    }
}
