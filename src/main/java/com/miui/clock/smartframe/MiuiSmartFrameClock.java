/*
 * Lays out a frame-style clock on top of MiuiSmartFrameBase, using four digit views, a line, a
 * date and a week label inside a container. After inflation it looks up the line, container and
 * the hour and minute spacers. Each updateTime call runs the base update, then re-applies sizes,
 * margins and constraints from dimension resources, places the date and week text on one or two
 * lines, and recolors everything from the clock info's primary color. When the primary color is
 * automatic, a palette change triggers a full updateTime so the new color and layout are applied
 * together.
 */
package com.miui.clock.smartframe;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.BaseLineSpaceView;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DeviceConfig;

import java.util.Map;

public class MiuiSmartFrameClock extends MiuiSmartFrameBase {
    private View mLineView;
    private View mClockContainer;
    private BaseLineSpaceView mHourSpace;
    private BaseLineSpaceView mMinuteSpace;

    public MiuiSmartFrameClock(Context context) {
        super(context);
    }

    public MiuiSmartFrameClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These lookups must run before updateTime or updateViewsLayoutParams, because both
     * dereference the fields without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLineView = findViewById(R.id.view_line);

        mClockContainer = findViewById(R.id.clock_container);

        mHourSpace = findViewById(R.id.hour_space);
        mMinuteSpace = findViewById(R.id.minute_space);
    }

    @Override
    public void updateTime() {
        // The base update runs first; layoutWeekText later measures whatever text the date and
        // week views hold at that point.
        super.updateTime();
        updateViewsLayoutParams();
        int currentOrientation = getResources().getConfiguration().orientation;
        ConstraintLayout.LayoutParams clockContainerLayoutParams = (ConstraintLayout.LayoutParams) mClockContainer.getLayoutParams();
        clockContainerLayoutParams.width = getDimen(R.dimen.miui_smart_frame_clock_width);
        // The 1.0f multiplier, like the 1.0f passed to layoutWeekText, leaves the resource sizes
        // unscaled.
        clockContainerLayoutParams.height = (int) (getDimen(R.dimen.miui_smart_frame_clock_height) * 1.0f);
        // On a pad in landscape the container is held only at the parent's start with a resource
        // margin; in every other case it is constrained to both parent edges with no start margin,
        // which centres it horizontally.
        if (DeviceConfig.PAD_DEVICE && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            clockContainerLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            clockContainerLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            clockContainerLayoutParams.setMarginStart(getDimen(R.dimen.miui_smart_frame_clock_margin_start));
        } else {
            clockContainerLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            clockContainerLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            clockContainerLayoutParams.setMarginStart(0);
        }
        clockContainerLayoutParams.topMargin = getDimen(R.dimen.miui_smart_frame_clock_margin_top);
        // Reassigning the params makes the container pick up the changed constraints and margins
        // on the next layout.
        mClockContainer.setLayoutParams(clockContainerLayoutParams);
        layoutWeekText(1.0f);
        // setTextColor reads mClockInfo directly, so clock info must be set before updateTime is
        // called.
        setTextColor();
    }

    /**
     * Every size and margin here is multiplied by scale. The week text always gets the same bottom
     * and end margins, while the date text is placed either beside the week text or above it,
     * depending on how long the two texts are together.
     */
    private void layoutWeekText(float scale) {
        int dateSize = (int) (getDimen(R.dimen.miui_smart_frame_clock_date_text_size) * scale);
        mWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        mDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        ConstraintLayout.LayoutParams weekLayoutParams = (ConstraintLayout.LayoutParams) mWeekText.getLayoutParams();
        ConstraintLayout.LayoutParams dateLayoutParams = (ConstraintLayout.LayoutParams) mDateText.getLayoutParams();
        int dateTextMarginBottom = (int) (getDimen(R.dimen.miui_smart_frame_clock_date_margin_bottom) * scale);
        int dateTextMarginEnd = (int) (getDimen(R.dimen.miui_smart_frame_clock_week_margin_end) * scale);
        weekLayoutParams.bottomMargin = dateTextMarginBottom;
        weekLayoutParams.setMarginEnd(dateTextMarginEnd);

        // The date and week strings are measured as one string; a true result from measureWeekSize
        // selects the two-line arrangement.
        String text = mDateText.getText().toString() + mWeekText.getText().toString();
        boolean isTwoLine = measureWeekSize(text);
        // Two lines: the date aligns to the parent's end and sits above current_week, separated by
        // the two-line margin. One line: the date ends at the week's start and sits above
        // view_line, with the same bottom margin as the week.
        if (isTwoLine) {
            dateLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            dateLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            dateLayoutParams.bottomToTop = R.id.current_week;
            dateLayoutParams.bottomMargin = (int) (getDimen(R.dimen.miui_smart_frame_clock_week_twoline_margin_top) * scale);
            dateLayoutParams.setMarginEnd(dateTextMarginEnd);
        } else {
            dateLayoutParams.endToStart = R.id.current_week;
            dateLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            dateLayoutParams.bottomToTop = R.id.view_line;
            dateLayoutParams.bottomMargin = dateTextMarginBottom;
            dateLayoutParams.setMarginEnd((int) (getDimen(R.dimen.miui_smart_frame_clock_date_margin_end) * scale));
        }

        mWeekText.setLayoutParams(weekLayoutParams);
        mDateText.setLayoutParams(dateLayoutParams);
    }

    /**
     * Sets the spacer top margins, the digits' start margins and text size, and the line's height
     * and top margin, all from dimension resources.
     */
    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams hourDivideLayoutParams = (ConstraintLayout.LayoutParams) mHourSpace.getLayoutParams();
        hourDivideLayoutParams.topMargin = (int) (getDimen(R.dimen.miui_smart_frame_clock_hour_margin_top) * 1.0f);
        ConstraintLayout.LayoutParams minuteDivideLayoutParams = (ConstraintLayout.LayoutParams) mMinuteSpace.getLayoutParams();
        minuteDivideLayoutParams.topMargin = (int) (getDimen(R.dimen.miui_smart_frame_clock_minute_margin_top) * 1.0f);

        ConstraintLayout.LayoutParams hour1LayoutParams = (ConstraintLayout.LayoutParams) mTimeHour1Text.getLayoutParams();
        ConstraintLayout.LayoutParams hour2LayoutParams = (ConstraintLayout.LayoutParams) mTimeHour2Text.getLayoutParams();
        ConstraintLayout.LayoutParams minute1LayoutParams = (ConstraintLayout.LayoutParams) mTimeMinute1Text.getLayoutParams();
        ConstraintLayout.LayoutParams minute2LayoutParams = (ConstraintLayout.LayoutParams) mTimeMinute2Text.getLayoutParams();

        int narrowspace = (int) (getDimen(R.dimen.miui_smart_frame_clock_time_margin_start) * 1.0f);
        int widespace = (int) (getDimen(R.dimen.miui_smart_frame_clock_time_letter_space) * 1.0f);
        // Left to right, each first digit gets the narrow start margin and each second digit the
        // wide one; right to left swaps them, because start is then the right-hand side.
        if (DeviceConfig.isRTL()) {
            hour1LayoutParams.setMarginStart(widespace);
            hour2LayoutParams.setMarginStart(narrowspace);
            minute1LayoutParams.setMarginStart(widespace);
            minute2LayoutParams.setMarginStart(narrowspace);
        } else {
            hour1LayoutParams.setMarginStart(narrowspace);
            hour2LayoutParams.setMarginStart(widespace);
            minute1LayoutParams.setMarginStart(narrowspace);
            minute2LayoutParams.setMarginStart(widespace);
        }

        mTimeHour1Text.setLayoutParams(hour1LayoutParams);
        mTimeHour2Text.setLayoutParams(hour2LayoutParams);
        mTimeMinute1Text.setLayoutParams(minute1LayoutParams);
        mTimeMinute2Text.setLayoutParams(minute2LayoutParams);
        // All four digits use one pixel size; COMPLEX_UNIT_PX keeps the value from getDimen from
        // being scaled again by density.
        int timeSize = (int) (getDimen(R.dimen.miui_smart_frame_clock_time_text_size) * 1.0f);
        mTimeHour1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mTimeHour2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mTimeMinute1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mTimeMinute2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);

        ConstraintLayout.LayoutParams lineLayoutParams = (ConstraintLayout.LayoutParams) mLineView.getLayoutParams();
        lineLayoutParams.height = (int) (getDimen(R.dimen.miui_smart_frame_clock_line_height) * 1.0f);
        lineLayoutParams.topMargin = (int) (getDimen(R.dimen.miui_smart_frame_clock_line_margin_top) * 1.0f);
    }

    @Override
    public void setClockPalette(int type, boolean isBright, Map<String, Integer> colorMap, boolean isWallpaperChange) {
        super.setClockPalette(type, isBright, colorMap, isWallpaperChange);
        // A full updateTime is needed, not just a recolor, so the layout and the colors are
        // refreshed from the current clock info together.
        if (mClockInfo != null && mClockInfo.isAutoPrimaryColor()) {
            updateTime();
        }
    }

    /**
     * The digits and the line take the primary color as it is; the date and week take that color
     * passed through ColorUtils.blendColor with 0.6f.
     */
    private void setTextColor() {
        mTimeHour1Text.setTextColor(mClockInfo.getPrimaryColor());
        mTimeHour2Text.setTextColor(mClockInfo.getPrimaryColor());
        mTimeMinute1Text.setTextColor(mClockInfo.getPrimaryColor());
        mTimeMinute2Text.setTextColor(mClockInfo.getPrimaryColor());
        mLineView.setBackgroundColor(mClockInfo.getPrimaryColor());
        mDateText.setTextColor(ColorUtils.blendColor(mClockInfo.getPrimaryColor(), 0.6f));
        mWeekText.setTextColor(ColorUtils.blendColor(mClockInfo.getPrimaryColor(), 0.6f));
    }

    @Override
    public View getIClockView(ClockViewType view) {
        // Only LINE is answered here; every other type goes to the base class.
        if (view == ClockViewType.LINE) {
            return mLineView;
        } else {
            return super.getIClockView(view);
        }
    }
}
