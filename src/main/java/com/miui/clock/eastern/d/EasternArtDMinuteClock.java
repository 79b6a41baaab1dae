/*
 * Custom clock view that shows the current minute and weekday as tinted image glyphs, plus a
 * formatted date and a lunar date string, on top of what the base class shows. onFinishInflate
 * binds the four child views. updateTime and updateViewsLayoutParams both read those fields, so
 * they must run only after inflation has finished or they hit null views. updateTime lets the base
 * run first, then reads the shared mCalendar and tints each glyph with the clock info's primary
 * color. getIClockView hands the four views to callers by segment type and leaves every other
 * segment to the base.
 */
package com.miui.clock.eastern.d;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;

public class EasternArtDMinuteClock extends EasternArtDBase {

    private ImageView timeMinute;
    private ImageView timeWeek;
    private TextView timeDate;
    private TextView timeDateLunar;

    public EasternArtDMinuteClock(Context context) {
        super(context);
    }

    public EasternArtDMinuteClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EasternArtDMinuteClock(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run after the super call, so the base has already bound its own views; if
        // an id is missing from the inflated layout, findViewById returns null and later updates
        // throw.
        timeMinute = findViewById(R.id.time_minute);
        timeWeek = findViewById(R.id.time_week);
        timeDate = findViewById(R.id.time_date);
        timeDateLunar = findViewById(R.id.time_date_lunar);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        // field ids of the clock's own calendar: 20 is the minute, 14 the day of week
        int currentMinute = mCalendar.get(Calendar.MINUTE);
        int currentWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        Log.e("lzr", "minute: " + currentMinute);
        Log.e("lzr", "weekDay: " + currentWeek);

        // The minute value is used directly as an array index, so the resource array needs an
        // entry for every minute the calendar can return; a value past its end throws
        // ArrayIndexOutOfBoundsException. The tint is applied again on every update, so a changed
        // primary color shows at the next tick.
        Drawable drawable = getResources().getDrawable(EasternArtDClockStyle.mTimeMinuteResource[currentMinute]);
        drawable.setTint(mClockInfo.getPrimaryColor());
        timeMinute.setImageDrawable(drawable);

        // The weekday value indexes the Chinese weekday array as it is, with no offset, so that
        // array's layout must match the calendar's weekday numbering; the English table is not
        // read here.
        Drawable drawable1 = getResources().getDrawable(EasternArtDClockStyle.mWeekResource_ZH[currentWeek]);
        drawable1.setTint(mClockInfo.getPrimaryColor());
        timeWeek.setImageDrawable(drawable1);

        // The pattern comes from a string resource, so the date text follows the active locale's
        // resources; the lunar line is computed from the same calendar, so both lines describe the
        // same day.
        timeDate.setText(mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_data_view_format)));
        timeDateLunar.setText(ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar));

    }

    @Override
    protected void updateViewsLayoutParams() {
        // Each block below casts to ConstraintLayout.LayoutParams, which works only while these
        // views sit directly in a ConstraintLayout; any other parent makes the cast throw
        // ClassCastException.
        super.updateViewsLayoutParams();

        final ConstraintLayout.LayoutParams minuteLayoutParams = (ConstraintLayout.LayoutParams) timeMinute.getLayoutParams();
        minuteLayoutParams.width = getDimen(R.dimen.miui_eastern_art_d_time_minute_width);
        minuteLayoutParams.height = getDimen(R.dimen.miui_eastern_art_d_time_minute_height);
        minuteLayoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_time_minute_margin_start);
        minuteLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_time_minute_margin_top);
        // setLayoutParams is called after editing the object in place so that the view requests a
        // new layout pass with the new sizes.
        timeMinute.setLayoutParams(minuteLayoutParams);

        final ConstraintLayout.LayoutParams weekLayoutParams = (ConstraintLayout.LayoutParams) timeWeek.getLayoutParams();
        weekLayoutParams.width = getDimen(R.dimen.miui_eastern_art_d_time_week_width);
        weekLayoutParams.height = getDimen(R.dimen.miui_eastern_art_d_time_week_height);
        weekLayoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_time_week_margin_start);
        weekLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_time_week_margin_top);
        timeWeek.setLayoutParams(weekLayoutParams);

        final ConstraintLayout.LayoutParams dateLayoutParams = (ConstraintLayout.LayoutParams) timeDate.getLayoutParams();
        dateLayoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_time_date_margin_start);
        dateLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_time_date_margin_top);
        timeDate.setLayoutParams(dateLayoutParams);
        // COMPLEX_UNIT_PX applies the value as raw pixels, so no second density scaling is added
        // on top of the returned dimension.
        timeDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_d_time_date_text_size));

        final ConstraintLayout.LayoutParams dateLunarLayoutParams = (ConstraintLayout.LayoutParams) timeDateLunar.getLayoutParams();
        dateLunarLayoutParams.leftMargin = getDimen(R.dimen.miui_eastern_art_d_time_date_lunar_margin_start);
        dateLunarLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_d_time_date_lunar_margin_top);
        timeDateLunar.setLayoutParams(dateLunarLayoutParams);
        timeDateLunar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_d_time_date_lunar_text_size));
    }

    @Override
    public View getIClockView(ClockViewType segment) {
        // Segments not matched here go to the base implementation, so the base decides what the
        // rest of the clock exposes.
        switch (segment) {
            case FULL_MINUTE:
                return timeMinute;
            case WEEK:
                return timeWeek;
            case FULL_DATE:
                return timeDate;
            case DATE:
                return timeDateLunar;
            default:
                return super.getIClockView(segment);
        }
    }

}
