/*
 * Runs one slot of a classic clock face as a RelativeLayout whose child views sit in ViewStubs: a
 * time view, or a large date line, or one weather metric, or one health metric, each with small
 * side texts and icons. initData chooses the content type, shows only the views that type needs
 * and applies fonts, layout and colors. updateTime, updateWeather and updateHealth then fill in
 * text, icons and an accessibility content description from the shared calendar and data beans.
 * setCalendar must come before any call that reads the calendar, and initData before any call that
 * reads the clock info.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClassicContentStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.HealthBean;
import com.miui.clock.module.MiuiClassicClockInfo;
import com.miui.clock.module.WeatherBean;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import miuix.pickerwidget.date.Calendar;

/**
 * Most child views start as null and are inflated from their stubs only when a content type first
 * needs them, so every helper that touches a child checks it for null first. Once inflated, a view
 * is never set back to null and is only hidden by hideAllView.
 */
public class ClassicContentAreaView extends RelativeLayout {
    private Context mContext;
    private Resources mResources;
    private String mPlaceholderText;
    private int mScreenWidth;

    /**
     * Makes the first initData call run onScreenSizeChange even when the type and style have not
     * changed from their defaults.
     */
    private boolean mFirstInit = true;
    /**
     * Set only by the preview overload of initData and never cleared afterwards. While it is true,
     * missing weather does not dim the texts and tabular digits are turned off.
     */
    private boolean isPreview = false;
    /**
     * Starts at 0, and updateTime does nothing while it is 0, so no text is drawn before initData
     * has given a type. A change of type is what makes initData rebuild which children are
     * visible.
     */
    private int mType;
    private String mTextSlash;
    /**
     * Last style for which the fonts were applied. Only initTextViewStyle updates it, and initData
     * compares it with the clock info's style to decide whether to lay the children out again.
     */
    private int mStyle;
    private Calendar mCalendar;
    private WeatherBean mWeatherBean;
    private HealthBean mHealthBean;
    private HealthMsgChartView mHealthMsgChartView;
    private HealthMsgTextView mHealthMsgTextView;
    private HealthMsgSleepChartView mHealthMsgSleepChartView;
    private HumidityIconView mHumidityIconView;
    private SunMoveView mSunMoveView;
    /**
     * Kept so that setClockDarkMode can redraw the time with the same 12/24 hour format the caller
     * last passed to updateTime.
     */
    private boolean mIs24HourFormat;

    private MiuiTextGlassView mTimeView;
    private TextView mBigMsgView;
    private TextView mRightTopMsg;
    private TextView mRightTopRainMsg;
    private TextView mRightTopMsgWeather;
    private TextView mRightBottomMsg;
    private TextView mSomatosensoryMsg;
    private ImageView mWeatherIcon;
    private ImageView mWindIcon;
    private ImageView mPressureIcon;
    private ImageView mRainIcon;
    private ImageView mSomatosensoryIcon;
    private ImageView mTopHealthIcon;

    /**
     * Stub references are found once in onFinishInflate and kept after inflation. Margins set on a
     * stub before inflation carry over, because a ViewStub hands its own layout params to the view
     * it inflates.
     */
    private ViewStub time_view_stub;
    private ViewStub big_msg_view_stub;
    private ViewStub right_top_msg_view_stub;
    private ViewStub right_top_rain_msg_view_stub;
    private ViewStub right_top_msg_weather_view_stub;
    private ViewStub right_bottom_msg_view_stub;
    private ViewStub weather_icon_view_stub;
    private ViewStub wind_icon_view_stub;
    private ViewStub pressure_icon_view_stub;
    private ViewStub rain_icon_view_stub;
    private ViewStub somatosensory_icon_view_stub;
    private ViewStub somatosensory_msg_view_stub;
    private ViewStub humidity_icon_view_stub;
    private ViewStub sun_move_view_stub;
    private ViewStub top_health_icon_stub;
    private ViewStub health_msg_text_view_stub;
    private ViewStub health_msg_chart_view_stub;
    private ViewStub health_msg_sleep_chart_view_stub;

    /**
     * Each flag stays false until its view exists and has received its typeface. Because the flags
     * are set only for non-null views, a view inflated later still gets its font on the next
     * initTextViewStyle call.
     */
    private boolean hasRightTopMsgInit = false;
    private boolean hasRightTopRainMsgInit = false;
    private boolean hasRightBottomMsgInit = false;
    private boolean hasSomatosensoryMsgInit = false;
    private boolean hasHealthMsgTextViewInit = false;
    private boolean hasHumidityIconViewInit = false;
    private boolean hasHealthMsgChartViewInit = false;
    private boolean hasHealthMsgSleepChartViewInit = false;
    private boolean hasSunMoveViewInit = false;
    private boolean hasRightTopMsgWeatherInit = false;

    private MiuiClassicClockInfo mClockInfo;
    /**
     * Starts false, and initData recomputes tabular digits only when the value passed in differs
     * from the stored one.
     */
    private boolean mHasNumberHourMin;

    private String TAG = "ClassicContentAreaView";

    /**
     * Fixed colors used for the secondary and no-weather texts when the blur-mix effect applies,
     * in place of alpha-reduced versions of the primary color.
     */
    private final int SECOND_COLOR_IN_BLUR_MIX_TYPE = Color.parseColor("#999999");
    private final int NULL_WEATHER_IN_BLUR_MIX_TYPE = Color.parseColor("#4D4D4D");
    /**
     * Last color accepted by updateColor. 0 means none has been applied yet, and getTextSlashColor
     * then falls back to the clock info's secondary color.
     */
    private int textCurrentColor = 0;

    public ClassicContentAreaView(Context context) {
        super(context);
        init(context);
    }

    public ClassicContentAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClassicContentAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. It caches the resources and strings that the update
     * methods use again and again, and the starting screen width.
     */
    private void init(Context context) {
        mContext = context;
        mResources = getResources();
        mPlaceholderText = mResources.getString(R.string.no_data_placeholder_string);
        mTextSlash = mResources.getString(R.string.text_slash);
        // Baseline for onConfigurationChanged, which lays the children out again only when this
        // width actually changes.
        mScreenWidth = DeviceConfig.getScreenRect(mContext).width();
    }

    /**
     * The calendar is dereferenced without null checks by updateTime, updateWeather,
     * initViewVisible for the date and weather types, and onScreenSizeChange when the sun view
     * exists. It must therefore be set before initData picks such a type.
     */
    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        time_view_stub = findViewById(R.id.time_view_stub);
        big_msg_view_stub = findViewById(R.id.big_msg_view_stub);
        right_top_msg_view_stub = findViewById(R.id.right_top_msg_view_stub);
        right_top_rain_msg_view_stub = findViewById(R.id.right_top_rain_msg_view_stub);
        right_top_msg_weather_view_stub = findViewById(R.id.right_top_msg_weather_view_stub);
        right_bottom_msg_view_stub = findViewById(R.id.right_bottom_msg_view_stub);
        weather_icon_view_stub = findViewById(R.id.weather_icon_view_stub);
        wind_icon_view_stub = findViewById(R.id.wind_icon_view_stub);
        pressure_icon_view_stub = findViewById(R.id.pressure_icon_view_stub);
        rain_icon_view_stub = findViewById(R.id.rain_icon_view_stub);
        somatosensory_icon_view_stub = findViewById(R.id.somatosensory_icon_view_stub);
        somatosensory_msg_view_stub = findViewById(R.id.somatosensory_msg_view_stub);
        humidity_icon_view_stub = findViewById(R.id.humidity_icon_view_stub);
        sun_move_view_stub = findViewById(R.id.sun_move_view_stub);
        top_health_icon_stub = findViewById(R.id.top_health_icon_stub);
        health_msg_text_view_stub = findViewById(R.id.health_msg_text_view_stub);
        health_msg_chart_view_stub = findViewById(R.id.health_msg_chart_view_stub);
        health_msg_sleep_chart_view_stub = findViewById(R.id.health_msg_sleep_chart_view_stub);

        // The check methods inflate only while the field is still null. ViewStub.inflate cannot
        // succeed twice, because the stub has already left its parent after the first call.
        checkTimeView();
        checkBigMsgView();
        checkRightTopMsg();
        checkRightBottomMsg();
        checkRightTopRainMsg();
        checkWeatherIcon();
        checkRightTopMsgWeather();
    }

    /**
     * Needs initData to have run, since mClockInfo is dereferenced. It writes the new primary
     * color into the stored info and reruns initData with the current type, so nothing is shown or
     * hidden again. It passes false for the hour/minute flag, which clears that flag if it was
     * set. The time is then redrawn with the last stored format.
     */
    public void setClockDarkMode(boolean isDark) {
        int primaryColor = isDark ? Color.WHITE : Color.BLACK;
        mClockInfo.setPrimaryColor(primaryColor);
        initData(mClockInfo, mType, false);
        updateTime(mIs24HourFormat);
    }

    /**
     * Builds a fresh clock info holding only the color, style and diffusion flag and marks the
     * view as a preview for good. For example, initData(Color.WHITE, 402, style, false) shows the
     * rain layout without dimming, even though no weather data has been given.
     */
    public void initData(int primaryColor, int type, int style, boolean enableDiffusion) {
        isPreview = true;
        MiuiClassicClockInfo clockInfo = new MiuiClassicClockInfo();
        clockInfo.setPrimaryColor(primaryColor);
        clockInfo.setStyle(style);
        clockInfo.setEnableDiffusion(enableDiffusion);
        initData(clockInfo, type, false);
    }

    /**
     * The steps run in a fixed order. Tabular digits are updated when the flag changes. A type
     * change rebuilds visibility, which may inflate new views. Fonts are then applied, so the
     * newly inflated views get them, and layout is redone on the first call or when type or style
     * changed. Colors are applied last, so they reach every view that now exists.
     */
    public void initData(MiuiClassicClockInfo clockInfo, int type, boolean hasNumberHourMin) {
        mClockInfo = clockInfo;
        // Tabular digits depend on both the type and this flag, so they are recomputed only when
        // the flag changes here. A type change recomputes them inside initViewVisible.
        if (mHasNumberHourMin != hasNumberHourMin) {
            mHasNumberHourMin = hasNumberHourMin;
            boolean isTextViewSameWidth = ClassicContentStyle.needOpenTextSameWidth(type, mHasNumberHourMin);
            setTextSameWidth(isTextViewSameWidth);
        }
        boolean verticalStateChanged = false;
        // initViewVisible also calls updateWeather or updateHealth with whatever data is stored,
        // so a type change fills the new views with the current data or with placeholders.
        if (mType != type) {
            mType = type;
            verticalStateChanged = true;
            initViewVisible();
        }

        // mStyle is not updated here. On the time branch below it is not updated at all, so there
        // this comparison is made against whatever style initTextViewStyle last recorded.
        int style = mClockInfo.getStyle();
        if (mStyle != style) {
            verticalStateChanged = true;
        }

        // Time types style the time view through the shared helper and skip the small-text fonts.
        // The other types run initTextViewStyle, which also records the new style.
        if (ClassicContentStyle.Time.isTimeType(type) && mTimeView != null) {
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockInfo.getTemplateId(), mClockInfo.getClassicPlusSecondaryColor(),
                    mClockInfo.getStyle(), mClockInfo.getClockWeight(), type, mClockInfo.isEnableDiffusion(), false);
        } else {
            initTextViewStyle(false);
        }
        // Layout work is skipped when neither type nor style changed, so a repeated call with the
        // same info only reapplies the time style or fonts and the colors.
        if (verticalStateChanged || mFirstInit) {
            mFirstInit = false;
            onScreenSizeChange();
        }
        // The color handed to updateColor comes from the info's classic-plus secondary color, not
        // from getPrimaryColor.
        int primaryColor = clockInfo.getClassicPlusSecondaryColor();
        updateColor(primaryColor);
    }

    /**
     * Sets the OpenType "tnum" feature, tabular figures, so that every digit takes the same width.
     * An empty string turns it off. A preview never uses it, whatever the type says.
     */
    private void setTextSameWidth(boolean isSameWidth) {
        if (isPreview) {
            isSameWidth = false;
        }
        if (mTimeView != null) {
            mTimeView.setFontFeatureSettings(isSameWidth ? "tnum" : "");
        }
        if (mBigMsgView != null) {
            mBigMsgView.setFontFeatureSettings(isSameWidth ? "tnum" : "");
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newWidth = DeviceConfig.getScreenRect(mContext).width();
        if (mScreenWidth != newWidth) {
            mScreenWidth = newWidth;
            onScreenSizeChange();
        }
    }

    //prepare view and layout info according screen size
    //config other view in this status
    private void onScreenSizeChange() {
        // onConfigurationChanged can run before initData has stored any clock info, so this early
        // return keeps the dereferences below from failing.
        if (mClockInfo == null) {
            Log.d(TAG, "onSizeChanged mClockStyleInfo is null");
            return;
        }

        // Each child follows one pattern. If it is inflated, its size, text size and margins are
        // set on the view itself. If not, margins are set on its stub so that a later inflate
        // inherits them. Every value goes through getDimen and is scaled for the device.
        if (mTimeView != null) {
            ClassicClockTimeUtils.setClassicTimeStyle(mTimeView, mClockInfo.getTemplateId(), mClockInfo.getClassicPlusSecondaryColor(),
                    mClockInfo.getStyle(), mClockInfo.getClockWeight(), mType, mClockInfo.isEnableDiffusion(), false);
        }
        if (mBigMsgView != null) {
            ClassicClockTimeUtils.setBigMsgViewStyle(mBigMsgView, mStyle, mType);
        }
        // The right-top margin-top resource depends on mStyle, so a style change moves this text
        // vertically. This is one reason a style change makes initData run this method again.
        if (mRightTopMsg != null) {
            mRightTopMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.classic_content_area_right_top_msg_text_size));
            initMargins(mRightTopMsg,
                    getDimen(R.dimen.classic_content_area_right_top_msg_margin_start),
                    getDimen(ClassicClockTimeUtils.getRightTopMsgMarginTopResId(mStyle)),
                    0,
                    0);
        } else {
            // Stub margins are set even for children that the current type never shows. Any of
            // them can therefore be inflated later with correct margins and no second layout pass.
            initMargins(right_top_msg_view_stub,
                    getDimen(R.dimen.classic_content_area_right_top_msg_margin_start),
                    getDimen(ClassicClockTimeUtils.getRightTopMsgMarginTopResId(mStyle)),
                    0,
                    0);
        }
        if (mRightTopRainMsg != null) {
            mRightTopRainMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.classic_content_area_right_top_msg_text_size));
            initMargins(mRightTopRainMsg,
                    getDimen(R.dimen.classic_content_area_right_top_msg_margin_start_small),
                    getDimen(ClassicClockTimeUtils.getRightTopMsgMarginTopResId(mStyle)),
                    0,
                    0);
        } else {
            initMargins(right_top_rain_msg_view_stub,
                    getDimen(R.dimen.classic_content_area_right_top_msg_margin_start_small),
                    getDimen(ClassicClockTimeUtils.getRightTopMsgMarginTopResId(mStyle)),
                    0,
                    0);
        }
        // When inflated, this view takes its top margin from a style-dependent resource. Before
        // inflation, its stub gets the fixed margin-top dimension.
        if (mRightTopMsgWeather != null) {
            mRightTopMsgWeather.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.classic_content_area_right_top_msg_weather_text_size));

            initMargins(mRightTopMsgWeather,
                    getDimen(R.dimen.classic_content_area_right_top_msg_weather_margin_start),
                    getDimen(ClassicClockTimeUtils.getRightTopMsgWeatherMarginTopResId(mStyle)),
                    0,
                    0);
        } else {
            initMargins(right_top_msg_weather_view_stub,
                    getDimen(R.dimen.classic_content_area_right_top_msg_weather_margin_start),
                    getDimen(R.dimen.classic_content_area_right_top_msg_weather_margin_top),
                    0,
                    0);
        }
        // The right-bottom text and the weather, wind and pressure icons go through helpers that,
        // outside Chinese and English locales, line up their bottom margin with the big message's
        // text baseline.
        if (mRightBottomMsg != null) {
            mRightBottomMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.classic_content_area_right_bottom_msg_text_size));
            setViewMargin(mRightBottomMsg,
                    getDimen(R.dimen.classic_content_area_right_bottom_msg_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_msg_margin_bottom));
        } else {
            initMargins(right_bottom_msg_view_stub,
                    getDimen(R.dimen.classic_content_area_right_bottom_msg_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_msg_margin_bottom));
        }
        // The weather and wind icons use the same square size, while pressure and rain use their
        // own dimensions. The rain icon is sized directly, with no baseline alignment.
        if (mWeatherIcon != null) {
            int calcIconSize = getDimen(R.dimen.weather_small_icon_w_h);
            setViewMarginAndSize(mWeatherIcon,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_bottom),
                    calcIconSize,
                    calcIconSize);
        } else {
            initMargins(weather_icon_view_stub,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_bottom));
        }
        if (mWindIcon != null) {
            int calcIconSize = getDimen(R.dimen.weather_small_icon_w_h);
            setViewMarginAndSize(mWindIcon,
                    getDimen(R.dimen.weather_icon_gone_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_bottom),
                    calcIconSize,
                    calcIconSize);
        } else {
            initMargins(wind_icon_view_stub,
                    getDimen(R.dimen.weather_icon_gone_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_bottom));
        }
        if (mPressureIcon != null) {
            int calcIconSize = getDimen(R.dimen.weather_pressure_icon_w_h);
            setViewMarginAndSize(mPressureIcon,
                    getDimen(R.dimen.weather_pressure_icon_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.weather_pressure_icon_margin_bottom),
                    calcIconSize,
                    calcIconSize);
        } else {
            initMargins(pressure_icon_view_stub,
                    getDimen(R.dimen.weather_pressure_icon_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.weather_pressure_icon_margin_bottom));
        }
        if (mRainIcon != null) {
            setSizesAndMargins(mRainIcon,
                    getDimen(R.dimen.classic_content_area_right_bottom_rain_icon_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_bottom),
                    getDimen(R.dimen.weather_rain_icon_w),
                    getDimen(R.dimen.weather_rain_icon_h));
        } else {
            initMargins(rain_icon_view_stub,
                    getDimen(R.dimen.classic_content_area_right_bottom_rain_icon_margin_start),
                    0,
                    0,
                    getDimen(R.dimen.classic_content_area_right_bottom_icon_margin_bottom));
        }
        // The somatosensory icon gets padding as well as its margins and size. Its stub gets only
        // the start margin, because padding belongs to the view and cannot be set before
        // inflation.
        if (mSomatosensoryIcon != null) {
            mSomatosensoryIcon.setPadding(0,
                    getDimen(R.dimen.weather_somatosensory_icon_padding_top),
                    0,
                    getDimen(R.dimen.weather_somatosensory_icon_padding_bottom));
            setSizesAndMargins(mSomatosensoryIcon,
                    getDimen(R.dimen.weather_somatosensory_icon_margin_start),
                    0,
                    0,
                    0,
                    getDimen(R.dimen.weather_somatosensory_icon_w),
                    getDimen(R.dimen.weather_somatosensory_icon_h));
        } else {
            initMargins(somatosensory_icon_view_stub,
                    getDimen(R.dimen.weather_somatosensory_icon_margin_start),
                    0,
                    0,
                    0);
        }
        if (mSomatosensoryMsg != null) {
            mSomatosensoryMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.classic_content_area_right_top_msg_text_size));
            initMargins(mSomatosensoryMsg,
                    getDimen(R.dimen.classic_content_area_somatosensory_msg_margin_start),
                    getDimen(R.dimen.classic_content_area_somatosensory_msg_margin_top),
                    0,
                    0);
        } else {
            initMargins(somatosensory_msg_view_stub,
                    getDimen(R.dimen.classic_content_area_somatosensory_msg_margin_start),
                    getDimen(R.dimen.classic_content_area_somatosensory_msg_margin_top),
                    0,
                    0);
        }
        // The custom views reread their own dimensions before their layout params change.
        // requestLayout and invalidate then make them measure and draw again at the new size.
        if (mHumidityIconView != null) {
            mHumidityIconView.readSize();
            setSizes(mHumidityIconView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    getDimen(R.dimen.humidity_view_height));
            mHumidityIconView.requestLayout();
            mHumidityIconView.invalidate();
        }
        // These custom views exist only after initViewVisible inflated them, so they have no stub
        // branch.
        if (mSunMoveView != null) {
            mSunMoveView.readSize();

            setSizes(mSunMoveView,
                    getDimen(R.dimen.sun_move_width),
                    getDimen(R.dimen.sun_move_height));
            mSunMoveView.setStyle(mClockInfo.getStyle());
            // Minutes since the start of the calendar's HOUR field. For example, HOUR 7 and MINUTE
            // 30 give 7 * 60 + 30 = 450.
            int curTimeMinute =  mCalendar.get(Calendar.HOUR) * 60 + mCalendar.get(Calendar.MINUTE);
            mSunMoveView.initData(curTimeMinute);
        }
        if (mTopHealthIcon != null) {
            int iconWidth = getDimen(R.dimen.health_icon_w_h);
            setSizesAndMargins(mTopHealthIcon,
                    getDimen(R.dimen.health_top_icon_margin_start),
                    getDimen(R.dimen.health_top_icon_margin_top),
                    0,
                    0,
                    iconWidth,
                    iconWidth);
        } else {
            initMargins(top_health_icon_stub,
                    getDimen(R.dimen.health_top_icon_margin_start),
                    getDimen(R.dimen.health_top_icon_margin_top),
                    0,
                    0);
        }
        if (mHealthMsgTextView != null) {
            mHealthMsgTextView.readSize();
            mHealthMsgTextView.measureTextWidth();
            mHealthMsgTextView.requestLayout();
            mHealthMsgTextView.invalidate();
        }
        if (mHealthMsgChartView != null) {
            mHealthMsgChartView.readSize();
            mHealthMsgChartView.measureTextWidth();
            mHealthMsgChartView.requestLayout();
            mHealthMsgChartView.invalidate();
        }
        // The sleep chart is reset with -1 when noHealthData reports nothing for the current type.
        // That check returns true when no health bean is stored, so getSleepDurationMinute is
        // never called on a null bean.
        if (mHealthMsgSleepChartView != null) {
            mHealthMsgSleepChartView.readSize();
            int sleepMinute = noHealthData(mType) ? -1 : mHealthBean.getSleepDurationMinute();
            mHealthMsgSleepChartView.initData(sleepMinute);
        }
    }

    /**
     * Applies size and margins right away for Chinese, English or the locale that FontUtils.isBo
     * reports, or when no big message view exists. Otherwise it waits so that the bottom margin
     * can follow the big message's text baseline.
     */
    private void setViewMarginAndSize(View bottomView, int l, int t, int r, int b, int width, int height) {
        if (bottomView == null) {
            return;
        }
        if (FontUtils.isZhOrEn() || mBigMsgView == null || FontUtils.isBo()) {
            setSizesAndMargins(bottomView, l, t, r, b, width, height);
            return;
        }

        // Posting defers the work until the big message view has been laid out. Its drawing rect
        // is empty before that, and getViewBaseLine would return -1. The captured l, t, r, width
        // and height are used unchanged.
        mBigMsgView.post(() -> {
            int mainFontViewHeight = mBigMsgView.getLineHeight();
            int mainFontViewBaseLine = getViewBaseLine(mBigMsgView);
            int bottomMargin = b;
            if (mainFontViewBaseLine > 0 && mainFontViewHeight > 0) {
                // The computed margin is used only when both baseline and line height are
                // positive, otherwise b is kept. For example, a line height of 120 and a baseline
                // of 65 give 120 - 65 - 10 = 45.
                bottomMargin = mainFontViewHeight - mainFontViewBaseLine - 10;
            }
            setSizesAndMargins(bottomView, l, t, r, bottomMargin, width, height);
        });
    }

    //For languages other than zh and en, the bottom margin follows the baseline of the big message view
    private void setViewMargin(View bottomView, int l, int t, int r, int b) {
        // Same deferral and margin formula as setViewMarginAndSize, but only margins change, the
        // size is left alone, and only Chinese and English skip the deferral.
        if (FontUtils.isZhOrEn() || mBigMsgView == null) {
            initMargins(bottomView, l, t, r, b);
            return;
        }

        mBigMsgView.post(() -> {
            int mainFontViewHeight = mBigMsgView.getLineHeight();
            int mainFontViewBaseLine = getViewBaseLine(mBigMsgView);
            int bottomMargin = b;
            if (mainFontViewBaseLine > 0 && mainFontViewHeight > 0) {
                bottomMargin = mainFontViewHeight - mainFontViewBaseLine - 10;
            }
            initMargins(bottomView, l, t, r, bottomMargin);
        });
    }

    /**
     * Estimates where the text baseline falls by centring the font's ascent-to-descent box in the
     * view's drawing rect. It returns -1 when the rect is empty, which is the case before layout.
     */
    private int getViewBaseLine(TextView textView) {
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        Rect rcText = new Rect();
        textView.getDrawingRect(rcText);
        if (rcText.isEmpty()) {
            return -1;
        }
        int rcTextHeight = rcText.bottom - rcText.top;
        // Centre of the rect plus half the font box height, minus the bottom metric. For example,
        // top 0, height 100, fm.top -40 and fm.bottom 10 give 0 + 50 + 25 - 10 = 65, truncated to
        // an int.
        float baseY = rcText.top + rcTextHeight / 2f + (fm.bottom - fm.top) / 2f - fm.bottom;
        int textBaseY = (int) baseY;
        return textBaseY;
    }

    /**
     * Like initMargins and setSizesAndMargins below, this casts to RelativeLayout's LayoutParams,
     * so the view must be a direct child of this layout. Setting the params again asks for a new
     * layout pass.
     */
    private void setSizes(View view, int width, int height) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Used on stubs as well as on inflated views. Because the stub's params pass to the inflated
     * view, margins set here before inflation are kept.
     */
    private void initMargins(View view, int left, int top, int right, int bottom) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    private void setSizesAndMargins(View view, int l, int t, int r, int b, int width, int height) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(l, t, r, b);
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Reads the pixel size of a dimension and scales it by the device factor, truncating toward
     * zero. For example, 24 px with a scale of 0.9 gives 21.6, returned as 21.
     */
    private int getDimen(int id) {
        int dimensionPixelSize = (int) (getResources().getDimensionPixelSize(id)
                * DeviceConfig.calculateScale(getContext()));
        return dimensionPixelSize;
    }

    /**
     * Applies the small-text typeface for the current style to each inflated small text or custom
     * view. The big message view is styled on every call, while the others only the first time
     * they exist or when the style changes. With sync set, everything is forced again and laid out
     * afresh.
     */
    protected void initTextViewStyle(boolean sync) {
        int style = mClockInfo.getStyle();
        if (mBigMsgView != null) {
            ClassicClockTimeUtils.setBigMsgViewStyle(mBigMsgView, style, mType);
        }
        boolean styleChanged = false;
        // A sync call counts as a style change, so every existing view gets its typeface again
        // even when the style is the same.
        if (mStyle != style || sync) {
            styleChanged = true;
            mStyle = style;
        }

        Typeface defaultFontTypeFace = FontUtils.getSmallFontTypeFace(style);
        // The check on the view sits inside the flag check. A view that is still null leaves its
        // flag false, so it is handled once it has been inflated.
        if (!hasRightTopMsgInit || styleChanged) {
            if (mRightTopMsg != null) {
                hasRightTopMsgInit = true;
                mRightTopMsg.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasRightTopRainMsgInit || styleChanged) {
            if (mRightTopRainMsg != null) {
                hasRightTopRainMsgInit = true;
                mRightTopRainMsg.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasRightBottomMsgInit || styleChanged) {
            if (mRightBottomMsg != null) {
                hasRightBottomMsgInit = true;
                mRightBottomMsg.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasSomatosensoryMsgInit || styleChanged) {
            if (mSomatosensoryMsg != null) {
                hasSomatosensoryMsgInit = true;
                mSomatosensoryMsg.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasHealthMsgTextViewInit || styleChanged) {
            if (mHealthMsgTextView != null) {
                hasHealthMsgTextViewInit = true;
                mHealthMsgTextView.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasHumidityIconViewInit || styleChanged) {
            if (mHumidityIconView != null) {
                hasHumidityIconViewInit = true;
                mHumidityIconView.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasHealthMsgChartViewInit || styleChanged) {
            if (mHealthMsgChartView != null) {
                hasHealthMsgChartViewInit = true;
                mHealthMsgChartView.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasHealthMsgSleepChartViewInit || styleChanged) {
            if (mHealthMsgSleepChartView != null) {
                hasHealthMsgSleepChartViewInit = true;
                mHealthMsgSleepChartView.setTypeface(defaultFontTypeFace);
            }
        }
        if (!hasSunMoveViewInit || styleChanged) {
            if (mSunMoveView != null) {
                hasSunMoveViewInit = true;
                mSunMoveView.setTypeface(defaultFontTypeFace);
            }
        }
        // The right-top weather text is the only one to use the temperature-unit typeface instead
        // of the small-text one.
        if (!hasRightTopMsgWeatherInit || styleChanged) {
            if (mRightTopMsgWeather != null) {
                hasRightTopMsgWeatherInit = true;
                mRightTopMsgWeather.setTypeface(FontUtils.getTemperatureUnitTypeFace(style));
            }
        }
        // A forced sync also redoes sizes and margins, since a different typeface can change text
        // metrics, and asks for new layout and drawing.
        if (sync) {
            onScreenSizeChange();
            requestLayout();
            invalidate();
        }
        Log.d(TAG, "initTextViewStyle, forceUpdate=" + sync);
    }

    /**
     * Works out one primary and two secondary colors and hands them out to each inflated child.
     * Missing data shows in the dimmer secondary color, and the big message is written again at
     * the end so that its slash divider takes the new color.
     */
    public void updateColor(int defaultPrimaryColor) {
        // A value of 0 means no color and is ignored. textCurrentColor then keeps the previous
        // value and no view is recolored.
        if (defaultPrimaryColor == 0) {
            Log.d("ClassicClockView", "updated color is 0");
            return;
        }
        textCurrentColor = defaultPrimaryColor;
        // When background blur is supported, the effect is not solid and the display is not AOD,
        // the weather icon has its color filter cleared instead of being tinted.
        boolean shouldClearDrawableColor = (DeviceConfig.supportBackgroundBlur(mContext)
                && !ClockEffectUtils.isSolidType(mClockInfo.getClockEffect())
                && !ClockStyleInfo.isAODType(mClockInfo.getDisplayType()));
        // The blur-mix effect swaps the alpha-based secondary colors for the fixed grey constants.
        // Alpha 153 is 60 percent of 255, and alpha 77 is about 30 percent.
        boolean shouldChangeBlurTextColor = !ClockStyleInfo.isAODType(mClockInfo.getDisplayType())
                && DeviceConfig.supportBackgroundBlur(mContext)
                && ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect());
        int textColorSecondary = shouldChangeBlurTextColor ? SECOND_COLOR_IN_BLUR_MIX_TYPE
                : ColorUtils.setAlphaComponent(defaultPrimaryColor, 153);
        int weatherColorSecondary = shouldChangeBlurTextColor ? NULL_WEATHER_IN_BLUR_MIX_TYPE
                : ColorUtils.setAlphaComponent(defaultPrimaryColor, 77);

        setTextColor(mTimeView, defaultPrimaryColor);

        if (ClassicContentStyle.Weather.isWeatherType(mType)) {
            // The big weather text and the icons dim to the secondary color only when no weather
            // bean is stored and this is not a preview. For example, a real clock with no data yet
            // shows a 60 percent alpha reading, while a preview shows full color.
            int bigTextColor = (mWeatherBean == null && !isPreview) ? textColorSecondary : defaultPrimaryColor;
            // Type 400 dims its big text with the weaker weather secondary color instead, while
            // its icons still use bigTextColor.
            if (mType == 400) {
                setTextColor(mBigMsgView, (mWeatherBean == null && !isPreview)
                        ? weatherColorSecondary
                        : defaultPrimaryColor);
            } else {
                setTextColor(mBigMsgView, bigTextColor);
            }
            updateDrawableColor(mRainIcon, bigTextColor);
            if (!shouldClearDrawableColor) {
                updateDrawableColor(mWeatherIcon, bigTextColor);
            } else {
                clearDrawableColor(mWeatherIcon);
            }
            updateDrawableColor(mWindIcon, bigTextColor);
            updateDrawableColor(mSomatosensoryIcon, bigTextColor);
            updateDrawableColor(mPressureIcon, bigTextColor);
        } else if (ClassicContentStyle.Health.isHealthType(mType)) {
            // Health types dim the big text and the top icon when noHealthData reports nothing for
            // the current type. The remaining icons keep the primary color.
            int bigTextColor = noHealthData(mType) ? textColorSecondary : defaultPrimaryColor;
            updateDrawableColor(mTopHealthIcon, bigTextColor);
            setTextColor(mBigMsgView, bigTextColor);
            updateDrawableColor(mWindIcon, defaultPrimaryColor);
            updateDrawableColor(mSomatosensoryIcon, defaultPrimaryColor);
            updateDrawableColor(mPressureIcon, defaultPrimaryColor);
        } else {
            setTextColor(mBigMsgView, defaultPrimaryColor);
            updateDrawableColor(mWindIcon, defaultPrimaryColor);
            updateDrawableColor(mSomatosensoryIcon, defaultPrimaryColor);
            updateDrawableColor(mPressureIcon, defaultPrimaryColor);
        }

        setTextColor(mRightTopMsg, textColorSecondary);
        setTextColor(mRightTopRainMsg, textColorSecondary);
        // The right-top weather text uses the weaker weather color when there is no weather bean,
        // outside a preview, and the normal secondary color otherwise.
        int mRightTopMsgWeatherColor = (mWeatherBean == null && !isPreview)
                ? weatherColorSecondary
                : textColorSecondary;
        setTextColor(mRightTopMsgWeather, mRightTopMsgWeatherColor);
        setTextColor(mRightBottomMsg, textColorSecondary);
        setTextColor(mSomatosensoryMsg, textColorSecondary);

        if (mHealthMsgTextView != null) {
            mHealthMsgTextView.initColor(defaultPrimaryColor, textColorSecondary);
        }
        if (mHumidityIconView != null) {
            mHumidityIconView.initColor(defaultPrimaryColor, textColorSecondary);
        }
        if (mHealthMsgChartView != null) {
            mHealthMsgChartView.initColor(defaultPrimaryColor, textColorSecondary);
        }
        if (mHealthMsgSleepChartView != null) {
            mHealthMsgSleepChartView.initColor(defaultPrimaryColor, textColorSecondary);
        }
        if (mSunMoveView != null) {
            mSunMoveView.initColor(defaultPrimaryColor, textColorSecondary);
        }
        // Span colors are fixed when the text is set. Passing the plain string back through
        // setBigMsgText drops the old span and colors the slash again from the current
        // textCurrentColor.
        if (mBigMsgView != null) {
            setBigMsgText(mBigMsgView.getText().toString());
        }
    }

    private void setTextColor(TextView tv, int color) {
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    /**
     * Each check method inflates its stub at most once and keeps the result. The cast must match
     * the view type that the stub's layout inflates, or a ClassCastException follows.
     */
    private void checkRightTopMsgWeather() {
        if (mRightTopMsgWeather == null) {
            mRightTopMsgWeather = (TextView) right_top_msg_weather_view_stub.inflate();
        }
    }

    private void checkSomatosensoryMsg() {
        if (mSomatosensoryMsg == null) {
            mSomatosensoryMsg = (TextView) somatosensory_msg_view_stub.inflate();
        }
    }

    private void checkWeatherIcon() {
        if (mWeatherIcon == null) {
            mWeatherIcon = (ImageView) weather_icon_view_stub.inflate();
        }
    }

    private void checkWindIcon() {
        if (mWindIcon == null) {
            mWindIcon = (ImageView) wind_icon_view_stub.inflate();
        }
    }

    private void checkRainIcon() {
        if (mRainIcon == null) {
            mRainIcon = (ImageView) rain_icon_view_stub.inflate();
        }
    }

    private void checkSomatosensoryIcon() {
        if (mSomatosensoryIcon == null) {
            mSomatosensoryIcon = (ImageView) somatosensory_icon_view_stub.inflate();
        }
    }

    private void checkTopHealthIcon() {
        if (mTopHealthIcon == null) {
            mTopHealthIcon = (ImageView) top_health_icon_stub.inflate();
        }
    }

    private void checkPressureIcon() {
        if (mPressureIcon == null) {
            mPressureIcon = (ImageView) pressure_icon_view_stub.inflate();
        }
    }

    private void checkHumidityIconView() {
        if (mHumidityIconView == null) {
            mHumidityIconView = (HumidityIconView) humidity_icon_view_stub.inflate();
        }
    }

    private void checkSunMoveView() {
        if (mSunMoveView == null) {
            mSunMoveView = (SunMoveView) sun_move_view_stub.inflate();
        }
    }

    private void checkHealthMsgTextView() {
        if (mHealthMsgTextView == null) {
            mHealthMsgTextView = (HealthMsgTextView) health_msg_text_view_stub.inflate();
        }
    }

    private void checkHealthMsgChartView() {
        if (mHealthMsgChartView == null) {
            mHealthMsgChartView = (HealthMsgChartView) health_msg_chart_view_stub.inflate();
        }
    }

    private void checkHealthMsgSleepChartView() {
        if (mHealthMsgSleepChartView == null) {
            mHealthMsgSleepChartView = (HealthMsgSleepChartView) health_msg_sleep_chart_view_stub.inflate();
        }
    }

    private void checkRightTopMsg() {
        if (mRightTopMsg == null) {
            mRightTopMsg = (TextView) right_top_msg_view_stub.inflate();
        }
    }

    private void checkRightTopRainMsg() {
        if (mRightTopRainMsg == null) {
            mRightTopRainMsg = (TextView) right_top_rain_msg_view_stub.inflate();
        }
    }

    private void checkRightBottomMsg() {
        if (mRightBottomMsg == null) {
            mRightBottomMsg = (TextView) right_bottom_msg_view_stub.inflate();
        }
    }

    private void checkTimeView() {
        if (mTimeView == null) {
            mTimeView = (MiuiTextGlassView) time_view_stub.inflate();
        }
    }

    private void checkBigMsgView() {
        if (mBigMsgView == null) {
            mBigMsgView = (TextView) big_msg_view_stub.inflate();
            // The big message is forced to a single line when it is inflated, and is never changed
            // back after that.
            mBigMsgView.setSingleLine();
        }
    }

    /**
     * Shows exactly the children the current type uses. Everything inflated so far is hidden and
     * the main texts are cleared. Only the needed stubs are inflated and made visible, and the
     * weather or health data is then pushed in. Types outside the four families show nothing.
     */
    protected void initViewVisible() {
        // Hiding first matters because views inflated for an earlier type stay attached. Without
        // this step they would still show under the new layout.
        hideAllView();
        resetTextView();
        if (ClassicContentStyle.Time.isTimeType(mType)) {
            checkTimeView();
            setViewVisibility(mTimeView, View.VISIBLE);
        } else if (ClassicContentStyle.LargeDate.isLargeDateType(mType)) {
            checkBigMsgView();
            setViewVisibility(mBigMsgView, View.VISIBLE);
            // The large-date subtypes differ only in which small texts sit beside the big message.
            // Types not listed show only the big message.
            switch (mType) {
                case 202:
                case 203:
                case 205:
                    checkRightTopMsg();
                    setViewVisibility(mRightTopMsg, View.VISIBLE);
                    break;
                // The ordinal suffix beside the day is shown only when the default locale's
                // language is English, matching the text that updateTime writes for type 208.
                case 208:
                    boolean isEnglish = Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
                    if (isEnglish) {
                        checkRightTopMsg();
                        setViewVisibility(mRightTopMsg, View.VISIBLE);
                    }
                    break;
                // The bottom text appears only when the calendar has a solar term that day.
                // updateTime for type 209 checks this again and can show or hide the bottom text
                // as the date changes.
                case 209:
                    checkRightTopMsg();
                    setViewVisibility(mRightTopMsg, View.VISIBLE);
                    String bottomMsgText = ClassicClockTimeUtils.getSolarTerms(mContext, mCalendar);
                    if (!TextUtils.isEmpty(bottomMsgText)) {
                        checkRightBottomMsg();
                        setViewVisibility(mRightBottomMsg, View.VISIBLE);
                    }
                    break;
                case 210:
                    checkRightTopMsg();
                    setViewVisibility(mRightTopMsg, View.VISIBLE);
                    checkRightBottomMsg();
                    setViewVisibility(mRightBottomMsg, View.VISIBLE);
                    break;
                case 211:
                    // For type 211 the right-top text is shown only on days with a solar term.
                    // updateTime inflates it if needed and switches its visibility each time.
                    String solarTermsRight = ClassicClockTimeUtils.getSolarTerms(mContext, mCalendar);
                    if (!TextUtils.isEmpty(solarTermsRight)) {
                        checkRightTopMsg();
                        setViewVisibility(mRightTopMsg, View.VISIBLE);
                    }
                    break;
            }
        } else if (ClassicContentStyle.Weather.isWeatherType(mType)) {
            // Each weather subtype inflates its own mix of big text, right texts and icons. Any
            // weather type not listed falls to the default, with temperature, right-top weather
            // text and weather icon. Fixed unit or label strings are set here once, because
            // updateWeather does not write them again.
            switch (mType) {
                case 408:
                    checkHumidityIconView();
                    setViewVisibility(mHumidityIconView, View.VISIBLE);
                    break;
                case 402:
                    checkBigMsgView();
                    setViewVisibility(mBigMsgView, View.VISIBLE);
                    checkRightTopRainMsg();
                    setViewVisibility(mRightTopRainMsg, View.VISIBLE);
                    // The right-top rain text is set only to the percent sign string here, and
                    // updateWeather never changes it.
                    setText(mRightTopRainMsg, mResources.getString(R.string.percent_sign));
                    checkRainIcon();
                    setViewVisibility(mRainIcon, View.VISIBLE);
                    break;
                case 403:
                case 404:
                    checkSunMoveView();
                    mSunMoveView.setStyle(mClockInfo.getStyle());
                    setViewVisibility(mSunMoveView, View.VISIBLE);
                    break;
                case 405:
                    checkBigMsgView();
                    setViewVisibility(mBigMsgView, View.VISIBLE);
                    checkRightTopMsg();
                    setViewVisibility(mRightTopMsg, View.VISIBLE);
                    setText(mRightTopMsg, mResources.getString(R.string.ultraviolet_rays_abbreviation));
                    checkRightBottomMsg();
                    setViewVisibility(mRightBottomMsg, View.VISIBLE);
                    break;
                case 401:
                    checkBigMsgView();
                    setViewVisibility(mBigMsgView, View.VISIBLE);
                    checkRightTopMsg();
                    setViewVisibility(mRightTopMsg, View.VISIBLE);
                    setText(mRightTopMsg, mResources.getString(R.string.air_quality_index_abbreviation));
                    break;
                case 407:
                    checkBigMsgView();
                    setViewVisibility(mBigMsgView, View.VISIBLE);
                    checkRightTopMsg();
                    setViewVisibility(mRightTopMsg, View.VISIBLE);
                    checkWindIcon();
                    setViewVisibility(mWindIcon, View.VISIBLE);
                    break;
                case 406:
                    checkSomatosensoryIcon();
                    setViewVisibility(mSomatosensoryIcon, View.VISIBLE);
                    checkSomatosensoryMsg();
                    setViewVisibility(mSomatosensoryMsg, View.VISIBLE);
                    break;
                case 409:
                    checkBigMsgView();
                    setViewVisibility(mBigMsgView, View.VISIBLE);
                    checkRightTopMsg();
                    setViewVisibility(mRightTopMsg, View.VISIBLE);
                    setText(mRightTopMsg, mResources.getString(R.string.atmosphere_pressure_unit));
                    checkPressureIcon();
                    setViewVisibility(mPressureIcon, View.VISIBLE);
                    break;
                default:
                    checkBigMsgView();
                    setViewVisibility(mBigMsgView, View.VISIBLE);
                    checkRightTopMsgWeather();
                    setViewVisibility(mRightTopMsgWeather, View.VISIBLE);
                    checkWeatherIcon();
                    setViewVisibility(mWeatherIcon, View.VISIBLE);
                    break;
            }
            // Logs whether data is missing and which parent holds the view, to help trace a slot
            // that shows placeholders.
            Log.i(TAG, "initViewVisible updateWeather data null ? " + (mWeatherBean == null) + ", parent = " + getParent());
            // The stored bean is passed on as is, so data from presetData or an earlier update
            // appears at once. A null bean gives placeholder text and the generic no-data
            // description.
            updateWeather(mWeatherBean);
        } else if (ClassicContentStyle.Health.isHealthType(mType)) {
            // Types 500, 502, 504 and 508 use a big number with a top icon and a target below it.
            // The chart, sleep chart and text-view subtypes each draw their content in their own
            // custom view.
            switch (mType) {
                case 500:
                case 502:
                case 504:
                case 508:
                    checkBigMsgView();
                    setViewVisibility(mBigMsgView, View.VISIBLE);
                    checkTopHealthIcon();
                    setViewVisibility(mTopHealthIcon, View.VISIBLE);
                    // The icon resource comes from the health type itself, so each of these four
                    // subtypes shows its own icon in the same top slot.
                    setImageResource(mTopHealthIcon, HealthBean.getHealthIconByType(mType));
                    checkRightBottomMsg();
                    setViewVisibility(mRightBottomMsg, View.VISIBLE);
                    break;
                case 501:
                case 503:
                case 505:
                    checkHealthMsgChartView();
                    setViewVisibility(mHealthMsgChartView, View.VISIBLE);
                    break;
                case 506:
                    checkHealthMsgSleepChartView();
                    setViewVisibility(mHealthMsgSleepChartView, View.VISIBLE);
                    break;
                case 507:
                    checkHealthMsgTextView();
                    setViewVisibility(mHealthMsgTextView, View.VISIBLE);
                    break;
            }
            Log.i(TAG, "initViewVisible updateHealth data = null ? " + (mHealthBean == null) + ", parent = " + getParent());
            // As on the weather path, the stored health bean is pushed in straight away, and a
            // missing bean shows placeholders.
            updateHealth(mHealthBean);
        }
        // Tabular digits are recomputed after every visibility rebuild. The big message view may
        // have just been inflated and would otherwise not have the setting yet.
        boolean isTextViewSameWidth = ClassicContentStyle.needOpenTextSameWidth(mType, mHasNumberHourMin);
        setTextSameWidth(isTextViewSameWidth);
    }

    /**
     * Only the big and the two right-side texts are cleared. The rain, weather and somatosensory
     * texts keep their content across type changes.
     */
    private void resetTextView() {
        setText(mBigMsgView, "");
        setText(mRightTopMsg, "");
        setText(mRightBottomMsg, "");
    }

    private void setText(TextView tv, String content) {
        if (tv != null) {
            tv.setText(content);
        }
    }

    /**
     * Tints the icon's current drawable. A missing drawable or a color of 0 leaves it untouched,
     * so a later setImageResource needs another tint call to be colored.
     */
    private void updateDrawableColor(ImageView icon, int color) {
        if (icon == null) {
            return;
        }
        Drawable iconDrawable = icon.getDrawable();
        if (iconDrawable != null && color != 0) {
            iconDrawable.setTint(color);
        }
    }

    /**
     * Calls clearColorFilter on the current drawable, where there is one, and leaves the ImageView
     * and its image resource as they are.
     */
    private void clearDrawableColor(ImageView icon) {
        if (icon == null) {
            return;
        }
        Drawable iconDrawable = icon.getDrawable();
        if (iconDrawable != null) {
            iconDrawable.clearColorFilter();
        }
    }

    /**
     * Only views that have been inflated are affected, since setViewVisibility skips nulls. Using
     * GONE means hidden children take no space in the RelativeLayout.
     */
    private void hideAllView() {
        setViewVisibility(mTimeView, View.GONE);
        setViewVisibility(mBigMsgView, View.GONE);
        setViewVisibility(mRightTopMsg, View.GONE);
        setViewVisibility(mRightTopRainMsg, View.GONE);
        setViewVisibility(mRightTopMsgWeather, View.GONE);
        setViewVisibility(mRightBottomMsg, View.GONE);
        setViewVisibility(mWeatherIcon, View.GONE);

        setViewVisibility(mWindIcon, View.GONE);
        setViewVisibility(mPressureIcon, View.GONE);
        setViewVisibility(mRainIcon, View.GONE);
        setViewVisibility(mSomatosensoryIcon, View.GONE);
        setViewVisibility(mSomatosensoryMsg, View.GONE);
        setViewVisibility(mHumidityIconView, View.GONE);

        setViewVisibility(mSunMoveView, View.GONE);

        setViewVisibility(mTopHealthIcon, View.GONE);
        setViewVisibility(mHealthMsgTextView, View.GONE);
        setViewVisibility(mHealthMsgChartView, View.GONE);
        setViewVisibility(mHealthMsgSleepChartView, View.GONE);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Applies the layout direction to the time view and the text direction of the big message
     * before redrawing. The direction value is passed through unchanged to both calls.
     */
    public void updateTime(boolean is24HourFormat, int layoutDirection) {
        if (mTimeView != null) {
            mTimeView.setTimeLayoutDirection(layoutDirection);
        }
        if (mBigMsgView != null) {
            mBigMsgView.setTextDirection(layoutDirection);
        }
        updateTime(is24HourFormat);
    }

    /**
     * Writes the time or date text for the current type and sets the accessibility description.
     * Weather and health types change nothing here, because their text comes from the data
     * updates. The 12/24 hour flag is stored even for those types, for later redraws.
     */
    public void updateTime(boolean is24HourFormat) {
        // 0 is the type's starting value, so calls made before initData has given a type are
        // ignored, and the format is not stored either.
        if (mType == 0) {
            return;
        }
        mIs24HourFormat = is24HourFormat;
        // The language checks compare only the language code of the default locale, so any Chinese
        // or English region matches. Estonian is checked by its code "et".
        boolean isChineseLanguage = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
        boolean isEnglishLanguage = Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
        boolean isEstonian = Locale.getDefault().getLanguage().equals("et");
        String contentDescription = null;

        // The time text and its spoken description both come from the shared utility for the
        // calendar, format and type. setText skips them if the time view has not been inflated.
        if (ClassicContentStyle.Time.isTimeType(mType)) {
            String timeStr = ClassicClockTimeUtils.getClassicTime(mContext, mCalendar, mIs24HourFormat,
                    mType, false);
            setText(mTimeView, timeStr);

            setContentDescription(ClassicClockTimeUtils.getClassicTimeDesc(mContext, mCalendar, mIs24HourFormat, mType));
        } else if (ClassicContentStyle.LargeDate.isLargeDateType(mType)) {
            switch (mType) {
                // Chinese shows month and day through a numeric format string, while other
                // languages format the calendar with the style-one pattern and upper-case it. The
                // description always spells out the full month name and the day number.
                case 201:
                    setBigMsgText(isChineseLanguage
                            ? mResources.getString(R.string.format_chs_month_day,
                                    ClassicClockTimeUtils.getMonthOfYearInt(mCalendar),
                                    ClassicClockTimeUtils.getDayOfMonthInt(mCalendar))
                            : mCalendar.format(mContext, mResources.getString(R.string.format_month_day_style1))
                                    .toUpperCase());
                    contentDescription = mResources.getString(
                            R.string.format_month_day_desc,
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_month_of_year)),
                            String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)));
                    break;
                // The lunar date always goes top right. The solar term, when there is one, fills
                // the bottom text and makes it visible, otherwise the bottom text is hidden and
                // cleared. checkRightBottomMsg makes sure the view exists even if initViewVisible
                // skipped it on a day without a term.
                case 209:
                    String lunarCalendarRight = ClassicClockTimeUtils.getLunarCalendarString(mContext, mCalendar);
                    setText(mRightTopMsg, lunarCalendarRight);
                    // checkRightBottomMsg inflates with the margins that onScreenSizeChange set on
                    // the stub, so a view created here is already placed correctly.
                    checkRightBottomMsg();
                    String solarTermsRight = ClassicClockTimeUtils.getSolarTerms(mContext, mCalendar);
                    if (!TextUtils.isEmpty(solarTermsRight)) {
                        setViewVisibility(mRightBottomMsg, View.VISIBLE);
                        setText(mRightBottomMsg, solarTermsRight);
                    } else {
                        setViewVisibility(mRightBottomMsg, View.GONE);
                        setText(mRightBottomMsg, "");
                    }
                    setBigMsgText(DateFormatUtils.formatTime(mResources.getString(R.string.format_month_day_style2)).toUpperCase());
                    contentDescription = mResources.getString(R.string.format_month_day_lunar_calendar_month_day_desc,
                            mCalendar.format(mContext, mResources.getString(R.string.format_full_month_of_year)),
                            String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)),
                            lunarCalendarRight,
                            solarTermsRight);
                    break;
                // The bottom text prefers the day's solar term and falls back to the lunar date.
                // The description string is picked to match whichever one is shown.
                case 210:
                    setText(mRightTopMsg, ClassicClockTimeUtils.getDayOfWeekString(mContext, mCalendar));
                    String solarTermsTop = ClassicClockTimeUtils.getSolarTerms(mContext, mCalendar);
                    if (!TextUtils.isEmpty(solarTermsTop)) {
                        setText(mRightBottomMsg, solarTermsTop);
                        contentDescription = mResources.getString(
                                R.string.format_month_day_week_solar_desc,
                                mCalendar.format(mContext, mResources.getString(R.string.format_full_month_of_year)),
                                String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)),
                                mCalendar.format(mContext, getResources().getString(R.string.format_full_day_of_week)),
                                solarTermsTop);
                    } else {
                        String lunarCalendar = ClassicClockTimeUtils.getLunarCalendarString(mContext, mCalendar);
                        setText(mRightBottomMsg, lunarCalendar);
                        contentDescription = mResources.getString(
                                R.string.format_month_day_week_lunar_calendar_month_day_desc,
                                mCalendar.format(mContext, mResources.getString(R.string.format_full_month_of_year)),
                                String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)),
                                mCalendar.format(mContext, getResources().getString(R.string.format_full_day_of_week)),
                                lunarCalendar);
                    }
                    setBigMsgText(DateFormatUtils.formatTime(mResources.getString(R.string.format_month_day_style2)).toUpperCase());
                    break;
                case 203:
                    String dateStackedText = mResources.getString(R.string.format_month_day_style1);
                    String dateStacked;
                    if (isChineseLanguage) {
                        dateStacked = mResources.getString(R.string.format_chs_month_day,
                                ClassicClockTimeUtils.getMonthOfYearInt(mCalendar),
                                ClassicClockTimeUtils.getDayOfMonthInt(mCalendar));
                    } else {
                        dateStacked = mCalendar.format(mContext, dateStackedText).toUpperCase();
                    }
                    setBigMsgText(dateStacked);
                    setText(mRightTopMsg, ClassicClockTimeUtils.getDayOfWeekString(mContext, mCalendar));
                    contentDescription = mResources.getString(
                            R.string.format_month_day_week_desc,
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_month_of_year)),
                            String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)),
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_day_of_week)));
                    break;
                case 202:
                    // Estonian formats the style-one pattern and lower-cases it, while every other
                    // language uses the style-two pattern upper-cased. The weekday goes top right.
                    setBigMsgText(isEstonian ? mCalendar.format(mContext, mResources.getString(R.string.format_month_day_style1)).toLowerCase() : DateFormatUtils.formatTime(mResources.getString(R.string.format_month_day_style2)).toUpperCase());
                    setText(mRightTopMsg, ClassicClockTimeUtils.getDayOfWeekString(mContext, mCalendar));
                    contentDescription = mResources.getString(
                            R.string.format_month_day_week_desc,
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_month_of_year)),
                            String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)),
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_day_of_week)));
                    break;
                case 204:
                    String weekDayText = mResources.getString(R.string.format_week_day_style1);
                    setBigMsgText(mCalendar.format(mContext, weekDayText).toUpperCase());
                    contentDescription = mResources.getString(R.string.format_week_day_style1_desc,
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_day_of_week)),
                            String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)));
                    break;
                case 205:
                    String dayWeek = String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar));
                    setText(mBigMsgView, dayWeek);
                    setText(mRightTopMsg, ClassicClockTimeUtils.getDayOfWeekString(mContext, mCalendar));
                    contentDescription = mResources.getString(R.string.format_day_week_desc,
                            dayWeek,
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_day_of_week)));
                    break;
                case 206:
                    String weekText = mCalendar.format(mContext, mResources.getString(R.string.classic_calendar_day_of_week_format));
                    setText(mBigMsgView, ClassicClockTimeUtils.getDayOfWeekString(mContext, mCalendar));
                    contentDescription = weekText;
                    break;
                case 207:
                    String month = isChineseLanguage ? mCalendar.format(mContext, mResources.getString(R.string.format_full_month_of_year))
                            : mCalendar.format(mContext, mResources.getString(R.string.classic_calendar_month_of_year_format))
                            .toUpperCase();
                    setText(mBigMsgView, month);
                    contentDescription = mCalendar.format(mContext, mResources.getString(R.string.format_full_month_of_year));
                    break;
                // Chinese shows the day through the Chinese day format, others show the plain
                // number. The right-top suffix is written only for English and is empty elsewhere,
                // while the description always uses the plain number.
                case 208:
                    int dayInt = ClassicClockTimeUtils.getDayOfMonthInt(mCalendar);
                    String dayStr = String.valueOf(dayInt);
                    String dayStrChs = mResources.getString(R.string.format_chs_day, ClassicClockTimeUtils.getChsNumber(dayInt, false));
                    setText(mBigMsgView, isChineseLanguage ? dayStrChs : dayStr);
                    String dayRight = isEnglishLanguage ? ClassicClockTimeUtils.getEngOrder(dayInt) : "";
                    setText(mRightTopMsg, dayRight);
                    contentDescription = mResources.getString(R.string.format_day_desc, dayStr);
                    break;
                // On a solar-term day the big text shows the term with the lunar date top right.
                // On other days the big text shows the lunar date and the right-top text is hidden
                // and cleared.
                case 211:
                    String solarTermsLunar = ClassicClockTimeUtils.getSolarTerms(mContext, mCalendar);
                    String lunarCalendarLunar = ClassicClockTimeUtils.getLunarCalendarString(mContext, mCalendar);
                    // initViewVisible inflates the right-top text only if there was a solar term
                    // at that moment. Checking again here covers a date that moves onto a term day
                    // while this type stays selected.
                    checkRightTopMsg();
                    if (!TextUtils.isEmpty(solarTermsLunar)) {
                        setViewVisibility(mRightTopMsg, View.VISIBLE);
                        setText(mRightTopMsg, lunarCalendarLunar);
                        setText(mBigMsgView, solarTermsLunar);
                        contentDescription = mResources.getString(
                                R.string.format_solar_lunar_calendar_month_day_desc,
                                solarTermsLunar,
                                lunarCalendarLunar);
                    } else {
                        setViewVisibility(mRightTopMsg, View.GONE);
                        setText(mRightTopMsg, "");
                        setText(mBigMsgView, lunarCalendarLunar);
                        contentDescription = mResources.getString(
                                R.string.format_lunar_calendar_month_day_desc,
                                lunarCalendarLunar);
                    }
                    break;
                case 212: {
                    String sexagenaryCycle = ClassicClockTimeUtils.getSexagenaryCycleString(mContext, mCalendar);
                    setText(mBigMsgView, sexagenaryCycle);
                    contentDescription = sexagenaryCycle;
                    break;
                }
                default: {
                    setBigMsgText(isEstonian ? mCalendar.format(mContext, mResources.getString(R.string.format_month_day_style1)).toLowerCase()
                            : DateFormatUtils.formatTime(mResources.getString(R.string.format_month_day_style2)));
                    contentDescription = mResources.getString(
                            R.string.format_month_day_desc,
                            mCalendar.format(mContext, getResources().getString(R.string.format_full_month_of_year)),
                            String.valueOf(ClassicClockTimeUtils.getDayOfMonthInt(mCalendar)));
                    break;
                }
            }
            // The description is changed only when a case set one, and every listed case and the
            // default do so. The time branch above sets its own description directly.
            if (contentDescription != null) {
                setContentDescription(contentDescription);
            }
        }
    }

    /**
     * The divider uses the fixed grey under the blur-mix effect, outside AOD, on devices that
     * support blur. Otherwise it uses the last applied text color, or the info's secondary color
     * if none, at alpha 153, which is 60 percent.
     */
    private int getTextSlashColor() {
        boolean shouldChangeBlurTextColor = !ClockStyleInfo.isAODType(mClockInfo.getDisplayType())
                && ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect())
                && DeviceConfig.supportBackgroundBlur(mContext);
        if (shouldChangeBlurTextColor) {
            return SECOND_COLOR_IN_BLUR_MIX_TYPE;
        } else {
            // textCurrentColor is still 0 when updateTime runs before any accepted updateColor
            // call, so the info's secondary color takes its place.
            int color = textCurrentColor == 0 ? mClockInfo.getClassicPlusSecondaryColor() : textCurrentColor;
            return ColorUtils.setAlphaComponent(color, 153);
        }
    }

    /**
     * Sets the big message text and colors the slash divider differently from the rest. Only the
     * first occurrence of the slash string is colored, and only one character of it.
     */
    private void setBigMsgText(String content) {
        if (mBigMsgView == null) {
            return;
        }
        // An empty or null string, or one without the slash, is set as plain text and carries no
        // span.
        if (!TextUtils.isEmpty(content) && content.contains(mTextSlash)) {
            int index = content.indexOf(mTextSlash);
            SpannableString slashContent = new SpannableString(content);
            int dividerColor = getTextSlashColor();
            // The span covers one character from the slash's index. For example, in "05/12" the
            // slash sits at index 2, so only characters 2 to 3 are recolored.
            slashContent.setSpan(new ForegroundColorSpan(dividerColor), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mBigMsgView.setText(slashContent);
        } else {
            mBigMsgView.setText(content);
        }
    }

    /**
     * Stores the bean and fills the health views for the current type. Each branch either writes
     * real numbers with a spoken description or writes placeholders when noHealthData reports
     * nothing. Any type outside these cases changes no view and ends with the generic no-data
     * description.
     */
    public void updateHealth(HealthBean healthBean) {
        mHealthBean = healthBean;
        String desc = null;
        // noHealthData reads the stored mHealthBean, which was just assigned, so every branch that
        // uses healthBean has already checked that it is not null.
        switch (mType) {
            case 500:
                if (!noHealthData(mType)) {
                    setText(mBigMsgView, healthBean.getStepCountNowString());
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator,
                            healthBean.getStepCountTargetString()));
                    // Each half of the description is a plural chosen by the raw count, with the
                    // formatted string put in. The two halves then fill the outer format string as
                    // its arguments.
                    Object[] formatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_step_count_current_schedule_format_desc,
                                    mHealthBean.getStepCountNow(),
                                    mHealthBean.getStepCountNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_step_count_goal_schedule_format_desc,
                                    mHealthBean.getStepCountTarget(),
                                    mHealthBean.getStepCountTargetString())
                    };
                    desc = getResources().getString(
                            R.string.health_chart_step_count_schedule_format_desc,
                            formatString);
                } else {
                    setText(mBigMsgView, mPlaceholderText);
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator, mPlaceholderText));
                }
                break;
            // The chart subtypes pass a null percent list, and -1 for now and target when there is
            // no data. How the chart draws those values is up to HealthMsgChartView.
            case 501:
                if (!noHealthData(mType)) {
                    List<Integer> percentList = null;
                    initHealthMsgChartData(mHealthMsgChartView, mType,
                            healthBean.getStepCountNow(),
                            healthBean.getStepCountTarget(),
                            percentList);
                    Object[] formatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_step_count_current_schedule_format_desc,
                                    mHealthBean.getStepCountNow(),
                                    mHealthBean.getStepCountNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_step_count_goal_schedule_format_desc,
                                    mHealthBean.getStepCountTarget(),
                                    mHealthBean.getStepCountTargetString())
                    };
                    desc = getResources().getString(
                            R.string.health_chart_step_count_schedule_format_desc,
                            formatString);
                } else {
                    // The chart helpers skip a view that is null, so if the type's chart view was
                    // never inflated these calls do nothing.
                    initHealthMsgChartData(mHealthMsgChartView, mType, -1, -1, null);
                }
                break;
            case 502:
                if (!noHealthData(mType)) {
                    setText(mBigMsgView, healthBean.getCaloriesNowString());
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator,
                            healthBean.getCaloriesTargetString()));
                    Object[] formatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_calories_burned_schedule_format_desc,
                                    mHealthBean.getCaloriesNow(),
                                    mHealthBean.getCaloriesNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_calories_goal_schedule_format_desc,
                                    mHealthBean.getCaloriesTarget(),
                                    mHealthBean.getCaloriesTargetString())
                    };
                    desc = getResources().getString(
                            R.string.health_chart_calories_schedule_format_desc,
                            formatString);
                } else {
                    setText(mBigMsgView, mPlaceholderText);
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator, mPlaceholderText));
                }
                break;
            case 503:
                if (!noHealthData(mType)) {
                    List<Integer> percentList = null;
                    initHealthMsgChartData(mHealthMsgChartView, mType,
                            healthBean.getCaloriesNow(),
                        healthBean.getCaloriesTarget(),
                            percentList);
                    Object[] formatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_calories_burned_schedule_format_desc,
                                    mHealthBean.getCaloriesNow(),
                                    mHealthBean.getCaloriesNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_calories_goal_schedule_format_desc,
                                    mHealthBean.getCaloriesTarget(),
                                    mHealthBean.getCaloriesTargetString())
                    };
                    desc = getResources().getString(
                            R.string.health_chart_calories_schedule_format_desc,
                            formatString);
                } else {
                    initHealthMsgChartData(mHealthMsgChartView, mType, -1, -1, null);
                }
                break;
            case 504:
                if (!noHealthData(mType)) {
                    setText(mBigMsgView, healthBean.getStandCountNowString());
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator,
                            healthBean.getStandCountTargetString()));
                    Object[] formatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_stand_count_schedule_format_desc,
                                    mHealthBean.getStandCountNow(),
                                    mHealthBean.getStandCountNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_stand_goal_schedule_format_desc,
                                    mHealthBean.getStandCountTarget(),
                                    mHealthBean.getStandCountTargetString())
                    };
                    desc = getResources().getString(
                            R.string.health_chart_stand_schedule_format_desc,
                            formatString);
                } else {
                    setText(mBigMsgView, mPlaceholderText);
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator, mPlaceholderText));
                }
                break;
            case 508:
                if (!noHealthData(mType)) {
                    setText(mBigMsgView, healthBean.getSportTimeNowString());
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator,
                            healthBean.getSportTimeTargetString()));
                    Object[] formatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_sport_time_current_schedule_format_desc,
                                    mHealthBean.getSportTimeNow(),
                                    mHealthBean.getSportTimeNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_sport_time_goal_schedule_format_desc,
                                    mHealthBean.getSportTimeTarget(),
                                    mHealthBean.getSportTimeTargetString())
                    };
                    desc = getResources().getString(
                            R.string.health_chart_sport_time_schedule_format_desc,
                            formatString);
                } else {
                    setText(mBigMsgView, mPlaceholderText);
                    setText(mRightBottomMsg, mResources.getString(R.string.format_count_denominator, mPlaceholderText));
                }
                break;
            case 505:
                if (!noHealthData(mType)) {
                    List<Integer> percentList = null;
                    initHealthMsgChartData(mHealthMsgChartView, mType,
                            healthBean.getSportTimeNow(),
                            healthBean.getSportTimeTarget(),
                            percentList);
                    Object[] formatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_sport_time_current_schedule_format_desc,
                                    mHealthBean.getSportTimeNow(),
                                    mHealthBean.getSportTimeNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_sport_time_goal_schedule_format_desc,
                                    mHealthBean.getSportTimeTarget(),
                                    mHealthBean.getSportTimeTargetString())
                    };
                    desc = getResources().getString(
                            R.string.health_chart_sport_time_schedule_format_desc,
                            formatString);
                } else {
                    initHealthMsgChartData(mHealthMsgChartView, mType, -1, -1, null);
                }
                break;
            // The spoken text reads the minutes and description back from the sleep view after
            // initData, so there is a description only when that view exists.
            case 506:
                if (!noHealthData(mType)) {
                    initHealthMsgSleepChartData(mHealthMsgSleepChartView, healthBean.getSleepDurationMinute());
                    if (mHealthMsgSleepChartView != null) {
                        desc = getResources().getString(R.string.health_sleep_desc,
                                mHealthMsgSleepChartView.getSleepMinute(),
                                mHealthMsgSleepChartView.getSleepDesc());
                    }
                } else {
                    initHealthMsgSleepChartData(mHealthMsgSleepChartView, -1);
                }
                break;
            // The combined view receives calories, steps and sport time, now and target each, or
            // -1 for all six when noHealthData reports no data of any of the three kinds.
            case 507:
                if (!noHealthData(mType)) {
                    initHealthMsgTextData(mHealthMsgTextView,
                            healthBean.getCaloriesNow(),
                            healthBean.getCaloriesTarget(),
                            healthBean.getStepCountNow(),
                            healthBean.getStepCountTarget(),
                            healthBean.getSportTimeNow(),
                            healthBean.getSportTimeTarget());

                    Object[] stepFormatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_step_count_current_schedule_format_desc,
                                    mHealthBean.getStepCountNow(),
                                    mHealthBean.getStepCountNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_step_count_goal_schedule_format_desc,
                                    mHealthBean.getStepCountTarget(),
                                    mHealthBean.getStepCountTargetString())
                    };
                    String stepDesc = getResources().getString(R.string.health_chart_step_count_schedule_format_desc,
                            stepFormatString);
                    Object[] caloriesFormatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_calories_burned_schedule_format_desc,
                                    mHealthBean.getCaloriesNow(),
                                    mHealthBean.getCaloriesNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_calories_goal_schedule_format_desc,
                                    mHealthBean.getCaloriesTarget(),
                                    mHealthBean.getCaloriesTargetString())
                    };
                    String caloriesDesc = getResources().getString(R.string.health_chart_calories_schedule_format_desc,
                            caloriesFormatString);
                    Object[] sportFormatString = new Object[] {
                            getResources().getQuantityString(
                                    R.plurals.health_chart_sport_time_current_schedule_format_desc,
                                    mHealthBean.getSportTimeNow(),
                                    mHealthBean.getSportTimeNowString()),
                            getResources().getQuantityString(
                                    R.plurals.health_chart_sport_time_goal_schedule_format_desc,
                                    mHealthBean.getSportTimeTarget(),
                                    mHealthBean.getSportTimeTargetString())
                    };
                    String sportDesc = getResources().getString(R.string.health_chart_sport_time_schedule_format_desc,
                            sportFormatString);
                    // The three parts are joined with plain commas, calories first, then steps,
                    // then sport time, which is the same order as the arguments passed to the text
                    // view.
                    desc = caloriesDesc + "," + stepDesc + "," + sportDesc;
                } else {
                    initHealthMsgTextData(mHealthMsgTextView, -1, -1, -1, -1, -1, -1);
                }
                break;
        }
        // Any path that set no description falls back to the health no-data string, so the slot is
        // never left with an earlier, stale description.
        desc = (desc == null) ? getResources().getString(R.string.health_no_data) : desc;
        setContentDescription(desc);
    }

    private void initHealthMsgSleepChartData(HealthMsgSleepChartView view, int duration) {
        if (view != null) {
            view.initData(duration);
        }
    }

    /**
     * Null-safe forwarders like this one let updateHealth call the matching data method whether or
     * not the current type has inflated that view.
     */
    private void initHealthMsgChartData(HealthMsgChartView view, int type, int now, int target, List<Integer> percentList) {
        if (view != null) {
            view.initData(type, now, target, percentList);
        }
    }

    private void initHealthMsgTextData(HealthMsgTextView view, int caloriesNow, int caloriesTarget, int stepCountNow, int stepCountTarget, int sportNow, int sportTarget) {
        if (view != null) {
            view.initData(caloriesNow, caloriesTarget, stepCountNow, stepCountTarget, sportNow, sportTarget);
        }
    }

    /**
     * Stores the bean, refreshes the calendar to now and fills the weather views for the current
     * type. A null bean gives placeholders everywhere. The calendar must already be set and
     * mClockInfo stored, since both are dereferenced without checks.
     */
    public void updateWeather(WeatherBean weatherBean) {
        mWeatherBean = weatherBean;
        String desc = null;
        // The shared calendar is reset to the current time here, so this call also moves forward
        // the date that later updateTime calls show.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int curTimeMinute =  mCalendar.get(Calendar.HOUR) * 60 + mCalendar.get(Calendar.MINUTE);
        switch (mType) {
            default:
                // The weather icon follows the theme only when blur is supported, both the primary
                // and secondary colors are automatic, and the display is not AOD. The flag picks
                // the icon variant and decides whether the icon is tinted or its color filter
                // cleared.
                boolean useThemeChange = DeviceConfig.supportBackgroundBlur(mContext)
                        && (mClockInfo.isAutoSecondaryColor()) && mClockInfo.isAutoPrimaryColor()
                        && !ClockStyleInfo.isAODType(mClockInfo.getDisplayType());

                // The temperature is shown only when a bean is stored and it reports a valid
                // temperature. Otherwise the single-line placeholder shows and the icon is hidden.
                boolean isTemperatureValid = mWeatherBean != null && weatherBean.getTemperatureValid();
                if (!weatherNeedPlaceMsg() && isTemperatureValid) {
                    mCalendar.setTimeInMillis(System.currentTimeMillis());
                    // Night is any minute before sunrise or after sunset. For example, sunrise
                    // 360, sunset 1110 and a current minute of 1200 give night, while 720 gives
                    // day. Both values are compared with the HOUR times 60 plus MINUTE figure
                    // computed above.
                    boolean isNight = (curTimeMinute < mWeatherBean.getSunriseMinuteTime()) || (curTimeMinute > mWeatherBean.getSunsetMinuteTime());
                    setText(mBigMsgView, weatherBean.getTemperatureWithoutUnit());
                    setImageResource(mWeatherIcon, weatherBean.getIconResId(isNight, useThemeChange));
                    setViewVisibility(mWeatherIcon, View.VISIBLE);
                    desc = getResources().getQuantityString(R.plurals.weather_temperature_desc,
                            weatherBean.getTemperature(),
                            weatherBean.getTemperatureWithoutUnit(),
                            weatherBean.getDescription());
                } else {
                    // The placeholder icon is set even though the view is then hidden, so a later
                    // valid update swaps the image before showing it again.
                    setText(mBigMsgView, getResources().getString(R.string.no_data_placeholder_single_line_string));
                    setImageResource(mWeatherIcon, R.drawable.classic_placeholder_icon);
                    setViewVisibility(mWeatherIcon, View.GONE);
                }
                // Tinting or clearing runs on every default-branch update, since setImageResource
                // just above may have given the icon a fresh, uncolored drawable.
                if (!useThemeChange)
                    updateDrawableColor(mWeatherIcon, mClockInfo.getClassicPlusSecondaryColor());
                 else
                    clearDrawableColor(mWeatherIcon);
                break;
            case 401:
                // A stored bean whose air quality data is not valid shows the same placeholder as
                // a missing bean, but gives no description, so the fallback no-data text is used.
                if (weatherNeedPlaceMsg()) {
                    setText(mBigMsgView, mPlaceholderText);
                } else {
                    if (weatherBean.isAQIDateValid()) {
                        setText(mBigMsgView, weatherBean.getAQILevel());
                        desc = getResources().getString(R.string.aqi_format_desc, weatherBean.getAQILevel());
                    } else {
                        setText(mBigMsgView, mPlaceholderText);
                    }
                }
                break;
            case 402:
                if (weatherNeedPlaceMsg()) {
                    setText(mBigMsgView, mPlaceholderText);
                } else {
                    setText(mBigMsgView, weatherBean.getRainProbability());
                    // The percent value is divided by 100 before formatting. For example, 35
                    // becomes 0.35, which a percent formatter writes as 35 percent in the default
                    // locale's style.
                    desc = getResources().getString(R.string.rain_probability_desc,
                            NumberFormat.getPercentInstance().format(weatherBean.getRainProbabilityInt() / 100.0f));
                }
                break;
            case 403:
            case 404:
                // With no data the sun view gets -1 for sunrise, sunrise tomorrow, sunset and
                // current time, and the fallback description is used.
                if (weatherNeedPlaceMsg()) {
                    initSunMoveViewData(mSunMoveView, -1, -1, -1, -1);
                } else {
                    initSunMoveViewData(mSunMoveView, weatherBean.getSunriseMinuteTime(),
                            weatherBean.getSunriseTomorrowMinuteTime(), weatherBean.getSunsetMinuteTime(), curTimeMinute);
                    if (mSunMoveView != null) {
                        desc = mSunMoveView.getDesc();
                    }
                }
                break;
            case 405:
                if (weatherNeedPlaceMsg()) {
                    setText(mBigMsgView, mPlaceholderText);
                    setText(mRightBottomMsg, "");
                } else {
                    setText(mBigMsgView, weatherBean.getUVILevel());
                    setText(mRightBottomMsg, mResources.getString(weatherBean.getUVILevelDescResID()));
                    desc = getResources().getString(R.string.uvi_format_desc,
                            weatherBean.getUVILevel(),
                            getResources().getString(weatherBean.getUVILevelDescResID()));
                }
                break;
            // Without data the right-top text is cleared and the icon set to the placeholder. With
            // data it shows the wind description, and the direction icon is tinted with the info's
            // secondary color.
            case 407:
                if (weatherNeedPlaceMsg()) {
                    setText(mBigMsgView, mPlaceholderText);
                    setText(mRightTopMsg, "");
                    setImageResource(mWindIcon, R.drawable.classic_placeholder_icon);
                } else {
                    setText(mBigMsgView, weatherBean.getWindStrength());
                    setText(mRightTopMsg, mResources.getString(weatherBean.getWindDescResId()));
                    setImageResource(mWindIcon, weatherBean.getWindIconResId());
                    desc = getResources().getString(R.string.wind_format,
                            getResources().getString(weatherBean.getWindDescResIdFull()),
                            weatherBean.getWindStrength());
                    // Tinting right after setImageResource is needed, because the new drawable
                    // arrives without the tint applied earlier by updateColor.
                    updateDrawableColor(mWindIcon, mClockInfo.getClassicPlusSecondaryColor());
                }
                break;
            // This case also checks that the feels-like temperature is valid, so a stored bean
            // without it still shows the style-dependent empty icon and the placeholder with a
            // temperature unit.
            case 406:
                boolean isFeelTemperatureValid = weatherBean == null
                        ? false : weatherBean.getFeelTemperatureValid();
                if (weatherNeedPlaceMsg() || !isFeelTemperatureValid) {
                    setImageResource(mSomatosensoryIcon, WeatherBean.getSomatosensoryEmptyResId(mStyle));
                    setText(mSomatosensoryMsg, getResources().getString(R.string.no_data_placeholder_string_with_temperature_unit));
                } else {
                    setImageResource(mSomatosensoryIcon, weatherBean.getSomatosensoryResId(mClockInfo.getStyle()));
                    setText(mSomatosensoryMsg, weatherBean.getSomatosensoryTemperatureWithUnit(getContext()));
                    desc = getResources().getString(R.string.somatosensory_temperature_format,
                            Integer.toString(weatherBean.getSomatosensoryTemperature()));
                    updateDrawableColor(mSomatosensoryIcon, mClockInfo.getClassicPlusSecondaryColor());
                }
                break;
            case 409:
                if (weatherNeedPlaceMsg()) {
                    setText(mBigMsgView, mPlaceholderText);
                    setImageResource(mPressureIcon, R.drawable.classic_placeholder_icon);
                } else {
                    setText(mBigMsgView, weatherBean.getPressureString());
                    setImageResource(mPressureIcon, weatherBean.getPressureIconResId());
                    updateDrawableColor(mPressureIcon, mClockInfo.getClassicPlusSecondaryColor());
                    desc = getResources().getQuantityString(R.plurals.atmospheric_pressure_desc,
                            weatherBean.getPressure(),
                            weatherBean.getPressureString());
                }
                break;
            case 408:
                if (weatherNeedPlaceMsg()) {
                    setHumidity(mHumidityIconView, -1);
                } else {
                    // Humidity is passed as the raw percent and -1 stands for no data. The
                    // description divides by 100 for the percent formatter, so 62 is spoken as 62
                    // percent.
                    setHumidity(mHumidityIconView, weatherBean.getHumidity());
                    desc = getResources().getString(R.string.humidity_format,
                            NumberFormat.getPercentInstance().format(weatherBean.getHumidity() / 100.0f));
                }
                break;
        }

        // Every path that wrote placeholders or an invalid reading leaves desc null, so the
        // generic weather no-data string replaces any earlier description.
        desc = (desc == null) ? getResources().getString(R.string.weather_no_data) : desc;
        setContentDescription(desc);
    }

    /**
     * Null-safe wrappers keep updateWeather working when the type's custom view or icon has not
     * been inflated.
     */
    private void initSunMoveViewData(SunMoveView sunMoveView, int sunriseTime, int sunriseTimeTomorrow, int sunSetTime, int curTime) {
        if (sunMoveView != null) {
            sunMoveView.initData(sunriseTime, sunriseTimeTomorrow, sunSetTime, curTime);
        }
    }

    private void setHumidity(HumidityIconView humidityIconView, int percent) {
        if (humidityIconView != null) {
            humidityIconView.setHumidity(percent);
        }
    }

    private void setImageResource(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Reports whether the stored health bean lacks data for the given type, and returns true when
     * no bean is stored. For example, type 507 with only calories data gives false, because the
     * default case needs all three kinds to be missing.
     */
    private boolean noHealthData(int type) {
        boolean noData = true;
        if (mHealthBean == null) {
            return noData;
        }
        switch (type) {
            case 500:
            case 501:
                noData = !mHealthBean.hasStepCountData();
                break;
            case 502:
            case 503:
                noData = !mHealthBean.hasCaloriesData();
                break;
            case 504:
                noData = !mHealthBean.hasStandCountData();
                break;
            case 508:
            case 505:
                noData = !mHealthBean.hasSportTimeData();
                break;
            case 506:
                noData = !mHealthBean.hasSleepDurationData();
                break;
            // Types not listed, including 507 and any non-health type such as a weather type, fall
            // here and count as having data if any one of sport time, calories or steps is
            // present.
            default:
                noData = !mHealthBean.hasSportTimeData()
                        && !mHealthBean.hasCaloriesData()
                        && !mHealthBean.hasStepCountData();
                break;
        }
        return noData;
    }

    /**
     * Weather counts as missing only when no bean is stored. Validity checks on individual fields
     * are made case by case in updateWeather.
     */
    private boolean weatherNeedPlaceMsg() {
        return mWeatherBean == null;
    }

    /**
     * Stores both beans without touching any view. They are drawn the next time initViewVisible
     * runs on a type change, or when updateWeather or updateHealth is called.
     */
    public void presetData(HealthBean healthBean, WeatherBean weatherBean) {
        mHealthBean = healthBean;
        mWeatherBean = weatherBean;
    }
}
