/*
 * Draws a doodle-style clock from per-value image resources: a weekday label, hour and minute
 * separated by a dot, and a month and day date block, each tinted from the style info. Inflation
 * binds the child views and creates the calendar. setClockStyleInfo then stores the info, copies
 * its color style into it, applies Chinese or English layout sizes and calls updateTime.
 * updateTime reads the current time into the calendar, picks drawables indexed by month, day,
 * weekday, hour and minute, and refreshes the accessibility descriptions. Every dimension is
 * scaled by the info's design width over 372, so mInfo must be set before any layout or time
 * update runs.
 */
package com.miui.clock.tiny.doodle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class DoodleClockBaseView extends ConstraintLayout {
    /**
     * Shared with callers through getClockCalendar; updateTime overwrites its time and
     * updateTimeZone overwrites its zone.
     */
    protected Calendar mCalendar;

    private Guideline guidelineV50;
    private Space clockSpace;

    private ImageView weekTodayis;
    private ImageView weekToday;

    private ImageView timeDot;
    private ImageView timeHour;
    private ImageView timeMinute;

    private ImageView dataDay;
    private ImageView dataMonth;
    private ImageView dayImage;

    private ConstraintLayout mWeekDesc;
    private ConstraintLayout mTimeDesc;
    private ConstraintLayout mMonthDesc;

    private boolean m24HourFormat;
    private DoodleClockInfoBase mInfo;
    /**
     * When false, updateTime blanks the hour and minute images and skips all other drawing.
     */
    protected boolean resourceStatus = true;
    /**
     * Set from the color style's language. True selects the _ZH resources and dimensions
     * throughout the view, and false selects the _EN ones.
     */
    private boolean clockIsZH;

    public DoodleClockBaseView(Context context) {
        super(context);
    }

    public DoodleClockBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleClockBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The calendar is created here, so updateTime and updateTimeZone must not run before
        // inflation finishes.
        mCalendar = new Calendar();
        guidelineV50 = findViewById(R.id.guideline);
        clockSpace = findViewById(R.id.clock_space);
        weekTodayis = findViewById(R.id.week_todayis);
        weekToday = findViewById(R.id.week_today);
        timeDot = findViewById(R.id.time_dot);
        timeHour = findViewById(R.id.time_hour);
        timeMinute = findViewById(R.id.time_minute);
        dataDay = findViewById(R.id.data_day);
        dataMonth = findViewById(R.id.data_month);
        dayImage = findViewById(R.id.data_image);
        mMonthDesc = findViewById(R.id.date_desc);
        mWeekDesc = findViewById(R.id.week_desc);
        mTimeDesc = findViewById(R.id.time_desc);
    }

    public void setCurLanguage(int language) {
        // Only language code 1 selects Chinese; any other value falls back to English.
        clockIsZH = language == 1;
    }

    public View getIClockView(TinyClockViewType tinyClockViewType) {
        // The same view is returned for every view type.
        return this;
    }

    public void setClockStyleInfo(TinyClockInfo clockColorStyleInfoBase) {
        // Info of any other TinyClockInfo type fails this cast with a ClassCastException.
        mInfo = (DoodleClockInfoBase) clockColorStyleInfoBase;
        Log.d("DoodleClockBaseView", "change doodle clock base view");
        // Styling runs before updateTime because the drawables updateTime picks depend on the
        // colors and language that setClockStyle stores.
        setClockStyle();
        updateTime();
    }

    private void setClockStyle() {
        // initColor must run first because it sets clockIsZH and the primary color, and the three
        // layout steps read both.
        initColor();
        initWeek();
        initTime();
        initDate();
    }

    private void initColor() {
        // Colors are taken for the info's current rotation and written back into the info, where
        // updateTime reads them.
        DoodleStyle.DoodleClockViewColorStyle doodleClockViewColorStyle = mInfo.getClockColorStyleInfo(mInfo.getRotation());

        mInfo.setAodPrimaryColor(doodleClockViewColorStyle.getAodPrimaryColor());
        mInfo.setPrimaryColor(doodleClockViewColorStyle.getPrimaryColor());
        mInfo.setDayColor(doodleClockViewColorStyle.getDayColor());
        mInfo.setDayBottomColor(doodleClockViewColorStyle.getDayBottomColor());

        // In AOD mode the today label and its bottom shape take the AOD variants; the other colors
        // are copied unchanged.
        mInfo.setTodayColor(mInfo.isAODType() ? doodleClockViewColorStyle.getAodTodayDay() : doodleClockViewColorStyle.getTodayColor());
        mInfo.setTodayDayBottom(mInfo.isAODType() ? doodleClockViewColorStyle.getAodTodayDayBottom() : doodleClockViewColorStyle.getTodayDayBottom());

        setCurLanguage(doodleClockViewColorStyle.getLanguage());
    }

    private void initWeek() {
        LayoutParams weekTodayisLayoutParams = (LayoutParams) weekTodayis.getLayoutParams();
        LayoutParams weekTodayLayoutParams = (LayoutParams) weekToday.getLayoutParams();

        // The weekday backdrop hangs from the top of clockSpace and lines its right edge up with
        // the dot's right edge. The weekday text is bottom-aligned to the backdrop, so both move
        // with the dot.
        weekTodayisLayoutParams.topToTop = clockSpace.getId();
        weekTodayisLayoutParams.rightToRight = timeDot.getId();
        weekTodayisLayoutParams.width = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_weektodayis_width_zh : R.dimen.tiny_doodle_weektodayis_width_en);
        weekTodayisLayoutParams.height = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_weektodayis_height_zh : R.dimen.tiny_doodle_weektodayis_height_en);

        weekTodayisLayoutParams.setMargins(0, getDimen(clockIsZH ?
                        R.dimen.tiny_doodle_weektodayis_margin_top_zh : R.dimen.tiny_doodle_weektodayis_margin_top_en),
                getDimen(clockIsZH ? R.dimen.tiny_doodle_weektodayis_margin_right_zh : R.dimen.tiny_doodle_weektodayis_margin_right_en), 0);

        weekTodayLayoutParams.bottomToBottom = weekTodayis.getId();
        weekTodayLayoutParams.rightToRight = timeDot.getId();
        weekTodayLayoutParams.width = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_weektoday_width_zh : R.dimen.tiny_doodle_weektoday_width_en);
        weekTodayLayoutParams.height = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_weektoday_height_zh : R.dimen.tiny_doodle_weektoday_height_en);
        weekTodayLayoutParams.setMargins(0, getDimen(clockIsZH ?
                        R.dimen.tiny_doodle_weektoday_margin_top_zh : R.dimen.tiny_doodle_weektoday_margin_top_en),
                getDimen(clockIsZH ?
                        R.dimen.tiny_doodle_weektoday_margin_right_zh : R.dimen.tiny_doodle_weektoday_margin_right_en),
                0);

        weekTodayis.setLayoutParams(weekTodayisLayoutParams);
        weekToday.setLayoutParams(weekTodayLayoutParams);
    }

    private void initTime() {
        LayoutParams timeDotLayoutParams = (LayoutParams) timeDot.getLayoutParams();
        LayoutParams timeHourLayoutParams = (LayoutParams) timeHour.getLayoutParams();
        LayoutParams timeMinuteLayoutParams = (LayoutParams) timeMinute.getLayoutParams();

        // Constraining the dot's left and right edges to clockSpace centers it horizontally. The
        // hour is then right-aligned and the minute left-aligned to the dot, each offset by its
        // own margin.
        timeDotLayoutParams.leftToLeft = clockSpace.getId();
        timeDotLayoutParams.rightToRight = clockSpace.getId();
        timeDotLayoutParams.topToTop = clockSpace.getId();
        timeDotLayoutParams.width = getDimen(R.dimen.tiny_doodle_timedot_width);
        timeDotLayoutParams.height = getDimen(R.dimen.tiny_doodle_timedot_height);
        timeDotLayoutParams.setMargins(0, getDimen(R.dimen.tiny_doodle_timedot_margin_top),
                0, 0);

        timeHourLayoutParams.rightToRight = timeDot.getId();
        timeHourLayoutParams.topToTop = clockSpace.getId();
        timeHourLayoutParams.width = getDimen(R.dimen.tiny_doodle_timehour_width);
        timeHourLayoutParams.height = getDimen(R.dimen.tiny_doodle_timehour_height);
        timeHourLayoutParams.setMargins(0, getDimen(R.dimen.tiny_doodle_timehour_margin_top),
                getDimen(R.dimen.tiny_doodle_timehour_margin_right), 0);

        timeMinuteLayoutParams.leftToLeft = timeDot.getId();
        timeMinuteLayoutParams.topToTop = clockSpace.getId();
        timeMinuteLayoutParams.width = getDimen(R.dimen.tiny_doodle_timeminute_width);
        timeMinuteLayoutParams.height = getDimen(R.dimen.tiny_doodle_timeminute_height);
        timeMinuteLayoutParams.setMargins(getDimen(R.dimen.tiny_doodle_timeminute_margin_left), getDimen(R.dimen.tiny_doodle_timeminute_margin_top),
                0, 0);

        timeDot.setLayoutParams(timeDotLayoutParams);
        timeHour.setLayoutParams(timeHourLayoutParams);
        timeMinute.setLayoutParams(timeMinuteLayoutParams);
    }

    private void initDate() {
        LayoutParams dayImageLayoutParams = (LayoutParams) dayImage.getLayoutParams();
        LayoutParams dataMonthLayoutParams = (LayoutParams) dataMonth.getLayoutParams();
        LayoutParams dataDayLayoutParams = (LayoutParams) dataDay.getLayoutParams();

        // Sizes are zeroed first so that in English the hidden image keeps no earlier size; only
        // the Chinese branch gives it real dimensions.
        dayImageLayoutParams.width =0;
        dayImageLayoutParams.height =0;
        dayImage.setVisibility(clockIsZH ? View.VISIBLE : View.GONE);
        if (clockIsZH) {
            dayImageLayoutParams.leftToLeft = dataDay.getId();
            dayImageLayoutParams.topToTop = clockSpace.getId();
            dayImageLayoutParams.width = getDimen(R.dimen.tiny_doodle_dayimg_width);
            dayImageLayoutParams.height = getDimen(R.dimen.tiny_doodle_dayimg_height);
            dayImageLayoutParams.setMargins(getDimen(R.dimen.tiny_doodle_dayimg_margin_left),
                    getDimen(R.dimen.tiny_doodle_dayimg_margin_top),
                    0, 0);

            // Tinted here for the first layout; updateTime tints it again with the AOD-aware
            // primary color.
            Drawable d = getResources().getDrawable(R.drawable.tiny_doodle_day_image_zh);
            d.setTint(mInfo.getPrimaryColor());
            dayImage.setImageDrawable(d);
        }

        // Month and day chain from the dot: the month's left edge follows the dot's left edge, and
        // the day's left edge follows the month's, each plus its margins.
        dataMonthLayoutParams.topToTop = clockSpace.getId();
        dataMonthLayoutParams.leftToLeft = timeDot.getId();
        dataMonthLayoutParams.width = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_month_width_zh: R.dimen.tiny_doodle_month_width_en);
        dataMonthLayoutParams.height = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_month_height_zh :R.dimen.tiny_doodle_month_height_en);

        dataMonthLayoutParams.setMargins(getDimen(clockIsZH ?
                R.dimen.tiny_doodle_month_margin_left_zh : R.dimen.tiny_doodle_month_margin_left_en),
                getDimen(clockIsZH ?
                        R.dimen.tiny_doodle_month_margin_top_zh : R.dimen.tiny_doodle_month_margin_top_en),
                0, 0);

        dataDayLayoutParams.topToTop = clockSpace.getId();
        dataDayLayoutParams.leftToLeft = dataMonth.getId();
        dataDayLayoutParams.width = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_day_width_zh : R.dimen.tiny_doodle_day_width_en);
        dataDayLayoutParams.height = getDimen(clockIsZH ?
                R.dimen.tiny_doodle_day_height_zh : R.dimen.tiny_doodle_day_height_en);

        dataDayLayoutParams.setMargins(getDimen(clockIsZH ?
                        R.dimen.tiny_doodle_day_margin_left_zh : R.dimen.tiny_doodle_day_margin_left_en),
                getDimen(clockIsZH ?
                        R.dimen.tiny_doodle_day_margin_top_zh : R.dimen.tiny_doodle_day_margin_top_en),
                0, 0);

        dayImage.setLayoutParams(dayImageLayoutParams);
        dataMonth.setLayoutParams(dataMonthLayoutParams);
        dataDay.setLayoutParams(dataDayLayoutParams);
    }

    public void updateTime() {
        // The 24-hour setting is read again on every call, so a change to the system setting shows
        // on the next update.
        m24HourFormat = DateFormatUtils.is24HourFormat(getContext());
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Returning here leaves the week, date and dot images as they were; only the hour and
        // minute images are cleared.
        if (!resourceStatus) {
            timeHour.setImageDrawable(null);
            timeMinute.setImageDrawable(null);
            return;
        }

        // The month is shifted by one, so January reads index 1 of the month arrays; day and
        // weekday are used as the calendar returns them.
        int dataDayPos = mCalendar.get(Calendar.MONTH) + 1;
        int dayPos = mCalendar.get(Calendar.DAY_OF_MONTH);
        int weekPos = mCalendar.get(Calendar.DAY_OF_WEEK);

        int minutePos = mCalendar.get(Calendar.MINUTE);
        int hourPos = mCalendar.get(Calendar.HOUR);
        // In 12-hour mode the hour is folded into the range 1 to 12: 15 gives 3, while 0 and 12
        // both give 12.
        if (!m24HourFormat) {
            int hour12Fmt = hourPos % 12;
            hourPos = (hour12Fmt == 0) ? 12 : hour12Fmt;
        }

        // Hour, minute, dot, month and the Chinese day label switch to the AOD primary color in
        // AOD mode. The today colors were already chosen for AOD in initColor.
        int primaryColor = mInfo.isAODType() ? mInfo.getAodPrimaryColor() : mInfo.getPrimaryColor();
        int dayBottomColor = mInfo.getDayBottomColor();
        int todayDayBottom = mInfo.getTodayDayBottom();
        int dayColor = mInfo.getDayColor();
        int todayColor = mInfo.getTodayColor();

        Drawable week = getResources().getDrawable(clockIsZH ?
                DoodleStyle.mWeekResource_ZH[weekPos] : DoodleStyle.mWeekResource_EN[weekPos]);
        week.setTint(todayColor);
        weekToday.setImageDrawable(week);

        // Small digit images are used when the design scale is below half
        Drawable timeHour = getResources().getDrawable(getDesignScale() < 0.5f ? DoodleStyle.mTimeHourResourceSmall[hourPos] : DoodleStyle.mTimeHourResource[hourPos]);
        timeHour.setTint(primaryColor);
        this.timeHour.setImageDrawable(timeHour);

        Drawable minute = getResources().getDrawable(getDesignScale() < 0.5f ? DoodleStyle.mTimeMinuteResourceSmall[minutePos] : DoodleStyle.mTimeMinuteResource[minutePos]);
        minute.setTint(primaryColor);
        timeMinute.setImageDrawable(minute);

        Drawable month = getResources().getDrawable(clockIsZH ?
                DoodleStyle.mMonthResource_ZH[dataDayPos] : DoodleStyle.mMonthResource_EN[dataDayPos]);
        month.setTint(primaryColor);
        dataMonth.setImageDrawable(month);

        Drawable day = getResources().getDrawable(clockIsZH ?
                DoodleStyle.mDayResource_ZH[dayPos] : DoodleStyle.mDayResource_EN[dayPos]);
        Drawable dayBottom = getResources().getDrawable(R.drawable.tiny_doodle_day_bottom);

        day.setTint(dayColor);
        dayBottom.setTint(dayBottomColor);
        // LayerDrawable draws in array order, so the day number is painted over its tinted bottom
        // shape.
        Drawable[] drawables = {dayBottom, day};
        LayerDrawable dayImage = new LayerDrawable(drawables);
        dataDay.setImageDrawable(dayImage);

        Drawable dot = getResources().getDrawable(R.drawable.tiny_doodle_dot);
        dot.setTint(primaryColor);
        timeDot.setImageDrawable(dot);

        Drawable week_bottom = getResources().getDrawable(clockIsZH ?
                R.drawable.tiny_doodle_week_bottom_zh : R.drawable.tiny_doodle_week_bottom_en);
        week_bottom.setTint(todayDayBottom);
        weekTodayis.setImageDrawable(week_bottom);

        if (clockIsZH) {
            Drawable d = getResources().getDrawable(R.drawable.tiny_doodle_day_image_zh);
            d.setTint(primaryColor);
            this.dayImage.setImageDrawable(d);
        }
        String mCalendarStrDate = getResources().getString(R.string.tiny_doodle_clock_date);
        // The date description uses a localized pattern in the default locale and the calendar's
        // time zone, so it matches the drawn date after updateTimeZone.
        SimpleDateFormat mCalendarDateFormat = new SimpleDateFormat(mCalendarStrDate,
                Locale.getDefault());
        mCalendarDateFormat.setTimeZone(mCalendar.getTimeZone());
        mMonthDesc.setContentDescription(mCalendarDateFormat.format(mCalendar.getTimeInMillis()));


        // The base flags gain 32 in 24-hour mode and 16 in 12-hour mode. The time is then
        // formatted from the current clock in the calendar's zone.
        int formatFlags = 0x4c;
        if (m24HourFormat) {
            formatFlags |= 32;
        } else {
            formatFlags |= 16;
        }
        mTimeDesc.setContentDescription(DateUtils.formatDateTime(this.getContext(),
                System.currentTimeMillis(), formatFlags, mCalendar.getTimeZone()));

        String weekStrDate = this.getResources().getString(
                R.string.tiny_splicing_week_format);
        // This formatter uses the default locale and the calendar's zone to build the weekday
        // description.
        SimpleDateFormat weekDateFormat = new SimpleDateFormat(weekStrDate);
        weekDateFormat.setTimeZone(mCalendar.getTimeZone());
        mWeekDesc.setContentDescription(weekDateFormat.format(mCalendar.getTimeInMillis()));
    }

    private int getDimen(int id) {
        // Scales the resource pixel size by the design scale and rounds half up; for example, 30
        // px at scale 0.5 gives 15.
        return (int) (getResources().getDimensionPixelSize(id) * getDesignScale() + 0.5);
    }

    private float getDesignScale() {
        // A design width of 372 dp gives scale 1.0 and 186 dp gives 0.5. mInfo must already be set
        // when this is called.
        return mInfo.getDesignWidthDp() / 372.0f;
    }

    public Calendar getClockCalendar() {
        // Returns the live instance, so any change a caller makes affects the next updateTime.
        return mCalendar;
    }

    public void updateTimeZone(String timeZoneId) {
        // A null or empty ID leaves the zone untouched and skips the redraw.
        if (TextUtils.isEmpty(timeZoneId)) {
            return;
        }
        // java.util.TimeZone returns GMT for an ID it does not recognize, so an unknown ID shows
        // GMT time without any error.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        mCalendar.setTimeZone(timeZone);
        updateTime();
    }
}
