/*
 * Drives the column clock. bindView finds the VerticalClockView and its text lines, update records
 * the style and sets the lunar line's visibility, and updateTime fills hour, minute and date from
 * one calendar refreshed on each call. bindView must come first, because updateTime returns early
 * until it has set the context.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.resource.AodDrawables;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

/**
 * Text clock in a column: the hour above the minute, then the date (and lunar date when the style
 * switches it on), all inside a VerticalClockView whose gradient layout takes the clock mask.
 */
public class VerticalClock implements IAodClock {

    protected final int mSize;
    protected final boolean mIsDual;
    protected Context mContext;
    protected StyleInfo mStyleInfo;
    /**
     * Its gradient layout is where setClockMask puts the overlay.
     */
    protected VerticalClockView mClockView;

    private TextView mHourView;
    private TextView mMinuteView;
    private TextView mDateView;
    private TextView mDateLunar;
    /**
     * Reused across calls through Utils.refreshCalendar.
     */
    private Calendar mCal;
    private TimeZone mTimeZone;

    public VerticalClock(int size, boolean isDual) {
        mSize = size;
        mIsDual = isDual;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        return R.layout.aod_vertical_clock;
    }

    @Override
    public void bindView(View clockView) {
        mContext = clockView.getContext();
        mClockView = clockView.findViewById(R.id.vertical_clock_view);
        // Runs without a null check, so the layout must contain vertical_clock_view or binding
        // throws.
        mClockView.setSize(mSize, false);
        mHourView = clockView.findViewById(R.id.hour);
        mMinuteView = clockView.findViewById(R.id.minute);
        mDateView = clockView.findViewById(R.id.date);
        mDateLunar = clockView.findViewById(R.id.date_lunar);
    }

    @Override
    public void update(StyleInfo styleInfo, int size) {
        mStyleInfo = styleInfo;
        if (mDateLunar != null && styleInfo != null && mContext != null) {
            mDateLunar.setVisibility(styleInfo.isLunarSwitchOn(mContext) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateTime(boolean is24HourFormat) {
        if (mContext == null) {
            return;
        }
        // An unset zone means the device default, read again on each call.
        TimeZone timeZone = mTimeZone != null ? mTimeZone : TimeZone.getDefault();
        mCal = Utils.refreshCalendar(mCal, timeZone, System.currentTimeMillis());
        // miuix Calendar.HOUR is the hour of day.
        int hour = mCal.get(Calendar.HOUR);
        // In 12-hour mode, 13 shows as 01 and 0 as 12. Both lines are zero-padded to two digits,
        // so 9:05 shows 09 over 05.
        if (!is24HourFormat && hour > 12) {
            hour -= 12;
        }
        if (!is24HourFormat && hour == 0) {
            hour = 12;
        }
        if (mHourView != null) {
            mHourView.setText(String.format("%02d", hour));
        }
        if (mMinuteView != null) {
            mMinuteView.setText(String.format("%02d", mCal.get(Calendar.MINUTE)));
        }
        if (mDateView != null) {
            mDateView.setText(mCal.format(mContext, AODSettings.getDateFormat(mContext, is24HourFormat, false)));
        }
        // Writes the lunar text only while the stored style's switch is on; update hides the line
        // otherwise.
        if (mDateLunar != null && mStyleInfo != null && mStyleInfo.isLunarSwitchOn(mContext)) {
            mDateLunar.setText(mCal.format(mContext, AODSettings.getDateFormat(mContext, is24HourFormat, true)));
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    /**
     * Only clockMask chooses the overlay. Both the clock view and its gradient layout must be
     * bound, or the call changes nothing.
     */
    @Override
    public void setClockMask(int clockColor, int clockMask) {
        // Ids of 0 or below keep the current overlay.
        if (clockMask > 0 && mClockView != null && mClockView.mGradientLayout != null) {
            mClockView.mGradientLayout.setGradientOverlayDrawable(
                    AodDrawables.getDrawableForMask(mContext, clockMask));
        }
    }
}
