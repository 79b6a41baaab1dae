/*
 * Lock-screen clock view that shows large minute digits with date, week, temperature, region,
 * weather and a combined notification-date line. onFinishInflate binds the text views. updateTime
 * fills them from the inherited mMinuteStr and mCalendar, then rebuilds all layout params, because
 * the info lines' left margin depends on the minute text. Color passes through setClockPalette,
 * clearColorEffect and updateColor using the inherited mClockInfo. Weather is fetched
 * asynchronously on style or language changes; the controller is created lazily and discarded on
 * detach, and results that arrive after detach are ignored.
 */
package com.miui.clock.padexclusive.c;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.WeatherFetcherController;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class PadExclusiveCMinuteClock extends PadExclusiveCBase {
    /**
     * User id used to pick the context that weather is fetched for; it is only set through
     * setCurrentUserId and stays 0 until then.
     */
    private int mCurrentUserId;
    /**
     * Not assigned in this class, so it stays false and is passed as is to fetchWeatherData.
     */
    private boolean mHasPresetData;
    private TextView mDate;
    private TextView mNotificationDate;
    private TextView mRegion;
    private TextView mTemperature;
    private TextView mTimeMinute;
    private ConstraintLayout mTimeMinuteParent;
    private TextView mWeather;
    private TextView mWeek;
    /**
     * Last bean delivered by the weather callback in queryDataAsync.
     */
    private WeatherBean weatherBean;
    /**
     * Created on first use in queryDataAsync and reset then nulled in onDetachedFromWindow, so a
     * later attach builds a fresh controller.
     */
    private WeatherFetcherController mWeatherFetcherController;

    public PadExclusiveCMinuteClock(Context context) {
        super(context);
    }

    public PadExclusiveCMinuteClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setWeatherBean(WeatherBean weatherBean) {
        this.weatherBean = weatherBean;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before updateTime, updateColor or any layout update, since those
        // methods dereference the fields without null checks.
        mTimeMinuteParent = (ConstraintLayout) findViewById(R.id.pad_c_minute_parent);
        mTimeMinute = (TextView) findViewById(R.id.pad_c_minute);
        mDate = (TextView) findViewById(R.id.pad_c_date);
        mWeek = (TextView) findViewById(R.id.pad_c_week);
        mTemperature = (TextView) findViewById(R.id.pad_c_temperature);
        mRegion = (TextView) findViewById(R.id.pad_c_region);
        mWeather = (TextView) findViewById(R.id.pad_c_weather);
        mNotificationDate = (TextView) findViewById(R.id.pad_c_notification_date);
        // The minute digits use the time typeface and every info line uses the date typeface, both
        // inherited from the base class.
        mTimeMinute.setTypeface(mTimeFontType);
        mDate.setTypeface(mDateFontType);
        mWeek.setTypeface(mDateFontType);
        mTemperature.setTypeface(mDateFontType);
        mRegion.setTypeface(mDateFontType);
        mWeather.setTypeface(mDateFontType);
        mNotificationDate.setTypeface(mDateFontType);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // The visible text is only the minute string, but the content description formats the full
        // time with the 24- or 12-hour pattern so screen readers announce a complete time.
        mTimeMinute.setText(mMinuteStr);
        mTimeMinute.setContentDescription(mCalendar.format(mContext,
                mContext.getString(m24HourFormat ? R.string.miui_clock_time_format_24 : R.string.miui_clock_time_format_12)));
        // Joins the date-with-week string, a space, the week pattern output and a trailing space
        // into one line, giving "<date> <week> ", while mDate and mWeek below show the same two
        // parts separately.
        String notificationDate = ClassicClockTimeUtils.getDateWithWeekStringStyle2(getContext(), mCalendar) + " " + mCalendar.format(mContext,
                mContext.getString(R.string.miui_lock_eastern_art_week_am)) + " ";
        mDate.setText(ClassicClockTimeUtils.getDateWithWeekStringStyle2(getContext(), mCalendar));
        mWeek.setText(mCalendar.format(mContext, mContext.getString(R.string.miui_lock_eastern_art_week_am)));
        mNotificationDate.setText(notificationDate);
        String dateContentDescription = getResources().getString(R.string.miui_rhombus_clock_date);
        // The date's spoken description uses its own pattern resource, formatted in the default
        // locale.
        SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(dateContentDescription, Locale.getDefault());
        mDate.setContentDescription(dateSimpleDateFormat.format(mCalendar.getTimeInMillis()));
        // Layout is rebuilt on every time update because the info lines shift left margin whenever
        // the minute string's first digit changes.
        updateViewsLayoutParams();
    }


    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // Effects are cleared before the weather refresh so the next palette call starts from a
        // clean state for the new style.
        clearColorEffect(false);
        queryDataAsync();
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        queryDataAsync();
    }

    @Override
    public void setClockPalette(int type, boolean isLightTheme, Map<String, Integer> colorList, boolean isPoster) {
        super.setClockPalette(type, isLightTheme, colorList, isPoster);
        // With high text contrast on, the method returns right after super, so none of the blur,
        // blend or gradient effects below are applied.
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) return;
        if (mClockInfo != null) {
            // The container blur radius comes from a dimen; the minute text uses the secondary
            // blend and color plus a gradual effect at full strength (1.0F), while the info lines
            // use the primary pair.
            ClockEffectUtils.setClockEffectsContainer(this, getDimen(R.dimen.miui_pad_exclusive_c_clock_blur_radius),
                    mClockInfo, false, false);
            ClockEffectUtils.setClockEffectsView(this.mTimeMinute, mClockInfo, isLightTheme, mClockInfo.getSecondaryBlendColor(),
                    mClockInfo.getSecondaryColor(), false, false);
            ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mTimeMinute, mClockInfo, false, false, 1.0F);
            // Without background blur support the info lines get no blend effect and keep the
            // plain colors set in updateColor.
            if (DeviceConfig.supportBackgroundBlur(mContext)) {
                ClockEffectUtils.setClockEffectsView(this.mDate, mClockInfo, isLightTheme, mClockInfo.getBlendColor(),
                        mClockInfo.getPrimaryColor(), false, false);
                ClockEffectUtils.setClockEffectsView(this.mWeek, mClockInfo, isLightTheme, mClockInfo.getBlendColor(),
                        mClockInfo.getPrimaryColor(), false, false);
                ClockEffectUtils.setClockEffectsView(this.mTemperature, mClockInfo, isLightTheme, mClockInfo.getBlendColor(),
                        mClockInfo.getPrimaryColor(), false, false);
                ClockEffectUtils.setClockEffectsView(this.mRegion, mClockInfo, isLightTheme, mClockInfo.getBlendColor(),
                        mClockInfo.getPrimaryColor(), false, false);
                ClockEffectUtils.setClockEffectsView(this.mWeather, mClockInfo, isLightTheme, mClockInfo.getBlendColor(),
                        mClockInfo.getPrimaryColor(), false, false);
                ClockEffectUtils.setClockEffectsView(this.mNotificationDate, mClockInfo, isLightTheme, mClockInfo.getBlendColor(),
                        mClockInfo.getPrimaryColor(), false, false);
            }
        }
    }

    @Override
    public void clearColorEffect(boolean isPoster) {
        super.clearColorEffect(isPoster);
        // Nothing to clear before style info exists.
        if (mClockInfo == null) return;
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, isPoster);
        ClockEffectUtils.clearClockEffectsView(this.mTimeMinute, mClockInfo, isPoster);
        ClockEffectUtils.clearClockEffectsView(this.mDate, mClockInfo, isPoster);
        ClockEffectUtils.clearClockEffectsView(this.mWeek, mClockInfo, isPoster);
        ClockEffectUtils.clearClockEffectsView(this.mTemperature, mClockInfo, isPoster);
        ClockEffectUtils.clearClockEffectsView(this.mRegion, mClockInfo, isPoster);
        ClockEffectUtils.clearClockEffectsView(this.mWeather, mClockInfo, isPoster);
        ClockEffectUtils.clearClockEffectsView(this.mNotificationDate, mClockInfo, isPoster);
        // Only the minute text gets a gradual effect in setClockPalette, so it is the only view
        // cleared of one.
        ClockEffectUtils.clearClockGradualEffect(mTimeMinute, mClockInfo, isPoster);
    }

    @Override
    public void updateColor() {
        super.updateColor();
        // Assumes mClockInfo is already set, as there is no null check; the minute digits take the
        // secondary color and all six info lines take the primary color, the same split as
        // setClockPalette.
        mTimeMinute.setTextColor(mClockInfo.getSecondaryColor());
        mDate.setTextColor(mClockInfo.getPrimaryColor());
        mWeek.setTextColor(mClockInfo.getPrimaryColor());
        mTemperature.setTextColor(mClockInfo.getPrimaryColor());
        mRegion.setTextColor(mClockInfo.getPrimaryColor());
        mWeather.setTextColor(mClockInfo.getPrimaryColor());
        mNotificationDate.setTextColor(mClockInfo.getPrimaryColor());
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams minuteParentLp = (ConstraintLayout.LayoutParams)
                mTimeMinuteParent.getLayoutParams();
        ConstraintLayout.LayoutParams minuteLp = (ConstraintLayout.LayoutParams)
                mTimeMinute.getLayoutParams();
        ViewGroup.MarginLayoutParams magazineLp = (ConstraintLayout.LayoutParams)
                mMagazineGroup.getLayoutParams();
        minuteParentLp.width = getDimen(R.dimen.miui_pad_c_time_parent_width);
        minuteParentLp.height = getDimen(R.dimen.miui_pad_c_time_parent_height);
        minuteParentLp.topMargin = getDimen(R.dimen.miui_pad_c_time_parent_margin_top);
        // A constraint value of 0 is the parent id, so the minute container is centered
        // horizontally and pinned to the top of this layout.
        minuteParentLp.startToStart = 0;
        minuteParentLp.endToEnd = 0;
        minuteParentLp.topToTop = 0;
        minuteLp.width = getDimen(R.dimen.miui_pad_c_time_width);
        minuteLp.height = getDimen(R.dimen.miui_pad_c_time_height);
        minuteLp.topMargin = getDimen(R.dimen.miui_pad_c_time_margin_top);
        // The minute text is pinned to the end and top of its container, then centered within its
        // own fixed width and height.
        minuteLp.endToEnd = 0;
        minuteLp.topToTop = 0;
        mTimeMinuteParent.setLayoutParams(minuteParentLp);
        mTimeMinute.setLayoutParams(minuteLp);
        // COMPLEX_UNIT_PX applies the dimension value as raw pixels.
        mTimeMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_pad_c_time_size));
        mTimeMinute.setGravity(Gravity.CENTER);
        // The magazine group always uses the unshifted date left margin, whatever the minute
        // string is.
        magazineLp.topMargin = getDimen(R.dimen.miui_pad_c_magazine_info_margin_top);
        magazineLp.setMarginStart(getDimen(R.dimen.miui_pad_c_date_margin_left));
        mMagazineGroup.setLayoutParams(magazineLp);
        updateDateLayoutParams();
    }

    private void updateDateLayoutParams() {
        // All five info lines are pinned to the parent's start and top and stacked only by their
        // separate top margins, not chained to each other.
        ConstraintLayout.LayoutParams dateLp = (ConstraintLayout.LayoutParams) mDate.getLayoutParams();
        ConstraintLayout.LayoutParams weekLp = (ConstraintLayout.LayoutParams) mWeek.getLayoutParams();
        ConstraintLayout.LayoutParams temperatureLp = (ConstraintLayout.LayoutParams) mTemperature.getLayoutParams();
        ConstraintLayout.LayoutParams regionLp = (ConstraintLayout.LayoutParams) mRegion.getLayoutParams();
        ConstraintLayout.LayoutParams weatherLp = (ConstraintLayout.LayoutParams) mWeather.getLayoutParams();
        dateLp.startToStart = 0;
        dateLp.topToTop = 0;
        dateLp.topMargin = getDimen(R.dimen.miui_pad_c_date_margin_top);
        weekLp.startToStart = 0;
        weekLp.topToTop = 0;
        weekLp.topMargin = getDimen(R.dimen.miui_pad_c_week_margin_top);
        temperatureLp.startToStart = 0;
        temperatureLp.topToTop = 0;
        temperatureLp.topMargin = getDimen(R.dimen.miui_pad_c_temperature_margin_top);
        regionLp.startToStart = 0;
        regionLp.topToTop = 0;
        regionLp.topMargin = getDimen(R.dimen.miui_pad_c_region_margin_top);
        weatherLp.startToStart = 0;
        weatherLp.topToTop = 0;
        weatherLp.topMargin = getDimen(R.dimen.miui_pad_c_weather_margin_top);
        // Use the shifted left margin when the minute text starts with '1'
        if (mMinuteStr != null && !mMinuteStr.isEmpty() && mMinuteStr.charAt(0) == '1') {
            // For example, "12" takes this branch, while "09", null or an empty string fall to the
            // else; the null and empty checks keep charAt(0) from throwing.
            dateLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left_shift);
            weekLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left_shift);
            temperatureLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left_shift);
            regionLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left_shift);
            weatherLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left_shift);
        } else {
            dateLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left);
            weekLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left);
            temperatureLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left);
            regionLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left);
            weatherLp.leftMargin = getDimen(R.dimen.miui_pad_c_date_margin_left);
        }
        mDate.setLayoutParams(dateLp);
        mWeek.setLayoutParams(weekLp);
        mTemperature.setLayoutParams(temperatureLp);
        mRegion.setLayoutParams(regionLp);
        mWeather.setLayoutParams(weatherLp);
        // Tibetan gets its own text size for all five lines; the notification date's size is not
        // set here.
        mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(isTibetan()
                ? R.dimen.miui_pad_c_tibetan_date_size : R.dimen.miui_pad_c_date_size));
        mWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(isTibetan()
                ? R.dimen.miui_pad_c_tibetan_date_size : R.dimen.miui_pad_c_date_size));
        mTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(isTibetan()
                ? R.dimen.miui_pad_c_tibetan_date_size : R.dimen.miui_pad_c_date_size));
        mRegion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(isTibetan()
                ? R.dimen.miui_pad_c_tibetan_date_size : R.dimen.miui_pad_c_date_size));
        mWeather.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(isTibetan()
                ? R.dimen.miui_pad_c_tibetan_date_size : R.dimen.miui_pad_c_date_size));
        mDate.setGravity(Gravity.CENTER);
        mWeek.setGravity(Gravity.CENTER);
        mTemperature.setGravity(Gravity.CENTER);
        mRegion.setGravity(Gravity.CENTER);
        mWeather.setGravity(Gravity.CENTER);
        // Called last, so every time-driven layout pass also refreshes the notification date
        // position.
        updateNotificationDateLayoutParams();
    }

    private void updateNotificationDateLayoutParams() {
        ConstraintLayout.LayoutParams notificationDateLp =
                (ConstraintLayout.LayoutParams) mNotificationDate.getLayoutParams();
        // Start and end both pinned to the parent, which centers the notification date
        // horizontally.
        notificationDateLp.startToStart = 0;
        notificationDateLp.endToEnd = 0;
        notificationDateLp.topToTop = 0;
        int topMarginResId;
        // The top margin has three cases: face icon with magazine info, face icon without it, and
        // no face icon, where magazine visibility does not matter.
        if (mHasFaceIcon) {
            topMarginResId = mMagazineInfoVisible
                    ? R.dimen.miui_pad_c_notification_magazine_face_date_margin_top
                    : R.dimen.miui_pad_c_notification_face_date_margin_top;
        } else {
            topMarginResId = R.dimen.miui_pad_c_notification_date_margin_top;
        }
        notificationDateLp.topMargin = getDimen(topMarginResId);
        mNotificationDate.setLayoutParams(notificationDateLp);
    }

    private boolean isTibetan() {
        // "bo" is the ISO 639 code for Tibetan; only the configuration's primary locale is
        // checked.
        return "bo".equals(getResources().getConfiguration().locale.getLanguage());
    }

    @Override
    public void setCurrentUserId(int userId) {
        // Does not call super; the id is only read when queryDataAsync picks the weather context.
        mCurrentUserId = userId;
    }

    public void updateWeatherInfo(WeatherBean weatherBean) {
        // A null bean means no weather data, so the placeholders are shown instead.
        if (weatherBean == null) {
            Log.d("PadExclusiveCMinuteClock", "queryDataSync:  please open weather app");
            updateWeatherInNoWeatherInfo();
        } else {
            // The temperature is the bean's value followed by the unit string, and each content
            // description repeats its visible text.
            mTemperature.setText(weatherBean.getTemperature() + getResources().getString(R.string.temperature_unit));
            mRegion.setText(weatherBean.getCityName());
            mWeather.setText(weatherBean.getDescription());
            mTemperature.setContentDescription(weatherBean.getTemperature() + getResources().getString(R.string.temperature_unit));
            mRegion.setContentDescription(weatherBean.getCityName());
            mWeather.setContentDescription(weatherBean.getDescription());
        }
    }

    public void updateWeatherInNoWeatherInfo() {
        // Visible dashes stand in for the data, while screen readers get the no-data string
        // instead of the dashes.
        mTemperature.setText("-°");
        mRegion.setText("---");
        mWeather.setText("-");
        mTemperature.setContentDescription(getResources().getString(R.string.weather_no_data));
        mRegion.setContentDescription(getResources().getString(R.string.weather_no_data));
        mWeather.setContentDescription(getResources().getString(R.string.weather_no_data));
    }

    @Override
    protected void queryDataAsync() {
        // The user-specific context is resolved on each call, while the controller is reused
        // across calls until detach.
        Context context = WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);
        if (mWeatherFetcherController == null) {
            mWeatherFetcherController = new WeatherFetcherController();
        }
        mWeatherFetcherController.fetchWeatherData(context, mHasPresetData, bean -> {
            // Skips the update when the result arrives after the view left the window; otherwise
            // stores the bean and then refreshes the text.
            if (isAttachedToWindow()) {
                setWeatherBean(bean);
                updateWeatherInfo(bean);
            }
        });
    }

    @Override
    public View getIClockView(ClockViewType clockViewType) {
        // FULL_MINUTE returns the container and MIN1 the digits inside it; unlisted types fall
        // back to the base class.
        switch (clockViewType) {
            case FULL_MINUTE:
                return mTimeMinuteParent;
            case MIN1:
                return mTimeMinute;
            case DATE:
                return mDate;
            case WEEK:
                return mWeek;
            case TEMPERATURE:
                return mTemperature;
            case REGION:
                return mRegion;
            case WEATHER:
                return mWeather;
            case NOTIFICATION_DATE:
                return mNotificationDate;
            default:
                return super.getIClockView(clockViewType);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the measured width is current; pivoting at top-center
        // makes scaling of the minute container stay anchored to its top edge and centered
        // horizontally.
        mTimeMinuteParent.setPivotX(mTimeMinuteParent.getMeasuredWidth() / 2.0f);
        mTimeMinuteParent.setPivotY(0);
    }

    @Override
    public void updateGradientEffectColor(float[] gradientParams) {
        super.updateGradientEffectColor(gradientParams);
        if (mClockInfo == null) return;
        // The gradient blur goes to the minute digits only, and only when the effect is a gradual
        // type and the device supports advanced visual effects.
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect())
                && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            MiuiBlurUtils.setGradientBlurMethod(mTimeMinute, gradientParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting and nulling here means the next queryDataAsync after reattach builds a new
        // controller; callbacks from the old one are dropped by the attach check.
        if (mWeatherFetcherController != null) {
            mWeatherFetcherController.reset();
            mWeatherFetcherController = null;
        }
    }

}
