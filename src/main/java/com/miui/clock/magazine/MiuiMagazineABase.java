/*
 * Clock that shows hour and minute in one time view with a date line below, and gives the
 * container a spoken description of the date and time. setClockStyleInfo stores the info through
 * castClockStyleInfo, then colours and fills the views. Palette changes recolour the views, and
 * updateTime rewrites the text from the shared calendar. Subclasses change the accepted info type
 * by overriding castClockStyleInfo. The views come from onFinishInflate and must exist before
 * updateTime or updateColor, which use them without null checks.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;

import java.util.Map;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

/**
 * Magazine A clock: the time in one line over the date, in the primary colour (the AOD colour on the AOD).
 */
public class MiuiMagazineABase extends MiuiGalleryBaseClock implements MiuiClockController.IClockView {
    protected ClockStyleInfo mClockInfo;
    protected ViewGroup mClockContainer;
    protected MiuiTextGlassView mTimeView;
    protected TextView mDateView;

    public MiuiMagazineABase(Context context) {
        super(context);
    }

    public MiuiMagazineABase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClockContainer = findViewById(R.id.clock_container);
        mTimeView = findViewById(R.id.time_view);
        mDateView = findViewById(R.id.date);
        // Runs only after the child views have been found.
        updateViewsLayoutParams();
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // The cast runs after super, so a wrong info type fails only after the base has already
        // taken it.
        mClockInfo = castClockStyleInfo(clockStyleInfo);
        updateColor();
        updateTime();
    }

    /** The style info of this family: magazine A's here, magazine B's in {@link MiuiMagazineBBase}. */
    protected ClockStyleInfo castClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // Throws ClassCastException for any other info type.
        return (MiuiMagazineAInfoBase) clockStyleInfo;
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Both numbers go through the same formatter; the hour follows the 24-hour flag.
        String hour = ClassicClockTimeUtils.getTimeString(ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar), true);
        String minute = ClassicClockTimeUtils.getTimeString(mCalendar.get(Calendar.MINUTE), true);
        // The format resource puts hour and minute together into the single time view.
        mTimeView.setText(mContext.getString(R.string.format_hour_minute, hour, minute));
        // The date pattern comes from resources and is upper-cased using the default locale.
        mDateView.setText(mCalendar.format(mContext, mContext.getString(R.string.miui_magazine_clock_date)).toUpperCase());
        // Only the 24- or 12-hour bit depends on the setting; the other bits are fixed.
        int flags = (m24HourFormat ? 32 : 16) | 0x4c;
        // The spoken text is built from the current system time, not from mCalendar.
        mClockContainer.setContentDescription(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), flags));
    }

    @Override
    public void updateColor() {
        if (mClockInfo == null) {
            // Nothing is coloured before a style info is set.
            return;
        }
        // Both views always get one colour, chosen by the display type.
        int color = ClockStyleInfo.isAODType(mClockInfo.getDisplayType()) ? mClockInfo.getAodPrimaryColor() : mClockInfo.getPrimaryColor();
        mTimeView.setTextColor(color);
        mDateView.setTextColor(color);
    }

    @Override
    public void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        super.setClockPalette(choosePaletteType, textDark, palette, wallpaperSupportDepth);
        // Recolours after the base has applied the palette.
        updateColor();
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case CLOCK_CONTAINER:
            // Both the full time and the container map to the container view that holds the time.
            case FULL_TIME:
                return mClockContainer;
            case FULL_DATE:
                return mDateView;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    public int getNotificationClockBottom() {
        // Reports 0 before inflation.
        return mClockContainer == null ? 0 : mClockContainer.getBottom();
    }
}
