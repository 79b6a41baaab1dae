/*
 * Draws a static preview of the eastern-art C clock: hour and minute are each split across two
 * text views, with week and date lines beside them, all sized and spaced from dimension resources
 * through getDimenWithScale. init inflates the layout and caches the views; setStyle stores the
 * style, sets the typeface and relayouts; updateTime reads the current time, fills the texts and
 * relayouts. mIsOnHour, true when the minute is zero, drives the layout: on the hour the first
 * hour view and the second minute view are hidden and the rest switch to big text and margins.
 * setClockDarkMode only swaps text colours.
 */
package com.miui.clock.eastern.c;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockPreviewBaseView;
import com.miui.clock.R;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.FontUtils;

import java.util.Locale;

public class MiuiEasternArtCPreviewView extends MiuiClockPreviewBaseView {
    private ViewGroup mClockPreview;
    private TextView mDateTextStyle;
    /**
     * Starts true, so any layout done before the first updateTime, for instance from setStyle,
     * uses the on-hour sizes and margins.
     */
    protected boolean mIsOnHour = true;
    /**
     * Style code: 2 selects the cursive dimension set, and 1, 2 and 3 each map to their own
     * typeface, with any other value falling back to a default font.
     */
    private int mStyle;
    private TextView mTimeHour1;
    private TextView mTimeHour2;
    private TextView mTimeMinute1;
    private TextView mTimeMinute2;
    private TextView mWeekTextStyle;

    public MiuiEasternArtCPreviewView(@NonNull Context context) {
        super(context);
    }

    public MiuiEasternArtCPreviewView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MiuiEasternArtCPreviewView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Inflates the preview layout into this view and caches its views; every later method uses
     * them without null checks, so init has to run first.
     */
    @Override
    public void init() {
        super.init();
        View inflate = View.inflate(this.mContext, R.layout.miui_clock_layout_eastern_art_c_preview, this);
        this.mTimeHour1 = (TextView) inflate.findViewById(R.id.time_hour_1);
        this.mTimeHour2 = (TextView) inflate.findViewById(R.id.time_hour_2);
        this.mWeekTextStyle = (TextView) inflate.findViewById(R.id.current_week);
        this.mDateTextStyle = (TextView) inflate.findViewById(R.id.date_and_time);
        this.mTimeMinute1 = (TextView) inflate.findViewById(R.id.time_minute_1);
        this.mTimeMinute2 = (TextView) inflate.findViewById(R.id.time_minute_2);
        this.mClockPreview = (ViewGroup) inflate.findViewById(R.id.eastern_art_c_preview);
    }

    /**
     * The style is stored before relayout because getTimeTextSize and the branch in
     * updateViewLayoutParams both read mStyle.
     */
    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        this.mStyle = style;
        setTextTypeFace(this.mTimeHour1, style);
        setTextTypeFace(this.mTimeHour2, this.mStyle);
        setTextTypeFace(this.mTimeMinute1, this.mStyle);
        setTextTypeFace(this.mTimeMinute2, this.mStyle);
        updateViewLayoutParams();
    }

    @Override
    protected void updateTime() {
        super.updateTime();
        // Resets the calendar to the current moment on each call, so the preview always shows the
        // present time rather than a stored one.
        this.mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Must be computed before the texts and layout below, since getChsTimeHour and
        // getTimeTextSize both depend on it. Example: at 10:00 it is true, at 10:25 false.
        this.mIsOnHour = this.mCalendar.get(Calendar.MINUTE) == 0;
        // The true or false argument selects which part of the hour text goes to each of the two
        // hour views; the minute calls below split the minute text the same way.
        String chsTimeHour = ClassicClockTimeUtils.getChsTimeHour(this.m24HourFormat, this.mIsOnHour, true, this.mCalendar);
        this.mTimeHour1.setText(chsTimeHour);
        String chsTimeHour2 = ClassicClockTimeUtils.getChsTimeHour(this.m24HourFormat, this.mIsOnHour, false, this.mCalendar);
        this.mTimeHour2.setText(chsTimeHour2);
        String chsTimeMinute = ClassicClockTimeUtils.getChsTimeMinute(this.m24HourFormat, true, this.mCalendar);
        String chsTimeMinute2 = ClassicClockTimeUtils.getChsTimeMinute(this.m24HourFormat, false, this.mCalendar);
        this.mTimeMinute1.setText(chsTimeMinute);
        this.mTimeMinute2.setText(chsTimeMinute2);
        String country = Locale.getDefault().getCountry();
        String weekText;
        String datePattern;
        // Only language zh with country CN, HK or TW takes the eastern-art week and date-time
        // patterns; every other locale, including zh with another country such as SG, uses the
        // full week name and the cursive date patterns.
        if (!Locale.getDefault().getLanguage().equals("zh") || (!country.equals("CN") && !country.equals("HK") && !country.equals("TW"))) {
            weekText = this.mCalendar.format(this.mContext, this.mContext.getString(R.string.miui_rhombus_clock_week_full));
            datePattern = this.mContext.getString(this.m24HourFormat ? R.string.miui_lock_eastern_art_date_curisive_24 : R.string.miui_lock_eastern_art_date_curisive_12);
        } else {
            weekText = this.mCalendar.format(this.mContext, this.mContext.getString(R.string.miui_lock_eastern_art_week_am));
            datePattern = this.mContext.getString(this.m24HourFormat ? R.string.miui_lock_eastern_art_date_time_24 : R.string.miui_lock_eastern_art_date_time_12);
        }
        String format = this.mCalendar.format(this.mContext, datePattern);
        this.mWeekTextStyle.setText(weekText);
        this.mDateTextStyle.setText(format);
        // The spoken description joins all six strings with spaces, in the order hour, hour, week,
        // date, minute, minute.
        this.mClockPreview.setContentDescription(chsTimeHour + " " + chsTimeHour2 + " " + weekText + " " + format + " " + chsTimeMinute + " " + chsTimeMinute2);
        // Relayout follows the text because the on-hour state may have changed since the last
        // update.
        updateViewLayoutParams();
    }

    /**
     * Sets the preview height and the week and date text size, then picks margin resources per
     * style: style 2 uses the cursive set and any other style the regular set. Within a set, the
     * second hour view and the first minute view get the big margin on the hour and the small one
     * otherwise, while the first hour margin and the second minute margin never vary.
     */
    protected void updateViewLayoutParams() {
        int dateTextSize = getDateTextSize();
        // Assumes the preview container's parent is a FrameLayout; another parent type throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mClockPreview.getLayoutParams();
        layoutParams.height = getDimen(R.dimen.miui_eastern_art_preview_height);
        this.mClockPreview.setLayoutParams(layoutParams);
        TextView weekView = this.mWeekTextStyle;
        float textSize = (float) dateTextSize;
        weekView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.mDateTextStyle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        updateWeekAndDateClockStyle(this.mIsOnHour);
        int style = this.mStyle;
        if (style != 2) {
            boolean hourOnHour = this.mIsOnHour;
            boolean hour2OnHour = this.mIsOnHour;
            int minute1MarginRes = R.dimen.miui_eastern_art_preview_time_minute1_small_margin_top;
            updateHourClockStyle(hourOnHour, R.dimen.miui_eastern_art_preview_time_hour1_margin_top, hour2OnHour ? R.dimen.miui_eastern_art_preview_time_hour2_big_margin_top : R.dimen.miui_eastern_art_preview_time_hour2_small_margin_top);
            boolean minuteOnHour = this.mIsOnHour;
            if (this.mIsOnHour) {
                minute1MarginRes = R.dimen.miui_eastern_art_preview_time_minute1_big_margin_top;
            }
            updateMinuteClockStyle(minuteOnHour, minute1MarginRes, R.dimen.miui_eastern_art_preview_time_minute2_margin_top);
            updateWeekAndDateClockStyle(this.mIsOnHour);
        } else {
            boolean hourOnHour = this.mIsOnHour;
            boolean hour2OnHour = this.mIsOnHour;
            int minute1MarginRes = R.dimen.miui_eastern_art_preview_cursive_time_minute1_small_margin_top;
            updateHourClockStyle(hourOnHour, R.dimen.miui_eastern_art_preview_cursive_time_hour1_margin_top, hour2OnHour ? R.dimen.miui_eastern_art_preview_cursive_time_hour2_big_margin_top : R.dimen.miui_eastern_art_preview_cursive_time_hour2_small_margin_top);
            boolean minuteOnHour = this.mIsOnHour;
            if (this.mIsOnHour) {
                minute1MarginRes = R.dimen.miui_eastern_art_preview_cursive_time_minute1_big_margin_top;
            }
            updateMinuteClockStyle(minuteOnHour, minute1MarginRes, R.dimen.miui_eastern_art_preview_cursive_time_minute2_margin_top);
            updateWeekAndDateClockStyle(this.mIsOnHour);
        }
    }

    /**
     * Week and date top margins use the big resources on the hour and the normal ones otherwise,
     * scaled through getDimenWithScale.
     */
    private void updateWeekAndDateClockStyle(boolean isOnHour) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ((ConstraintLayout.LayoutParams) this.mWeekTextStyle.getLayoutParams());
        marginLayoutParams.topMargin = getDimenWithScale(isOnHour ? R.dimen.miui_eastern_art_preview_time_week_big_margin_top : R.dimen.miui_eastern_art_preview_time_week_margin_top);
        this.mWeekTextStyle.setLayoutParams(marginLayoutParams);
        ViewGroup.MarginLayoutParams dateLayoutParams = (ViewGroup.MarginLayoutParams) ((ConstraintLayout.LayoutParams) this.mDateTextStyle.getLayoutParams());
        dateLayoutParams.topMargin = getDimenWithScale(isOnHour ? R.dimen.miui_eastern_art_preview_time_date_big_margin_top : R.dimen.miui_eastern_art_preview_time_date_margin_top);
        this.mDateTextStyle.setLayoutParams(dateLayoutParams);
    }

    /**
     * On the hour the second minute view is GONE, leaving a single minute view; both views still
     * get their size and margin, so they are correct whenever the second one shows again.
     */
    private void updateMinuteClockStyle(boolean isOnHour, int minute1MarginRes, int minute2MarginRes) {
        int timeTextSize = getTimeTextSize(this.mStyle);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ((ConstraintLayout.LayoutParams) this.mTimeMinute1.getLayoutParams());
        marginLayoutParams.topMargin = getDimenWithScale(minute1MarginRes);
        this.mTimeMinute1.setLayoutParams(marginLayoutParams);
        this.mTimeMinute2.setVisibility(isOnHour ? View.GONE : View.VISIBLE);
        TextView minuteView = this.mTimeMinute1;
        float textSize = (float) timeTextSize;
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.mTimeMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ViewGroup.MarginLayoutParams minute2LayoutParams = (ViewGroup.MarginLayoutParams) ((ConstraintLayout.LayoutParams) this.mTimeMinute2.getLayoutParams());
        minute2LayoutParams.topMargin = getDimenWithScale(minute2MarginRes);
        this.mTimeMinute2.setLayoutParams(minute2LayoutParams);
    }

    /**
     * Mirrors updateMinuteClockStyle for the hour views, except that here the first hour view is
     * the one hidden on the hour. Example at 10:00: hour1 and minute2 are gone, and hour2 and
     * minute1 show at the big text size.
     */
    private void updateHourClockStyle(boolean isOnHour, int hour1MarginRes, int hour2MarginRes) {
        int timeTextSize = getTimeTextSize(this.mStyle);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ((ConstraintLayout.LayoutParams) this.mTimeHour2.getLayoutParams());
        marginLayoutParams.topMargin = getDimenWithScale(hour2MarginRes);
        this.mTimeHour2.setLayoutParams(marginLayoutParams);
        ViewGroup.MarginLayoutParams hour1LayoutParams = (ViewGroup.MarginLayoutParams) ((ConstraintLayout.LayoutParams) this.mTimeHour1.getLayoutParams());
        hour1LayoutParams.topMargin = getDimenWithScale(hour1MarginRes);
        this.mTimeHour1.setLayoutParams(hour1LayoutParams);
        this.mTimeHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) timeTextSize);
        this.mTimeHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) timeTextSize);
        this.mTimeHour1.setVisibility(isOnHour ? View.GONE : View.VISIBLE);
    }

    private int getDateTextSize() {
        return getDimenWithScale(R.dimen.miui_eastern_art_preview_time_week_text_size);
    }

    /**
     * Chooses among four resources, cursive style 2 or not and on the hour or not; it reads
     * mIsOnHour rather than a parameter, so callers must update that field first.
     */
    protected int getTimeTextSize(int style) {
        if (style != 2) {
            return getDimenWithScale(this.mIsOnHour ? R.dimen.miui_eastern_art_preview_time_big_text_size : R.dimen.miui_eastern_art_preview_time_small_text_size);
        }
        return getDimenWithScale(this.mIsOnHour ? R.dimen.miui_eastern_art_preview_cursive_time_big_text_size : R.dimen.miui_eastern_art_preview_cursive_time_small_text_size);
    }

    /**
     * Style 1 gives getMiSerifTcVfByWeight(400), 2 the cursive regular font, 3 getMiSans(330), and
     * any other value the font that FontUtils.getOtherFont loads by the name
     * miclock-miserif-tc-vf.
     */
    protected void setTextTypeFace(TextView textView, int style) {
        textView.setTypeface(style != 1 ? style != 2 ? style != 3 ? FontUtils.getOtherFont("miclock-miserif-tc-vf") : FontUtils.getMiSans(330) : FontUtils.getCursiveRegular(getContext()) : FontUtils.getMiSerifTcVfByWeight(400));
    }

    /**
     * Dark mode gives the four time views the dark 90 colour and week and date the light 40
     * colour; light mode uses the plain light colour and the light 60 colour. Only colours change
     * here, and no layout is redone.
     */
    @Override
    public void setClockDarkMode(boolean darkMode) {
        if (darkMode) {
            this.mTimeHour1.setTextColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90));
            this.mTimeHour2.setTextColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90));
            this.mWeekTextStyle.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_40));
            this.mDateTextStyle.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_40));
            this.mTimeMinute1.setTextColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90));
            this.mTimeMinute2.setTextColor(getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90));
            return;
        }
        this.mTimeHour1.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color));
        this.mTimeHour2.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color));
        this.mWeekTextStyle.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_60));
        this.mDateTextStyle.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color_60));
        this.mTimeMinute1.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color));
        this.mTimeMinute2.setTextColor(getResources().getColor(R.color.miui_clock_preview_light_mode_color));
    }

    @Override
    public float getScaleRadio() {
        return 1.0f;
    }
}
