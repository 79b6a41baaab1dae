/*
 * Renders a half-size preview of the vertical clock, with four single-digit time views below and
 * the weekday, date, lunar date and year views above. init inflates the layout, finds every view
 * and reads the default locale's language and country. setStyle and updateTime then call
 * updateViewLayoutParams, which sets margins, widths, sizes, typefaces and locale visibility.
 * Every dimension passes through getDimen, which halves the resource pixel size. setClockDarkMode
 * picks a primary and a secondary color, and updateColor gives the secondary one only to the
 * minute digits.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockPreviewBaseView;
import com.miui.clock.R;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.FontUtils;

import java.util.Locale;

import miuix.pickerwidget.date.Calendar;

public class EasternArtBVerticalPreviewView extends MiuiClockPreviewBaseView {
    private ViewGroup mClockContainer;
    private TextView mWeek;
    private TextView mWeek2;
    private TextView mDate;
    private TextView mDateLunar;
    private TextView mYear;
    private TextView mHour1;
    private TextView mHour2;
    private TextView mMinute1;
    private TextView mMinute2;
    /**
     * Language and country codes of the default locale, read in init and tested by
     * isChineseLanguageOrCountry.
     */
    private String mCountry;
    protected String mLanguage;

    public EasternArtBVerticalPreviewView(@NonNull Context context) {
        super(context);
    }

    public EasternArtBVerticalPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EasternArtBVerticalPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        // Inflating with this as the root attaches the layout to the preview, so root is this view
        // and the lookups below search its new children.
        View root = View.inflate(mContext, R.layout.miui_clock_layout_eastern_art_b_vertical_preview_view, this);
        mHour1 = root.findViewById(R.id.vertical_time_below_view_hour1);
        mHour2 = root.findViewById(R.id.vertical_time_below_view_hour2);
        mMinute1 = root.findViewById(R.id.vertical_time_below_view_minute1);
        mMinute2 = root.findViewById(R.id.vertical_time_below_view_minute2);
        mWeek = root.findViewById(R.id.vertical_data_upper_view_week_zh);
        mWeek2 = root.findViewById(R.id.vertical_data_upper_view_week_rotate);
        mDate = root.findViewById(R.id.vertical_data_upper_view_date);
        mDateLunar = root.findViewById(R.id.vertical_data_upper_view_date_lunar);
        mYear = root.findViewById(R.id.vertical_data_upper_view_year);
        mClockContainer = root.findViewById(R.id.clock_container);
        // The locale is read only here, so later locale changes are not seen until these fields
        // are set again.
        mLanguage = Locale.getDefault().getLanguage();
        mCountry = Locale.getDefault().getCountry();
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // mStyle is assigned right after the base call, then the layout is redone for the new
        // style.
        this.mStyle = style;
        this.updateViewLayoutParams();
    }

    @Override
    public void setClockDarkMode(boolean dark) {
        // Dark mode pairs dark color_90 with light color_40; light mode pairs black with light
        // color_60.
        int primaryColor = dark?getResources().getColor(R.color.miui_clock_preview_dark_mode_color_90) : Color.BLACK;
        int secondaryColor = dark?getResources().getColor(R.color.miui_clock_preview_light_mode_color_40) : getResources().getColor(R.color.miui_clock_preview_light_mode_color_60);
        updateColor(primaryColor,secondaryColor);
    }

    /**
     * Only the minute digits take the secondary color; every other view, the date included, takes
     * the primary one.
     */
    protected void updateColor(int primaryColor, int secondaryColor){
        mHour1.setTextColor(primaryColor);
        mHour2.setTextColor(primaryColor);
        mMinute1.setTextColor(secondaryColor);
        mMinute2.setTextColor(secondaryColor);
        mWeek.setTextColor(primaryColor);
        mWeek2.setTextColor(primaryColor);
        mDate.setTextColor(primaryColor);
        mDateLunar.setTextColor(primaryColor);
        mYear.setTextColor(primaryColor);
    }

    protected void updateViewLayoutParams() {
        // These casts require the four digit views to sit directly in a ConstraintLayout. Their
        // margins are written into the existing params objects without a setLayoutParams call, so
        // they take effect on the next layout pass.
        ViewGroup.MarginLayoutParams miuiMarginLayoutParamsHour1 = (ConstraintLayout.LayoutParams) mHour1.getLayoutParams();
        ViewGroup.MarginLayoutParams miuiMarginLayoutParamsHour2 = (ConstraintLayout.LayoutParams) mHour2.getLayoutParams();
        ViewGroup.MarginLayoutParams miuiMarginLayoutParamsMinute1 = (ConstraintLayout.LayoutParams) mMinute1.getLayoutParams();
        ViewGroup.MarginLayoutParams miuiMarginLayoutParamsMinute2 = (ConstraintLayout.LayoutParams) mMinute2.getLayoutParams();
        miuiMarginLayoutParamsHour1.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_hour1_margin_top);
        miuiMarginLayoutParamsHour2.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_hour2_margin_top);
        miuiMarginLayoutParamsMinute1.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_minute1_margin_top);
        miuiMarginLayoutParamsMinute2.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_minute2_margin_top);
        Typeface chronicle = FontUtils.getChronicleForEasternArtB(mContext);
        Typeface misans = FontUtils.getMiSerifForEasternArtB(mContext);
        // All four digits share one size and the typeface from getChronicleForEasternArtB.
        mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mHour1.setTypeface(chronicle);
        mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mHour2.setTypeface(chronicle);
        mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mMinute1.setTypeface(chronicle);
        mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mMinute2.setTypeface(chronicle);

        // The upper views are laid out only when the container was found; the digit views above
        // are handled unconditionally.
        if (mClockContainer != null) {
            ViewGroup.MarginLayoutParams layoutParamsContainer = (ConstraintLayout.LayoutParams) mClockContainer.getLayoutParams();
            // These casts require the upper text views to be direct children of a LinearLayout.
            // Their widths are forced from resources, and mWeek and mWeek2 share one width value.
            LinearLayout.LayoutParams layoutParamsWeek = (LinearLayout.LayoutParams) mWeek.getLayoutParams();
            LinearLayout.LayoutParams layoutParamsWeek2 = (LinearLayout.LayoutParams) mWeek2.getLayoutParams();
            LinearLayout.LayoutParams layoutParamsDataLunar = (LinearLayout.LayoutParams) mDateLunar.getLayoutParams();
            LinearLayout.LayoutParams layoutParamsYear = (LinearLayout.LayoutParams) mYear.getLayoutParams();
            layoutParamsContainer.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_upper_data_week_margin_top);
            layoutParamsWeek.width = getDimen(R.dimen.miui_eastern_art_b_vertical_upper_week_width);
            layoutParamsWeek2.width = getDimen(R.dimen.miui_eastern_art_b_vertical_upper_week_width);
            layoutParamsDataLunar.width = getDimen(R.dimen.miui_eastern_art_b_vertical_upper_date_lunar_width);
            layoutParamsYear.width = getDimen(R.dimen.miui_eastern_art_b_vertical_upper_year_width);
            mClockContainer.setLayoutParams(layoutParamsContainer);
            // Unlike the live clock there is no English case here: every non-Chinese locale shows
            // mWeek2 and the year. mWeek becomes INVISIBLE rather than GONE, so it still occupies
            // its width in the LinearLayout.
            if (isChineseLanguageOrCountry()){
                mWeek.setVisibility(View.VISIBLE);
                mDateLunar.setVisibility(View.VISIBLE);
                mWeek2.setVisibility(View.GONE);
                mYear.setVisibility(View.GONE);
            }else{
                mWeek.setVisibility(View.INVISIBLE);
                mWeek2.setVisibility(View.VISIBLE);
                mDateLunar.setVisibility(View.GONE);
                mYear.setVisibility(View.VISIBLE);
            }
            mWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
            mWeek.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));
            mWeek2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
            mWeek2.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));
            mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.miui_eastern_art_b_vertical_upper_date_text_size));
            mDate.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_date_text_line_height));
            mDateLunar.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
            mDateLunar.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));
            mYear.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
            mYear.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));
            // Same typeface split as the live clock: mDate takes the getChronicleForEasternArtB
            // face, and the other four take the getMiSerifForEasternArtB face.
            mWeek.setTypeface(misans);
            mWeek2.setTypeface(misans);
            mYear.setTypeface(misans);
            mDate.setTypeface(chronicle);
            mDateLunar.setTypeface(misans);
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // The returned string is split by index into two digit views, so it must hold at least two
        // characters; for example, a string "09" gives mHour1 "0" and mHour2 "9".
        String hour = ClassicClockTimeUtils.getTimeString(getHourInt(m24HourFormat,mCalendar), true);
        mHour1.setText(Character.toString(hour.charAt(0)));
        mHour2.setText(Character.toString(hour.charAt(1)));
        String minutes = ClassicClockTimeUtils.getTimeString(getMinuteInt(m24HourFormat,mCalendar), true);
        mMinute1.setText(Character.toString(minutes.charAt(0)));
        mMinute2.setText(Character.toString(minutes.charAt(1)));
        // The upper texts are filled the same way as in the live clock, hidden views included, and
        // the layout is redone afterwards.
        mWeek.setText(mCalendar.format(getContext(),
                getResources().getString(R.string.miui_eastern_art_b_week_view_format)));
        mWeek2.setText(mCalendar.format(getContext(),
                getResources().getString(R.string.format_full_day_of_week)));
        mDate.setText(String.format("(%s)", mCalendar.format(getContext(),
                getResources().getString(R.string.miui_smart_frame_clock_date_dot))));
        mDateLunar.setText(ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar));
        mYear.setText(mCalendar.format(getContext(),
                getResources().getString(R.string.miui_eastern_art_b_data2_view_format)));
        this.updateViewLayoutParams();
    }

    /**
     * In the 12-hour branch the field maps 0 to 12, keeps 1 to 12 unchanged and subtracts 12 from
     * anything above, so 0 gives 12, 9 gives 9 and 15 gives 3; the 24-hour branch returns the
     * field as read.
     */
    private int getHourInt(boolean is24Hour, Calendar calendar) {
        if (is24Hour) {
            return calendar.get(Calendar.HOUR);
        }
        int hour = calendar.get(Calendar.HOUR);
        return hour == 0 ? 12 : hour < 13 ? hour : hour - 12;
    }

    private int getMinuteInt(boolean is24Hour, Calendar calendar) {
        return  calendar.get(Calendar.MINUTE);
    }

    @Override
    public float getScaleRadio() {
        return 0.5f;
    }

    @Override
    public int getDimen(int dimenID){
        return (int)(mContext.getResources().getDimensionPixelSize(dimenID) * getScaleRadio());
    }

    /**
     * True only when the language is zh and the country is CN, HK or TW; zh with country SG gives
     * false and takes the non-Chinese layout.
     */
    private boolean isChineseLanguageOrCountry() {
        return "zh".equals(mLanguage) && ("CN".equals(mCountry) || "HK".equals(mCountry) || "TW".equals(mCountry));
    }
}
