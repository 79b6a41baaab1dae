/*
 * Shows the fourth clock digit (the second minute digit by its field name), the date-and-week text
 * and the battery views of the bubble clock's top layer, in both the normal and the AOD look.
 * onFinishInflate finds the child views, and setClockStyleInfo must then be given a
 * BubbleClockTopInfo before updateTime runs, because updateTime, getDimen and getMarginAOD all
 * read mClockInfo. setClockStyleInfo may scale the layout, loads digit resources, draws the time
 * and then applies colours and blur. The scale held in that info also drives every size in
 * updateLayoutParams through getDimen.
 */
package com.miui.clock.tiny.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.Util;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.model.TinyMiuiBaseClock;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.tiny.widget.BatteryView;

import miuix.pickerwidget.date.Calendar;

/**
 * Control the views and data of bubble clock's TopView
 *
 */
public class BubbleClockTopView extends TinyMiuiBaseClock {

    /**
     * Digit view for the fourth time entry; styles 0 and 1 get a clock drawable for the shader,
     * while other styles get a plain image drawable.
     */
    protected ShaderView mMinute2View;

    protected ImageView mMinute2AodView;

    private TextView mDateWeek;

    /**
     * Set only by setClockStyleInfo; stays null until a BubbleClockTopInfo arrives, and most
     * methods dereference it without a check.
     */
    private BubbleClockTopInfo mClockInfo;

    /**
     * Written by setScale but not read here; getDimen takes its factor from mClockInfo.getScale()
     * instead.
     */
    private float mScale;

    protected Configuration mConfiguration;

    private BatteryView mBatteryView;

    private BatteryView mNotificationBatteryView;

    public BubbleClockTopView(Context context) {
        this(context, null);
    }

    public BubbleClockTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleClockTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A copy of the configuration at inflate time, kept so it can be compared with later
        // configurations.
        mConfiguration = new Configuration(getContext().getResources().getConfiguration());
        mCalendar = new Calendar();
        mMinute2View = findViewById(R.id.minute2);
        mMinute2AodView = findViewById(R.id.minute2_aod);
        mDateWeek = findViewById(R.id.date_week);
        mBatteryView = findViewById(R.id.battery_bubble);
        mNotificationBatteryView = findViewById(R.id.notification_battery_bubble);
    }

    @Override
    public void updateTime() {
        // The base call refreshes mCurrentTimeArray, the calendar and resourceStatus read below.
        super.updateTime();

        // Fourth entry of the time array; it indexes both the clock drawables and the AOD resource
        // array.
        int minute2Index = mCurrentTimeArray[3];

        // Update digital clock; styles 0 and 1 draw through the shader
        mMinute2View.setStyle(mClockInfo.getClockStyle());
        if (mClockInfo.getClockStyle() == 0
                || mClockInfo.getClockStyle() == 1) {
            // When resources are unavailable the digit is cleared and the method returns early, so
            // the AOD digit and the date text keep their previous content.
            if (!resourceStatus) {
                mMinute2View.setClockDrawable(null);
                return;
            }
            mMinute2View.setClockDrawable(mClockInfo.getCLockDrawable(minute2Index));
        } else {
            if (!resourceStatus) {
                mMinute2View.setImageDrawable(null);
                return;
            }
            mMinute2View.setImageDrawable(mClockInfo.getCLockDrawable(minute2Index));
        }

        // Update AOD mode
        Drawable minute2Drawable = ContextCompat.getDrawable(
                mContext, mClockInfo.getAodResource()[minute2Index]);
        minute2Drawable.setTint(mClockInfo.getAODColor());
        mMinute2AodView.setImageDrawable(minute2Drawable);

        // Compatible with Tibetan in 180 degree
        if (FontUtils.isTibetan(mContext) && mClockInfo.getRotation() == 2) {
            String date = mCalendar.format(mContext, mContext.getString(
                    R.string.tiny_bubble_date_format));
            String week = mCalendar.format(mContext, mContext.getString(
                    R.string.tiny_bubble_week_format));
            mDateWeek.setText(Html.fromHtml(date + "<br>" + week));
        } else {
            mDateWeek.setText(mCalendar.format(mContext, mContext.getString(
                    R.string.tiny_bubble_date_week_format)));
        }

        // Screen readers get a text built by SimpleDateFormat from the current system time,
        // independent of the layout chosen above.
        mDateWeek.setContentDescription(BubbleClockView.getDateWeekFormatForContentDesc(mContext));

    }

    /**
     * Set clock scale
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Set BubbleClockTopInfo
     */
    @Override
    public void setClockStyleInfo(TinyClockInfo clockInfo) {
        // An argument of any other type is ignored, so a previously set info stays in use.
        if (clockInfo instanceof BubbleClockTopInfo) {
            mClockInfo = (BubbleClockTopInfo) clockInfo;
        }

        if (mClockInfo == null) {
            return;
        }

        // Only types 2, 3 and 4 show the normal battery and get a custom scale. The scale is kept
        // only if it is positive and differs from 1 by more than 0.001. For example, 0.8 scales
        // the layout, while 0 or 1.0005 is reset to 1.0, so getDimen then multiplies by exactly 1.
        if (mClockInfo.getType() == 2
                || mClockInfo.getType() == 3
                || mClockInfo.getType() == 4) {
            mBatteryView.setNeedShowNormal(true);
            if (mClockInfo.getScale() > 0 && Math.abs(mClockInfo.getScale() - 1.0f) > 0.001f) {
                setScale(mClockInfo.getScale());
                updateLayoutParams();
            } else {
                mClockInfo.setScale(1.0f);
            }
        }

        // Digit resources are prepared before updateTime, which reads the clock drawables and AOD
        // resources from this info.
        mClockInfo.initClockDigtalResources();
        updateTime();

        mMinute2View.setPrimaryColor(mClockInfo.getPrimaryColor());

        // Runs last, so the colours and blur come from the final info, after the digits are drawn.
        updateDateWeekAndBatteryColor();
    }

    /**
     * Applies text, battery and blur colours according to the template. Templates that are neither
     * bubble 3D nor solid 3D keep whatever colours the views already have.
     */
    private void updateDateWeekAndBatteryColor() {
        if (Util.isBubble3DTemplate(mClockInfo.getTemplateId(),
                mClockInfo.getClockStyle())) {
            int enableBlur = isBackgroundBlurEnabled(mContext);
            // Earlier blend colours and pass blur are cleared first, so a repeated call starts
            // from a clean state whichever branch it then takes.
            MiuiBlurUtils.clearMemberBlendColor(mDateWeek);
            MiuiBlurUtils.clearContainerPassBlur(mDateWeek);
            mBatteryView.clearBatteryViewBlendColor();
            mBatteryView.clearBatteryViewPassBlur();
            // Blur is used only when isBackgroundBlurEnabled returns exactly 1. The view itself
            // becomes the blur container with a radius from resources, and the date and battery
            // blend the secondary colour over the dark default depending on whether the wallpaper
            // is light.
            if (enableBlur == 1) {
                mBatteryView.setNeedBlur(true);
                mDateWeek.setTextColor(DEFAULT_BLEND_DARK_COLOR);
                mBatteryView.setBatteryColor(DEFAULT_BLEND_DARK_COLOR);

                int secondaryColor = mClockInfo.getSecondaryBlendColor();
                MiuiBlurUtils.setContainerPassBlur(this,
                        mContext.getResources().getDimensionPixelSize(R.dimen.tiny_buble_blur_radius));

                boolean isLight = !mClockInfo.isWallpaperDark();
                MiuiBlurUtils.setMemberBlendColors(mDateWeek, isLight,
                        secondaryColor, DEFAULT_BLEND_DARK_COLOR);
                mBatteryView.setViewBlur(isLight,
                        secondaryColor, DEFAULT_BLEND_DARK_COLOR);
            } else {
                mBatteryView.setNeedBlur(false);
                mDateWeek.setTextColor(mClockInfo.getSecondaryColor());
                mBatteryView.setBatteryColor(mClockInfo.getSecondaryColor());
            }
        } else if (Util.isBubbleSolid3DTemplate(mClockInfo.getTemplateId(),
                mClockInfo.getClockStyle())) {
            mDateWeek.setTextColor(mClockInfo.getSecondaryColor());
            mBatteryView.setBatteryColor(mClockInfo.getSecondaryColor());
            mNotificationBatteryView.setBatteryColor(mClockInfo.getSecondaryColor());
        }
    }

    /**
     * Re-anchors the digit, date and battery to the parent's top-right. Every size, margin and the
     * date text size come from getDimen, so they follow the info's scale. For example, a 40px
     * dimen at scale 0.8 gives 32px. The battery is placed below date_week and gets the same
     * scale.
     */
    private void updateLayoutParams() {
        ConstraintLayout.LayoutParams minute2Params = (ConstraintLayout.LayoutParams)
                mMinute2View.getLayoutParams();
        ConstraintLayout.LayoutParams dateParams = (ConstraintLayout.LayoutParams)
                mDateWeek.getLayoutParams();
        ConstraintLayout.LayoutParams batteryParams = (ConstraintLayout.LayoutParams)
                mBatteryView.getLayoutParams();

        int rotation = mClockInfo.getRotation();
        mBatteryView.setScale(mClockInfo.getScale());
        // Both branches set the same constraints and differ only in the margin dimens, which use
        // the _180 set for rotation 2 and the _0 set otherwise.
        if (rotation == 2) {
            // 180 模板
            // minute2
            minute2Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            minute2Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            // A value of 0 here is ConstraintLayout's parent id, so these constraints attach to
            // the parent's edges.
            minute2Params.topToTop = 0;
            minute2Params.rightToRight = 0;
            minute2Params.topMargin = getDimen(R.dimen.tiny_bubble_minute2_margin_top_180);
            minute2Params.setMarginEnd(
                    getDimen(R.dimen.tiny_bubble_minute2_margin_end_180));
            mMinute2View.setLayoutParams(minute2Params);
            // date_week
            dateParams.bottomToBottom = 0;
            dateParams.rightToRight = 0;
            dateParams.bottomMargin =
                    getDimen(R.dimen.tiny_bubble_date_week_margin_bottom_180);
            dateParams.setMarginEnd(
                    getDimen(R.dimen.tiny_bubble_date_week_margin_end_180));
            mDateWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.tiny_bubble_date_week_text_size));
            mDateWeek.setLayoutParams(dateParams);
            // battery
            batteryParams.topToBottom = R.id.date_week;
            batteryParams.rightToRight = 0;
            batteryParams.topMargin =
                    getDimen(R.dimen.tiny_bubble_battery_text_margin_top_180);
            batteryParams.setMarginEnd(
                    getDimen(R.dimen.tiny_bubble_battery_text_margin_end_180));
            mBatteryView.setLayoutParams(batteryParams);
        } else {
            // 0 模板
            // minute2
            minute2Params.width = getDimen(R.dimen.tiny_bubble_hour_and_minute_width);
            minute2Params.height = getDimen(R.dimen.tiny_bubble_hour_and_minute_height);
            minute2Params.topToTop = 0;
            minute2Params.rightToRight = 0;
            minute2Params.topMargin = getDimen(R.dimen.tiny_bubble_minute2_margin_top_0);
            minute2Params.setMarginEnd(
                    getDimen(R.dimen.tiny_bubble_minute2_margin_end_0));
            mMinute2View.setLayoutParams(minute2Params);
            // date_week
            dateParams.bottomToBottom = 0;
            dateParams.rightToRight = 0;
            dateParams.bottomMargin =
                    getDimen(R.dimen.tiny_bubble_date_week_margin_bottom_0);
            dateParams.setMarginEnd(
                    getDimen(R.dimen.tiny_bubble_date_week_margin_end_0));
            mDateWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getDimen(R.dimen.tiny_bubble_date_week_text_size));
            mDateWeek.setLayoutParams(dateParams);
            // battery
            batteryParams.topToBottom = R.id.date_week;
            batteryParams.rightToRight = 0;
            batteryParams.topMargin =
                    getDimen(R.dimen.tiny_bubble_battery_text_margin_top_0);
            batteryParams.setMarginEnd(
                    getDimen(R.dimen.tiny_bubble_battery_text_margin_end_0));
            mBatteryView.setLayoutParams(batteryParams);
        }
    }

    /**
     * Return BubbleClockTopInfo
     */
    @Override
    public BubbleClockTopInfo getClockStyleInfo() {
        return mClockInfo;
    }

    /**
     * Get clock view by type
     */
    @Override
    public View getIClockView(TinyClockViewType type) {
        switch (type) {
            case MIN2:
                return mMinute2View;
            case MIN2_AOD:
                return mMinute2AodView;
            case DATE:
                return mDateWeek;
            case BATTERY:
                return mBatteryView;
            case NOTIFICATION_BATTERY:
                return mNotificationBatteryView;
            default:
                return this;
        }
    }

    /**
     * Set battery color
     */
    @Override
    public void setBatteryColor(int color) {
        // Only the main battery view is recoloured; the notification battery keeps its colour.
        mBatteryView.setBatteryColor(color);
    }

    /**
     * Set battery level
     */
    @Override
    public void setBatteryLevel(int batteryLevel) {
        // Both battery views receive the level, so they stay in step.
        mBatteryView.setBatteryLevel(batteryLevel);
        mNotificationBatteryView.setBatteryLevel(batteryLevel);
    }

    @Override
    public int getMarginAOD() {
        // Uses the raw pixel size without the clock scale, unlike getDimen.
        if (mClockInfo.getRotation() == 2) {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.splicing_margin_start_aod_180);
        } else {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.splicing_margin_start_aod_0);
        }
    }

    @Override
    protected int getDimen(int id) {
        // Converts the dimen to pixels, multiplies it by the info's scale and truncates. For
        // example, 45px at scale 0.9 gives 40.5, which becomes 40.
        return (int) (mContext.getResources().getDimensionPixelSize(id) * mClockInfo.getScale());
    }
}
