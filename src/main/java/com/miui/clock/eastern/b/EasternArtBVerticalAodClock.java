/*
 * Draws a vertical clock in AOD colors: four single-digit time views, a combined date-and-week
 * line and a lunar date line. updateTime fills the texts, then calls updateViewsLayoutParams,
 * which resets margins, sizes and typefaces and ends in updateColor. setClockStyleInfo and
 * onLanguageChanged take the same path. updateColor reads mClockInfo with no null check, so clock
 * info must be set before any of these run. getIClockView exposes the views by type, and
 * getNotificationClockBottom depends on magazine visibility.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.FontUtils;

public class EasternArtBVerticalAodClock extends EasternArtBBase {
    /**
     * Shows the lunar calendar string from ClassicClockTimeUtils and is exposed as FULL_DATE.
     */
    private TextView mDateLunar;
    /**
     * Shows the date and weekday joined by format_lunar_calendar_solar_terms and is exposed as
     * FULL_DATE_WEEK.
     */
    private TextView mDateWeekView;
    private TextView mHour1;
    private TextView mHour2;
    private TextView mMinute1;
    private TextView mMinute2;

    public EasternArtBVerticalAodClock(Context context) {
        super(context);
    }

    public EasternArtBVerticalAodClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHour1 = (TextView) findViewById(R.id.vertical_time_below_view_hour1);
        mHour2 = (TextView) findViewById(R.id.vertical_time_below_view_hour2);
        mMinute1 = (TextView) findViewById(R.id.vertical_time_below_view_minute1);
        mMinute2 = (TextView) findViewById(R.id.vertical_time_below_view_minute2);
        mDateWeekView = (TextView) findViewById(R.id.date_and_week);
        mDateLunar = (TextView) findViewById(R.id.vertical_data_upper_view_date_lunar);
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // A language change reapplies typefaces and sizes through updateViewsLayoutParams, which
        // also recolors the views.
        updateViewsLayoutParams();
    }

    /**
     * Each digit reads its own top-margin dimension, so digits are offset individually; digits use
     * the Chronicle typeface and both date lines the serif one.
     */
    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams mHourLayoutParams1 = (ConstraintLayout.LayoutParams) mHour1.getLayoutParams();
        ConstraintLayout.LayoutParams mHourLayoutParams2 = (ConstraintLayout.LayoutParams) mHour2.getLayoutParams();
        ConstraintLayout.LayoutParams mMinLayoutParams1 = (ConstraintLayout.LayoutParams) mMinute1.getLayoutParams();
        ConstraintLayout.LayoutParams mMinLayoutParams2 = (ConstraintLayout.LayoutParams) mMinute2.getLayoutParams();
        ConstraintLayout.LayoutParams mWeekMarginEndLayoutParams = (ConstraintLayout.LayoutParams) mDateWeekView.getLayoutParams();
        ConstraintLayout.LayoutParams mLunarMarginEndLayoutParams = (ConstraintLayout.LayoutParams) mDateLunar.getLayoutParams();
        mHourLayoutParams1.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_hour1_margin_top);
        mHourLayoutParams2.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_hour2_margin_top);
        mMinLayoutParams1.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_minute1_margin_top);
        mMinLayoutParams2.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_minute2_margin_top);
        mWeekMarginEndLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_aod_date_and_week_margin_top);
        mLunarMarginEndLayoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_aod_date_lunar_margin_top);
        Typeface typeface = FontUtils.getChronicleForEasternArtB(mContext);
        Typeface typeMilanDOL = FontUtils.getMiSerifForEasternArtB(mContext);
        // Sizes are in raw pixels; all four digits read one dimension and both date lines share
        // another.
        mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mHour1.setTypeface(typeface);
        mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mHour2.setTypeface(typeface);
        mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mMinute1.setTypeface(typeface);
        mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mMinute2.setTypeface(typeface);
        mDateWeekView.setTypeface(typeMilanDOL);
        mDateWeekView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_notification_date_text_size));
        mDateLunar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_notification_date_text_size));
        mDateLunar.setTypeface(typeMilanDOL);
        // Ends with updateColor, so every caller of this method also needs mClockInfo set.
        updateColor();
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        super.setClockStyleInfo(clockInfo);
        // Clears old effects, then reapplies layout, which recolors with the new info's AOD
        // colors.
        clearColorEffect(false);
        updateViewsLayoutParams();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Digits are taken by charAt(0) and charAt(1), so each string needs at least two
        // characters; for example, "12" gives "1" and "2".
        String mHourStr = ClassicClockTimeUtils.getTimeString(getHourInt(m24HourFormat, mCalendar), true);
        mHour1.setText(Character.toString(mHourStr.charAt(0)));
        mHour2.setText(Character.toString(mHourStr.charAt(1)));
        String mMinStr = ClassicClockTimeUtils.getTimeString(getMinuteInt(m24HourFormat, mCalendar), true);
        mMinute1.setText(Character.toString(mMinStr.charAt(0)));
        mMinute2.setText(Character.toString(mMinStr.charAt(1)));
        // Chinese language or country combines the data and week patterns; other locales fill the
        // same two-argument format with a dotted date pattern and the full weekday.
        if (isChineseLanguageOrCountry()) {
            String weekView = mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_week_view_format));
            String dataView = mCalendar.format(getContext(), getResources().getString(R.string.miui_eastern_art_b_data_view_format));
            Object[] dateArgs = new Object[2];
            dateArgs[0] = dataView;
            dateArgs[1] = weekView;
            String textView = getResources().getString(R.string.format_lunar_calendar_solar_terms, dateArgs);
            mDateWeekView.setText(textView);
        } else {
            String dotText = mCalendar.format(getContext(), getResources().getString(R.string.miui_smart_frame_clock_date_dot));
            String weekView = mCalendar.format(getContext(), getResources().getString(R.string.format_full_day_of_week));
            mDateWeekView.setText(getResources().getString(R.string.format_lunar_calendar_solar_terms, dotText, weekView));
        }
        // The lunar line is set in every locale, not only in the Chinese branch.
        mDateLunar.setText(ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar));
        // Layout and color are reapplied on every time update.
        updateViewsLayoutParams();
    }

    @Override
    public void updateColor() {
        // Digits use the AOD primary color and both date lines the AOD secondary color; this class
        // has no blend or effect path.
        mHour1.setTextColor(mClockInfo.getAodPrimaryColor());
        mHour2.setTextColor(mClockInfo.getAodPrimaryColor());
        mMinute1.setTextColor(mClockInfo.getAodPrimaryColor());
        mMinute2.setTextColor(mClockInfo.getAodPrimaryColor());
        mDateWeekView.setTextColor(mClockInfo.getAodSecondaryColor());
        mDateLunar.setTextColor(mClockInfo.getAodSecondaryColor());
    }

    @Override
    public int getNotificationClockBottom() {
        // While magazine info is visible, the notification position comes from a separate
        // dimension.
        if (mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_eastern_art_b_vertical_magazine_notification_margin_top);
        }
        return getDimen(R.dimen.miui_eastern_art_b_vertical_notification_margin_top);
    }

    @Override
    public View getIClockView(ClockViewType view) {
        // Maps view types to views: FULL_DATE is the lunar line and FULL_DATE_WEEK the
        // date-and-week line; all other types go to the base.
        switch (view) {
            case MIN1:
                return mMinute1;
            case MIN2:
                return mMinute2;
            case HOUR1:
                return mHour1;
            case HOUR2:
                return mHour2;
            case FULL_DATE:
                return mDateLunar;
            case FULL_DATE_WEEK:
                return mDateWeekView;
            default:
                return super.getIClockView(view);
        }
    }
}
