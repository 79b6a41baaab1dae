/*
 * Lays out the digits, week and date of the AI pets AOD clock by building fresh constraint layout
 * params from dimension resources, and colors them from the clock info's color style. initTime
 * places the hour-left digit against this view and the clock space, then chains the other digits
 * off it, while the dot is placed on its own. initWeek hangs the week views off the minute-left
 * digit, and initDate hangs the month off the hour-left digit, so moving the hour-left digit moves
 * the whole time block.
 */
package com.miui.clock.tiny.pets.ai;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.pets.interactive.InteractivePetsClockTimeBase;
import com.miui.clock.tiny.pets.interactive.InteractivePetsStyle;
import com.miui.clock.tiny.widget.BatteryView;

@Deprecated
public class AiPetsClockAodTimeView extends InteractivePetsClockTimeBase {

    protected BatteryView mBatteryView;
    protected ConstraintLayout mBatteryViewLayout;

    public AiPetsClockAodTimeView(Context context) {
        super(context);
    }

    public AiPetsClockAodTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AiPetsClockAodTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBatteryView = (BatteryView) this.findViewById(R.id.battery);
        mBatteryViewLayout = (ConstraintLayout) this.findViewById(R.id.pets_battery);
    }

    @Override
    protected void initColor() {

        // The color style is looked up for the current rotation and its primary color is stored
        // back into the info, so later getPrimaryColor reads return it.
        InteractivePetsStyle.InteractivePetsClockViewColorStyle colorStyleInfo = mInfo.getClockColorStyleInfo(mInfo.getRotation());
        mInfo.setPrimaryColor(colorStyleInfo.getPrimaryColor());

        int primaryColor = mInfo.getPrimaryColor();
        weekToday.setTextColor(primaryColor);
        // The month text stays white whatever the style's primary color.
        mMonth.setTextColor(Color.WHITE);
    }

    @Override
    protected void initWeek() {
        // The zero width and height are replaced just below by explicit dimensions, so weekBottom
        // gets a fixed size while weekToday wraps its text.
        Constraints.LayoutParams weekBottomLayoutParam = new Constraints.LayoutParams(0, 0);
        Constraints.LayoutParams weekTodayLayoutParam = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        weekBottomLayoutParam.topToTop = getId();
        weekBottomLayoutParam.leftToLeft = timeMinuteLeft.getId();
        weekBottomLayoutParam.width = getDimen(R.dimen.tiny_aod_ai_pets_week_width);
        weekBottomLayoutParam.height = getDimen(R.dimen.tiny_aod_ai_pets_week_height);
        weekBottomLayoutParam.setMargins(getDimen(R.dimen.tiny_aod_ai_pets_week_margin_left), getDimen(R.dimen.tiny_aod_ai_pets_week_margin_top), 0, 0);

        // Both week views share the same anchor and margins, so weekToday starts at the same
        // top-left corner as the weekBottom box.
        weekTodayLayoutParam.topToTop = getId();
        weekTodayLayoutParam.leftToLeft = timeMinuteLeft.getId();
        weekTodayLayoutParam.setMargins(getDimen(R.dimen.tiny_aod_ai_pets_week_margin_left), getDimen(R.dimen.tiny_aod_ai_pets_week_margin_top), 0, 0);

        int rawTextSize = R.dimen.tiny_aod_ai_pets_week_text_size;
        // The size is given in raw pixels, so the dimension resource is applied without further
        // density scaling.
        weekToday.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(rawTextSize));

        weekBottom.setLayoutParams(weekBottomLayoutParam);
        weekToday.setLayoutParams(weekTodayLayoutParam);
    }

    @Override
    protected void initTime() {
        Constraints.LayoutParams dotLayoutParam = new Constraints.LayoutParams(0, 0);
        Constraints.LayoutParams timeHourLeftLayoutParam = new Constraints.LayoutParams(0, 0);
        Constraints.LayoutParams timeHourRightLayoutParam = new Constraints.LayoutParams(0, 0);
        Constraints.LayoutParams timeMinuteLeftLayoutParam = new Constraints.LayoutParams(0, 0);
        Constraints.LayoutParams timeMinuteRightLayoutParam = new Constraints.LayoutParams(0, 0);

        // All four digits share one width and height, read once here.
        int timeWidth = getDimen(R.dimen.tiny_aod_ai_pets_time_width);
        int timeHeight = getDimen(R.dimen.tiny_aod_ai_pets_time_height);

        // The dot is positioned apart from the digit chain, from this view's left edge and the
        // clock space's top plus its own margins.
        dotLayoutParam.leftToLeft = getId();
        dotLayoutParam.topToTop = clockSpace.getId();
        dotLayoutParam.width = getDimen(R.dimen.tiny_aod_ai_pets_dot_width);
        dotLayoutParam.height = getDimen(R.dimen.tiny_aod_ai_pets_dot_height);
        dotLayoutParam.setMargins(getDimen(R.dimen.tiny_aod_ai_pets_dot_margin_left), getDimen(R.dimen.tiny_aod_ai_pets_dot_margin_top), 0, 0);

        // Hour-left is the root of the chain: only it is tied to this view and the clock space,
        // with no left margin.
        timeHourLeftLayoutParam.leftToLeft = getId();
        timeHourLeftLayoutParam.topToTop = clockSpace.getId();
        timeHourLeftLayoutParam.width = timeWidth;
        timeHourLeftLayoutParam.height = timeHeight;
        timeHourLeftLayoutParam.setMargins(0, getDimen(R.dimen.tiny_aod_ai_pets_hour_left_margin_top),0, 0);

        // The right hour digit sits at hour-left's origin, shifted right by its margin, and shares
        // hour-left's top.
        timeHourRightLayoutParam.leftToLeft = timeHourLeft.getId();
        timeHourRightLayoutParam.topToTop = timeHourLeft.getId();
        timeHourRightLayoutParam.width = timeWidth;
        timeHourRightLayoutParam.height = timeHeight;
        timeHourRightLayoutParam.setMargins(getDimen(R.dimen.tiny_aod_ai_pets_hour_right_margin_left), 0, 0, 0);


        // Minute-left is measured from hour-left, so its left and top margins are offsets from the
        // hour digit rather than from this view.
        timeMinuteLeftLayoutParam.leftToLeft = timeHourLeft.getId();
        timeMinuteLeftLayoutParam.topToTop = timeHourLeft.getId();
        timeMinuteLeftLayoutParam.width = timeWidth;
        timeMinuteLeftLayoutParam.height = timeHeight;
        timeMinuteLeftLayoutParam.setMargins(getDimen(R.dimen.tiny_aod_ai_pets_minute_margin_left), getDimen(R.dimen.tiny_aod_ai_pets_minute_left_margin_top), 0, 0);

        timeMinuteRightLayoutParam.leftToLeft = timeMinuteLeft.getId();
        timeMinuteRightLayoutParam.topToTop = timeMinuteLeft.getId();
        timeMinuteRightLayoutParam.width = timeWidth;
        timeMinuteRightLayoutParam.height = timeHeight;
        timeMinuteRightLayoutParam.setMargins(getDimen(R.dimen.tiny_aod_ai_pets_minute_right_margin_left), getDimen(R.dimen.tiny_aod_ai_pets_minute_right_margin_top),0, 0);

        timeDot.setLayoutParams(dotLayoutParam);
        timeHourRight.setLayoutParams(timeHourRightLayoutParam);
        timeHourLeft.setLayoutParams(timeHourLeftLayoutParam);
        timeMinuteLeft.setLayoutParams(timeMinuteLeftLayoutParam);
        timeMinuteRight.setLayoutParams(timeMinuteRightLayoutParam);
    }

    @Override
    protected void initDate() {
        Constraints.LayoutParams monthLayoutParam = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The month is anchored to the hour-left digit's top-left corner, so it moves with the
        // time block.
        monthLayoutParam.topToTop = timeHourLeft.getId();
        monthLayoutParam.leftToLeft = timeHourLeft.getId();
        monthLayoutParam.setMargins(getDimen(R.dimen.tiny_aod_ai_pets_date_margin_left), getDimen(R.dimen.tiny_aod_ai_pets_date_margin_top), 0 ,0);

        int rawTextSize = R.dimen.tiny_aod_ai_pets_date_text_size;
        // The text size is set in pixels from the dimension, like the week text.
        mMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(rawTextSize));

        mMonth.setLayoutParams(monthLayoutParam);
    }
}
