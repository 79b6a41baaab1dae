/*
 * Hosts an analog clock panel alongside dates and two city labels for a dual time-zone display.
 * onFinishInflate caches the child views, and update configures the panel for a style and
 * position. setClockTime then writes the hands, the local date, an optional lunar date, the second
 * zone's date and both city names from two calendars supplied by the caller. The zones stored by
 * setTimeZone and setTimeZone2 are read only when setClockTime runs. startAnimation plays a hue
 * animation across the panel parts and the container, and clearAnimationView cancels it.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.ClockPanelCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.IPreAodView;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.util.ShaderUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class DualClockPanelContainerView extends LinearLayout implements IPreAodView, IAnimatable {
    public ClockPanelView mClockPanel;
    public TextView mDateView;
    public TextView mDateViewDual;
    public TextView mDateLunar;
    public GradientLinearLayoutForPanel mGradientLinearLayout;
    /**
     * Stored by update and checked later in startAnimation; while it is null or another StyleInfo
     * type, no animation starts.
     */
    public StyleInfo mClockPanelCategoryInfo;
    private TextView mCity;
    private TextView mCity2;
    private TimeZone mTimeZone;
    private TimeZone mTimeZone2;
    private Animator mHueAnimator;

    public DualClockPanelContainerView(Context context) {
        super(context);
    }

    public DualClockPanelContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DualClockPanelContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTimeZone(TimeZone defaultTimeZone) {
        mTimeZone = defaultTimeZone;
    }

    public void setTimeZone2(TimeZone timeZone2) {
        mTimeZone2 = timeZone2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClockPanel = findViewById(R.id.clock);
        mDateView = findViewById(R.id.date);
        mDateViewDual = findViewById(R.id.date_dual);
        mDateLunar = findViewById(R.id.date_lunar);
        mCity = findViewById(R.id.city);
        mCity2 = findViewById(R.id.city2);
        mGradientLinearLayout = findViewById(R.id.clock_panel);
    }

    @Override
    public void update(StyleInfo categoryInfo, int clockPosition) {
        mClockPanelCategoryInfo = categoryInfo;
        // init runs before update so the panel is set up for the same position and style it is
        // then updated with.
        mClockPanel.init(clockPosition, true, categoryInfo);
        mClockPanel.update(categoryInfo, clockPosition);
    }

    public void setClockMask(int type, int maskId) {
        mGradientLinearLayout.setGradientOverlayDrawable(AodDrawables.getDrawableForMask(getContext(), type));
    }

    public void setClockTime(Context context, Calendar calendar, Calendar calendar2, boolean is24H, StyleInfo clockPanelStyle) {
        String hourformat = Utils.getHourMinformat(context);
        SimpleDateFormat formatHour = new SimpleDateFormat(hourformat);
        formatHour.setTimeZone(mTimeZone);

        // miuix Calendar.HOUR is the hour of day.
        int hour = calendar.get(Calendar.HOUR);
        // Uses the same 12-hour mapping as the digital clock: 15 becomes 3, and 0 becomes 12
        // below, while 24-hour mode keeps the value unchanged.
        hour = !is24H && hour > 12 ? hour - 12 : hour;
        if (hour == 0 && !is24H) {
            hour = 12;
        }

        // Set time
        if (mClockPanel != null) {
            mClockPanel.setTime(hour, calendar.get(Calendar.MINUTE));
        }
        // Set Date
        String dateFormat = AODSettings.getDateFormat(context, is24H, false);
        mDateView.setText(calendar.format(context, dateFormat));
        // The lunar line is filled only when the layout has it and the style's lunar switch is on;
        // otherwise its earlier text stays.
        if (mDateLunar != null && clockPanelStyle.isLunarSwitchOn(context)) {
            mDateLunar.setText(calendar.format(context, AODSettings.getDateFormat(context, is24H, true)));
        }

        String dateDualFormat = getResources().getString(is24H ? R.string.aod_date_24h_format_dual_clock_local : R.string.aod_date_format_dual_clock_local);
        // When both calendars fall on the same date, a shorter format replaces the local-date
        // variant for the second zone's date.
        if (AODSettings.isSameDate(calendar, calendar2)) {
            dateDualFormat = getResources().getString(is24H ? R.string.aod_date_24h_format_simple_dual_clock : R.string.aod_date_format_simple_dual_clock);
        }
        mDateViewDual.setText(calendar2.format(getContext(), dateDualFormat));

        // The first city follows mTimeZone (the device default when unset); the second follows
        // mTimeZone2.
        ICUManager.INSTANCE.loadCity(mCity, getContext(), mTimeZone == null ? TimeZone.getDefault() : mTimeZone);
        // The second city uses mTimeZone2 exactly as given, with no default zone substituted.
        ICUManager.INSTANCE.loadCity(mCity2, getContext(), mTimeZone2);
    }

    @Override
    public void startAnimation(AnimatorListenerAdapter animatorListenerAdapter) {
        // Skipped for animated clocks and for styles that are not ClockPanelCategoryInfo; the
        // animator is kept so clearAnimationView can cancel it.
        if (!mClockPanel.isAnimClock() && mClockPanelCategoryInfo instanceof ClockPanelCategoryInfo) {
            mHueAnimator = ShaderUtils.hueAnimateIn(animatorListenerAdapter, 1,
                    new ShaderUtils.ViewConfig(mCity),
                    new ShaderUtils.ViewConfig(mClockPanel.mPanel),
                    new ShaderUtils.ViewConfig(mClockPanel.mMinuteHand),
                    new ShaderUtils.ViewConfig(mClockPanel.mHourHand),
                    new ShaderUtils.ViewConfig(mClockPanel.mCenterDot),
                    new ShaderUtils.ViewConfig(mGradientLinearLayout, 400L, 1500L));
        }
    }

    @Override
    public void clearAnimationView() {
        // Stays null until an animation has started, so clearing before any start does nothing.
        if (mHueAnimator != null) {
            mHueAnimator.cancel();
        }
    }
}
