/*
 * Lays out and colours the clock face of the interactive pets style by overriding four hooks of
 * InteractivePetsClockTimeBase. Each layout hook reads a child view's ConstraintLayout params,
 * edits them in place, and writes them back. The sizes and margins come from dimension resources.
 * The four time digits are anchored to this view, to clockSpace and to each other. The weekday
 * label follows the left hour digit, and the month label is centred over the bottom weekday box,
 * which in turn follows the left minute digit.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.tiny.R;
import com.miui.clock.utils.FontUtils;

public class InteractivePetsClockTimeView extends InteractivePetsClockTimeBase {
    public InteractivePetsClockTimeView(Context context) {
        super(context);
    }

    public InteractivePetsClockTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractivePetsClockTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWeek(){
        // The weekday label takes its top and left edges from the left hour digit, so it moves
        // with that digit; its size follows its text.
        ConstraintLayout.LayoutParams mTimeWeekLeftLP = (ConstraintLayout.LayoutParams) weekToday.getLayoutParams();
        mTimeWeekLeftLP.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        mTimeWeekLeftLP.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        mTimeWeekLeftLP.topToTop = timeHourLeft.getId();
        mTimeWeekLeftLP.leftToLeft = timeHourLeft.getId();
        // Tibetan script gets its own top margin and text size from separate dimensions, while
        // every other locale shares the default pair.
        boolean isTibetan = FontUtils.isTibetan(getContext());
        mTimeWeekLeftLP.setMargins(getDimen(R.dimen.tiny_interactive_pets_week_margin_left),
                getDimen(isTibetan ? R.dimen.tiny_interactive_pets_week_tibetan_margin_top : R.dimen.tiny_interactive_pets_week_margin_top),
                0, 0);
        // COMPLEX_UNIT_PX makes the resolved dimension count as raw pixels instead of being scaled
        // again as sp.
        weekToday.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(isTibetan ?
                R.dimen.tiny_interactive_pets_tibetan_week_text_size : R.dimen.tiny_interactive_pets_week_text_size));
        // Writing the params back makes the view request a new layout; editing the object alone
        // does not.
        weekToday.setLayoutParams(mTimeWeekLeftLP);
    }

    @Override
    protected void initTime(){
        // All five digit views are read first, edited in place, then written back together at the
        // end.
        ConstraintLayout.LayoutParams mDotLP = (ConstraintLayout.LayoutParams) timeDot.getLayoutParams();
        ConstraintLayout.LayoutParams mTimeHourLeftLP = (ConstraintLayout.LayoutParams) timeHourLeft.getLayoutParams();
        ConstraintLayout.LayoutParams mTimeHourRightLP = (ConstraintLayout.LayoutParams) timeHourRight.getLayoutParams();
        ConstraintLayout.LayoutParams mTimeMinuteLeftLP = (ConstraintLayout.LayoutParams) timeMinuteLeft.getLayoutParams();
        ConstraintLayout.LayoutParams mTimeMinuteRightLP = (ConstraintLayout.LayoutParams) timeMinuteRight.getLayoutParams();
        // The dot is placed by a left margin from this view's left edge and a top margin from the
        // top of clockSpace.
        mDotLP.leftToLeft = this.getId();
        mDotLP.topToTop = clockSpace.getId();
        mDotLP.width = getDimen(R.dimen.tiny_pets_dot_width);
        mDotLP.height = getDimen(R.dimen.tiny_pets_dot_height);
        mDotLP.setMargins(getDimen(R.dimen.tiny_pets_dot_margin_left), getDimen(R.dimen.tiny_pets_dot_margin_top), 0, 0);

        // The left hour digit has no margins, so it sits exactly at the corner formed by this
        // view's left edge and clockSpace's top.
        mTimeHourLeftLP.leftToLeft = this.getId();
        mTimeHourLeftLP.topToTop = clockSpace.getId();
        mTimeHourLeftLP.width = getDimen(R.dimen.tiny_pets_time_width);
        mTimeHourLeftLP.height = getDimen(R.dimen.tiny_pets_time_height);

        // The right hour digit takes both its left and its top from the left hour digit and is
        // shifted only by its left margin, so the pair moves as one.
        mTimeHourRightLP.leftToLeft = timeHourLeft.getId();
        mTimeHourRightLP.topToTop = timeHourLeft.getId();
        mTimeHourRightLP.width = getDimen(R.dimen.tiny_pets_time_width);
        mTimeHourRightLP.height = getDimen(R.dimen.tiny_pets_time_height);
        mTimeHourRightLP.setMargins(getDimen(R.dimen.tiny_pets_hour_right_margin_left), 0, 0, 0);

        // The minute row is measured from this view's top rather than from clockSpace, and each
        // minute digit has its own top margin, so the two can sit at different heights.
        mTimeMinuteLeftLP.leftToLeft = this.getId();
        mTimeMinuteLeftLP.topToTop = this.getId();
        mTimeMinuteLeftLP.width = getDimen(R.dimen.tiny_pets_time_width);
        mTimeMinuteLeftLP.height = getDimen(R.dimen.tiny_pets_time_height);
        mTimeMinuteLeftLP.setMargins(getDimen(R.dimen.tiny_pets_minute_margin_left), getDimen(R.dimen.tiny_pets_minute_left_margin_top), 0, 0);

        mTimeMinuteRightLP.leftToLeft = timeMinuteLeft.getId();
        mTimeMinuteRightLP.topToTop = this.getId();
        mTimeMinuteRightLP.width = getDimen(R.dimen.tiny_pets_time_width);
        mTimeMinuteRightLP.height = getDimen(R.dimen.tiny_pets_time_height);
        mTimeMinuteRightLP.setMargins(getDimen(R.dimen.tiny_pets_minute_right_margin_left), getDimen(R.dimen.tiny_pets_minute_right_margin_top), 0, 0);

        timeDot.setLayoutParams(mDotLP);
        timeHourRight.setLayoutParams(mTimeHourRightLP);
        timeHourLeft.setLayoutParams(mTimeHourLeftLP);
        timeMinuteLeft.setLayoutParams(mTimeMinuteLeftLP);
        timeMinuteRight.setLayoutParams(mTimeMinuteRightLP);
    }

    @Override
    protected void initDate() {
        // Constraining both the left and right edges of a wrap-content label to weekBottom centres
        // the month text horizontally over that box; vertically it is placed from this view's top.
        ConstraintLayout.LayoutParams mDateLeftLP = (ConstraintLayout.LayoutParams) mMonth.getLayoutParams();
        mDateLeftLP.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        mDateLeftLP.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        mDateLeftLP.topToTop = this.getId();
        mDateLeftLP.leftToLeft = weekBottom.getId();
        mDateLeftLP.rightToRight = weekBottom.getId();
        mDateLeftLP.setMargins(0, getDimen(R.dimen.tiny_interactive_pets_date_margin_top), 0, 0);
        // The text size uses the _180 variant of the date size dimension, applied as pixels.
        mMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.tiny_interactive_pets_date_text_size_180));
        mMonth.setLayoutParams(mDateLeftLP);

        // The bottom weekday box has a fixed size, and its left edge follows the left minute digit
        // plus its own margin.
        ConstraintLayout.LayoutParams mDateBottomLP = (ConstraintLayout.LayoutParams) weekBottom.getLayoutParams();
        mDateBottomLP.topToTop = this.getId();
        mDateBottomLP.leftToLeft = timeMinuteLeft.getId();
        mDateBottomLP.width = getDimen(R.dimen.tiny_interactive_pets_week_width);
        mDateBottomLP.height = getDimen(R.dimen.tiny_interactive_pets_week_height);
        mDateBottomLP.setMargins(getDimen(R.dimen.tiny_interactive_pets_date_bottom_left), getDimen(R.dimen.tiny_interactive_pets_date_bottom_margin_top), 0, 0);
        weekBottom.setLayoutParams(mDateBottomLP);
    }

    @Override
    protected void initColor(){
        // The style for mInfo's current rotation supplies the primary colour, which is stored back
        // into mInfo and read again, so the weekday label uses the same value mInfo now holds; the
        // month text stays white whatever the style.
        InteractivePetsStyle.InteractivePetsClockViewColorStyle
                style = mInfo.getClockColorStyleInfo(mInfo.getRotation());
        mInfo.setPrimaryColor(style.getPrimaryColor());
        int color = mInfo.getPrimaryColor();
        weekToday.setTextColor(color);
        mMonth.setTextColor(Color.WHITE);
    }
}
