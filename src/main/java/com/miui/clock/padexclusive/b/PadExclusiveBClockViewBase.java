/*
 * Draws a tablet lock-screen clock: time, week and date sit in a center column, and four corner
 * panels show the day's temperature range and description, UV level, city with current
 * temperature, and air quality. setClockStyleInfo drives setup in this order: clear old effects,
 * start an async weather fetch, size views from real screen metrics, apply colors, then fill in
 * the time. setClockPalette derives primary and secondary colors from the wallpaper palette and
 * the effect type, writes them into the shared mClockInfo, and finishes with updateColor. Weather
 * arrives through a callback that either fills the corner text and accessibility descriptions or
 * resets them to placeholders.
 */
package com.miui.clock.padexclusive.b;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.Effect;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.WeatherFetcherController;

import java.util.Map;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

/**
 * Also acts as the IClockView the controller queries for sub-views, heights and gradient
 * parameters. Most state lives in fields filled by inflation, by setClockPalette and by
 * setClockStyleInfo.
 */
public class PadExclusiveBClockViewBase extends MiuiGalleryBaseClock implements MiuiClockController.IClockView {
    /**
     * Primary text color for the blur-mix branch of setClockPalette, where it is set regardless of
     * palette or textDark.
     */
    private static final int DEFAULT_BLEND_DARK_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Secondary text color for the blur-mix branch of setClockPalette; the corner panels use it
     * when background blur is supported.
     */
    private static final int DEFAULT_BLEND_DARK_COLOR_SECOND = Color.parseColor("#999999");
    /**
     * Wallpaper palette stored by setClockPalette; the keys read are "secondary30", "secondary15",
     * "secondary85" and "neutral-variant30", each mapped to a color int that may be missing.
     */
    protected Map palette;
    protected boolean wallpaperSupportDepth;
    /**
     * Stored by setScaleRatio and read back through getRatio; no layout code here reads it.
     */
    private float ratio;
    /**
     * Set by setClockPalette; updateColor uses it to choose black or white when no secondary color
     * is set.
     */
    private boolean textDark;
    /**
     * Assigned only when setClockStyleInfo receives a PadExclusiveBClockInfo. Several methods
     * return early while it is null, but updateColor and setWeatherIcon read it directly, so they
     * must run after a style info is set.
     */
    private PadExclusiveBClockInfo mClockInfo;
    private ConstraintLayout parent;
    private ConstraintLayout mCenterLargeView;
    private TextView time;
    private TextView week;
    private TextView date;
    private ConstraintLayout leftTopView;
    private ConstraintLayout leftBottomView;
    private ConstraintLayout rightTopView;
    private ConstraintLayout rightBottomView;

    /**
     * Screen size in pixels, refreshed by updateScreenRealMetrics at the start of each
     * updateViewsLayoutParams call and matched to the current orientation.
     */
    private WindowManager mWm;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Paddings read from dimens; the parent container's size is the screen size minus twice each
     * padding.
     */
    private int mVerticalPadding;
    private int mHorizontalPadding;

    private ImageView weatherIcon;
    private TextView weatherRange;
    private TextView weatherDescription;
    private TextView uvText;
    private TextView uvValue;
    /**
     * Returns the bean stored by the last fetch, or null after a fetch that returned nothing.
     */
    public WeatherBean getWeatherBean() {
        return weatherBean;
    }

    /**
     * Storing null also sets the "no data" description on all four corner panels; the visible text
     * is reset separately by clearWeatherInfo.
     */
    public void setWeatherBean(WeatherBean weatherBean) {
        this.weatherBean = weatherBean;
        if (weatherBean == null) {
            updateWeatherInNoWeatherInfo();
        }
    }

    private WeatherBean weatherBean;
    private TextView airQuality;
    private TextView airQualityValue;
    private ImageView localIcon;
    private TextView localName;
    private TextView localTemperature;
    /**
     * Month/day/week text for the notification layout, filled by updateTime and painted with the
     * secondary color.
     */
    private TextView smallDataWeekNotify;

    public float getRatio() {
        return ratio;
    }

    /**
     * Gives all four corner containers the same localized "no data" description so accessibility
     * does not read stale weather. Needs onFinishInflate to have bound the views.
     */
    public void updateWeatherInNoWeatherInfo() {
        String noDataContentDescription = getResources().getString(R.string.weather_no_data);
        leftTopView.setContentDescription(noDataContentDescription);
        leftBottomView.setContentDescription(noDataContentDescription);
        rightTopView.setContentDescription(noDataContentDescription);
        rightBottomView.setContentDescription(noDataContentDescription);
    }

    /**
     * Binds every view by id; the weather and notification text views get the 450-weight font
     * here. Time, date and week get their typefaces later in updateViewsLayoutParams because the
     * week font depends on the locale.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        parent = findViewById(R.id.pad_exclusive_b_parent);
        mCenterLargeView = findViewById(R.id.compose_pad_exclusive_b_center_large_container);
        time = findViewById(R.id.tv_pad_exclusive_b_time);
        week = findViewById(R.id.tv_pad_exclusive_b_week);
        date = findViewById(R.id.tv_pad_exclusive_b_data);
        leftTopView = findViewById(R.id.compose_pad_exclusive_b_left_top);
        leftBottomView = findViewById(R.id.compose_pad_exclusive_b_left_bottom);
        rightTopView = findViewById(R.id.compose_pad_exclusive_b_right_top);
        rightBottomView = findViewById(R.id.compose_pad_exclusive_b_right_bottom);
        weatherIcon = findViewById(R.id.compose_pad_exclusive_b_lt_weather_icon);
        weatherRange = findViewById(R.id.compose_pad_exclusive_b_lt_weather_range);
        weatherRange.setTypeface(FontUtils.getMiSans(450));
        weatherDescription = findViewById(R.id.compose_pad_exclusive_b_lt_weather_description);
        weatherDescription.setTypeface(FontUtils.getMiSans(450));
        uvText = findViewById(R.id.compose_pad_exclusive_b_lb_UV_text);
        uvText.setTypeface(FontUtils.getMiSans(450));
        uvValue = findViewById(R.id.compose_pad_exclusive_b_lb_UV_value);
        uvValue.setTypeface(FontUtils.getMiSans(450));
        airQuality = findViewById(R.id.rb_air_quality);
        airQuality.setTypeface(FontUtils.getMiSans(450));
        airQualityValue = findViewById(R.id.rb_air_quality_value);
        airQualityValue.setTypeface(FontUtils.getMiSans(450));
        localIcon = findViewById(R.id.compose_pad_exclusive_b_rt_local_icon);
        localName = findViewById(R.id.compose_pad_exclusive_b_rt_local_name);
        localName.setTypeface(FontUtils.getMiSans(450));
        localTemperature = findViewById(R.id.compose_pad_exclusive_b_rt_local_temperature);
        localTemperature.setTypeface(FontUtils.getMiSans(450));
        smallDataWeekNotify = findViewById(R.id.tv_pad_exclusive_b_small_data_week);
        smallDataWeekNotify.setTypeface(FontUtils.getMiSans(450));
    }

    /**
     * No views are bound here; fields stay null until onFinishInflate, so the view must come from
     * layout inflation before any update method runs.
     */
    public PadExclusiveBClockViewBase(Context context) {
        super(context);
    }

    public PadExclusiveBClockViewBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the display's real metrics and the configuration orientation. Taking max/min makes the
     * result match the orientation whichever axis the display reports as width. Example: a
     * 2560x1600 display gives width 2560 and height 1600 in landscape, and width 1600 and height
     * 2560 in portrait.
     */
    private void updateScreenRealMetrics() {
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWm.getDefaultDisplay().getRealMetrics(dm);
        boolean port = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mScreenHeight = port ? Math.max(dm.heightPixels, dm.widthPixels) : Math.min(dm.heightPixels, dm.widthPixels);
        mScreenWidth = port ? Math.min(dm.heightPixels, dm.widthPixels) : Math.max(dm.heightPixels, dm.widthPixels);
        Log.d("PadExclusiveBClockViewBase", "port=" + port + " w=[" + mScreenWidth + "] h=[" + mScreenHeight + "] density=[" + dm.density + "] orientation=" + mContext.getResources().getConfiguration().orientation);
    }

    /**
     * A null view or drawable is skipped. A color of 0 leaves the current tint unchanged.
     */
    private void updateDrawableColor(ImageView imageView, int color) {
        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable == null || color == 0) {
            return;
        }
        drawable.setTint(color);
    }

    /**
     * Shows "--" placeholders and the null-weather icon. The description and local temperature
     * become INVISIBLE rather than GONE, so they keep their space and neighboring views do not
     * shift. The UV and air-quality labels keep their text.
     */
    private void clearWeatherInfo() {
        setWeatherIcon(null);
        weatherRange.setText("--");
        weatherDescription.setVisibility(View.INVISIBLE);
        uvValue.setText("--");
        localName.setText("--");
        localTemperature.setVisibility(View.INVISIBLE);
        airQualityValue.setText("--");
        Log.d("PadExclusiveBClockViewBase", "Clear Weather Info!");
    }

    /**
     * Chooses the per-user context that queryDataAsync passes to the weather fetcher.
     */
    private int mCurrentUserId;
    /**
     * Forwarded as is to fetchWeatherData.
     */
    private boolean mHasPresetData;

    @Override
    public void setCurrentUserId(int userId) {
        this.mCurrentUserId = userId;
    }

    /**
     * A null bean is only logged, leaving the current text in place. Example: high 28, low 19 and
     * a temperature unit of "°" give "28°/19°". UV shows its level description, a dash, then the
     * level number. Air quality shows the level, a dash, then the description, or "--" when the
     * AQI data is invalid. The spoken descriptions carry the descriptions without the numeric UV
     * and AQI levels. The location icon is tinted with the secondaryColor cached by the last
     * updateColor.
     */
    public void updateWeatherInfo(WeatherBean bean) {
        if (bean == null) {
            Log.d("PadExclusiveBClockViewBase", "updateWeatherInfo  bean == null");
            return;
        }
        setWeatherIcon(bean);
        weatherDescription.setVisibility(View.VISIBLE);
        int highTemp = bean.getHighestTemperature();
        int lowTemp = bean.getLowestTemperature();
        setText(weatherRange, highTemp + getResources().getString(R.string.temperature_unit) + "/" + lowTemp + getResources().getString(R.string.temperature_unit));
        setText(weatherDescription, bean.getDescription());
        setText(uvText, getResources().getString(R.string.miui_clock_os2_pad_exclusive_b_ultraviolet_radiation));
        setText(uvValue, getResources().getString(bean.getUVILevelDescResID()) + "-" + bean.getUVILevel());
        setText(airQuality, getResources().getString(R.string.miui_clock_os2_pad_exclusive_b_air_quality));
        setText(airQualityValue, bean.isAQIDateValid() ? bean.getAQILevel() + "-" + getResources().getString(bean.getAqiLevelDescResID()) : "--");
        localTemperature.setVisibility(View.VISIBLE);
        setText(localName, bean.getCityName());
        setTemperatureText(localTemperature, bean.getTemperature());
        String leftTopContent = highTemp + getResources().getString(R.string.temperature_unit) + "/" + lowTemp + getResources().getString(R.string.temperature_unit) + "," + bean.getDescription();
        String leftBottomContent = getResources().getString(R.string.miui_clock_os2_pad_exclusive_b_ultraviolet_radiation) + "," + getResources().getString(bean.getUVILevelDescResID());
        String rightTopContent = bean.getCityName() + "," + bean.getTemperature() + getResources().getString(R.string.temperature_unit);
        String rightBottomContent = getResources().getString(R.string.miui_clock_os2_pad_exclusive_b_air_quality) + "," + (bean.isAQIDateValid() ? getResources().getString(bean.getAqiLevelDescResID()) : "--");
        leftTopView.setContentDescription(leftTopContent);
        leftBottomView.setContentDescription(leftBottomContent);
        rightTopView.setContentDescription(rightTopContent);
        rightBottomView.setContentDescription(rightBottomContent);
        updateDrawableColor(localIcon, this.secondaryColor);
        Log.d("PadExclusiveBClockViewBase", "updateWeather: " + bean + " secondaryColor=" + this.secondaryColor);
    }

    /**
     * A null bean shows the placeholder icon. Otherwise the dark icon set is used when the effect
     * is blur-mix and the device supports background blur. Example: HOUR 6 and MINUTE 30 give 390;
     * with sunrise at 360 and sunset at 1110 that counts as day. The comparisons are strict, so
     * the exact sunrise or sunset minute also counts as day.
     */
    private void setWeatherIcon(WeatherBean bean) {
        if (bean == null) {
            setImageResource(weatherIcon, R.drawable.weather_icon_null);
            return;
        }
        boolean isDarkMode = ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect())
                && DeviceConfig.supportBackgroundBlur(mContext);
        int currentTimeMin = this.mCalendar.get(Calendar.HOUR) * 60 +
                this.mCalendar.get(Calendar.MINUTE);
        boolean isNight = currentTimeMin < bean.getSunriseMinuteTime()
                || currentTimeMin > bean.getSunsetMinuteTime();
        setImageResource(weatherIcon, bean.getIconResId(isNight, isDarkMode));
    }

    /**
     * Null-tolerant helper so a layout lacking a view does not throw.
     */
    private void setImageResource(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    private void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Appends the localized unit, so 23 becomes "23" followed by that unit.
     */
    private void setTemperatureText(TextView textView, int temperature) {
        if (textView != null) {
            textView.setText(temperature + getResources().getString(R.string.temperature_unit));
        }
    }

    /**
     * Created lazily in queryDataAsync; reset and dropped on detach, so the next fetch builds a
     * new one.
     */
    private WeatherFetcherController mWeatherFetcherController;

    /**
     * Results that arrive after the view is detached are dropped. A non-null bean is stored and
     * rendered. A null result stores null first, which sets the "no data" descriptions, then
     * clearWeatherInfo resets the visible text.
     */
    @Override
    protected void queryDataAsync() {
        Context weatherContext = WeatherFetcherController.Companion.getSpecialContext(mContext, mCurrentUserId);
        if (mWeatherFetcherController == null) {
            mWeatherFetcherController = new WeatherFetcherController();
        }
        mWeatherFetcherController.fetchWeatherData(weatherContext, mHasPresetData, bean -> {
            if (isAttachedToWindow()) {
                if (bean != null) {
                    setWeatherBean(bean);
                    updateWeatherInfo(bean);
                } else {
                    setWeatherBean(null);
                    clearWeatherInfo();
                }
            }
        });
    }

    /**
     * Screen metrics are refreshed first because the parent size derives from them. Example: width
     * 2560 and horizontal padding 100 give a parent width of 2360 with a start margin of 100, so
     * equal space remains on both sides. The week and date margins and the week height switch to
     * Tibetan dimens for the "bo" language.
     */
    @Override
    protected void updateViewsLayoutParams() {
        updateScreenRealMetrics();

        mVerticalPadding = getDimen(R.dimen.miui_pad_exclusive_b_view_parent_padding_vertical);
        mHorizontalPadding = getDimen(R.dimen.miui_pad_exclusive_b_view_parent_padding_horizontal);
        MarginLayoutParams parentLp = (ConstraintLayout.LayoutParams) parent.getLayoutParams();
        MarginLayoutParams centerViewLp = (ConstraintLayout.LayoutParams) mCenterLargeView.getLayoutParams();
        MarginLayoutParams timeLp = (ConstraintLayout.LayoutParams) time.getLayoutParams();
        MarginLayoutParams weekLp = (ConstraintLayout.LayoutParams) week.getLayoutParams();
        MarginLayoutParams dataLp = (ConstraintLayout.LayoutParams) date.getLayoutParams();
        MarginLayoutParams smallNotifyTvLp = (ConstraintLayout.LayoutParams) smallDataWeekNotify.getLayoutParams();
        //parent
        parentLp.width = mScreenWidth - 2 * mHorizontalPadding;
        // The vertical counterpart of the width rule: the top margin equals mVerticalPadding,
        // leaving the same gap at the bottom.
        parentLp.height = mScreenHeight - 2 * mVerticalPadding;
        parentLp.setMarginStart(mHorizontalPadding);
        parentLp.topMargin = mVerticalPadding;

        //middle views
        centerViewLp.width = getDimen(R.dimen.miui_pad_exclusive_b_text_view_tibetan_week_margin_container_width);
        // The center column spans the parent's full height, and its children are placed by the top
        // margins below.
        centerViewLp.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        weekLp.topMargin = getDimen(isTibetan() ? R.dimen.miui_pad_exclusive_b_text_view_tibetan_week_margin_container_top : R.dimen.miui_pad_exclusive_b_text_view_week_margin_container_top);
        dataLp.topMargin = getDimen(isTibetan() ? R.dimen.miui_pad_exclusive_b_text_view_tibetan_data_margin_container_top : R.dimen.miui_pad_exclusive_b_text_view_data_margin_container_top);

        timeLp.topMargin = getDimen(R.dimen.miui_pad_exclusive_b_text_view_time_margin_container_parent_top);
        timeLp.height = getDimen(R.dimen.miui_pad_exclusive_b_text_view_time_height);
        weekLp.height = getDimen(isTibetan() ? R.dimen.miui_pad_exclusive_b_text_view_tibetan_week_height : R.dimen.miui_pad_exclusive_b_text_view_week_height);
        dataLp.height = getDimen(R.dimen.miui_pad_exclusive_b_text_view_data_height);
        smallNotifyTvLp.topMargin = getDimen(R.dimen.miui_pad_exclusive_b_text_view_small_data_week_margin_time_view_top);
        //Magazine
        MarginLayoutParams magazineGroupLp = (ConstraintLayout.LayoutParams) mMagazineGroup.getLayoutParams();
        magazineGroupLp.topMargin = getDimen(R.dimen.miui_pad_exclusive_b_magazine_info_margin_top);
        mMagazineGroup.setLayoutParams(magazineGroupLp);

        // Time and date share one typeface; the week typeface and size depend on the language
        // code.
        Typeface typeface = FontUtils.getC800(mContext);
        time.setTypeface(typeface);
        date.setTypeface(typeface);
        week.setTypeface(getWeekTypeface(getResources().getConfiguration().locale.getLanguage()));

        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_pad_exclusive_b_text_view_time_size));
        week.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWeekTextSize(getResources().getConfiguration().locale.getLanguage()));
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_pad_exclusive_b_text_view_data_size));

        MarginLayoutParams weatherDescriptionLP = (ConstraintLayout.LayoutParams) weatherDescription.getLayoutParams();
        weatherDescriptionLP.topMargin = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_weather_description_margin_top);
        weatherDescriptionLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_weather_description_height);
        weatherDescription.setLayoutParams(weatherDescriptionLP);

        MarginLayoutParams weatherRangeLP = (ConstraintLayout.LayoutParams) weatherRange.getLayoutParams();
        weatherRangeLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_weather_range_height);
        weatherRange.setLayoutParams(weatherRangeLP);

        MarginLayoutParams localNameLP = (ConstraintLayout.LayoutParams) localName.getLayoutParams();
        localNameLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_local_name_height);
        localName.setLayoutParams(localNameLP);

        MarginLayoutParams localTemperatureLP = (ConstraintLayout.LayoutParams) localTemperature.getLayoutParams();
        localTemperatureLP.topMargin = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_local_temperature_margin_top);
        localTemperatureLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_local_temperature_height);
        localTemperature.setLayoutParams(localTemperatureLP);

        MarginLayoutParams uvTextLP = (ConstraintLayout.LayoutParams) uvText.getLayoutParams();
        uvTextLP.bottomMargin = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_uv_text_margin_bottom);
        uvTextLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_uv_text_height);
        uvText.setLayoutParams(uvTextLP);

        MarginLayoutParams uvValueLP = (ConstraintLayout.LayoutParams) uvValue.getLayoutParams();
        uvValueLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_uv_value_height);
        uvValue.setLayoutParams(uvValueLP);

        MarginLayoutParams airQualityLP = (ConstraintLayout.LayoutParams) airQuality.getLayoutParams();
        airQualityLP.bottomMargin = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_air_quality_margin_bottom);
        airQualityLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_air_quality_height);
        airQuality.setLayoutParams(airQualityLP);

        MarginLayoutParams airQualityValueLP = (ConstraintLayout.LayoutParams) airQualityValue.getLayoutParams();
        airQualityValueLP.height = getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_view_air_quality_value_height);
        airQualityValue.setLayoutParams(airQualityValueLP);

        // Resetting the labels here refreshes them after a language change even when no new
        // weather arrives.
        setText(airQuality, getResources().getString(R.string.miui_clock_os2_pad_exclusive_b_air_quality));
        setText(uvText, getResources().getString(R.string.miui_clock_os2_pad_exclusive_b_ultraviolet_radiation));

        Log.d("PadExclusiveBClockViewBase", "topBottomPadding=" + mVerticalPadding + " startEndPadding=" + mHorizontalPadding + " parent w=" + parentLp.width + " h=" + parentLp.height);
    }

    /**
     * Compares the language code of the configuration's primary locale with "bo".
     */
    private boolean isTibetan() {
        return "bo".equals(getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Only "zh", "en" and "de" get the standard week size. Every other language, not just Tibetan,
     * gets the Tibetan-named size. Example: "fr" returns the Tibetan dimension.
     */
    private int getWeekTextSize(String language) {
        switch (language) {
            case "zh":
            case "en":
            case "de":
                return getDimen(R.dimen.miui_pad_exclusive_b_text_view_week_size);
            default:
                return getDimen(R.dimen.miui_pad_exclusive_b_text_view_tibetan_week_size);
        }
    }

    /**
     * "zh" and "en" get display fonts; every other language, including "de", gets the 700-weight
     * font.
     */
    private Typeface getWeekTypeface(String language) {
        switch (language) {
            case "zh":
                return FontUtils.getDelaGothicOne(mContext);
            case "en":
                return FontUtils.getC800(mContext);
            default:
                return FontUtils.getMiSans(700);
        }
    }

    /**
     * The calendar is reset to now on each call, and the format preference is reread so a
     * 12/24-hour change shows up on the next tick. MONTH is zero-based, so March 5 renders as
     * "3.5" without zero padding. Hour and minute strings are joined with no separator.
     */
    @Override
    public void updateTime() {
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);

        mCalendar.setTimeInMillis(System.currentTimeMillis());

        date.setText(String.format("%s%s%s",
            mCalendar.get(Calendar.MONTH) + 1, ".",
            mCalendar.get(Calendar.DAY_OF_MONTH)));
        date.setContentDescription(mCalendar.format(mContext, mContext.getString(R.string.miui_magazine_clock_date_content_description)));
        time.setText(String.format("%s%s",
                ClassicClockTimeUtils.getTimeString(ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar), true),
                ClassicClockTimeUtils.getTimeString(mCalendar.get(Calendar.MINUTE), true)));
        // Base format flags plus one of two hour-format flags chosen by m24HourFormat, passed to
        // DateUtils for the spoken time.
        int flags = 0x4c;
        flags |= m24HourFormat ? 32 : 16;
        time.setContentDescription(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), flags));

        week.setText(mCalendar.format(mContext, mContext.getString(R.string.classic_calendar_day_of_week_format)));
        smallDataWeekNotify.setText(mCalendar.format(mContext, getResources().getString(R.string.format_month_day_week)));
    }

    /**
     * A null or empty id leaves the zone unchanged. The displayed text only changes on the next
     * updateTime.
     */
    @Override
    public void updateTimeZone(String timeZone) {
        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            mCalendar.setTimeZone(tz);
        }
    }

    /**
     * A partial clear keeps the gradient parameters of a gradual effect; a full clear, or any
     * other effect type, resets them. Effects are then removed from the container, the three
     * center text views and the center gradient container.
     */
    @Override
    public void clearColorEffect(boolean clearAll) {
        if (mClockInfo == null) {
            return;
        }
        int effectType = mClockInfo.getClockEffect();
        if (clearAll || !ClockEffectUtils.isGradualType(effectType)) {
            resetGradientParams();
        }
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(time, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(week, mClockInfo, clearAll);
        ClockEffectUtils.clearClockEffectsView(date, mClockInfo, clearAll);
        ClockEffectUtils.clearClockGradualEffect(mCenterLargeView, mClockInfo, clearAll);
    }

    /**
     * The palette, textDark and depth flag are stored before any early return, so updateColor can
     * use them later.
     */
    @Override
    public void setClockPalette(int clockId, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        super.setClockPalette(clockId, textDark, palette, wallpaperSupportDepth);
        this.textDark = textDark;
        this.palette = palette;
        this.wallpaperSupportDepth = wallpaperSupportDepth;

        // With high text contrast or isSuperSaveOpen, colors stay as they are and updateColor is
        // not called on this path.
        if (mClockInfo == null || DeviceConfig.isHighTextContrastEnabled(mContext) || mClockInfo.isSuperSaveOpen()) {
            return;
        }
        if (mClockInfo == null) {
            return;
        }
        boolean supportBackGroundBlur = DeviceConfig.supportBackgroundBlur(mContext);
        int effectType = mClockInfo.getClockEffect();
        // Solid-pick branch: for blur-mix, non-auto colors are first converted through the blend
        // color. An auto primary takes "secondary30" on dark text, or the current primary if that
        // key is missing, and opaque white on light text. The secondary is then always
        // semi-transparent black or opaque white, following textDark.
        if (ClockEffectUtils.needPickSolidColor(effectType, supportBackGroundBlur)) {
            if (ClockEffectUtils.isBlurMixType(effectType)) {
                if (!mClockInfo.isAutoPrimaryColor()) {
                    mClockInfo.convertPrimaryColorByBlendColor(true);
                }
                if (!mClockInfo.isAutoSecondaryColor()) {
                    mClockInfo.convertSecondaryColorByBlendColor(true);
                }
            }
            if (mClockInfo.isAutoPrimaryColor()) {
                int primaryColor = textDark ? palette != null && palette.get("secondary30") != null ?
                        palette.get("secondary30") : mClockInfo.getPrimaryColor() : Color.parseColor("#FFFFFFFF");
                mClockInfo.setPrimaryColor(primaryColor);
            }
            int secondaryColor = textDark ? Color.parseColor("#B4000000") : Color.parseColor("#FFFFFFFF");
            mClockInfo.setSecondaryColor(secondaryColor);
            // A gradual effect is reapplied to the center container with the current gradient
            // parameters once the colors are chosen.
            if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mCenterLargeView, mClockInfo, false, false, 1.0f);
            }
        } else if (ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect())) {
            if (mClockInfo.isAutoPrimaryColor()) {
                int primaryColor;
                if (textDark) {
                    if (palette != null && palette.get("secondary15") != null) {
                        primaryColor = palette.get("secondary15");
                        mClockInfo.setPrimaryColor(primaryColor);
                        mClockInfo.setBlendColor(primaryColor);
                    }
                } else {
                    if (palette != null && palette.get("secondary85") != null) {
                        primaryColor = palette.get("secondary85");
                        mClockInfo.setPrimaryColor(primaryColor);
                        mClockInfo.setBlendColor(primaryColor);
                    }
                }
            }
            if (DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                MiuiBlurUtils.setDiffEffectContainer(this, mClockInfo.isMultiWindowBlur());
                MiuiBlurUtils.setMemberDiffEffectColor(time, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(week, mClockInfo.getBlendColor());
                MiuiBlurUtils.setMemberDiffEffectColor(date, mClockInfo.getBlendColor());
            }
        } else if (ClockEffectUtils.isGlowType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            Effect.Glow glowParam = Effect.GlowEffect.getGlowParam(mClockInfo.getBlendColor());
            MiuiBlurUtils.setGlowEffectContainer(this);
            MiuiBlurUtils.setGlowEffectMethod(time, glowParam, false, false);
            MiuiBlurUtils.setGlowEffectMethod(week, glowParam, false, false);
            MiuiBlurUtils.setGlowEffectMethod(date, glowParam, false, false);
        } else if (ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect())) {
            int blurPrimaryColor = DEFAULT_BLEND_DARK_COLOR;
            int blurSecondaryColor = DEFAULT_BLEND_DARK_COLOR_SECOND;
            int blurSecondaryBlendColor;
            int radius = mContext.getResources().getDimensionPixelSize(R.dimen.miui_pad_exclusive_b_blur_radius);
            if (textDark) {
                if (palette != null && palette.get("neutral-variant30") != null) {
                    blurSecondaryBlendColor = palette.get("neutral-variant30");
                } else {
                    blurSecondaryBlendColor = mClockInfo.getPrimaryColor();
                }
            } else {
                blurSecondaryBlendColor = Color.parseColor("#FFABABAB");
            }
            mClockInfo.setPrimaryColor(blurPrimaryColor);
            mClockInfo.setSecondaryColor(blurSecondaryColor);
            mClockInfo.setSecondaryBlendColor(blurSecondaryBlendColor);
            if (mClockInfo.isAutoPrimaryColor()) {
                mClockInfo.setBlendColor(blurSecondaryBlendColor);
            }
            // With background blur, the center views blend using the primary pair and every corner
            // view uses the secondary pair. Each view needs its own effect call.
            if (DeviceConfig.supportBackgroundBlur(mContext)) {
                ClockEffectUtils.setClockEffectsContainer(this, radius, mClockInfo, false, false);
                ClockEffectUtils.setClockEffectsView(time, mClockInfo, textDark,
                        mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(week, mClockInfo, textDark,
                        mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(date, mClockInfo, textDark,
                        mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(weatherRange, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(weatherDescription, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(uvText, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(uvValue, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(airQuality, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(airQualityValue, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(localIcon, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(localName, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
                ClockEffectUtils.setClockEffectsView(localTemperature, mClockInfo, textDark,
                        mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(),
                        false, false);
            } else {
                // Without blur support, plain colors are used instead. Example: light text gives a
                // #FFABABAB primary and a white secondary.
                int fallbackSecondaryColor = textDark ? Color.parseColor("#4C000000") : Color.parseColor("#FFFFFFFF");
                mClockInfo.setSecondaryColor(fallbackSecondaryColor);
                mClockInfo.setPrimaryColor(blurSecondaryBlendColor);
            }
        }
        if (mClockInfo != null) {
            Log.d("PadExclusiveBClockViewBase", "setClockPalette complete : " + mClockInfo);
        }
        // Reached by every branch that does not return early, so text colors always follow the
        // updated mClockInfo.
        updateColor();
    }

    /**
     * Cached by updateColor so updateWeatherInfo can tint the location icon without recomputing
     * it.
     */
    private int secondaryColor;

    /**
     * A primary of 0 is replaced by Color.YELLOW. A secondary of 0 becomes black for dark text and
     * white for light text. The location icon is reloaded from its resource before tinting.
     */
    @Override
    public void updateColor() {
        time.setTextColor(mClockInfo.getPrimaryColor() != 0 ? mClockInfo.getPrimaryColor() : Color.YELLOW);
        week.setTextColor(mClockInfo.getPrimaryColor() != 0 ? mClockInfo.getPrimaryColor() : Color.YELLOW);
        date.setTextColor(mClockInfo.getPrimaryColor() != 0 ? mClockInfo.getPrimaryColor() : Color.YELLOW);
        secondaryColor = mClockInfo.getSecondaryColor() == 0 ? (textDark ? Color.BLACK : Color.WHITE) : mClockInfo.getSecondaryColor();
        Log.d("PadExclusiveBClockViewBase", "updateColor: textDark = " + textDark);
        weatherRange.setTextColor(secondaryColor);
        weatherDescription.setTextColor(secondaryColor);
        uvText.setTextColor(secondaryColor);
        uvValue.setTextColor(secondaryColor);
        airQuality.setTextColor(secondaryColor);
        airQualityValue.setTextColor(secondaryColor);
        setImageResource(localIcon, R.drawable.miui_clock_location_icon);
        updateDrawableColor(localIcon, secondaryColor);
        localName.setTextColor(secondaryColor);
        localTemperature.setTextColor(secondaryColor);
        smallDataWeekNotify.setTextColor(secondaryColor);
    }

    @Override
    public int getClockHeight() {
        return super.getClockHeight();
    }

    @Override
    public float getClockVisibleHeight() {
        return 0;
    }

    @Override
    public float getTopMargin() {
        return 0;
    }

    /**
     * Only stores the ratio; no layout is redone.
     */
    @Override
    public void setScaleRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * A style info of another type keeps the previous one. If none was ever set, nothing happens.
     * The gradient type is matched to the current orientation before effects are cleared, and the
     * partial clear keeps gradual gradient parameters. updateColor relies on the null guard above.
     */
    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        if (clockStyleInfo instanceof PadExclusiveBClockInfo) {
            this.mClockInfo = (PadExclusiveBClockInfo) clockStyleInfo;
        }
        if (this.mClockInfo == null) {
            return;
        }
        this.mClockInfo.updateGradientTypeByOrientation(mOrientation);
        clearColorEffect(false);
        queryDataAsync();
        updateViewsLayoutParams();
        updateColor();
        updateTime();
    }

    /**
     * Maps each view type the controller asks for to its bound view; other types go to the base
     * class.
     */
    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {
            case FULL_TIME:
                return time;
            case FULL_WEEK:
                return week;
            case FULL_DATE:
                return date;
            case LEFT_TOP_VIEW:
                return leftTopView;
            case LEFT_BOTTOM_VIEW:
                return leftBottomView;
            case RIGHT_TOP_VIEW:
                return rightTopView;
            case RIGHT_BOTTOM_VIEW:
                return rightBottomView;
            case CLOCK_CONTAINER:
                return parent;
            case NOTIFICATION_DATA_INFO:
                return smallDataWeekNotify;
            case GRADIENT_CONTAINER:
                return mCenterLargeView;
            default:
                return super.getIClockView(clockViewType);
        }
    }

    /**
     * Picks one of two bottom dimens depending on whether the magazine info is visible.
     */
    @Override
    public int getNotificationClockBottom() {
        if (mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_pad_exclusive_b_notification_magazine_margin_bottom);
        } else {
            return getDimen(R.dimen.miui_pad_exclusive_b_notification_margin_bottom);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilds the language-dependent fonts, sizes, Tibetan margins and label strings, then
     * refetches weather so the corner texts are rebuilt from fresh data.
     */
    @Override
    protected void onLanguageChanged() {
        updateViewsLayoutParams();
        queryDataAsync();
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    /**
     * The base class handles its part first. The center container gets the gradient blur only for
     * a gradual effect on a device with advanced visual effects.
     */
    @Override
    public void updateGradientEffectColor(float[] params) {
        super.updateGradientEffectColor(params);
        if (mClockInfo == null) {
            return;
        }
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect())
                && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            MiuiBlurUtils.setGradientBlurMethod(mCenterLargeView, params);
        }
    }

    /**
     * Updates the gradient type for the new orientation, then reapplies the scaled gradient unless
     * the current parameters call for hiding it.
     */
    @Override
    protected void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (mClockInfo == null) {
            return;
        }
        mClockInfo.updateGradientTypeByOrientation(orientation);
        if (!Effect.needHiddenGradient(getCurrentGradientParams())) {
            updateGradientEffectColor(getGradientParams());
        }
    }

    /**
     * Returns EMPTY_GRADIENT until a style info is set. Otherwise the lock-screen parameters are
     * scaled by getScaleByGradientDesign.
     */
    @Override
    public float[] getGradientParams() {
        if (mClockInfo == null) {
            return Effect.EMPTY_GRADIENT;
        }
        float[] gradientOriginParams = mClockInfo.getLockGradientParams();
        return ClockEffectUtils.scaleGradientParams(gradientOriginParams, getScaleByGradientDesign());
    }

    @Override
    protected float getScaleByGradientDesign() {
        // Example: a smallest width equal to the design dp gives 1 divided by the constant, about
        // 0.395.
        return (mSmallestScreenWidth / DeviceConfig.getDesignDp(mContext)) / 2.5316455f;
    }

    /**
     * Resets and drops the fetcher; the callback also checks attachment, and the next
     * queryDataAsync creates a new controller.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWeatherFetcherController != null) {
            mWeatherFetcherController.reset();
            mWeatherFetcherController = null;
        }
    }
}
