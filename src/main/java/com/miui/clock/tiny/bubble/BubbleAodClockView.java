/*
 * Shows the AOD bubble clock as four digit ImageViews, a date-week text and a battery view, all
 * looked up once inflation finishes. setClockStyleInfo must run after inflation and must receive a
 * BubbleAodClockInfo before the view can draw digits. It stores the info, recolors the date and
 * battery by style, resizes children from AOD dimensions, loads the digit resource ids and then
 * calls updateTime. updateTime turns mCurrentTimeArray into tinted digit drawables and formats the
 * date with mCalendar. mCalendar is created in init, gets its time zone from updateTimeZone and is
 * handed out by getClockCalendar.
 */
package com.miui.clock.tiny.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.TinyMiuiClockController;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.model.TinyMiuiBaseClock;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.tiny.widget.BatteryView;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class BubbleAodClockView extends TinyMiuiBaseClock implements TinyMiuiClockController.IClockView {
    private ImageView mHour1;
    private ImageView mHour2;
    private ImageView mMinute1;
    private ImageView mMinute2;
    private ViewGroup mHourMinuteContainer;
    private ViewGroup mClockContainer;
    private ViewGroup mDateWeekContainer;
    /**
     * Tint for the date text and battery until setClockStyleInfo applies a style color.
     */
    private static final int DEFAULT_AOD_PRIMARY_COLOR = Color.parseColor("#EBEAEC");
    /**
     * Stays null until setClockStyleInfo receives a BubbleAodClockInfo; updateTime dereferences it
     * without a check, so it must not run before then.
     */
    private BubbleAodClockInfo mClockInfo;
    private TextView mDateWeek;
    private BatteryView mBatteryView;

    public BubbleAodClockView(Context context) {
        this(context, null);
    }

    public BubbleAodClockView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * init runs here, before the children are inflated, so it can prepare only the context and the
     * calendar; the child views are wired up in onFinishInflate.
     */
    public BubbleAodClockView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only once inflation is done, so every view field is null before this
        // point. The default colors set here are overwritten when setClockStyleInfo runs.
        super.onFinishInflate();
        mClockContainer = findViewById(R.id.bubble_clock_container);
        mHourMinuteContainer = findViewById(R.id.bubble_hour_minute_container);
        mHour1 = findViewById(R.id.bubble_hour1);
        mHour2 = findViewById(R.id.bubble_hour2);
        mMinute1 = findViewById(R.id.bubble_minute1);
        mMinute2 = findViewById(R.id.bubble_minute2);
        mDateWeekContainer = findViewById(R.id.bubble_date_week_container);
        mDateWeek = findViewById(R.id.bubble_date_week);
        mBatteryView = findViewById(R.id.bubble_battery);
        mDateWeek.setTypeface(FontUtils.getMiSans(380));
        mDateWeek.setTextColor(DEFAULT_AOD_PRIMARY_COLOR);
        mBatteryView.setBatteryColor(DEFAULT_AOD_PRIMARY_COLOR);
    }

    private void updateLayoutParams() {
        // Each cast assumes the view's parent is a ConstraintLayout; any other parent type throws
        // ClassCastException.
        ConstraintLayout.LayoutParams clockContainerLP = (ConstraintLayout.LayoutParams) mClockContainer.getLayoutParams();
        ConstraintLayout.LayoutParams hourMinuteContainerLP = (ConstraintLayout.LayoutParams) mHourMinuteContainer.getLayoutParams();
        ConstraintLayout.LayoutParams hour1LP = (ConstraintLayout.LayoutParams) mHour1.getLayoutParams();
        ConstraintLayout.LayoutParams hour2LP = (ConstraintLayout.LayoutParams) mHour2.getLayoutParams();
        ConstraintLayout.LayoutParams minute1LP = (ConstraintLayout.LayoutParams) mMinute1.getLayoutParams();
        ConstraintLayout.LayoutParams minute2LP = (ConstraintLayout.LayoutParams) mMinute2.getLayoutParams();
        ConstraintLayout.LayoutParams dateWeekContainerLP = (ConstraintLayout.LayoutParams) mDateWeekContainer.getLayoutParams();
        ConstraintLayout.LayoutParams batteryViewLP = (ConstraintLayout.LayoutParams) mBatteryView.getLayoutParams();

        // Only the sizes and margins assigned below are replaced with AOD dimensions; every other
        // layout attribute keeps its XML value.
        clockContainerLP.width = getDimen(R.dimen.tiny_bubble_aod_clock_container_layout_width);
        clockContainerLP.height = getDimen(R.dimen.tiny_bubble_aod_clock_container_layout_height);
        clockContainerLP.topMargin = getDimen(R.dimen.tiny_bubble_aod_clock_container_margin_top);
        hourMinuteContainerLP.width = getDimen(R.dimen.tiny_bubble_aod_hour_minute_container_layout_width);
        hourMinuteContainerLP.height = getDimen(R.dimen.tiny_bubble_aod_hour_minute_container_layout_height);
        dateWeekContainerLP.height = getDimen(R.dimen.tiny_bubble_aod_date_week_container_layout_height);
        dateWeekContainerLP.topMargin = getDimen(R.dimen.tiny_bubble_aod_date_week_container_margin_top);
        hour1LP.width = getDimen(R.dimen.tiny_bubble_aod_hour_minute_width);
        hour1LP.height = getDimen(R.dimen.tiny_bubble_aod_hour_minute_height);
        hour1LP.leftMargin = getDimen(R.dimen.tiny_bubble_aod_hour1_margin_start);
        hour2LP.width = getDimen(R.dimen.tiny_bubble_aod_hour_minute_width);
        hour2LP.height = getDimen(R.dimen.tiny_bubble_aod_hour_minute_height);
        hour2LP.rightMargin = getDimen(R.dimen.tiny_bubble_aod_hour2_margin_end);
        minute1LP.width = getDimen(R.dimen.tiny_bubble_aod_hour_minute_width);
        minute1LP.height = getDimen(R.dimen.tiny_bubble_aod_hour_minute_height);
        minute1LP.leftMargin = getDimen(R.dimen.tiny_bubble_aod_minute1_margin_start);
        minute2LP.width = getDimen(R.dimen.tiny_bubble_aod_hour_minute_width);
        minute2LP.height = getDimen(R.dimen.tiny_bubble_aod_hour_minute_height);
        batteryViewLP.height = getDimen(R.dimen.tiny_bubble_aod_battery_layout_height);

        // Setting the edited params back on each view requests a new layout, so the changed sizes
        // take effect.
        mClockContainer.setLayoutParams(clockContainerLP);
        mHourMinuteContainer.setLayoutParams(hourMinuteContainerLP);
        mHour1.setLayoutParams(hour1LP);
        mHour2.setLayoutParams(hour2LP);
        mMinute1.setLayoutParams(minute1LP);
        mMinute2.setLayoutParams(minute2LP);
        // The dimension is applied as a raw pixel size and is not scaled again.
        mDateWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_bubble_aod_date_week_text_size));
        mBatteryView.setLayoutParams(batteryViewLP);

    }

    protected void init(Context context) {
        mContext = context;
        mCalendar = new Calendar();
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo tinyClockInfo) {
        // An info of any other type is ignored and the earlier mClockInfo is kept; the method
        // returns only if no AOD info has ever been set.
        if (tinyClockInfo instanceof BubbleAodClockInfo) {
            mClockInfo = (BubbleAodClockInfo) tinyClockInfo;
        }
        if (mClockInfo == null) {
            return;
        }
        // The clock style is used directly as an array index, so it must lie within the array that
        // FontBubble returns.
        mDateWeek.setTextColor(FontBubble.getBubbleAodColor()[mClockInfo.getClockStyle()]);
        mBatteryView.setBatteryColor(FontBubble.getBubbleAodColor()[mClockInfo.getClockStyle()]);
        // Resources must be loaded before updateTime, because updateTime indexes getAodResource(),
        // which stays null until initClockDigtalResources runs.
        updateLayoutParams();
        mClockInfo.initClockDigtalResources();
        updateTime();
    }

    @Override
    public TinyClockInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void updateTimeZone(String timeZoneId) {
        // A null or empty id leaves the calendar unchanged. TimeZone.getTimeZone returns GMT for
        // an id it does not recognize. The new zone shows up only on the next updateTime.
        if (TextUtils.isEmpty(timeZoneId)) {
            return;
        }
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        mCalendar.setTimeZone(timeZone);
    }

    @Override
    public void setBatteryLevel(int battery) {

    }

    @Override
    public void setBatteryColor(int color) {

    }

    @Override
    public View getIClockView(TinyClockViewType tinyClockViewType) {
        // TIME, DATE and BATTERY map to their child views; any other type returns this whole clock
        // view.
        switch (tinyClockViewType) {
            case TIME:
                return mHourMinuteContainer;
            case DATE:
                return mDateWeek;
            case BATTERY:
                return mBatteryView;
            default:
                return this;
        }
    }

    @Override
    public void updateTime() {

        // The base update runs first so that mCurrentTimeArray holds the current four digits
        // before they are read.
        super.updateTime();
        int[] receiverTime = mCurrentTimeArray;
        int hour1 = receiverTime[0];
        int hour2 = receiverTime[1];
        int minute1 = receiverTime[2];
        int minute2 = receiverTime[3];
        // Each digit value is an index into the AOD resource ids; for example, a digit of 7 loads
        // getAodResource()[7].
        Drawable hour1Drawable = ContextCompat.getDrawable(mContext, mClockInfo.getAodResource()[hour1]);
        Drawable hour2Drawable = ContextCompat.getDrawable(mContext, mClockInfo.getAodResource()[hour2]);
        Drawable minute1Drawable = ContextCompat.getDrawable(mContext, mClockInfo.getAodResource()[minute1]);
        Drawable minute2Drawable = ContextCompat.getDrawable(mContext, mClockInfo.getAodResource()[minute2]);

        // All four digits take the info's AOD color, which was chosen from the style by
        // getAodColorByStyle.
        hour1Drawable.setTint(mClockInfo.getAODColor());
        hour2Drawable.setTint(mClockInfo.getAODColor());
        minute1Drawable.setTint(mClockInfo.getAODColor());
        minute2Drawable.setTint(mClockInfo.getAODColor());

        mHour1.setImageDrawable(hour1Drawable);
        mHour2.setImageDrawable(hour2Drawable);
        mMinute1.setImageDrawable(minute1Drawable);
        mMinute2.setImageDrawable(minute2Drawable);

        // 24-hour or 12-hour flag, combined with the time display flags
        final int formatFlag = m24HourFormat
                ? 32
                : 16;
        // The spoken description is built from System.currentTimeMillis() and not from mCalendar.
        // The 12- or 24-hour flag is OR-ed with the fixed display flags.
        mHourMinuteContainer.setContentDescription(DateUtils.formatDateTime(mContext,
                System.currentTimeMillis(), formatFlag | 0x4c));
        // The date-week text is formatted by mCalendar, so it follows the zone set in
        // updateTimeZone, using the pattern from the string resource.
        mDateWeek.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_bubble_date_week_format)));
    }

    @Override
    public Calendar getClockCalendar() {
        return mCalendar;
    }

    @Override
    public int getMarginAOD() {
        return 0;
    }

}
