/*
 * Lays out and drives the oversize B clock face with the AOD colours, gradients and sizes from an
 * OversizeBAodInfo, showing four digit views in an hour group and a minute group beside a date and
 * weekday block. onFinishInflate binds the views and picks the digit font by device class.
 * mClockInfo stays null until setClockStyleInfo stores it and then refreshes colours, layout and
 * date layout, so the colour and layout methods that check it skip their work before then.
 * updateTime writes the digits and texts, and getBatteryMarginStart repeats the arithmetic of
 * updateViewsLayoutParams so the battery lines up with the date block.
 */
package com.miui.clock.oversize.b;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.FontHumaneMono;
import com.miui.clock.module.FontHumaneRegularMono;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;

import miuix.pickerwidget.date.DateUtils;

public class OversizeBAodClock extends OversizeBBaseClock implements MiuiClockController.IClockView {
    protected OversizeBAodInfo mClockInfo;
    private LinearLayout mFullDateWeek;
    private LinearLayout mTimeHour;
    private LinearLayout mTimeMinute;
    private LinearLayout mTimeView;
    private TextView mWeek;
    private TextView mDate;

    public OversizeBAodClock(Context context) {
        super(context);
    }

    public OversizeBAodClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OversizeBAodClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeView = findViewById(R.id.time_view);
        mTimeHour = findViewById(R.id.oversize_b_hour);
        mTimeMinute = findViewById(R.id.oversize_b_minute);
        mDate = findViewById(R.id.oversize_b_date);
        mWeek = findViewById(R.id.oversize_b_week);
        mDate.setTypeface(FontUtils.getMiSans(330));
        mWeek.setTypeface(FontUtils.getMiSans(330));
        mFullDateWeek = findViewById(R.id.oversize_b_date_con);
        mTimeFontStyle = new FontHumaneMono();
        // Devices that are neither high-level nor in fold large-screen mode get the regular mono
        // font, which is the same condition under which updateViewsLayoutParams overlaps the
        // digits.
        if (!(DeviceConfig.isCupAndGupHighLevel() || DeviceConfig.inFoldLargeScreen(mContext))) {
            mTimeFontStyle = new FontHumaneRegularMono();
        }
        mHour1View.setFontStyle(mTimeFontStyle);
        mHour2View.setFontStyle(mTimeFontStyle);
        mMinute1View.setFontStyle(mTimeFontStyle);
        mMinute2View.setFontStyle(mTimeFontStyle);

        // mClockInfo is still null here unless set earlier, so only the base layout work runs at
        // this point.
        updateViewsLayoutParams();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // The four entries of mCurrentTimeArray, filled by the base updateTime, go in order to the
        // two hour digits and then the two minute digits.
        mHour1View.setIndex(mCurrentTimeArray[0]).build();
        mHour2View.setIndex(mCurrentTimeArray[1]).build();
        mMinute1View.setIndex(mCurrentTimeArray[2]).build();
        mMinute2View.setIndex(mCurrentTimeArray[3]).build();

        // The flag value depends on the 24-hour setting, so the spoken time follows the user's
        // clock format.
        int flags = m24HourFormat ? 32 : 16;
        mTimeView.setContentDescription(DateUtils.formatDateTime(
                mContext, System.currentTimeMillis(), flags | 0x4c));

        // set date
        mDate.setText(DateFormatUtils.formatTime(getResources().getString(R.string.format_month_day_style2)).toUpperCase());
        // The spoken date comes from a separate format string, so it can differ from the
        // upper-cased text shown.
        mDate.setContentDescription(mCalendar.format(mContext, mContext.getString(R.string
                .miui_magazine_clock_date_content_description)));

        // set week day
        mWeek.setText(ClassicClockTimeUtils.getDayOfWeekString(mContext, mCalendar));
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        // Assigned before the base call so that any override reached from there already sees the
        // new info.
        mClockInfo = (OversizeBAodInfo) clockInfo;
        super.setClockStyleInfo(clockInfo);
        updateColor();
        updateViewsLayoutParams();
        updateDateLayout();
    }

    @Override
    public void clearColorEffect(boolean clearAll) {
        super.clearColorEffect(clearAll);
        ClockEffectUtils.clearClockGradualEffect(mTimeHour, mClockInfo, clearAll);
        ClockEffectUtils.clearClockGradualEffect(mTimeMinute, mClockInfo, clearAll);
    }

    @Override
    public void updateGradientEffectColor(float[] gradientParams) {
        super.updateGradientEffectColor(gradientParams);
        // The base class can call this before setClockStyleInfo has run, so a null info stops
        // here.
        if (mClockInfo == null) return;
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // Hour and minute groups each get their own gradient, scaled by the same design
            // factor.
            float[] hour = ClockEffectUtils.scaleGradientParams(mClockInfo.getAodHourGradientParams(), getScaleByGradientDesign());
            float[] minute = ClockEffectUtils.scaleGradientParams(mClockInfo.getAodMinuteGradientParams(), getScaleByGradientDesign());
            ClockEffectUtils.setClockGradualEffect(hour, mTimeHour, mClockInfo, true, false, 1);
            ClockEffectUtils.setClockGradualEffect(minute, mTimeMinute, mClockInfo, true, false, 1);
        }
    }

    @Override
    protected void updateBlendColor() {
        // Requires mClockInfo to be set. Colours are refreshed only when the effect does not pick
        // a solid colour, and the blend colours are applied in both cases.
        if (!ClockEffectUtils.needPickSolidColor(mClockInfo.getClockEffect())) {
            updateColor();
        }
        updateClockBlendColor(mClockInfo.getAodBlendColor(), mClockInfo.getAodSecondaryBlendColor());
    }

    @Override
    public void updateClockBlendColor(int blendColor, int secondaryBlendColor) {
        updateClockColor(blendColor, secondaryBlendColor);
        // The info's AOD blend colours are applied after the passed ones, so they are the colours
        // left in place.
        updateClockColor(mClockInfo.getAodBlendColor(), mClockInfo.getAodSecondaryBlendColor());
        updateGradientEffectColor(getCurrentGradientParams());
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        if (mClockInfo == null) return;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mTimeView.getLayoutParams();
        lp.topMargin = getDimen(R.dimen.oversize_b_aod_margin_top);
        // On a fold in large-screen mode the right constraint is removed, so the time view is
        // placed by its start margin alone. Elsewhere it is tied to both parent edges with no left
        // margin.
        if (DeviceConfig.FOLD_DEVICE && DeviceConfig.inFoldLargeScreen(getContext())) {
            lp.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            lp.leftMargin = getDimen(R.dimen.oversize_b_aod_margin_start);
        } else {
            lp.leftMargin = 0;
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        mTimeView.setLayoutParams(lp);
        int hourAndMinuteLayoutWidth = getDimenByRatio(R.dimen.miui_oversize_b_time_w);
        int hourAndMinuteLayoutHeight = getDimenByRatio(R.dimen.miui_oversize_b_time_h);

        // Every digit gets the same ratio-scaled width and height, so the four views are equal in
        // size.
        mHour1View.setLayoutParams(new LinearLayout.LayoutParams(hourAndMinuteLayoutWidth, hourAndMinuteLayoutHeight));
        mHour2View.setLayoutParams(new LinearLayout.LayoutParams(hourAndMinuteLayoutWidth, hourAndMinuteLayoutHeight));
        mMinute1View.setLayoutParams(new LinearLayout.LayoutParams(hourAndMinuteLayoutWidth, hourAndMinuteLayoutHeight));
        mMinute2View.setLayoutParams(new LinearLayout.LayoutParams(hourAndMinuteLayoutWidth, hourAndMinuteLayoutHeight));

        LinearLayout.LayoutParams hourLayout = (LinearLayout.LayoutParams) mTimeHour.getLayoutParams();
        // Margins are reset to zero on each call so overlap margins from an earlier call do not
        // remain once the device state changes.
        hourLayout.setMarginEnd(0);
        mTimeHour.setLayoutParams(hourLayout);
        LinearLayout.LayoutParams minuteLayout = (LinearLayout.LayoutParams) mTimeMinute.getLayoutParams();
        minuteLayout.setMarginStart(0);
        mTimeMinute.setLayoutParams(minuteLayout);
        ConstraintLayout.LayoutParams dateLp = (ConstraintLayout.LayoutParams) mFullDateWeek.getLayoutParams();
        dateLp.setMarginStart(getDimen(R.dimen.miui_oversize_b_aod_date_margin1));
        mFullDateWeek.setLayoutParams(dateLp);

        // 高性能机型和折叠屏大屏幕设备不允许位移
        if (!DeviceConfig.isCupAndGupHighLevel() && !DeviceConfig.inFoldLargeScreen(getContext())) {
            // Each second digit moves back by one overlap, and each group gives up half of it at
            // the hour–minute boundary. With an overlap of 20 px, Hour2 starts at 20 px and the
            // two groups close the gap by 10 px each.
            LinearLayout.LayoutParams hourTimeLayoutParams2 = (LinearLayout.LayoutParams) mHour2View.getLayoutParams();
            hourTimeLayoutParams2.setMarginStart(getDimenByRatio(R.dimen.miui_oversize_b_time_overlapping));
            mHour2View.setLayoutParams(hourTimeLayoutParams2);
            LinearLayout.LayoutParams minTimeLayoutParams2 = (LinearLayout.LayoutParams) mMinute2View.getLayoutParams();
            minTimeLayoutParams2.setMarginStart(getDimenByRatio(R.dimen.miui_oversize_b_time_overlapping));
            mMinute2View.setLayoutParams(minTimeLayoutParams2);

            hourLayout.setMarginEnd(getDimenByRatio(R.dimen.miui_oversize_b_time_overlapping) / 2);
            mTimeHour.setLayoutParams(hourLayout);
            minuteLayout.setMarginStart(getDimenByRatio(R.dimen.miui_oversize_b_time_overlapping) / 2);
            mTimeMinute.setLayoutParams(minuteLayout);
            dateLp.setMarginStart(getDimen(R.dimen.miui_oversize_b_aod_date_margin2));
            mFullDateWeek.setLayoutParams(dateLp);
        }
        // Sizes are given in raw pixels because getDimen already returns pixel values.
        mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.oversize_b_aod_date_size));
        mWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.oversize_b_aod_date_size));
    }

    // 按设备缩放比例和固定系数 0.35 换算尺寸
    private int getDimenByRatio(int miuiClockMBNumW) {
        // The product is truncated to an int. For example, a 400 px dimension at scale 1.0 gives
        // 140.
        return (int) (getResources().getDimensionPixelSize(miuiClockMBNumW)
                * DeviceConfig.calculateScale(getContext()) * 0.35);
    }

    @Override
    public View getIClockView(ClockViewType type) {
        // Only the hour, minute, digit, date and weekday types are served here; every other type
        // goes to the base class.
        switch (type) {
            case FULL_HOUR:
                return mTimeHour;
            case FULL_MINUTE:
                return mTimeMinute;
            case HOUR1:
                return mHour1View;
            case HOUR2:
                return mHour2View;
            case MIN1:
                return mMinute1View;
            case MIN2:
                return mMinute2View;
            case FULL_WEEK:
                return mWeek;
            case FULL_DATE:
                return mDate;
            case FULL_DATE_WEEK:
                return mFullDateWeek;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    protected void onLanguageChanged() {
        // Only the date block depends on the language, so the digits keep their layout.
        updateDateLayout();
    }

    protected void updateDateLayout() {
        LinearLayout.LayoutParams week = (LinearLayout.LayoutParams) mWeek.getLayoutParams();
        // Chinese text and fold landscape put weekday and date side by side with a gap. Other
        // cases stack them vertically with no start margin.
        if (FontUtils.isChinese(mLanguage) || isFoldLandscape()) {
            mFullDateWeek.setOrientation(LinearLayout.HORIZONTAL);
            week.setMarginStart(getDimen(R.dimen.miui_oversize_b_date_margin));
        } else {
            mFullDateWeek.setOrientation(LinearLayout.VERTICAL);
            week.setMarginStart(0);
        }

        mWeek.setLayoutParams(week);
    }

    @Override
    public void updateColor() {
        super.updateColor();
        if (mClockInfo == null) {
            return;
        }
        // Hour digits take the primary AOD colour and minute digits the secondary one.
        mHour1View.updateColor(mClockInfo.getAodPrimaryColor());
        mHour2View.updateColor(mClockInfo.getAodPrimaryColor());
        mMinute1View.updateColor(mClockInfo.getAodSecondaryColor());
        mMinute2View.updateColor(mClockInfo.getAodSecondaryColor());
        // While magazine info is shown, the date and weekday switch to the magazine colour.
        if (mMagazineInfoVisible) {
            mDate.setTextColor(mClockInfo.getOriginMagazineColor());
            mWeek.setTextColor(mClockInfo.getOriginMagazineColor());
        } else {
            mDate.setTextColor(mClockInfo.getAodPrimaryColor());
            mWeek.setTextColor(mClockInfo.getAodPrimaryColor());
        }
    }

    @Override
    public int getBatteryMarginStart() {
        int batteryMarginStart;
        if (!DeviceConfig.inFoldLargeScreen(mContext)) {
            // Half the screen width minus two digit widths is the left edge of the four centred
            // digits, and the date margin is then added. With width 1080, digit width 140 and
            // margin 20, this gives 540 − 280 + 20 = 280.
            batteryMarginStart = getScreenWidth() / 2 - getDimenByRatio(R.dimen.miui_oversize_b_time_w) * 2
                    + getDimen(R.dimen.miui_oversize_b_aod_date_margin1);
            if (!DeviceConfig.isCupAndGupHighLevel()) {
                // This takes out the overlap shifts and the smaller date margin used by the
                // overlapping layout, so the battery follows the shifted date block.
                batteryMarginStart = batteryMarginStart - (getDimenByRatio(R.dimen.miui_oversize_b_time_overlapping)
                        + getDimenByRatio(R.dimen.miui_oversize_b_time_overlapping) / 2
                        + (getDimen(R.dimen.miui_oversize_b_aod_date_margin1) - getDimen(R.dimen.miui_oversize_b_aod_date_margin2)));
            }
        } else {
            // Left to right, the start margin is the time view's start margin plus the date
            // margin. Right to left, it is measured from the other edge, across the four digit
            // widths.
            if (!DeviceConfig.isRTL()) {
                batteryMarginStart = getDimen(R.dimen.oversize_b_aod_margin_start)
                        + getDimen(R.dimen.miui_oversize_b_aod_date_margin1);
            } else {
                batteryMarginStart = (getScreenWidth() - getDimenByRatio(R.dimen.miui_oversize_b_time_w) * 4
                        - getDimen(R.dimen.oversize_b_aod_margin_start))
                        + getDimen(R.dimen.miui_oversize_b_aod_date_margin1);
            }
        }
        return batteryMarginStart;
    }

    @Override
    public float getTopMargin() {
        // This is the same dimension used as the time view's top margin.
        return getDimen(R.dimen.oversize_b_aod_margin_top);
    }
}
