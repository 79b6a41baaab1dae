/*
 * Draws the always-on-display form of the eastern-art clock, with the hour split over two text
 * views, the minute over two more, plus a week line and a date line. The base class's updateTime
 * refreshes the calendar and the on-hour flag first. This class then fills the time texts, builds
 * week and date strings chosen by language and country, and ends by calling
 * updateViewsLayoutParams. That method picks text sizes and top margins from style 2 (cursive
 * dimens) or any other style, and from the on-hour state. Every method here except getTopMargin
 * dereferences mClockInfo, so setClockStyleInfo must run before updates, palette changes or
 * layout.
 */
package com.miui.clock.eastern.c;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.DeviceConfig;

import java.util.Locale;
import java.util.Map;

public class EasternArtCAodClock extends EasternArtCBase {
    /**
     * Only hour2 and minute1 stay visible at minute zero; hour1 and minute2 are hidden then by
     * updateViewsLayoutParams.
     */
    private TextView mTimeHour1;
    private TextView mTimeHour2;
    private TextView mTimeMinute1;
    private TextView mTimeMinute2;
    private TextView mWeekTextStyle;
    private TextView mDateTextStyle;

    public EasternArtCAodClock(Context context) {
        super(context);
    }

    public EasternArtCAodClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation; every later method assumes all six ids exist in the
        // inflated layout and never re-checks for null.
        mTimeHour1 = findViewById(R.id.time_hour_1);
        mTimeHour2 = findViewById(R.id.time_hour_2);
        mWeekTextStyle = findViewById(R.id.current_week);
        mDateTextStyle = findViewById(R.id.date_and_time);
        mTimeMinute1 = findViewById(R.id.time_minute_1);
        mTimeMinute2 = findViewById(R.id.time_minute_2);
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // Size depends on both clock style and the on-hour flag, so it must be read after
        // updateTime has refreshed that flag.
        int timeTextSize = getTimeTextSize(mClockInfo.getClockStyle());

        int timeTopMargin;
        int timeHour1TopMargin;
        int timeHour2TopMargin;
        int timeMinute1TopMargin;
        int timeMinute2TopMargin;
        // These are the week line's params; its top margin is the one chosen below as
        // timeTopMargin.
        ConstraintLayout.LayoutParams dateParam = (ConstraintLayout.LayoutParams)mWeekTextStyle.getLayoutParams();

        // Style 2 takes the cursive dimens and every other style takes the regular ones; in the
        // regular set the week margin is fixed, while in the cursive set it also switches between
        // big and small on the hour.
        if (mClockInfo.getClockStyle() != 2) {
            timeTopMargin = R.dimen.miui_eastern_art_aod_time_week_time_margin_top;
            timeHour1TopMargin = R.dimen.miui_eastern_art_aod_time_hour1_margin_top;
            // Only the two views still shown at minute zero get big or small margins; hour1 and
            // minute2 keep one margin each.
            timeHour2TopMargin = isOnHour() ? R.dimen.miui_eastern_art_aod_time_hour2_big_margin_top : R.dimen.miui_eastern_art_aod_time_hour2_small_margin_top;
            timeMinute1TopMargin = isOnHour() ? R.dimen.miui_eastern_art_aod_time_minute1_big_margin_top : R.dimen.miui_eastern_art_aod_time_minute1_small_margin_top;
            timeMinute2TopMargin = R.dimen.miui_eastern_art_aod_time_minute2_margin_top;
        } else {
            timeTopMargin = isOnHour() ? R.dimen.miui_eastern_art_aod_cursive_time_week_big_margin_top : R.dimen.miui_eastern_art_aod_cursive_time_week_small_margin_top;
            timeHour1TopMargin = R.dimen.miui_eastern_art_aod_cursive_time_hour1_margin_top;
            timeHour2TopMargin = isOnHour() ? R.dimen.miui_eastern_art_aod_cursive_time_hour2_big_margin_top : R.dimen.miui_eastern_art_aod_cursive_time_hour2_small_margin_top;
            timeMinute1TopMargin = isOnHour() ? R.dimen.miui_eastern_art_aod_cursive_time_minute1_big_margin_top : R.dimen.miui_eastern_art_aod_cursive_time_minute1_small_margin_top;
            timeMinute2TopMargin = R.dimen.miui_eastern_art_aod_cursive_time_minute2_margin_top;
        }


        dateParam.topMargin = getDimen(timeTopMargin);
        mWeekTextStyle.setLayoutParams(dateParam);

        // At 10:00 the base sets mIsOnHour to true, so these two go GONE and only hour2 and
        // minute1 remain; at 10:01 all four show again.
        mTimeHour1.setVisibility(isOnHour() ? View.GONE : View.VISIBLE);
        mTimeMinute2.setVisibility(isOnHour() ? View.GONE : View.VISIBLE);

        mTimeHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        mTimeHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        mTimeMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        mTimeMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        
        // Each call re-applies the pixel size and the resolved top margin to one time view.
        setLayoutParams(mTimeHour1, timeTextSize, timeHour1TopMargin);
        setLayoutParams(mTimeHour2, timeTextSize, timeHour2TopMargin);
        setLayoutParams(mTimeMinute1, timeTextSize, timeMinute1TopMargin);
        setLayoutParams(mTimeMinute2, timeTextSize, timeMinute2TopMargin);
        
        // Week and date share one size that ignores clock style and on-hour state.
        int dateSize = getDateTextSize();
        mWeekTextStyle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        mDateTextStyle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        // Letter spacing is in ems, so 0.4 adds 40% of the text size between date glyphs.
        mDateTextStyle.setLetterSpacing(0.4f);
    }

    /**
     * Falls back to the regular hour1 margin when no style info is set yet, so this can be called
     * before setClockStyleInfo.
     */
    @Override
    public float getTopMargin() {
        if (mClockInfo == null) {
            return getDimen(R.dimen.miui_eastern_art_aod_time_hour1_margin_top);
        }

        return getDimen(mClockInfo.getClockStyle() != 2 ? R.dimen.miui_eastern_art_aod_time_hour1_margin_top : R.dimen.miui_eastern_art_aod_cursive_time_hour1_margin_top);
    }

    /**
     * The view's params must be ConstraintLayout.LayoutParams or the cast throws; passing them
     * back through setLayoutParams makes the view pick up the new margin.
     */
    private void setLayoutParams(TextView textView, int textSize, int topMarginId) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)  textView.getLayoutParams();
        params.topMargin = getDimen(topMarginId);

        textView.setLayoutParams(params);
    }

    /**
     * super stores the new info first, so the four typeface calls below read the new style rather
     * than the old one.
     */
    @Override
    public void setClockStyleInfo(ClockStyleInfo info) {
        super.setClockStyleInfo(info);
        setTextTypeFace(mTimeHour1, mClockInfo.getClockStyle());
        setTextTypeFace(mTimeHour2, mClockInfo.getClockStyle());
        setTextTypeFace(mTimeMinute1, mClockInfo.getClockStyle());
        setTextTypeFace(mTimeMinute2, mClockInfo.getClockStyle());
    }

    /**
     * The base derives the colors into mClockInfo first; this override then applies either plain
     * blend colors after clearing pass blur, or blend-color rendering when the device supports
     * background blur.
     */
    @Override
    public void setClockPalette(int displayMode, boolean dark, Map<String, Integer> customColor, boolean useAutoColor) {
        super.setClockPalette(displayMode, dark, customColor, useAutoColor);
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            clearPassBlur();
            updateClockColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
        } else {
            updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
        }
    }

    @Override
    public void updateTime() {
        // Must come first: it sets mCalendar to now and recomputes the on-hour flag that the hour
        // text, sizes and margins below depend on.
        super.updateTime();
        // The third argument asks for the first part (true) or second part (false) of the hour
        // text, one per view.
        String hour1 = ClassicClockTimeUtils.getChsTimeHour(
                m24HourFormat, isOnHour(), true, mCalendar);
        mTimeHour1.setText(hour1);
        String hour2 = ClassicClockTimeUtils.getChsTimeHour(
                m24HourFormat, isOnHour(), false, mCalendar);
        mTimeHour2.setText(hour2);
        // All four time views get the same full-time description, formatted with the 24-hour or
        // 12-hour pattern from resources.
        String clockContentDescription = mCalendar.format(
                getContext(),
                getResources().getString(m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24
                : R.string.miui_aesthetics_a_notification_format_12));
        mTimeHour1.setContentDescription(clockContentDescription);
        mTimeHour2.setContentDescription(clockContentDescription);

        String minute1 = ClassicClockTimeUtils.getChsTimeMinute(
                m24HourFormat, true, mCalendar);
        String minute2 = ClassicClockTimeUtils.getChsTimeMinute(
                m24HourFormat, false, mCalendar);
        mTimeMinute1.setText(minute1);
        mTimeMinute2.setText(minute2);
        mTimeMinute1.setContentDescription(clockContentDescription);
        mTimeMinute2.setContentDescription(clockContentDescription);

        String dateFormat;
        String weekFormat;
        // Read fresh on every update from the default locale; for example language zh with country
        // SG falls through to the non-Chinese week and date formats.
        String country = Locale.getDefault().getCountry();
        boolean inChinese =
                mLanguage.equals("zh") &&
                        (country.equals("CN") || country.equals("HK") || country.equals("TW"));
        if (inChinese) {
            weekFormat = mContext.getString(R.string.miui_lock_eastern_art_week_am);
            weekFormat = mCalendar.format(mContext, weekFormat);
            dateFormat =
                    mContext.getString(m24HourFormat ? R.string.miui_lock_eastern_art_date_time_24
                            : R.string.miui_lock_eastern_art_date_time_12);
        } else {
            weekFormat = mContext.getString(R.string.miui_rhombus_clock_week_full);
            weekFormat = mCalendar.format(mContext, weekFormat);
            dateFormat =
                    mContext.getString(m24HourFormat ? R.string.miui_lock_eastern_art_date_curisive_24
                            : R.string.miui_lock_eastern_art_date_curisive_12);
        }
        // Both branches leave a pattern in dateFormat, so one format call here covers either case.
        dateFormat = mCalendar.format(mContext, dateFormat);
        mWeekTextStyle.setText(weekFormat);
        mDateTextStyle.setText(dateFormat);
        // Layout is redone on every tick so the switch into and out of minute zero, e.g. 9:59 to
        // 10:00, re-sizes and re-hides the views.
        updateViewsLayoutParams();
    }

    /**
     * Uses the AOD colors that the base setClockPalette derives; the time views take the primary
     * color and the week and date lines take the secondary one.
     */
    @Override
    public void updateColor() {
        mTimeHour1.setTextColor(mClockInfo.getAodPrimaryColor());
        mTimeHour2.setTextColor(mClockInfo.getAodPrimaryColor());
        mTimeMinute1.setTextColor(mClockInfo.getAodPrimaryColor());
        mTimeMinute2.setTextColor(mClockInfo.getAodPrimaryColor());
        mWeekTextStyle.setTextColor(mClockInfo.getAodSecondaryColor());
        mDateTextStyle.setTextColor(mClockInfo.getAodSecondaryColor());
    }

    /**
     * The notification offset is larger or smaller only by whether magazine info is visible.
     */
    @Override
    public int getNotificationClockBottom() {
        if(mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_eastern_art_single_magazine_notification_margin_top);
        }
        return getDimen(R.dimen.miui_eastern_art_single_notification_margin_top);
    }

    private int getDateTextSize() {
        return getDimen(R.dimen.miui_eastern_art_time_week_time_text_size);
    }

    /**
     * AOD sizes replace the base sizes; style 2 uses cursive dimens, any other style the regular
     * ones, and both take the big size at minute zero.
     */
    @Override
    protected int getTimeTextSize(int clockStyle) {
        int size;
        switch (clockStyle) {
            case 2:
                size = getDimen(isOnHour() ?
                        R.dimen.miui_eastern_art_aod_cursive_time_big_text_size
                        : R.dimen.miui_eastern_art_aod_cursive_time_small_text_size);
                break;
            default:
                size = getDimen(isOnHour() ?
                        R.dimen.miui_eastern_art_aod_time_big_text_size
                        : R.dimen.miui_eastern_art_aod_time_small_text_size);
                break;
        }
        return size;
    }

    /**
     * Maps each split view type to its own view; any other type is left to the super
     * implementation.
     */
    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {

            case HOUR1: {
                return mTimeHour1;
            }

            case HOUR2: {
                return mTimeHour2;
            }

            case MIN1: {
                return mTimeMinute1;
            }

            case MIN2: {
                return mTimeMinute2;
            }

            case FULL_DATE: {
                return mDateTextStyle;
            }

            case FULL_WEEK: {
                return mWeekTextStyle;
            }

        }
        return super.getIClockView(clockViewType);
    }
}
