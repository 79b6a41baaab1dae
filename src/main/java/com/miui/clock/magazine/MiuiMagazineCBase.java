/*
 * Turns each time update into four digits for subclasses to draw, and redoes them whenever the
 * style or colour changes. setClockStyleInfo(info) stores the cast info and then runs updateTime.
 * updateColor runs the subclass hook setClockStyleInfo() first and updateTime second, so the
 * digits are fresh after either call.
 */
package com.miui.clock.magazine;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClassicClockTimeUtils;

/**
 * Base of the magazine C clocks: it keeps the style info and, on each time update, the four
 * digits of the time (hour tens, hour units, minute tens, minute units) that the subclasses draw.
 * ssTags[d] is the font's stylistic set for digit d.
 */
public abstract class MiuiMagazineCBase extends MiuiGalleryBaseClock implements MiuiClockController.IClockView {
    protected final String[] ssTags = {"'ss01'", "'ss02'", "'ss03'", "'ss04'", "'ss05'", "'ss06'", "'ss07'", "'ss08'", "'ss09'", "'ss10'"};
    protected MiuiMagazineCBaseInfo mClockInfo;
    /**
     * Holds zeros until updateTime first runs, and only updateTime writes it.
     */
    protected int[] mCurrentTimeArray = new int[4];

    public MiuiMagazineCBase(Context context) {
        super(context);
    }

    public MiuiMagazineCBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        mClockInfo = (MiuiMagazineCBaseInfo) clockStyleInfo;
        updateTime();
    }

    /** Applies the stored style info to the views; subclasses style their own views here. */
    protected void setClockStyleInfo() {
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void updateTime() {
        super.updateTime();
        int hour = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        int minute = mCalendar.get(Calendar.MINUTE);
        // Tens then units of each value: 09:05 gives {0, 9, 0, 5}, and 23:47 gives {2, 3, 4, 7}.
        mCurrentTimeArray[0] = hour / 10;
        mCurrentTimeArray[1] = hour % 10;
        mCurrentTimeArray[2] = minute / 10;
        mCurrentTimeArray[3] = minute % 10;
    }

    @Override
    public void updateColor() {
        // The hook runs before updateTime, so a subclass styling its views there still sees the
        // previous digits.
        setClockStyleInfo();
        updateTime();
    }

    @Override
    public int getNotificationClockBottom() {
        // The clock's own height serves as its bottom, floored at 0.
        return Math.max(getHeight(), 0);
    }
}
