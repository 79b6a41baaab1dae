/*
 * Drives a small clock view that shows four time digits, a two-dot colon, a date line, a weekday
 * line and a battery indicator. A style object handed to setClockStyleInfo supplies colours, a
 * type, a rotation and a scale; from these the view tints its children, picks margins and text
 * sizes from dimension resources, and then fills in the text through updateTime. Layout values
 * come from getDimen, which multiplies every resource size by the shared mRadio factor, so the
 * scale must be stored before initLayoutParams runs. The inflated layout must supply every child
 * id, and a style must be set before getMarginAOD or a locale change touches mClockInfo.
 */
package com.miui.clock.tiny.pets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.TinyMiuiClockController;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.tiny.widget.BatteryView;

import java.util.Locale;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class PetsClockView extends FrameLayout implements TinyMiuiClockController.IClockView {

    /**
     * Reused for every updateTime call and for the date and week strings; updateTimeZone changes
     * its zone in place.
     */
    private Calendar mCalendar;
    private Context mContext;
    private ViewGroup mTimeContainer;
    private TextView mHour1;
    private TextView mHour2;
    private TextView mMinute1;
    private TextView mMinute2;
    private View mColon1;
    private View mColon2;
    private ViewGroup mColonContainer;
    private TextView mDateText;
    private TextView mWeekText;
    private BatteryView mBatteryView;

    /**
     * Holds the four displayed digits in order: hour tens, hour units, minute tens, minute units.
     */
    private int[] mCurrentTimeArray;
    private boolean m24HourFormat;
    private Locale mCurrentLocale;
    /**
     * Stays null until setClockStyleInfo receives a PetsClockInfo; several methods read it without
     * a null check.
     */
    private PetsClockInfo mClockInfo;
    /**
     * Scale factor multiplied into every size returned by getDimen; 1.0 leaves resource sizes
     * unchanged.
     */
    private float mRadio = 1.0f;

    public PetsClockView(Context context) {
        this(context, null);
    }

    public PetsClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors funnel here, so the digit array and init always run before the
     * inflater calls onFinishInflate.
     */
    public PetsClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sized for exactly four digits; updateTime writes one slot per character of the formatted
        // time.
        mCurrentTimeArray = new int[4];
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        // Every id looked up below must exist in the inflated layout, since later methods
        // dereference these fields without null checks.
        super.onFinishInflate();
        mTimeContainer = findViewById(R.id.time_container);
        mColonContainer = findViewById(R.id.colon_container);
        mHour1 = findViewById(R.id.hour1);
        mHour2 = findViewById(R.id.hour2);
        mMinute1 = findViewById(R.id.minute1);
        mMinute2 = findViewById(R.id.minute2);
        mColon1 = findViewById(R.id.colon_1);
        mColon2 = findViewById(R.id.colon_2);
        mDateText = findViewById(R.id.tv_date);
        mWeekText = findViewById(R.id.tv_week);
        mBatteryView = findViewById(R.id.battery_view);
        
        // The four digit views share one typeface, while the date and week lines use a weight-700
        // font from FontUtils.
        Typeface timeTypeface = ResourcesCompat.getFont(mContext, R.font.c700_regular);
        mHour1.setTypeface(timeTypeface);
        mHour2.setTypeface(timeTypeface);
        mMinute1.setTypeface(timeTypeface);
        mMinute2.setTypeface(timeTypeface);
        
        Typeface infoTypeface = FontUtils.getMiSans(700);
        mDateText.setTypeface(infoTypeface);
        mWeekText.setTypeface(infoTypeface);
    }

    /**
     * Runs from the constructor, so mContext is set before onFinishInflate loads fonts through it.
     */
    protected void init(Context context) {
        mContext = context;
        mCalendar = new Calendar();
        // Remembered so onConfigurationChanged can tell a real locale switch from other
        // configuration changes.
        mCurrentLocale = Locale.getDefault();
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo info) {
        // A style of any other class is ignored, and the previously stored PetsClockInfo, if any,
        // stays in use.
        if (info instanceof PetsClockInfo)
            mClockInfo = (PetsClockInfo) info;
        // With no PetsClockInfo ever stored there is nothing to apply, so the view keeps its
        // inflated look.
        if (mClockInfo == null) return;
        // Only types 2, 3 and 4 switch the battery to its normal display and touch the scale;
        // other types keep whatever mRadio held before.
        if (mClockInfo.getType() == 2
            || mClockInfo.getType() == 3
            || mClockInfo.getType() == 4) {
            mBatteryView.setNeedShowNormal(true);
            // The scale is used only when it is positive and differs from 1 by more than 0.001; a
            // scale of 0.8 gives mRadio 0.8, while 1.0005 or 0 gives 1.
            if (info.getScale() > 0 && Math.abs(mClockInfo.getScale() - 1f) > 0.001f)
                setScaleRadio(info.getScale());
            else
                setScaleRadio(1f);
        }
        Log.d("TinyMiuiClockView", " setClockInfo: " + info);
        mHour1.setTextColor(mClockInfo.getTimeColor());
        mHour2.setTextColor(mClockInfo.getTimeColor());
        mMinute1.setTextColor(mClockInfo.getTimeColor());
        mMinute2.setTextColor(mClockInfo.getTimeColor());
        // The colons are tinted through their background drawables, so each colon view must have a
        // background set in the layout.
        mColon1.getBackground().setTint(mClockInfo.getColonColor());
        mColon2.getBackground().setTint(mClockInfo.getColonColor());
        mDateText.setTextColor(mClockInfo.getInfoColor());
        mWeekText.setTextColor(mClockInfo.getInfoColor());
        setBatteryColor(mClockInfo.getInfoColor());
        // Layout is rebuilt after mRadio is set above, because getDimen reads mRadio while
        // computing every margin and size.
        initLayoutParams();
        updateTime();
    }

    @Override
    public PetsClockInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void updateTimeZone(String id) {
        // A null or empty id leaves the zone unchanged; an unrecognised id makes
        // TimeZone.getTimeZone return GMT. The display only reflects the new zone at the next
        // updateTime.
        if (TextUtils.isEmpty(id)) return;
        TimeZone timezoneInstance = TimeZone.getTimeZone(id);
        mCalendar.setTimeZone(timezoneInstance);
    }

    @Override
    public View getIClockView(TinyClockViewType type) {
        // Lets callers address individual parts of the clock by type; any type not listed falls
        // back to the whole view.
        switch (type) {
            case DATE:
                return mDateText;
            case TIME:
                return mTimeContainer;
            case WEEK:
                return mWeekText;
            case COLON:
                return mColonContainer;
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
        // Reads mClockInfo directly, so setClockStyleInfo must have stored a style first. The
        // 180-degree rotation uses its own margin resource.
        if (mClockInfo.getRotation() == Surface.ROTATION_180) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tiny_pets_180_aod_notification_margin_start);
        } else {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tiny_pets_aod_notification_margin_start);
        }
    }

    @Override
    public void updateTime() {
        // The 24-hour setting is read again on each call, so a change in system settings shows up
        // at the next tick.
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mDateText.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_pets_date_format)));
        mWeekText.setText(mCalendar.format(mContext, mContext.getString(R.string.tiny_pets_week_format)));
        // Four characters are expected, hours then minutes; in 12-hour mode "hhmm" turns 21:07
        // into 0907, giving digits 0, 9, 0, 7.
        String timeFormat = DateFormatUtils.formatTime(m24HourFormat ? "HHmm" : "hhmm");
        // Each character must be a decimal digit or Integer.parseInt throws NumberFormatException,
        // and more than four characters would run past the end of mCurrentTimeArray.
        for (int i = 0; i < timeFormat.length(); i++) {
            char c = timeFormat.charAt(i);
            mCurrentTimeArray[i] = Integer.parseInt(String.valueOf(c));
        }
        mHour1.setText(String.valueOf(mCurrentTimeArray[0]));
        mHour2.setText(String.valueOf(mCurrentTimeArray[1]));
        mMinute1.setText(String.valueOf(mCurrentTimeArray[2]));
        mMinute2.setText(String.valueOf(mCurrentTimeArray[3]));
        // The accessibility description uses DateUtils flags in which the 24-hour setting picks
        // one of two bits, while the other bits stay the same for both modes.
        int flags = (m24HourFormat ? 32 : 16) | 0x4c;
        mTimeContainer.setContentDescription(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), flags));
    }

    @Override
    public Calendar getClockCalendar() {
        return mCalendar;
    }

    /**
     * Only stores the factor; sizes change at the next initLayoutParams call, which
     * setClockStyleInfo makes right after setting it.
     */
    public void setScaleRadio(float radio) {
        mRadio = radio;
    }

    /**
     * Picks margins and text sizes on two axes: type 1 versus any other type, and 180-degree
     * rotation versus any other rotation. The parameter objects are changed in place, then handed
     * back at the end. Only the fields named in the chosen branch are written, so any margin not
     * mentioned there keeps its earlier value.
     */
    private void initLayoutParams() {
        // The casts require the time container to sit in a FrameLayout and every other child to
        // sit in a LinearLayout; a different parent type throws ClassCastException.
        FrameLayout.LayoutParams timeLp = (FrameLayout.LayoutParams) mTimeContainer.getLayoutParams();
        LinearLayout.LayoutParams hour1Lp = (LinearLayout.LayoutParams) mHour1.getLayoutParams();
        LinearLayout.LayoutParams hour2Lp = (LinearLayout.LayoutParams) mHour2.getLayoutParams();
        LinearLayout.LayoutParams minute1Lp = (LinearLayout.LayoutParams) mMinute1.getLayoutParams();
        LinearLayout.LayoutParams minute2Lp = (LinearLayout.LayoutParams) mMinute2.getLayoutParams();
        LinearLayout.LayoutParams colonContainerLp = (LinearLayout.LayoutParams) mColonContainer.getLayoutParams();
        LinearLayout.LayoutParams colon1Lp = (LinearLayout.LayoutParams) mColon1.getLayoutParams();
        LinearLayout.LayoutParams colon2Lp = (LinearLayout.LayoutParams) mColon2.getLayoutParams();
        LinearLayout.LayoutParams dateLp = (LinearLayout.LayoutParams) mDateText.getLayoutParams();
        LinearLayout.LayoutParams weekLp = (LinearLayout.LayoutParams) mWeekText.getLayoutParams();
        LinearLayout.LayoutParams batteryLp = (LinearLayout.LayoutParams) mBatteryView.getLayoutParams();
        int rotation = mClockInfo.getRotation();
        boolean isTibetan = FontUtils.isTibetan(mContext);
        // The week line is drawn at 0.75 of the date text size when FontUtils.isTibetan reports
        // true, otherwise at full size; a 40 px date size gives a 30 px week line.
        float infoScaleBaseLevel = isTibetan ? 0.75f : 1;
        // Type 1 uses the unrotated resource set in both rotations and anchors date, week and
        // battery by start margins; the non-180 variant also sets an end margin on the time
        // container.
        if (1 ==  mClockInfo.getType()) {
            if (rotation == Surface.ROTATION_180) {
                timeLp.topMargin = (int) getDimen(R.dimen.tiny_pets_time_container_margin_top);
                hour1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_hour1_margin_start));
                hour2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_hour2_margin_start));
                minute1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_minute1_margin_start));
                minute2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_minute2_margin_start));
                minute2Lp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_minute2_margin_end));
                mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));

                colonContainerLp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colonContainerLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_colon_container_margin_start));
                colonContainerLp.topMargin = (int) getDimen(R.dimen.tiny_pets_colon_container_margin_top);
                colon1Lp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon1Lp.height = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.height = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.topMargin = (int) getDimen(R.dimen.tiny_pets_colon_margin_top);

                // Type 1 places the info lines by start margin, whereas the other types below use
                // end margins for the same views.
                dateLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_aod_date_margin_start));
                if (isTibetan) {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top_tibetan);
                } else {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top);
                }
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_date_text_size));
                weekLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_aod_week_margin_start));
                if (isTibetan) {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top_tibetan);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top_tibetan);
                } else {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top);
                }
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoScaleBaseLevel * getDimen(R.dimen.tiny_pets_date_text_size));
                batteryLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_aod_battert_margin_start));
            } else {
                // Only this non-180 variant writes the time container's end margin; the 180-degree
                // variant above leaves it as it was.
                timeLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_time_container_margin_end));
                timeLp.topMargin = (int) getDimen(R.dimen.tiny_pets_time_container_margin_top);
                hour1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_hour1_margin_start));
                hour2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_hour2_margin_start));
                minute1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_minute1_margin_start));
                minute2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_minute2_margin_start));
                minute2Lp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_minute2_margin_end));
                mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));

                colonContainerLp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colonContainerLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_colon_container_margin_start));
                colonContainerLp.topMargin = (int) getDimen(R.dimen.tiny_pets_colon_container_margin_top);
                colon1Lp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon1Lp.height = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.height = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.topMargin = (int) getDimen(R.dimen.tiny_pets_colon_margin_top);

                dateLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_aod_date_margin_start));
                if (isTibetan) {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top_tibetan);
                } else {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top);
                }
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_date_text_size));
                weekLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_aod_week_margin_start));
                if (isTibetan) {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top_tibetan);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top_tibetan);
                } else {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top);
                }
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoScaleBaseLevel * getDimen(R.dimen.tiny_pets_date_text_size));
                batteryLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_aod_battert_margin_start));
            }
        } else {
            // Every type other than 1 has a dedicated resource set for 180-degree rotation,
            // covering digits, colons and info lines.
            if (rotation == Surface.ROTATION_180) {
                timeLp.topMargin = (int) getDimen(R.dimen.tiny_pets_180_time_container_margin_top);
                hour1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_180_hour1_margin_start));
                hour2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_180_hour2_margin_start));
                minute1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_180_minute1_margin_start));
                minute2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_180_minute2_margin_start));
                minute2Lp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_180_minute2_margin_end));
                mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_180_time_text_size));
                mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_180_time_text_size));
                mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_180_time_text_size));
                mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_180_time_text_size));

                colonContainerLp.width = (int) getDimen(R.dimen.tiny_pets_180_colon_size);
                colonContainerLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_180_colon_container_margin_start));
                colonContainerLp.topMargin = (int) getDimen(R.dimen.tiny_pets_180_colon_container_margin_top);
                colon1Lp.width = (int) getDimen(R.dimen.tiny_pets_180_colon_size);
                colon1Lp.height = (int) getDimen(R.dimen.tiny_pets_180_colon_size);
                colon2Lp.width = (int) getDimen(R.dimen.tiny_pets_180_colon_size);
                colon2Lp.height = (int) getDimen(R.dimen.tiny_pets_180_colon_size);
                colon2Lp.topMargin = (int) getDimen(R.dimen.tiny_pets_180_colon_margin_top);

                dateLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_180_date_margin_end));
                if (isTibetan) {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_180_date_margin_top_tibetan);
                } else {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_180_date_margin_top);
                }
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_180_date_text_size));
                weekLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_180_week_margin_end));
                // With FontUtils.isTibetan true, this branch takes the week and battery top
                // margins from the non-180 resources, unlike the other values set here.
                if (isTibetan) {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top_tibetan);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top_tibetan);
                } else {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_180_week_margin_top);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_180_battery_margin_top);
                }
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoScaleBaseLevel * getDimen(R.dimen.tiny_pets_180_date_text_size));
                batteryLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_180_battery_margin_end));
            } else {
                // Other types in any rotation except 180 share the base resources with type 1 but
                // anchor date, week and battery by end margins.
                timeLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_time_container_margin_end));
                timeLp.topMargin = (int) getDimen(R.dimen.tiny_pets_time_container_margin_top);
                hour1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_hour1_margin_start));
                hour2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_hour2_margin_start));
                minute1Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_minute1_margin_start));
                minute2Lp.setMarginStart((int) getDimen(R.dimen.tiny_pets_minute2_margin_start));
                minute2Lp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_minute2_margin_end));
                mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));
                mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_time_text_size));

                colonContainerLp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colonContainerLp.setMarginStart((int) getDimen(R.dimen.tiny_pets_colon_container_margin_start));
                colonContainerLp.topMargin = (int) getDimen(R.dimen.tiny_pets_colon_container_margin_top);
                colon1Lp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon1Lp.height = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.width = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.height = (int) getDimen(R.dimen.tiny_pets_colon_size);
                colon2Lp.topMargin = (int) getDimen(R.dimen.tiny_pets_colon_margin_top);

                dateLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_date_margin_end));
                if (isTibetan) {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top_tibetan);
                } else {
                    dateLp.topMargin = (int) getDimen(R.dimen.tiny_pets_date_margin_top);
                }
                mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_pets_date_text_size));
                weekLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_week_margin_end));
                if (isTibetan) {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top_tibetan);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top_tibetan);
                } else {
                    weekLp.topMargin = (int) getDimen(R.dimen.tiny_pets_week_margin_top);
                    batteryLp.topMargin = (int) getDimen(R.dimen.tiny_pets_battery_margin_top);
                }
                mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoScaleBaseLevel * getDimen(R.dimen.tiny_pets_date_text_size));
                batteryLp.setMarginEnd((int) getDimen(R.dimen.tiny_pets_battery_margin_end));
            }
        }
        // Setting the changed parameters back makes each view request a new layout, so the edited
        // margins and sizes take effect on the next pass.
        mHour1.setLayoutParams(hour1Lp);
        mHour2.setLayoutParams(hour2Lp);
        mMinute1.setLayoutParams(minute1Lp);
        mMinute2.setLayoutParams(minute2Lp);
        mColon1.setLayoutParams(colon1Lp);
        mColon2.setLayoutParams(colon2Lp);
        mColonContainer.setLayoutParams(colonContainerLp);
        mDateText.setLayoutParams(dateLp);
        mWeekText.setLayoutParams(weekLp);
        mBatteryView.setLayoutParams(batteryLp);
        mTimeContainer.setLayoutParams(timeLp);
    }

    /**
     * Converts a dimension resource to whole pixels and then applies mRadio; for example 100 px
     * with mRadio 0.75 gives 75.0, and callers casting to int drop any fraction.
     */
    private float getDimen(int res) {
        return (float) mContext.getResources().getDimensionPixelSize(res) * mRadio;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of default locale leads to work here; other configuration changes are
        // ignored beyond the superclass call.
        Locale curLocale = Locale.getDefault();
        if (!mCurrentLocale.equals(curLocale)) {
            mCurrentLocale = curLocale;
            // Fonts are reloaded and layout rebuilt because the result of FontUtils.isTibetan, and
            // with it margins and the week text size, depends on the current locale.
            Typeface infoTypeface = FontUtils.getMiSans(700);
            mDateText.setTypeface(infoTypeface);
            mWeekText.setTypeface(infoTypeface);
            // initLayoutParams reads mClockInfo, so this path depends on setClockStyleInfo having
            // stored a style before the locale changes.
            initLayoutParams();
        }
    }
}
