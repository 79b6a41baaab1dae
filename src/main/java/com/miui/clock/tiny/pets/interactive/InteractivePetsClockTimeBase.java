/*
 * Shows the pets clock's digit images, week text and month text inside a ConstraintLayout.
 * onFinishInflate binds the child views, creates the calendar and tints the week badge white.
 * setClockStyleInfo then stores the info and runs setClockStyle, whose four hooks are empty here
 * and filled by subclasses, before calling updateTime. updateTime reads the current time, splits
 * hour and minute into tens and units digits that index the digit drawable arrays, and sets the
 * week, month and accessibility texts.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.utils.DateFormatUtils;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class InteractivePetsClockTimeBase extends ConstraintLayout {


    protected Guideline guidelineV50;
    protected Space clockSpace;
    protected ImageView weekBottom;
    protected ImageView timeDot;
    protected ImageView timeHourLeft;
    protected ImageView timeHourRight;
    protected ImageView timeMinuteLeft;
    protected ImageView timeMinuteRight;
    protected TextView weekToday;
    protected TextView mMonth;
    /**
     * Created in onFinishInflate; getClockCalendar returns null until then.
     */
    protected Calendar mCalendar;
    protected ConstraintLayout mTimeDesc;
    /**
     * Set by setClockStyleInfo; getDimen and updateTime both read it, so neither may run before.
     */
    protected InteractivePetClockInfoBase mInfo;
    protected boolean m24HourFormat;

    public InteractivePetsClockTimeBase(Context context) {
        super(context);
    }

    public InteractivePetsClockTimeBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractivePetsClockTimeBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClockStyleInfo(TinyClockInfo info) {
        mInfo = (InteractivePetClockInfoBase) info;
        Log.d("PetHourClockAodView", "change doodle clock base view");
        setClockStyle();
        updateTime();
    }

    protected void setClockStyle() {
        initColor();
        initWeek();
        initTime();
        initDate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCalendar = new Calendar();
        guidelineV50 = findViewById(R.id.guideline);
        clockSpace = findViewById(R.id.clock_space);
        weekBottom = findViewById(R.id.week_todayis);
        weekToday = findViewById(R.id.week);
        timeDot = findViewById(R.id.time_dot);
        timeHourLeft = findViewById(R.id.time_hour);
        timeHourRight = findViewById(R.id.time_hour_right);
        timeMinuteLeft = findViewById(R.id.time_minute);
        timeMinuteRight = findViewById(R.id.time_minute_right);
        mMonth = findViewById(R.id.month);
        mTimeDesc = findViewById(R.id.time_desc);
        // The badge drawable is tinted once at inflation, and later updates never retint it.
        Drawable drawable = getResources().getDrawable(R.drawable.interactive_pets_week_bottom);
        drawable.setTint(Color.WHITE);
        weekBottom.setImageDrawable(drawable);
    }

    protected void initColor() {


    }

    protected void initWeek() {

    }

    protected void initDate() {
    }

    protected void initTime() {
    }

    protected int getDimen(int id) {
        // Same half-up design scaling by designWidthDp / 372 as the host clock; the AOD subclass
        // overrides this to apply its own extra ratio.
        return (int) (getResources().getDimensionPixelSize(id) * getDesignScale() + 0.5);
    }

    private float getDesignScale() {
        return mInfo.getDesignWidthDp() / 372f;
    }

    public Calendar getClockCalendar() {
        return mCalendar;
    }

    public void updateTimeZone(String timeZoneId) {
        // A null or empty id leaves the zone and the display untouched; for an unrecognized id,
        // TimeZone.getTimeZone returns GMT.
        if (TextUtils.isEmpty(timeZoneId)) {
            return;
        }
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        mCalendar.setTimeZone(timeZone);
        updateTime();
    }

    public void updateTime() {
        m24HourFormat = DateFormatUtils.is24HourFormat(getContext());

        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.get(Calendar.MONTH);
        mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.get(Calendar.DAY_OF_WEEK);
        int minute = mCalendar.get(Calendar.MINUTE);
        int hour = mCalendar.get(Calendar.HOUR);
        // In 12-hour mode an hour of 0 is shown as 12, giving digits 1 and 2.
        if (!m24HourFormat) {
            hour %= 12;
            hour = hour == 0 ? 12 : hour;
        }

        // The digits index the resource arrays directly; 9:47 gives hour digits 0 and 9 and minute
        // digits 4 and 7.
        int hourLeft = hour / 10;
        int hourRight = hour % 10;
        int minuteLeft = minute / 10;
        int minuteRight = minute % 10;
        // This is the primary color stored in the info by the subclass's initColor; here only the
        // dot uses it, and every digit is tinted white.
        int mMainColor = mInfo.getPrimaryColor();
        weekToday.setText(mCalendar.format(getContext(), getContext().getString(R.string.tiny_pets_week_format)));
        Drawable timeHourLeftDrawable = getResources().getDrawable(InteractivePetsStyle.mTimeHourLeftResource[hourLeft]);
        Drawable timeHourRightDrawable = getResources().getDrawable(InteractivePetsStyle.mTimeHourRightResource[hourRight]);
        timeHourLeftDrawable.setTint(Color.WHITE);
        timeHourRightDrawable.setTint(Color.WHITE);
        timeHourLeft.setImageDrawable(timeHourLeftDrawable);
        timeHourRight.setImageDrawable(timeHourRightDrawable);

        Drawable timeMinuteLeftDrawable = getResources().getDrawable(InteractivePetsStyle.mTimeMinuteLeftResource[minuteLeft]);
        timeMinuteLeftDrawable.setTint(Color.WHITE);
        timeMinuteLeft.setImageDrawable(timeMinuteLeftDrawable);
        Drawable timeMinuteRightDrawable = getResources().getDrawable(InteractivePetsStyle.mTimeMinuteRightResource[minuteRight]);
        timeMinuteRightDrawable.setTint(Color.WHITE);
        timeMinuteRight.setImageDrawable(timeMinuteRightDrawable);
        String date = getResources().getString(R.string.format_month_day_style_interactive_pets);
        // The visible month text comes from the style's format string, upper-cased, while screen
        // readers get a date formatted separately from mCalendar.
        mMonth.setText(DateFormatUtils.formatTime(date).toUpperCase());
        mMonth.setContentDescription(mCalendar.format(getContext(), getContext().getString(R.string.tiny_pets_date_format)));

        Drawable timeDotDrawable = getResources().getDrawable(R.drawable.interactive_pets_dot);
        timeDotDrawable.setTint(mMainColor);
        timeDot.setImageDrawable(timeDotDrawable);
        // hour-format flag combined with the description's display flags
        int value = m24HourFormat ? 32 : 16;
        // The description is formatted from a fresh System.currentTimeMillis() reading, not from
        // mCalendar.
        mTimeDesc.setContentDescription(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), value | 0x4c));
    }

    /**
     * Returns this view for every type, and the host then looks up the child it needs.
     */
    public View getIClockView(TinyClockViewType type) {
        return this;
    }
}
