/*
 * Shows only the hour digits of a pad-exclusive clock style, inside a parent container.
 * onFinishInflate looks up the container and the hour TextView, and every later method uses them.
 * updateTime writes the hour text and a spoken description, then reapplies sizes and margins from
 * dimension resources. setClockPalette adds blur and gradient effects when high text contrast is
 * off, and clearColorEffect removes them. setClockStyleInfo clears effects right after storing new
 * style info. getIClockView hands the container or the hour view to callers by view type.
 */
package com.miui.clock.padexclusive.c;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

public class PadExclusiveCHourClock extends PadExclusiveCBase implements MiuiClockController.IClockView {

    private ConstraintLayout mTimeHourParent;
    private TextView mTimeHour;

    public PadExclusiveCHourClock(Context context) {
        super(context);
    }

    public PadExclusiveCHourClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTimeHourParent = findViewById(R.id.pad_c_hour_parent);
        mTimeHour = findViewById(R.id.pad_c_hour);
        // The hour view takes the typeface held in the inherited mTimeFontType field.
        mTimeHour.setTypeface(mTimeFontType);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        mTimeHour.setText(mHourStr);
        // The visible text is only the hour, but the content description formats the whole
        // calendar time with a 12 or 24 hour pattern, so screen readers announce the full time.
        int resId = m24HourFormat ?
                R.string.miui_clock_time_format_24 : R.string.miui_clock_time_format_12;
        mTimeHour.setContentDescription(mCalendar.format(mContext, mContext.getString(resId)));
        // Layout params are reapplied on every time update, not only once after inflation.
        updateViewsLayoutParams();
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo mClockInfo) {
        super.setClockStyleInfo(mClockInfo);
        // Effects are cleared without animation, so effects from the previous style do not stay
        // visible until the next palette call.
        clearColorEffect(false);
    }

    @Override
    public void updateColor() {
        super.updateColor();
        mTimeHour.setTextColor(mClockInfo.getPrimaryColor());
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();

        ConstraintLayout.LayoutParams hourParentLp =
                (ConstraintLayout.LayoutParams) mTimeHourParent.getLayoutParams();
        ConstraintLayout.LayoutParams hourLp =
                (ConstraintLayout.LayoutParams) mTimeHour.getLayoutParams();

        hourParentLp.width = getDimen(R.dimen.miui_pad_c_time_parent_width);
        hourParentLp.height = getDimen(R.dimen.miui_pad_c_time_parent_height);
        hourParentLp.topMargin = getDimen(R.dimen.miui_pad_c_time_parent_margin_top);
        // Constraining both start and end to the parent centers the container horizontally, and
        // topToTop pins it to the top.
        hourParentLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        hourParentLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        hourParentLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        hourLp.width = getDimen(R.dimen.miui_pad_c_time_width);
        hourLp.height= getDimen(R.dimen.miui_pad_c_time_height);
        hourLp.topMargin = getDimen(R.dimen.miui_pad_c_time_margin_top);
        // The hour view is anchored to the parent's start and top and offset by the left and top
        // margins.
        hourLp.leftMargin = getDimen(R.dimen.miui_pad_c_hour_margin_left);
        hourLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        hourLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


        // Setting the params back on the views requests a new layout, so the changed values take
        // effect.
        mTimeHourParent.setLayoutParams(hourParentLp);
        mTimeHour.setLayoutParams(hourLp);

        // COMPLEX_UNIT_PX uses the dimension value as raw pixels, with no further scaling by
        // density.
        mTimeHour.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_pad_c_time_size));
    }

    @Override
    public void setClockPalette(int style, boolean previewMode, Map<String, Integer> blendColorsList, boolean updateGradientBg) {
        super.setClockPalette(style, previewMode, blendColorsList, updateGradientBg);
        // Effects are skipped entirely when high text contrast is enabled or no style info is set
        // yet.
        if (!DeviceConfig.isHighTextContrastEnabled(mContext)) {
            if (mClockInfo != null) {
                ClockEffectUtils.setClockEffectsContainer(
                        this,
                        getDimen(R.dimen.miui_pad_exclusive_c_clock_blur_radius),
                        mClockInfo,
                        false,
                        false);
                // The hour view is tinted from the style's blend and primary colors, then the
                // current gradient params are applied at full strength 1.0f.
                ClockEffectUtils.setClockEffectsView(mTimeHour, mClockInfo, previewMode, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), false, false);
                ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mTimeHour, mClockInfo, false, false, 1.0f);
            }
        }
    }

    @Override
    public void clearColorEffect(boolean isAnimation) {
        super.clearColorEffect(isAnimation);
        // The base class is cleared in every case, but this view's own effects are cleared only
        // when style info exists.
        if (mClockInfo == null) return;

        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, isAnimation);
        ClockEffectUtils.clearClockEffectsView(mTimeHour, mClockInfo, isAnimation);
        ClockEffectUtils.clearClockGradualEffect(mTimeHour, mClockInfo, isAnimation);
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        switch (viewType) {
            // FULL_HOUR returns the container and HOUR1 returns the single hour TextView. Any
            // other type is resolved by the base class.
            case FULL_HOUR:
                return mTimeHourParent;
            case HOUR1:
                return mTimeHour;
            default:
                return super.getIClockView(viewType);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pivot sits at the top center of the container, so scaling it keeps the top edge
        // fixed and stays horizontally centered.
        mTimeHourParent.setPivotX(mTimeHourParent.getMeasuredWidth() / 2f);
        mTimeHourParent.setPivotY(0F);
    }

    @Override
    public void updateGradientEffectColor(float[] normalParams) {
        super.updateGradientEffectColor(normalParams);
        if (mClockInfo == null) return;
        // The gradient blur is set only for gradual effect types and only on devices that support
        // advanced visual effects.
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            MiuiBlurUtils.setGradientBlurMethod(mTimeHour, normalParams);
        }
    }

}
