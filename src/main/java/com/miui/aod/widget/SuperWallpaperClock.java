/*
 * Drives the super wallpaper always-on clock. getLayoutResource records whether the clock may move
 * with the time of day, update stores the style, and bindView finds the time, date, lunar and city
 * views inside SuperWallpaperClockView and applies the clock font. bindView reads the zones given
 * through setTimeZone and setTimeZone2, so they must be set before it for the city names to load
 * for them. updateTime then writes the main time and date from the default zone and the second
 * time from the second zone, moves the clock by hour, and writes the lunar date when it is
 * switched on.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.SuperWallpaperCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.icu.GetZoneNameTask;
import com.miui.aod.icu.ICUManager;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

/**
 * UI controller for Super Wallpaper Clock
 */
public class SuperWallpaperClock implements IAodClock {
    protected Context mContext;

    protected Calendar mCal;
    private Calendar mCalDual;
    /**
     * Size code passed on to SuperWallpaperClockView.setSize, where the value 2 scales the text
     * down.
     */
    private final int mSize;

    private View mClock2Container;
    private TextView mClockDate;
    private TextView mClockTime;
    private TextView mClockTime2;
    private TextView mDateLunar;
    private SuperWallpaperClockView mClockView;

    /**
     * Called with each non-empty city name that a label shows; it may stay null, in which case
     * names are only shown.
     */
    private GetZoneNameTask.OnGetZoneNameCompleteListener completeCallback;
    private TimeZone mTimeZone;
    private TimeZone mTimeZone2;

    private boolean mSupportChangeClockPosition;

    private StyleInfo mStyleInfo;

    public SuperWallpaperClock(int size){
        this.mSize = size;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // The cast requires a SuperWallpaperCategoryInfo; only the value 1 turns on the
        // morning/afternoon repositioning in updateTime.
        mSupportChangeClockPosition = ((SuperWallpaperCategoryInfo)styleInfo).getSupportChangeWithTime() == 1;
        return 2131624006;
    }

    @Override
    public void update(StyleInfo info, int index) {
        // Kept for the lunar switch check in updateTime, so update must run before updateTime
        // whenever the layout has a lunar date view.
        this.mStyleInfo = info;
    }

    @Override
    public void bindView(View view) {
        mContext = view.getContext();

        mClockView = view.findViewById(R.id.clock);
        // The child views must be looked up before setSize, because setSize resizes them directly.
        mClockView.bindView();
        mClockView.setSize(mSize);

        View clockContainer = mClockView.findViewById(R.id.clock_container);
        mClock2Container = mClockView.findViewById(R.id.clock2_container);

        TextView city1 = clockContainer.findViewById(R.id.clock_city);
        TextView city2 = mClock2Container.findViewById(R.id.clock2_city);

        mClockTime = clockContainer.findViewById(R.id.time);
        mClockTime2 = mClock2Container.findViewById(R.id.time2);
        Typeface typefaces = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/MiClock-Light.otf");
        mClockTime.setTypeface(typefaces);
        mClockTime2.setTypeface(typefaces);
        mClockDate = clockContainer.findViewById(R.id.date);
        mDateLunar = clockContainer.findViewById(R.id.date_lunar);
        // In dual mode both city labels are filled later through the loadCity callbacks. Otherwise
        // the first city label and the whole second clock are hidden, which also stops updateTime
        // from filling the second time.
        if (AODSettings.isDualClock(mContext)) {
            ICUManager.INSTANCE.loadCity(mContext, mTimeZone, (zoneName) -> {
                setTimeZone(city1, zoneName);
            });
            mClock2Container.setVisibility(View.VISIBLE);
            ICUManager.INSTANCE.loadCity(mContext, mTimeZone2, (zoneName) -> {
                setTimeZone(city2, zoneName);
            });
        } else {
            city1.setVisibility(View.GONE);
            mClock2Container.setVisibility(View.GONE);
        }
    }

    private void setTimeZone(TextView view, String zoneName) {
        // A null or empty name hides the label and skips the listener, so the listener only ever
        // sees names that were shown.
        if (TextUtils.isEmpty(zoneName)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(zoneName);
            if (completeCallback != null) {
                completeCallback.onComplete(zoneName);
            }
        }
    }

    @Override
    public void updateTime(boolean is24HourFormat) {
        TimeZone timeZone = TimeZone.getDefault();
        long curTimeMillis = System.currentTimeMillis();
        mCal = Utils.refreshCalendar(mCal, timeZone, curTimeMillis);
        // In 12-hour mode, values above 12 drop by 12 and 0 becomes 12: 15 gives 3 and 0 gives 12,
        // so 15:07 shows as "3:07". In 24-hour mode the value is shown as read.
        int hour = mCal.get(Calendar.HOUR);
        if (!is24HourFormat && hour > 12) {
            hour -= 12;
        }
        if (!is24HourFormat && hour == 0) {
            hour = 12;
        }
        mClockTime.setText(String.format("%d:%02d", hour, mCal.get(Calendar.MINUTE)));
        String datePattern;
        // Only the first locale's country decides the date pattern; CN and TW share one pattern
        // and every other country gets the other.
        String country = mContext.getResources().getConfiguration().getLocales().get(0).getCountry();
        if ("CN".equals(country) || "TW".equals(country)) {
            datePattern = mContext.getString(2131887430);
        } else {
            datePattern = mContext.getString(2131887431);
        }
        mClockDate.setText(mCal.format(mContext, datePattern));

        // The second clock is refreshed from the same instant as the first, so both show the same
        // moment in their own zones.
        if (mTimeZone2 != null && mClock2Container.getVisibility() == View.VISIBLE) {
            mCalDual = Utils.refreshCalendar(mCalDual, mTimeZone2, curTimeMillis);
            int hour2 = mCalDual.get(Calendar.HOUR);
            if (!is24HourFormat && hour2 > 12) {
                hour2 -= 12;
            }
            if (!is24HourFormat && hour2 == 0) {
                hour2 = 12;
            }
            mClockTime2.setText(String.format("%d:%02d", hour2, mCalDual.get(Calendar.MINUTE)));
        }


        if (mSupportChangeClockPosition) {
            // The hour comes from java.util.Calendar in the default zone; 12:00 and later count as
            // afternoon, so 11:59 anchors the main clock left and 12:00 anchors it right.
            int hour24 = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
            mClockView.updateClockPositionByTime(12 <= hour24);
        }
        if (mDateLunar != null && mStyleInfo.isLunarSwitchOn(mContext)) {
            mDateLunar.setText(mCal.format(mContext, mContext.getString(2131887432)));
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public void setTimeZone2(TimeZone timeZone) {
        mTimeZone2 = timeZone;
    }

    /**
     * The listener is read when a city name arrives, so setting it after bindView still catches
     * names that load later.
     */
    public void setGetZoneNameCompleteListener(GetZoneNameTask.OnGetZoneNameCompleteListener callback) {
        completeCallback = callback;
    }
}
