/*
 * Shows the time as four single-digit text views plus a formatted date and week line, all looked
 * up by id after inflation. setClockStyleInfo stores the info and redraws, and updateColor also
 * only redraws. updateTime writes each decimal digit of the hour and minute as text and formats
 * the date and week from mCalendar, using patterns from string resources. measureWeekSize lets
 * subclasses decide whether date and week fit on one line in the frame width.
 */
package com.miui.clock.smartframe;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

/**
 * Base of the smart frame clocks: the four time digits, each in its own text view, and the date
 * and week below the frame's line. Subclasses lay them out and colour them.
 */
public abstract class MiuiSmartFrameBase extends MiuiGalleryBaseClock implements MiuiClockController.IClockView {
    /**
     * Set by setClockStyleInfo; updateTime reads only mCalendar and never this field, so the texts
     * refresh even before any info arrives.
     */
    protected MiuiSmartFrameClockBaseInfo mClockInfo;
    protected TextView mTimeHour1Text;
    protected TextView mTimeHour2Text;
    protected TextView mTimeMinute1Text;
    protected TextView mTimeMinute2Text;
    protected TextView mDateText;
    protected TextView mWeekText;

    public MiuiSmartFrameBase(Context context) {
        super(context);
    }

    public MiuiSmartFrameBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All six views must exist in the layout, because updateTime writes to each of them
        // without null checks.
        mTimeHour1Text = findViewById(R.id.hour1);
        mTimeHour2Text = findViewById(R.id.hour2);
        mTimeMinute1Text = findViewById(R.id.minute1);
        mTimeMinute2Text = findViewById(R.id.minute2);
        mDateText = findViewById(R.id.current_date);
        mWeekText = findViewById(R.id.current_week);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        mClockInfo = (MiuiSmartFrameClockBaseInfo) clockStyleInfo;
        // Redraws straight away through updateTime, so the views must already be inflated when
        // this is called.
        updateTime();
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
        // Each digit is written on its own: hour 7 from getHourInt gives "0" and "7", and minute
        // 42 gives "4" and "2", so a single-digit value always shows a leading zero.
        mTimeHour1Text.setText(String.valueOf(hour / 10));
        mTimeHour2Text.setText(String.valueOf(hour % 10));
        mTimeMinute1Text.setText(String.valueOf(minute / 10));
        mTimeMinute2Text.setText(String.valueOf(minute % 10));
        // Date and week patterns come from string resources, so their shape follows the resources
        // of the current locale.
        mDateText.setText(mCalendar.format(mContext, mContext.getString(R.string.miui_smart_frame_clock_date_dot)));
        mWeekText.setText(mCalendar.format(mContext, mContext.getString(R.string.miui_smart_frame_clock_week)));
        // The flag set differs only by the 24-hour choice, and the description uses the current
        // system time rather than mCalendar.
        int flags = (m24HourFormat ? 32 : 16) | 0x4c;
        setContentDescription(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), flags));
    }

    @Override
    public void updateColor() {
        // No colour work happens here; a colour change only refreshes the texts, so a subclass
        // that colours its views must override this.
        updateTime();
    }

    /**
     * True when the date and week, at the date's text size, are wider than the clock frame: they
     * then go on two lines.
     */
    protected boolean measureWeekSize(String text) {
        // Measures with a copy of the date view's paint, so the view's own paint is left
        // untouched. With the three dimensions as getDimen returns them, say a 300px width and
        // margins of 20px and 16px, any text wider than 264px returns true.
        Paint paint = new Paint(mDateText.getPaint());
        int available = getDimen(R.dimen.miui_smart_frame_clock_width)
                - getDimen(R.dimen.miui_smart_frame_clock_week_margin_end)
                - getDimen(R.dimen.miui_smart_frame_clock_date_margin_end);
        return paint.measureText(text) > available;
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case HOUR1:
                return mTimeHour1Text;
            case HOUR2:
                return mTimeHour2Text;
            case MIN1:
                return mTimeMinute1Text;
            case MIN2:
                return mTimeMinute2Text;
            case FULL_DATE:
                return mDateText;
            case FULL_WEEK:
                return mWeekText;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    public int getNotificationClockBottom() {
        // Never negative; 0 before layout.
        return Math.max(getHeight(), 0);
    }
}
