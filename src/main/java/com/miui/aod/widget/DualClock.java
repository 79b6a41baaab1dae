/*
 * Renders a digital clock on the always-on display: bindView finds the hour, minute,
 * combined-time, date and city text views in an inflated layout and gives them one rounded font,
 * and updateTime then fills them from a calendar refreshed to the current moment. The zone passed
 * to setTimeZone drives both the city label and the time shown; when it is unset, the time falls
 * back to the device default zone. setClockMask places its overlay on the gradient container found
 * during binding.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.resource.AodDrawables;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class DualClock implements IAodClock {
    private Context mContext;
    private TextView mClockHourView;
    private TextView mClockMinuteView;
    private TextView mClockHorizontal;
    private TextView mDateView;
    private int mSize;
    private TimeZone mTimeZone;
    private Calendar mCal;
    protected GradientLinearLayout mGradientLayout;

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // Sizes 1, 3 and 5 pick the dual-clock layout, and any other value, including 0, picks the
        // plain clock layout.
        return mSize != 1 && mSize != 3 && mSize != 5 ?
                R.layout.aod_clock_layout :
                R.layout.aod_dual_clock_layout;
    }

    @Override
    public void bindView(View view) {
        mContext = view.getContext();
        // Only size 1 gets the horizontal margin, and the top and bottom padding keep their
        // existing values.
        if (mSize == 1) {
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.aod_dual_clock_margin);
            view.setPaddingRelative(margin, view.getPaddingTop(), margin, view.getPaddingBottom());
        }
        Typeface mtypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/MitypeRoundedNormal.otf");
        mClockHourView = view.findViewById(R.id.hour);
        mClockMinuteView = view.findViewById(R.id.minute);
        // The two layouts hold different sets of views, so each one is optional; missing views are
        // skipped here and in updateTime.
        if (mClockHourView != null) {
            mClockHourView.setTypeface(mtypeFace);
        }
        if (mClockMinuteView != null) {
            mClockMinuteView.setTypeface(mtypeFace);
        }
        mDateView = view.findViewById(R.id.date);
        mClockHorizontal = view.findViewById(R.id.clock_hor);
        if (mClockHorizontal != null) {
            mClockHorizontal.setTypeface(mtypeFace);
        }

        TextView city = view.findViewById(R.id.city);
        // The city is loaded only at bind time, so setTimeZone must run before bindView for the
        // label to appear.
        if (mTimeZone != null) {
            ICUManager.INSTANCE.loadCity(city, mContext, mTimeZone);
        }

        mGradientLayout = view.findViewById(R.id.dual_clock_container_view);
    }

    @Override
    public void updateTime(boolean format24Hour) {
        TimeZone timeZone = mTimeZone != null ? mTimeZone : TimeZone.getDefault();
        mCal = Utils.refreshCalendar(mCal, timeZone, System.currentTimeMillis());
        String hourformat = Utils.getHourMinformat(mContext);
        SimpleDateFormat formatHour = new SimpleDateFormat(hourformat);
        formatHour.setTimeZone(timeZone);
        // miuix Calendar.HOUR is the hour of day.
        int hourIn24 = mCal.get(Calendar.HOUR);
        // Converts to 12-hour form only when asked: 13 becomes 1, 12 stays 12, and 0 becomes 12 in
        // the next step, while 24-hour mode leaves 0 as 0.
        int hour = !format24Hour && hourIn24 > 12
                ? hourIn24 - 12
                : hourIn24;
        if (hourIn24 == 0 && !format24Hour) {
            hour = 12;
        }
        if (mClockHourView != null) {
            mClockHourView.setText(String.valueOf(hour));
        }
        if (mClockMinuteView != null) {
            mClockMinuteView.setText(String.format("%02d", mCal.get(Calendar.MINUTE)));
        }
        if (mClockHorizontal != null) {
            mClockHorizontal.setText(String.format("%d:%02d", hour, mCal.get(Calendar.MINUTE)));
        }

        String dateFormat = mContext.getResources().getString(format24Hour ? R.string.aod_date_24h_format : R.string.aod_date_format);
        // The date view has no null check, so bindView must run first and the bound layout must
        // contain it.
        mDateView.setText(mCal.format(mContext, dateFormat));

    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public void setTimeZone2(TimeZone timeZone2) {
        // Nothing to do.
    }

    @Override
    public void setClockMask(int maskIndex, int maskResId) {
        // A non-positive resource id leaves the current overlay unchanged, and mGradientLayout
        // must already be bound.
        if (maskResId > 0) {
            mGradientLayout.setGradientOverlayDrawable(AodDrawables.getDrawableForMask(mContext, maskResId));
        }
    }
}
