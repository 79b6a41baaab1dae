/*
 * Aod clock view for the D style: it draws the hour, minute and weekday as tinted image resources
 * and shows the date and the lunar date as text. onFinishInflate binds the five child views, and
 * updateTime and updateViewsLayoutParams use them, so inflation has to finish first. updateTime
 * picks drawables from the EasternArtDClockStyle tables using the current calendar fields. It
 * tints each one with the primary color from mClockInfo, which setClockStyleInfo must already have
 * set. getIClockView returns each part by ClockViewType.
 */
package com.miui.clock.eastern.d;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;

public class EasternArtDAodClock extends EasternArtDBase {

    /**
     * These views are bound in onFinishInflate and are null until then, so updateTime and
     * updateViewsLayoutParams must not run before inflation.
     */
    private ImageView timeHour, timeMinute, timeWeek;
    private TextView timeDate, timeDateLunar;

    public EasternArtDAodClock(Context context) {
        super(context);
    }

    public EasternArtDAodClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EasternArtDAodClock(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.timeHour = findViewById(R.id.time_hour);
        this.timeMinute = findViewById(R.id.time_minute);
        this.timeWeek = findViewById(R.id.time_week);
        this.timeDate = findViewById(R.id.time_date);
        this.timeDateLunar = findViewById(R.id.time_date_lunar);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        Drawable drawable;
        // The hour indexes the 24-entry hour table directly, so it must lie in 0..23; for example,
        // 15 selects graffiti_hour_15.
        int hourInt = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        // The minute indexes the 60-entry minute table directly, so it must lie in 0..59; for
        // example, 7 selects graffiti_minute_07.
        int minute = mCalendar.get(Calendar.MINUTE);
        // The weekday value indexes mWeekResource_ZH, whose slot 0 holds a 0 placeholder, so only
        // values 1 to 7 map to a drawable.
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        // Each drawable is tinted before it is set, so all three images follow the primary color
        // from mClockInfo.
        drawable = getResources().getDrawable(EasternArtDClockStyle.mTimeHourResource[hourInt]);
        drawable.setTint(mClockInfo.getPrimaryColor());
        timeHour.setImageDrawable(drawable);
        drawable = getResources().getDrawable(EasternArtDClockStyle.mTimeMinuteResource[minute]);
        drawable.setTint(mClockInfo.getPrimaryColor());
        timeMinute.setImageDrawable(drawable);
        drawable = getResources().getDrawable(EasternArtDClockStyle.mWeekResource_ZH[dayOfWeek]);
        drawable.setTint(mClockInfo.getPrimaryColor());
        timeWeek.setImageDrawable(drawable);
        // The full date is formatted by the calendar from a pattern string resource, using the
        // view's context.
        timeDate.setText(mCalendar.format(
                getContext(), getResources().getString(R.string.miui_eastern_art_b_data_view_format)));
        // The lunar line is built by ClassicClockTimeUtils from the same calendar, so it matches
        // the images above.
        timeDateLunar.setText(ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar));
    }

    @Override
    protected void updateViewsLayoutParams() {
        // Sizes and offsets are read from dimension resources on every call and replace what the
        // inflated layout set. The three images get width, height and start/top margins, and the
        // two text views get margins and a text size.
        super.updateViewsLayoutParams();
        // Hour
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.timeHour.getLayoutParams();
        layoutParams.width = getDimen(R.dimen.miui_eastern_art_d_aod_time_hour_width);
        layoutParams.height = getDimen(R.dimen.miui_eastern_art_d_aod_time_hour_height);
        layoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_hour_margin_start);
        layoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_hour_margin_top);
        this.timeHour.setLayoutParams(layoutParams);
        // Minute
        layoutParams = (ConstraintLayout.LayoutParams) this.timeMinute.getLayoutParams();
        layoutParams.width = getDimen(R.dimen.miui_eastern_art_d_aod_time_minute_width);
        layoutParams.height = getDimen(R.dimen.miui_eastern_art_d_aod_time_minute_height);
        layoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_minute_margin_start);
        layoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_minute_margin_top);
        this.timeMinute.setLayoutParams(layoutParams);
        // Week
        layoutParams = (ConstraintLayout.LayoutParams) this.timeWeek.getLayoutParams();
        layoutParams.width = getDimen(R.dimen.miui_eastern_art_d_aod_time_week_width);
        layoutParams.height = getDimen(R.dimen.miui_eastern_art_d_aod_time_week_height);
        layoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_week_margin_start);
        layoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_week_margin_top);
        this.timeWeek.setLayoutParams(layoutParams);
        // Date
        layoutParams = (ConstraintLayout.LayoutParams) this.timeDate.getLayoutParams();
        layoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_date_margin_start);
        layoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_date_margin_top);
        this.timeDate.setLayoutParams(layoutParams);
        // COMPLEX_UNIT_PX applies the number from getDimen as raw pixels, with no sp or dp scaling
        // on top.
        this.timeDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getDimen(R.dimen.miui_eastern_art_d_aod_time_date_text_size));
        // Lunar
        layoutParams = (ConstraintLayout.LayoutParams) this.timeDateLunar.getLayoutParams();
        layoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_date_lunar_margin_start);
        layoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_aod_time_date_lunar_margin_top);
        this.timeDateLunar.setLayoutParams(layoutParams);
        this.timeDateLunar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getDimen(R.dimen.miui_eastern_art_d_aod_time_date_lunar_text_size));
    }

    @Override
    public View getIClockView(ClockViewType clockViewType) {
        // Maps each ClockViewType to a child view: FULL_DATE returns the formatted date, DATE
        // returns the lunar line, and any other type is passed to the base clock.
        switch (clockViewType) {
            case FULL_HOUR:
                return timeHour;
            case FULL_MINUTE:
                return timeMinute;
            case WEEK:
                return timeWeek;
            case FULL_DATE:
                return timeDate;
            case DATE:
                return timeDateLunar;
            default:
                return super.getIClockView(clockViewType);
        }
    }
}
