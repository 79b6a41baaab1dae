/*
 * Clock face that fills its inflated date, time, week and battery child views from a
 * SplicingClockInfo and a calendar. onFinishInflate looks up the children, and then
 * setClockStyleInfo must be called. It stores the info that getDimen and getMarginAOD read,
 * rescales margins and text sizes for types 2, 3 and 4, and applies the normal or AOD colours. It
 * then fills the text through updateTime and decides whether the week label should scroll. Later
 * calls to updateTime and updateTimeZone refresh the text from the shared mCalendar.
 */
package com.miui.clock.tiny.splicing;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.TinyMiuiClockController;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.tiny.widget.BatteryView;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class SplicingClockView extends RelativeLayout implements TinyMiuiClockController.IClockView {
    private Context mContext;
    private SplicingClockInfo mClockInfo;

    /**
     * Shared by updateTime, updateTimeZone and getClockCalendar. Its time zone stays set until the
     * next non-empty updateTimeZone call.
     */
    private Calendar mCalendar;

    private TextView mDateText;

    private TextView mTimeText;

    private TextView mWeekText;
    private BatteryView mBatteryView;
    /**
     * Stored by setScale, but getDimen multiplies by the clock info's scale, not by this field.
     */
    private float mScale;
    private final String STRING_DATA_DOT= "/";

    private final String STRING_TIME_DOT= ":";

    private boolean m24HourFormat;

    public SplicingClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SplicingClockView(Context context) {
        this(context, null);
    }

    public SplicingClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The children exist only after inflation, so every method that touches them depends on this
     * lookup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDateText = (TextView) findViewById(R.id.tv_date);
        mTimeText = (TextView) findViewById(R.id.tv_time);
        mWeekText = (TextView) findViewById(R.id.tv_week);
        mBatteryView = (BatteryView) findViewById(R.id.battery_splicing);
    }

    /**
     * A TextView marquee runs only on a single, horizontally scrolling, selected line, and the
     * focus flags here let it start. A repeat limit of -1 makes it scroll indefinitely.
     */
    private void initDataMarquee() {
        mWeekText.setSingleLine();
        mWeekText.setHorizontallyScrolling(true);
        mWeekText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mWeekText.setMarqueeRepeatLimit(-1);
        mWeekText.setFocusable(true);
        mWeekText.setFocusableInTouchMode(true);
        mWeekText.setSelected(true);
    }

    protected void init(Context context) {
        mContext = context;
        mCalendar = new Calendar();
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo info) {
        // Any other TinyClockInfo subtype is ignored, and the previously stored info stays in use.
        // If no info has ever been stored, the call returns without changing the views.
        if (info instanceof SplicingClockInfo) {
            mClockInfo = (SplicingClockInfo) info;
        }
        if (mClockInfo == null) {
            return;
        }
        // Only types 2, 3 and 4 switch the battery to its normal display and may be rescaled.
        if (mClockInfo.getType() == 2
                || mClockInfo.getType() == 3
                || mClockInfo.getType() == 4) {
            mBatteryView.setNeedShowNormal(true);
            // A scale within 0.001 of 1 counts as 1, so the XML margins are kept. For example, 0.8
            // runs initLayoutParams, while 0.9995 or a non-positive scale is stored as 1.
            if (mClockInfo.getScale() > 0 && Math.abs(mClockInfo.getScale() - 1) > 0.001f) {
                setScale(mClockInfo.getScale());
                initLayoutParams();
            } else {
                mClockInfo.setScale(1);
            }
        }
        // Type 1 paints all text and the battery in the AOD colour. Other types keep the week text
        // white and use the primary colour for the rest.
        if (mClockInfo.getType() != 1) {
            mWeekText.setTextColor(Color.WHITE);
            mDateText.setTextColor(mClockInfo.getPrimaryColor());
            mTimeText.setTextColor(mClockInfo.getPrimaryColor());
            setBatteryColor(mClockInfo.getPrimaryColor());
        } else {
            mWeekText.setTextColor(mClockInfo.getAODColor());
            mDateText.setTextColor(mClockInfo.getAODColor());
            mTimeText.setTextColor(mClockInfo.getAODColor());
            setBatteryColor(mClockInfo.getAODColor());
        }
        // The text is filled before the marquee check because that check measures the week text
        // currently shown.
        updateTime();
        if (shouldStartWeekMarquee()) {
            initDataMarquee();
            Log.d("TinyMiuiClockView","has init week information marquee already!");
        }
    }

    /**
     * Compares the measured week text with the room inside its background, which is the background
     * width minus the start and end padding, all scaled. Example: a 120px text in 200 - 20 - 20 =
     * 160px fits, so the result is false. Types 2 and 4 never scroll.
     */
    private boolean shouldStartWeekMarquee() {
        if (mClockInfo.getType() == 2
                || mClockInfo.getType() == 4) {
            return false;
        }
        String weekStr = mWeekText.getText().toString();
        float weekWidth = mWeekText.getPaint().measureText(weekStr, 0, weekStr.length());
        float weekTextViewWidth = 0.0f;
        // Reads the view's own rotation in degrees, not the clock info's rotation. An angle of 0
        // uses the _0 width; any other angle uses the _180 width.
        if (getRotation() == 0.0f) {
            weekTextViewWidth =  getDimen(R.dimen.splicing_week_background_width_0)
                    - getDimen(R.dimen.splicing_week_text_padding_start)
                    - getDimen(R.dimen.splicing_week_text_padding_end);
        } else {
            weekTextViewWidth =  getDimen(R.dimen.splicing_week_background_width_180)
                    - getDimen(R.dimen.splicing_week_text_padding_start)
                    - getDimen(R.dimen.splicing_week_text_padding_end);
        }
        return weekWidth > weekTextViewWidth;
    }

    /**
     * Writes scaled margins, sizes, padding and text sizes into the children's existing
     * RelativeLayout params. It chooses one of four sets by AOD flag and by rotation (2 or any
     * other value).
     */
    private void initLayoutParams() {
        RelativeLayout.LayoutParams dataTextLayout = (LayoutParams) mDateText.getLayoutParams();
        RelativeLayout.LayoutParams timeTextLayout = (LayoutParams) mTimeText.getLayoutParams();
        RelativeLayout.LayoutParams weekTextLayout = (LayoutParams) mWeekText.getLayoutParams();
        RelativeLayout.LayoutParams batteryViewLayout = (LayoutParams) mBatteryView.getLayoutParams();
        int mRotation = mClockInfo.getRotation();
        mBatteryView.setScale(mClockInfo.getScale());
        // The AOD sets place all four children by start margin.
        if(mClockInfo.isAODType()) {
            if (mRotation == 2) {
                dataTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_180));
                dataTextLayout.topMargin = (int) getDimen(R.dimen.splicing_date_text_margin_top_aod_180);
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.splicing_date_text_text_size));
                timeTextLayout.topMargin = (int) getDimen(R.dimen.splicing_time_text_margin_top_aod_180);
                timeTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_180));
                mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getDimen(R.dimen.splicing_time_text_text_size_180));
                weekTextLayout.topMargin = (int) getDimen(R.dimen.splicing_week_text_margin_top_aod_180);
                weekTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_180));
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.splicing_week_text_text_size_aod));
                batteryViewLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_180));
                batteryViewLayout.topMargin = (int) getDimen(R.dimen.splicing_battery_text_margin_top_aod_180);
            } else {
                dataTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_0));
                dataTextLayout.topMargin = (int) getDimen(R.dimen.splicing_date_text_margin_top_aod_180);
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.splicing_date_text_text_size));
                timeTextLayout.topMargin = (int) getDimen(R.dimen.splicing_time_text_margin_top_aod_0);
                timeTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_0));
                mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getDimen(R.dimen.splicing_time_text_text_size_0));
                weekTextLayout.topMargin = (int) getDimen(R.dimen.splicing_week_text_margin_top_aod_0);
                weekTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_0));
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.splicing_week_text_text_size_aod));
                batteryViewLayout.setMarginStart((int) getDimen(R.dimen.splicing_margin_start_aod_0));
                batteryViewLayout.topMargin = (int) getDimen(R.dimen.splicing_battery_text_margin_top_aod_0);
            }
        } else {
            // The normal set for rotation 2 places date, time, week and battery by end margin. It
            // also fixes the week background's width, height and inner padding.
            if (mRotation == 2) {
                dataTextLayout.setMarginEnd((int) getDimen(R.dimen.splicing_date_text_margin_end_180));
                dataTextLayout.topMargin = (int) getDimen(R.dimen.splicing_date_text_margin_top_180);
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.splicing_date_text_text_size));
                timeTextLayout.topMargin = (int) getDimen(R.dimen.splicing_time_text_margin_top_180);
                timeTextLayout.setMarginEnd((int) getDimen(R.dimen.splicing_time_text_margin_end_180));
                mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getDimen(R.dimen.splicing_time_text_text_size_180));
                weekTextLayout.width = (int) getDimen(R.dimen.splicing_week_text_bg_weight_180);
                weekTextLayout.height = (int) getDimen(R.dimen.splicing_week_text_bg_height_180);
                weekTextLayout.topMargin = (int) getDimen(R.dimen.splicing_week_text_margin_top_180);
                weekTextLayout.setMarginEnd((int) getDimen(R.dimen.splicing_week_text_margin_end_180));
                mWeekText.setPadding((int) getDimen(R.dimen.splicing_week_text_padding_start), 0, (int) getDimen(R.dimen.splicing_week_text_padding_end), 0);
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.splicing_week_text_text_size));
                batteryViewLayout.setMarginEnd((int) getDimen(R.dimen.splicing_battery_text_margin_end_180));
                batteryViewLayout.topMargin = (int) getDimen(R.dimen.splicing_battery_text_margin_top_180);
            } else {
                // At other rotations, date and time use start margins while week and battery keep
                // end margins.
                dataTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_date_text_margin_start_0));
                dataTextLayout.topMargin = (int) getDimen(R.dimen.splicing_date_text_margin_top_0);
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.splicing_date_text_text_size));
                timeTextLayout.topMargin = (int) getDimen(R.dimen.splicing_time_text_margin_top_0);
                timeTextLayout.setMarginStart((int) getDimen(R.dimen.splicing_date_text_margin_start_0));
                mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getDimen(R.dimen.splicing_time_text_text_size_0));
                weekTextLayout.width = (int) getDimen(R.dimen.splicing_week_text_bg_weight_0);
                weekTextLayout.height = (int) getDimen(R.dimen.splicing_week_text_bg_height_0);
                weekTextLayout.topMargin = (int) getDimen(R.dimen.splicing_week_text_margin_top_0);
                weekTextLayout.setMarginEnd((int) getDimen(R.dimen.splicing_week_text_margin_end_0));
                mWeekText.setPadding((int) getDimen(R.dimen.splicing_week_text_padding_start), 0, (int) getDimen(R.dimen.splicing_week_text_padding_end), 0);
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getDimen(R.dimen.splicing_week_text_text_size));
                batteryViewLayout.setMarginEnd((int) getDimen(R.dimen.splicing_battery_text_margin_end_0));
                batteryViewLayout.topMargin = (int) getDimen(R.dimen.splicing_battery_text_margin_top_0);
            }
        }
    }

    @Override
    public SplicingClockInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void updateTimeZone(String timeZone) {
        // A null or empty zone is ignored. An unknown ID is passed on, and TimeZone.getTimeZone
        // resolves it to GMT.
        if (TextUtils.isEmpty(timeZone)) {
            return;
        }
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        mCalendar.setTimeZone(tz);
    }

    @Override
    public View getIClockView(TinyClockViewType type) {
        // Any type without a dedicated child maps to this whole view.
        switch (type) {
            case DATE:
                return mDateText;
            case TIME:
                return mTimeText;
            case WEEK:
                return mWeekText;
            case BATTERY:
                return mBatteryView;
            default:
                return this;
        }
    }

    @Override
    public void setBatteryColor(int color) {
        mBatteryView.setBatteryColor(color);
    }

    @Override
    public void setBatteryLevel(int level) {
        mBatteryView.setBatteryLevel(level);
    }

    @Override
    public int getMarginAOD() {
        // Unlike getDimen, this value is not scaled. It needs setClockStyleInfo to have stored the
        // info first.
        if (mClockInfo.getRotation() == 2) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.splicing_margin_start_aod_180);
        } else {
            return mContext.getResources().getDimensionPixelSize(R.dimen.splicing_margin_start_aod_0);
        }
    }

    @Override
    public void updateTime() {
        // The 12/24-hour setting is read on every update, so a change to it shows at the next
        // update.
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        Calendar calendar = mCalendar;
        Context context = mContext;
        // The date is the MONTH value plus 1, a slash, then the day, with no padding. Example: a
        // MONTH of 2 and day 5 give "3/5". The content description below formats the date with a
        // resource pattern for screen readers.
        mDateText.setText(String.format("%s%s%s", new Object[]{
                Integer.valueOf(mCalendar.get(Calendar.MONTH) + 1),
                STRING_DATA_DOT,
                Integer.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH))}));
        mDateText.setContentDescription(calendar.format(context,
                context.getString(R.string.tiny_splicing_date_content_description)));

        // The hour depends on the current 12/24-hour setting, and the description below uses the
        // matching 12- or 24-hour pattern.
        int hourInt = DateFormatUtils.getHourInt(m24HourFormat, mCalendar);
        int minInt = DateFormatUtils.getMinInt(mCalendar);
        mTimeText.setText(String.format("%s%s%s",
                new Object[]{
                        DateFormatUtils.getTimeString(hourInt, true),
                        STRING_TIME_DOT,
                        DateFormatUtils.getTimeString(minInt, true)}));
        mTimeText.setContentDescription(calendar.format(context, context.getString(
                m24HourFormat ? R.string.tiny_clock_time_format_24 : R.string.tiny_clock_time_format_12)));

        // The week text comes from a resource pattern, so its length varies;
        // shouldStartWeekMarquee measures it afterwards.
        mWeekText.setText(calendar.format(context, context.getString(R.string.tiny_splicing_week_format)));
    }

    @Override
    public Calendar getClockCalendar() {
        return mCalendar;
    }

    /**
     * Scales by the clock info's scale, so mClockInfo must be set. Example: a 30px dimension at
     * scale 0.8 gives 24.0, and callers casting to int drop any fraction.
     */
    private float getDimen(int dimensionPixelSize) {
        return mContext.getResources().getDimensionPixelSize(dimensionPixelSize)
                * mClockInfo.getScale();
    }
}
