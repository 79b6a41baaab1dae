/*
 * Shows the time as four digit drawables and a colon drawable, looked up by id once the layout
 * inflates. setClockStyleInfo stores the rhombus info, builds the font for its style number, then
 * recolours and redraws. updateColor and updateTime rely on that call having run, returning early
 * while the info or the font is still null. updateTime picks a digit resource table, user-defined
 * resources first and the font's SVG set otherwise, and indexes it by each decimal digit of the
 * hour and minute. getIClockView hands the same views out by role.
 */
package com.miui.clock.rhombus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiClockNumberView;
import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.BaseFontStyle;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.FontDryBrush9;
import com.miui.clock.module.FontFoundryGridnik;
import com.miui.clock.module.FontMiSansRoundLock;
import com.miui.clock.module.FontSKPupok;
import com.miui.clock.module.FontSalome;
import com.miui.clock.utils.ClassicClockTimeUtils;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

/**
 * Base of the rhombus (digit art) clock: two hour digits, a colon and two minute digits, each a
 * drawable of the template style's font (the host may replace the digit and colon drawables
 * through getStyle()). Hour digits take the info's hour colour, minute digits its minute colour.
 */
public abstract class MiuiRhombusBase extends MiuiGalleryBaseClock implements MiuiClockController.IClockView {
    /**
     * Set only by setClockStyleInfo; while it is null, updateColor does nothing.
     */
    protected MiuiRhombusClockBaseInfo mClockInfo;
    /**
     * Rebuilt as a new object on every setClockStyleInfo, so any change a host makes to it through
     * getStyle() lasts only until the next style info arrives.
     */
    protected BaseFontStyle mStyle;
    protected MiuiClockNumberView mHour1;
    protected MiuiClockNumberView mHour2;
    protected MiuiClockNumberView mMinute1;
    protected MiuiClockNumberView mMinute2;
    protected MiuiClockNumberView mColon;

    public MiuiRhombusBase(Context context) {
        super(context);
    }

    public MiuiRhombusBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiRhombusBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up here, so every update method assumes inflation has finished and the
        // layout supplies all five ids, since the later setNumberResource and setNumberColor calls
        // have no null checks.
        mHour1 = findViewById(R.id.hour1);
        mHour2 = findViewById(R.id.hour2);
        mMinute1 = findViewById(R.id.minute1);
        mMinute2 = findViewById(R.id.minute2);
        mColon = findViewById(R.id.colon_view);
    }

    /** The font of a template style (1 to 7); the round MiSans for any other. */
    protected static BaseFontStyle createFontStyle(int style) {
        // Styles 2, 5 and 6, and any out-of-range value, fall through to the default font: style 3
        // gives FontSalome, style 9 gives FontMiSansRoundLock.
        switch (style) {
            case 1:
                return new FontSKPupok();
            case 3:
                return new FontSalome();
            case 4:
                return new FontDryBrush9();
            case 7:
                return new FontFoundryGridnik();
            default:
                return new FontMiSansRoundLock();
        }
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        mClockInfo = (MiuiRhombusClockBaseInfo) clockStyleInfo;
        // Both run right after the info and font are stored, so the views drop the previous
        // style's colours and digits at once.
        mStyle = createFontStyle(mClockInfo.getStyle());
        updateColor();
        updateTime();
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    public BaseFontStyle getStyle() {
        return mStyle;
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // The base class's update has already run, but before any style info there is no font to
        // draw digits from.
        if (mStyle == null) {
            return;
        }
        // The table is indexed by digit value, so it needs ten entries (0 to 9). If getHourInt
        // returns 21 and the minute is 47, hour1 shows digits[2], hour2 digits[1], minute1
        // digits[4] and minute2 digits[7].
        int[] digits = mStyle.getUserDefinedResources() != null ? mStyle.getUserDefinedResources() : mStyle.getSvgResource();
        int hour = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        int minute = mCalendar.get(Calendar.MINUTE);
        mHour1.setNumberResource(digits[hour / 10]);
        mHour2.setNumberResource(digits[hour % 10]);
        mMinute1.setNumberResource(digits[minute / 10]);
        mMinute2.setNumberResource(digits[minute % 10]);
        mColon.setNumberResource(mStyle.getColonResource());
        // The flag set differs only by the 24-hour choice, and the description formats the current
        // system time rather than mCalendar.
        int flags = (m24HourFormat ? 32 : 16) | 0x4c;
        setContentDescription(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), flags));
    }

    @Override
    public void updateColor() {
        if (mClockInfo == null) {
            return;
        }
        // The colon takes the secondary colour whether or not the template splits hour and minute
        // colours, so with one shared colour the colon can still differ from the digits.
        int[] colors = mClockInfo.getHourAndMinuteColor(mContext);
        mHour1.setNumberColor(colors[0]);
        mHour2.setNumberColor(colors[0]);
        mMinute1.setNumberColor(colors[1]);
        mMinute2.setNumberColor(colors[1]);
        mColon.setNumberColor(mClockInfo.getSecondaryColor());
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case HOUR1:
                return mHour1;
            case HOUR2:
                return mHour2;
            case MIN1:
                return mMinute1;
            case MIN2:
                return mMinute2;
            case COLON1:
            // Both colon roles return the single colon view, so anything applied through either
            // role lands on the same view.
            case COLON2:
                return mColon;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    public int getNotificationClockBottom() {
        // Never negative; before layout getHeight() is 0, which is returned as is.
        return Math.max(getHeight(), 0);
    }
}
