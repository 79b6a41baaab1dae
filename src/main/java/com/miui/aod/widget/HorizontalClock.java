/*
 * Drives a one-line text clock. getLayoutResource names the layout, bindView finds its views and
 * hides the dual-only ones, update records the style and shows or hides the lunar line, and
 * updateTime fills the texts from calendars refreshed on every call. bindView must run first,
 * since it sets the context that update and updateTime check. Zones given to setTimeZone and
 * setTimeZone2 take effect on the next updateTime.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.resource.AodDrawables;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

/**
 * Text clock on one line: the time, the date (and lunar date when the style switches it on) and,
 * for a dual clock, the city and date of the second time zone. The gravity places the lines
 * (centre or left). Subclasses bind their own layouts to the same fields.
 */
public class HorizontalClock implements IAodClock {

    protected final int mSize;
    protected final boolean mIsDual;
    protected final int mGravity;
    protected int mLayoutId;
    protected Context mContext;
    protected StyleInfo mStyleInfo;

    protected TextView mClockHorizontal;
    protected TextView mDateView;
    protected TextView mDateLunar;
    protected TextView mCity;
    protected TextView mDateViewDual;
    protected TextView mCity2;
    protected LinearLayout mGradientLayout;

    /**
     * Reused across updateTime calls through Utils.refreshCalendar; null until the first call.
     */
    protected Calendar mCal;
    protected Calendar mCalDual;
    protected TimeZone mTimeZone;
    protected TimeZone mTimeZoneDual;

    public HorizontalClock(int size, boolean isDual, int gravity) {
        mSize = size;
        mIsDual = isDual;
        mGravity = gravity;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        mLayoutId = R.layout.aod_horizontal_clock;
        return mLayoutId;
    }

    @Override
    public void bindView(View clockView) {
        mContext = clockView.getContext();
        mClockHorizontal = clockView.findViewById(R.id.aodClockTime);
        mDateView = clockView.findViewById(R.id.aodClockDate);
        mDateLunar = clockView.findViewById(R.id.aodClockDateLunar);
        mCity = clockView.findViewById(R.id.aodClockLocation);
        // Any of these lookups is null when the layout lacks the id, and every later use checks
        // for null.
        mGradientLayout = clockView.findViewById(R.id.gradient_linear_layout);
        if (mGradientLayout != null) {
            // The horizontal part comes from the constructor's gravity; vertical centring is
            // always added.
            mGradientLayout.setGravity(mGravity | Gravity.CENTER_VERTICAL);
        }
        // Only a dual clock keeps the second zone's date and city and the first city. A single
        // clock hides all three, so it shows no city.
        if (mIsDual) {
            mDateViewDual = clockView.findViewById(R.id.aodClockDateDual);
            mCity2 = clockView.findViewById(R.id.aodClockLocationDual);
        } else {
            setVisibility(clockView.findViewById(R.id.aodClockDateDual), View.GONE);
            setVisibility(clockView.findViewById(R.id.aodClockLocationDual), View.GONE);
            setVisibility(mCity, View.GONE);
        }
    }

    @Override
    public void update(StyleInfo styleInfo, int panelId) {
        mStyleInfo = styleInfo;
        // The style is kept for updateTime, which writes the lunar text only while the switch is
        // on.
        if (mDateLunar != null && styleInfo != null && mContext != null) {
            mDateLunar.setVisibility(styleInfo.isLunarSwitchOn(mContext) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateTime(boolean is24HourFormat) {
        if (mContext == null) {
            return;
        }
        // An unset zone falls back to the device default on every call, so a change of the default
        // is picked up.
        TimeZone timeZone = mTimeZone != null ? mTimeZone : TimeZone.getDefault();
        // One timestamp serves both calendars, so the two zones show the same instant.
        long now = System.currentTimeMillis();
        mCal = Utils.refreshCalendar(mCal, timeZone, now);
        // miuix Calendar.HOUR is the hour of day.
        int hour = mCal.get(Calendar.HOUR);
        // 12-hour example: 13 becomes 1 and 0 becomes 12, while 12 stays 12. The hour is unpadded
        // in either mode, so 9:05 prints as 9:05.
        if (!is24HourFormat && hour > 12) {
            hour -= 12;
        }
        if (!is24HourFormat && hour == 0) {
            hour = 12;
        }
        if (mClockHorizontal != null) {
            mClockHorizontal.setText(String.format("%d:%02d", hour, mCal.get(Calendar.MINUTE)));
        }
        if (mDateView != null) {
            mDateView.setText(mCal.format(mContext, AODSettings.getDateFormat(mContext, is24HourFormat, false)));
        }
        if (mDateLunar != null && mStyleInfo != null && mStyleInfo.isLunarSwitchOn(mContext)) {
            mDateLunar.setText(mCal.format(mContext, AODSettings.getDateFormat(mContext, is24HourFormat, true)));
        }
        // The city lines are filled only here, each with its own zone.
        if (mIsDual) {
            TimeZone timeZoneDual = mTimeZoneDual != null ? mTimeZoneDual : TimeZone.getDefault();
            mCalDual = Utils.refreshCalendar(mCalDual, timeZoneDual, now);
            if (mCity != null) {
                ICUManager.INSTANCE.loadCity(mCity, mContext, timeZone);
            }
            if (mCity2 != null) {
                ICUManager.INSTANCE.loadCity(mCity2, mContext, timeZoneDual);
            }
            if (mDateViewDual != null) {
                // Two pairs of patterns, each keyed by the 24-hour setting. When isSameDate says
                // both calendars share a date, the second pair is used for the second zone's line.
                String pattern = mContext.getResources().getString(is24HourFormat ?
                        2131886148 : 2131886149);
                if (AODSettings.isSameDate(mCal, mCalDual)) {
                    pattern = mContext.getResources().getString(is24HourFormat ?
                            2131886150 : 2131886151);
                }
                mDateViewDual.setText(mCalDual.format(mContext, pattern));
            }
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public void setTimeZone2(TimeZone timeZone) {
        mTimeZoneDual = timeZone;
    }

    /**
     * Only clockMask chooses the overlay, and it applies only when the bound layout is a
     * GradientLinearLayout.
     */
    @Override
    public void setClockMask(int clockColor, int clockMask) {
        // Ids of 0 or below keep the current overlay.
        if (clockMask > 0 && mGradientLayout instanceof GradientLinearLayout) {
            ((GradientLinearLayout) mGradientLayout).setGradientOverlayDrawable(
                    AodDrawables.getDrawableForMask(mContext, clockMask));
        }
    }

    @Override
    public int getClockGravity() {
        return mGravity;
    }

    /**
     * Tolerates null, since the dual views may be missing from the layout.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
