/*
 * A ConstraintLayout clock that shows the weekday, hour, minute, month and day as tinted drawable
 * images, with Chinese or English artwork and sizes chosen from the style info. setClockStyleInfo
 * stores the info, places every child through initWeek, initTime and initDate, then calls
 * updateTime, which reads mCalendar, picks drawables from the GraffitiStyle arrays, tints them and
 * sets the accessibility descriptions. onFinishInflate must run first, since it finds the children
 * and creates mCalendar, and updateTime and updateTimeZone need mInfo already set. A configuration
 * change replays the stored info, so dimensions and images are read again.
 */
package com.miui.clock.graffiti;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import miuix.pickerwidget.date.DateUtils;

public class MiuiGraffitiClockView extends ConstraintLayout {

    private ImageView weekToday;
    private ImageView weekTodayis;
    private ImageView timeDot;
    private ImageView timeHour;
    private ImageView timeMinute;
    private ImageView dataDay;
    private ImageView dataMonth;
    private ImageView dataImage;
    private Space clockSpace;
    /**
     * Created with the default zone in onFinishInflate and replaced by updateTimeZone; updateTime
     * overwrites its instant with the current time on every call.
     */
    protected Calendar mCalendar;

    /**
     * These three groups only receive content descriptions in updateTime; nothing is drawn into
     * them here.
     */
    private ConstraintLayout mDateDesc;
    private ConstraintLayout mWeekDesc;
    private ConstraintLayout mTimeDesc;

    /**
     * Vertical anchor for the layout: the week labels and the hour align their right edges to it,
     * while the month, day and date image align their left edges to it.
     */
    private Guideline guidelineV50;

    /**
     * Reread from the system setting at the start of each updateTime.
     */
    private boolean m24HourFormat;
    private boolean hiddenDoodle;

    /**
     * True only when the style value is 1; it selects the Chinese drawables, sizes and the extra
     * date image.
     */
    private boolean clockIsZH;
    private MiuiGraffitiClockInfoBase mInfo;
    /**
     * Only stored here; it takes effect on the next updateTime call.
     */
    private boolean mWallpaperSupportDepth;

    public MiuiGraffitiClockView(Context context) {
        super(context);
    }

    public MiuiGraffitiClockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MiuiGraffitiClockView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Dimension resources may differ under the new configuration, so the full style pass runs
     * again; before the first setClockStyleInfo there is nothing to replay.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mInfo != null) {
            setClockStyleInfo(mInfo);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        mCalendar = Calendar.getInstance();

        guidelineV50 = findViewById(R.id.guideline);
        clockSpace = findViewById(R.id.clock_space);

        weekTodayis = findViewById(R.id.week_todayis);
        weekToday = findViewById(R.id.week_today);
        timeDot = findViewById(R.id.time_dot);
        timeHour = findViewById(R.id.time_hour);
        timeMinute = findViewById(R.id.time_minute);

        dataDay = findViewById(R.id.data_day);
        dataMonth = findViewById(R.id.data_month);
        dataImage = findViewById(R.id.data_image);

        mDateDesc = findViewById(R.id.date_desc);
        mWeekDesc = findViewById(R.id.week_desc);
        mTimeDesc = findViewById(R.id.time_desc);
    }

    /**
     * Does not redraw; call updateTime or setClockStyleInfo afterwards for the tint and visibility
     * to change.
     */
    public void setWallpaperSupportDepth(boolean isSupport) {
        mWallpaperSupportDepth = isSupport;
    }

    /**
     * The cast throws ClassCastException for any other ClockStyleInfo subtype. mInfo is assigned
     * first because initDate reads its primary color, and the style is applied before updateTime
     * so clockIsZH picks the right resource arrays.
     */
    public void setClockStyleInfo(ClockStyleInfo info) {
        mInfo = (MiuiGraffitiClockInfoBase) info;
        setClockStyle(mInfo.getClockStyle());
        hiddenDoodle = mInfo.isHiddenDoodle();
        updateTime();
    }

    private void setClockStyle(int style) {
        // Any style other than 1, including 0 or negative values, falls back to the English
        // layout.
        clockIsZH = (style == 1);
        initWeek();
        initTime();
        initDate();
    }

    /**
     * Both week images share the same anchors, top of clockSpace and right edge on the guideline,
     * and only the language-specific size and top/right margins separate them. The modified params
     * are set back at the end so the views request a new layout.
     */
    private void initWeek() {
        LayoutParams lpToday = (LayoutParams) weekToday.getLayoutParams();
        LayoutParams lpTodayis = (LayoutParams) weekTodayis.getLayoutParams();
        lpTodayis.topToTop = clockSpace.getId();
        lpTodayis.rightToRight = guidelineV50.getId();
        lpTodayis.width = getDimen(clockIsZH ? R.dimen.miui_graffiti_weektodayis_width_zh : R.dimen.miui_graffiti_weektodayis_width_en);
        lpTodayis.height = getDimen(clockIsZH ? R.dimen.miui_graffiti_weektodayis_height_zh : R.dimen.miui_graffiti_weektodayis_height_en);
        lpTodayis.setMargins(0, getDimen(clockIsZH ? R.dimen.miui_graffiti_weektodayis_margin_top_zh : R.dimen.miui_graffiti_weektodayis_margin_top_en), getDimen(clockIsZH ? R.dimen.miui_graffiti_weektodayis_margin_right_zh : R.dimen.miui_graffiti_weektodayis_margin_right_en), 0);

        lpToday.topToTop = clockSpace.getId();
        lpToday.rightToRight = guidelineV50.getId();
        lpToday.width = getDimen(clockIsZH ? R.dimen.miui_graffiti_weektoday_width_zh : R.dimen.miui_graffiti_weektoday_width_en);
        lpToday.height = getDimen(clockIsZH ? R.dimen.miui_graffiti_weektoday_height_zh : R.dimen.miui_graffiti_weektoday_height_en);
        lpToday.setMargins(0, getDimen(clockIsZH ? R.dimen.miui_graffiti_weektoday_margin_top_zh : R.dimen.miui_graffiti_weektoday_margin_top_en), getDimen(clockIsZH ? R.dimen.miui_graffiti_weektoday_margin_right_zh : R.dimen.miui_graffiti_weektoday_margin_right_en), 0);

        weekTodayis.setLayoutParams(lpTodayis);
        weekToday.setLayoutParams(lpToday);
    }

    /**
     * The dot is centered horizontally in clockSpace, the hour ends at the guideline, and the
     * minute starts at the dot's left edge plus its left margin. Sizes do not depend on language.
     */
    private void initTime() {
        LayoutParams lpTimeDot = (LayoutParams) timeDot.getLayoutParams();
        LayoutParams lpTimeHour = (LayoutParams) timeHour.getLayoutParams();
        LayoutParams lpTimeMinute = (LayoutParams) timeMinute.getLayoutParams();

        lpTimeDot.leftToLeft = clockSpace.getId();
        lpTimeDot.rightToRight = clockSpace.getId();
        lpTimeDot.topToTop = clockSpace.getId();
        lpTimeDot.width = getDimen(R.dimen.miui_graffiti_timedot_width);
        lpTimeDot.height = getDimen(R.dimen.miui_graffiti_timedot_height);
        lpTimeDot.setMargins(0, getDimen(R.dimen.miui_graffiti_timedot_margin_top), 0, 0);

        lpTimeHour.rightToRight = guidelineV50.getId();
        lpTimeHour.topToTop = clockSpace.getId();
        lpTimeHour.width = getDimen(R.dimen.miui_graffiti_timehour_width);
        lpTimeHour.height = getDimen(R.dimen.miui_graffiti_timehour_height);

        lpTimeMinute.leftToLeft = timeDot.getId();
        lpTimeMinute.topToTop = clockSpace.getId();
        lpTimeMinute.width = getDimen(R.dimen.miui_graffiti_timeminute_width);
        lpTimeMinute.height = getDimen(R.dimen.miui_graffiti_timeminute_height);
        lpTimeMinute.setMargins(getDimen(R.dimen.miui_graffiti_timeminute_margin_left), getDimen(R.dimen.miui_graffiti_timeminute_margin_top), 0, 0);

        timeDot.setLayoutParams(lpTimeDot);
        timeHour.setLayoutParams(lpTimeHour);
        timeMinute.setLayoutParams(lpTimeMinute);
    }

    private void initDate() {
        LayoutParams lpDateImg = (LayoutParams) dataImage.getLayoutParams();
        LayoutParams lpDateMonth = (LayoutParams) dataMonth.getLayoutParams();
        LayoutParams lpDateDay = (LayoutParams) dataDay.getLayoutParams();
        lpDateDay.width = 0;
        lpDateDay.height = 0;

        // In the English style the image is GONE, so it takes no space, and its params are set
        // back unchanged.
        dataImage.setVisibility(clockIsZH ? View.VISIBLE : View.GONE);
        if (clockIsZH) {
            lpDateImg.leftToLeft = guidelineV50.getId();
            lpDateImg.topToTop = clockSpace.getId();

            lpDateImg.width = getDimen(R.dimen.miui_graffiti_dateimg_width);
            lpDateImg.height = getDimen(R.dimen.miui_graffiti_dateimg_height);
            lpDateImg.setMargins(getDimen(R.dimen.miui_graffiti_dateimg_margin_left), getDimen(R.dimen.miui_graffiti_dateimg_margin_top), 0, 0);

            // Tinted with the primary color; updateTime loads and tints the same drawable again on
            // each tick.
            Drawable dateimg = getResources().getDrawable(R.drawable.graffiti_dateimg);
            dateimg.setTint(mInfo.getPrimaryColor());
            dataImage.setImageDrawable(dateimg);
        }

        lpDateMonth.topToTop = clockSpace.getId();
        lpDateMonth.leftToLeft = guidelineV50.getId();
        lpDateMonth.width = getDimen(clockIsZH ? R.dimen.miui_graffiti_month_width_zh : R.dimen.miui_graffiti_month_width_en);
        lpDateMonth.height = getDimen(clockIsZH ? R.dimen.miui_graffiti_month_height_zh : R.dimen.miui_graffiti_month_height_en);
        lpDateMonth.setMargins(getDimen(clockIsZH ? R.dimen.miui_graffiti_month_margin_left_zh : R.dimen.miui_graffiti_month_margin_left_en), getDimen(clockIsZH ? R.dimen.miui_graffiti_month_margin_top_zh : R.dimen.miui_graffiti_month_margin_top_en), 0, 0);

        lpDateDay.topToTop = clockSpace.getId();
        lpDateDay.leftToLeft = guidelineV50.getId();
        lpDateDay.width = getDimen(clockIsZH ? R.dimen.miui_graffiti_day_width_zh : R.dimen.miui_graffiti_day_width_en);
        lpDateDay.height = getDimen(clockIsZH ? R.dimen.miui_graffiti_day_height_zh : R.dimen.miui_graffiti_day_height_en);
        lpDateDay.setMargins(getDimen(clockIsZH ? R.dimen.miui_graffiti_day_margin_left_zh : R.dimen.miui_graffiti_day_margin_left_en), getDimen(clockIsZH ? R.dimen.miui_graffiti_day_margin_top_zh : R.dimen.miui_graffiti_day_margin_top_en), 0, 0);

        dataImage.setLayoutParams(lpDateImg);
        dataMonth.setLayoutParams(lpDateMonth);
        dataDay.setLayoutParams(lpDateDay);
    }

    public void updateTime() {
        int month, day, dayOfWeek, hour, minute;
        boolean supportDepth;
        Drawable week,monthDrawable,timeHourDrawable,timeMinuteDrawable,dayDrawable,timeDotDrawable,timeWeektodayis,timeImg;
        m24HourFormat = DateFormatUtils.is24HourFormat(getContext());

        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, which indexes the month arrays
        // directly; day (1 to 31) and DAY_OF_WEEK (1 for Sunday to 7) are used as indexes
        // unchanged.
        month = mCalendar.get(Calendar.MONTH) + 1;
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

        if (m24HourFormat) {
            hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // Calendar.HOUR runs 0 to 11, so 0 becomes 12; for example 00:30 and 12:30 both use
            // index 12. In 24-hour mode the index runs 0 to 23.
            hour = mCalendar.get(Calendar.HOUR);
            hour = hour != 0 ? hour : 12;
        }
        minute = mCalendar.get(Calendar.MINUTE);

        // Depth styling applies only when super save is off, the wallpaper supports depth and the
        // doodle is not hidden. Without it the weekday, month and day use the secondary color and
        // the "today is" label and date image are hidden.
        supportDepth = !mInfo.isSuperSaveOpen() && mWallpaperSupportDepth && !hiddenDoodle;
        // Derived from the primary color with a 0.6 factor, so it follows any change to the
        // primary color.
        int secondaryColor = ColorUtils.blendColor(mInfo.getPrimaryColor(),0.6f);

        int weekResId = clockIsZH ? GraffitiStyle.mWeekResource_ZH[dayOfWeek] : GraffitiStyle.mWeekResource_EN[dayOfWeek];
        week = getResources().getDrawable(weekResId);
        week.setTint(supportDepth ? mInfo.getPrimaryColor() : secondaryColor);
        weekToday.setImageDrawable(week);

        // The hour, minute, dot and "today is" images always use the primary color, whatever
        // supportDepth is.
        timeHourDrawable = getResources().getDrawable(GraffitiStyle.mTimeHourResource[hour]);
        timeHourDrawable.setTint(mInfo.getPrimaryColor());
        timeHour.setImageDrawable(timeHourDrawable);

        timeMinuteDrawable = getResources().getDrawable(GraffitiStyle.mTimeMinuteResource[minute]);
        timeMinuteDrawable.setTint(mInfo.getPrimaryColor());
        timeMinute.setImageDrawable(timeMinuteDrawable);

        int monthResId = clockIsZH ? GraffitiStyle.mMonthResource_ZH[month] : GraffitiStyle.mMonthResource_EN[month];
        monthDrawable = getResources().getDrawable(monthResId);
        monthDrawable.setTint(supportDepth ? mInfo.getPrimaryColor() : secondaryColor);
        dataMonth.setImageDrawable(monthDrawable);

        int dayResId = clockIsZH ? GraffitiStyle.mDayResource_ZH[day] : GraffitiStyle.mDayResource_EN[day];
        dayDrawable = getResources().getDrawable(dayResId);
        dayDrawable.setTint(supportDepth ?mInfo.getPrimaryColor() : secondaryColor);
        dataDay.setImageDrawable(dayDrawable);

        timeDotDrawable = getResources().getDrawable(R.drawable.graffiti_dot);
        timeDotDrawable.setTint(mInfo.getPrimaryColor());
        timeDot.setImageDrawable(timeDotDrawable);

        int weektodayisResId = clockIsZH ? R.drawable.graffiti_week_todayis_zh : R.drawable.graffiti_week_todayis_en;
        timeWeektodayis = getResources().getDrawable(weektodayisResId);
        timeWeektodayis.setTint(mInfo.getPrimaryColor());
        weekTodayis.setImageDrawable(timeWeektodayis);
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        weekTodayis.setVisibility(supportDepth ? View.VISIBLE : View.INVISIBLE);

        // Only touched in the Chinese style, so the English style keeps the GONE set in initDate.
        if (clockIsZH) {
            timeImg = getResources().getDrawable(R.drawable.graffiti_dateimg);
            timeImg.setTint(mInfo.getPrimaryColor());
            dataImage.setImageDrawable(timeImg);
            dataImage.setVisibility(supportDepth ? View.VISIBLE : View.INVISIBLE);
        }

        // Formatted in the calendar's zone so the description matches the displayed date after
        // updateTimeZone.
        String datePattern = getResources().getString(R.string.miui_rhombus_clock_date);
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        dateFormat.setTimeZone(mCalendar.getTimeZone());
        mDateDesc.setContentDescription(dateFormat.format(mCalendar.getTimeInMillis()));
        // m24HourFormat picks one of two flag values, which is combined with the fixed flags 12
        // and 64 and formatted in the calendar's zone.
        int flags = m24HourFormat ? 32 : 16;
        mTimeDesc.setContentDescription(DateUtils.formatDateTime(getContext(), mCalendar.getTimeInMillis(), flags | 12 | 64,
                mCalendar.getTimeZone()));
        String weekPattern = getResources().getString(R.string.miui_rhombus_clock_week_full);
        // No locale is given, so this format uses the default locale, like the date format above.
        SimpleDateFormat weekFormat = new SimpleDateFormat(weekPattern);
        weekFormat.setTimeZone(mCalendar.getTimeZone());
        mWeekDesc.setContentDescription(weekFormat.format(mCalendar.getTime()));
    }

    /**
     * A null or empty id is ignored and the current calendar is kept. An unknown id makes
     * TimeZone.getTimeZone return GMT, which is then used.
     */
    public void updateTimeZone(String timeZoneId){
        if (TextUtils.isEmpty(timeZoneId)) {
            return;
        }
        mCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        updateTime();
    }

    /**
     * The resource pixel size is multiplied by the device scale and truncated toward zero; for
     * example 101 px at scale 0.95 gives 95.95, stored as 95.
     */
    private int getDimen(int resid){
        return (int)(getResources().getDimensionPixelSize(resid) * DeviceConfig.calculateScale(getContext()));
    }
}
