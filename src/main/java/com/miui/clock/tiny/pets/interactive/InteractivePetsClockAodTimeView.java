/*
 * Lays out and colors the always-on-display variant of the interactive pets clock face. The base
 * setClockStyleInfo stores the info and calls initColor, initWeek, initTime and initDate in that
 * order, then updateTime, and these overrides fill in those hooks. Every size goes through the
 * overridden getDimen, which multiplies the base design-scaled pixels by a fixed ratio of two
 * time-width dimensions, so the whole face grows or shrinks together. initColor writes the primary
 * color into the shared info object, and updateTime reads it back for the month text and the dot
 * tint.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.tiny.R;

public class InteractivePetsClockAodTimeView extends InteractivePetsClockTimeBase {
    public InteractivePetsClockAodTimeView(Context context) {
        super(context);
    }

    public InteractivePetsClockAodTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractivePetsClockAodTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initColor() {
        // Picks the color style for the current rotation and stores its primary color in mInfo, so
        // this class and the base updateTime read the same value later.
        InteractivePetsStyle.InteractivePetsClockViewColorStyle clockViewColorStyle = mInfo.getClockColorStyleInfo(mInfo.getRotation());
        mInfo.setPrimaryColor(clockViewColorStyle.getPrimaryColor());
        int primaryTextColor = mInfo.getPrimaryColor();
        // Week text stays white whatever the style, matching the white-tinted badge image behind
        // it.
        weekToday.setTextColor(Color.WHITE);
        mMonth.setTextColor(primaryTextColor);
    }

    @Override
    protected void initWeek() {
        ConstraintLayout.LayoutParams ivLayoutParams = (LayoutParams) weekBottom.getLayoutParams();
        ConstraintLayout.LayoutParams tvLayoutParams = (LayoutParams) weekToday.getLayoutParams();
        tvLayoutParams.width = LayoutParams.WRAP_CONTENT;
        tvLayoutParams.height = LayoutParams.WRAP_CONTENT;
        // Badge image and week text are both pinned to this view's top-left corner with the same
        // margins, so the text is drawn over the image's top-left area; the text wraps its content
        // while the image gets a fixed size.
        ivLayoutParams.topToTop = this.getId();
        ivLayoutParams.leftToLeft = this.getId();
        ivLayoutParams.width = getDimen(R.dimen.tiny_aod_interactive_pets_week_width);
        ivLayoutParams.height = getDimen(R.dimen.tiny_aod_interactive_pets_week_height);
        ivLayoutParams.setMargins(
                getDimen(R.dimen.tiny_aod_interactive_pets_week_margin_left),
                getDimen(R.dimen.tiny_aod_interactive_pets_week_margin_top),
                0, 0);
        tvLayoutParams.topToTop = this.getId();
        tvLayoutParams.leftToLeft = this.getId();
        tvLayoutParams.setMargins(
                getDimen(R.dimen.tiny_aod_interactive_pets_week_margin_left),
                getDimen(R.dimen.tiny_aod_interactive_pets_week_margin_top),
                0, 0);
        // getDimen returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid a second
        // density conversion.
        weekToday.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_aod_interactive_pets_week_text_size));
        weekBottom.setLayoutParams(ivLayoutParams);
        weekToday.setLayoutParams(tvLayoutParams);
    }

    @Override
    protected void initTime() {
        ConstraintLayout.LayoutParams dotLayoutParams = (LayoutParams) timeDot.getLayoutParams();
        ConstraintLayout.LayoutParams hourLeftLayoutParams = (LayoutParams) timeHourLeft.getLayoutParams();
        ConstraintLayout.LayoutParams hourRightLayoutParams = (LayoutParams) timeHourRight.getLayoutParams();
        ConstraintLayout.LayoutParams minuteLeftLayoutParams = (LayoutParams) timeMinuteLeft.getLayoutParams();
        ConstraintLayout.LayoutParams minuteRightLayoutParams = (LayoutParams) timeMinuteRight.getLayoutParams();

        getDimen(R.dimen.tiny_aod_pets_time_width);

        // The dot and the first hour digit hang from clockSpace's top edge; the second hour digit
        // is offset by margins from the first one's top-left, the second minute digit from the
        // first minute digit's left edge, and both minute digits take their top from this view.
        dotLayoutParams.leftToLeft = this.getId();
        dotLayoutParams.topToTop = clockSpace.getId();
        dotLayoutParams.width = getDimen(R.dimen.tiny_aod_pets_dot_width);
        dotLayoutParams.height = getDimen(R.dimen.tiny_aod_pets_dot_height);
        dotLayoutParams.setMargins(
                getDimen(R.dimen.tiny_aod_pets_dot_margin_left),
                getDimen(R.dimen.tiny_aod_pets_dot_margin_top), 0, 0);

        hourLeftLayoutParams.leftToLeft = this.getId();
        hourLeftLayoutParams.topToTop = clockSpace.getId();
        hourLeftLayoutParams.width = getDimen(R.dimen.tiny_aod_pets_time_width);
        hourLeftLayoutParams.height = getDimen(R.dimen.tiny_aod_pets_time_height);

        hourRightLayoutParams.leftToLeft = timeHourLeft.getId();
        hourRightLayoutParams.topToTop = timeHourLeft.getId();
        hourRightLayoutParams.width = getDimen(R.dimen.tiny_aod_pets_time_width);
        hourRightLayoutParams.height = getDimen(R.dimen.tiny_aod_pets_time_height);
        hourRightLayoutParams.setMargins(
                getDimen(R.dimen.tiny_aod_pets_hour_right_margin_left),
                getDimen(R.dimen.tiny_aod_pets_hour_right_margin_top), 0, 0);

        minuteLeftLayoutParams.leftToLeft = this.getId();
        minuteLeftLayoutParams.topToTop = this.getId();
        minuteLeftLayoutParams.width = getDimen(R.dimen.tiny_aod_pets_time_width);
        minuteLeftLayoutParams.height = getDimen(R.dimen.tiny_aod_pets_time_height);
        minuteLeftLayoutParams.setMargins(
                getDimen(R.dimen.tiny_aod_pets_minute_margin_left),
                getDimen(R.dimen.tiny_aod_pets_minute_left_margin_top), 0, 0);

        minuteRightLayoutParams.leftToLeft = timeMinuteLeft.getId();
        minuteRightLayoutParams.topToTop = this.getId();
        minuteRightLayoutParams.width = getDimen(R.dimen.tiny_aod_pets_time_width);
        minuteRightLayoutParams.height = getDimen(R.dimen.tiny_aod_pets_time_height);
        minuteRightLayoutParams.setMargins(
                getDimen(R.dimen.tiny_aod_pets_minute_right_margin_left),
                getDimen(R.dimen.tiny_aod_pets_minute_right_margin_top), 0, 0);

        // The parameters were changed in place above and only take effect once set back on each
        // view, which requests a new layout.
        timeDot.setLayoutParams(dotLayoutParams);
        timeHourRight.setLayoutParams(hourRightLayoutParams);
        timeHourLeft.setLayoutParams(hourLeftLayoutParams);
        timeMinuteLeft.setLayoutParams(minuteLeftLayoutParams);
        timeMinuteRight.setLayoutParams(minuteRightLayoutParams);
    }

    @Override
    protected void initDate() {
        ConstraintLayout.LayoutParams tvLayoutParams = (LayoutParams) mMonth.getLayoutParams();
        tvLayoutParams.width = LayoutParams.WRAP_CONTENT;
        tvLayoutParams.height = LayoutParams.WRAP_CONTENT;
        // Constrained to the badge's top, start and end, the month text sits directly above
        // weekBottom and is centered horizontally over it.
        tvLayoutParams.bottomToTop = weekBottom.getId();
        tvLayoutParams.startToStart = weekBottom.getId();
        tvLayoutParams.endToEnd = weekBottom.getId();
        mMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_aod_interactive_pets_date_text_size));
        mMonth.setLayoutParams(tvLayoutParams);
    }

    @Override
    protected int getDimen(int id) {
        // Ratio of the two time-width dimensions, both already design-scaled by the base; if they
        // come out as 90 and 60 px the scale is 1.5, so a dimension the base scales to 40 px
        // becomes 60. Multiplying by 1.0f first avoids integer division, and the final cast
        // truncates.
        float scale = super.getDimen(R.dimen.tiny_aod_pets_time_width2) * 1.0f / super.getDimen(R.dimen.tiny_aod_pets_time_width);
        return (int) (super.getDimen(id) * scale);
    }

    @Override
    public void updateTime() {
        // The base redraws digits and texts; the colors are then reapplied so the month keeps the
        // primary color chosen in initColor.
        super.updateTime();
        int primaryTextColor = mInfo.getPrimaryColor();
        weekToday.setTextColor(Color.WHITE);
        mMonth.setTextColor(primaryTextColor);
    }
}
