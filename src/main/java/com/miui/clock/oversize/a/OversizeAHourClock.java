/*
 * Draws the hour part of the oversize A clock as two OversizeSvgView digits inside a LinearLayout
 * time view, with a separate blur view behind them. After inflation it lays these views out, using
 * a smaller, start-anchored arrangement on a fold device's large screen. Color and font changes
 * only store state on the digit views; updateTime rebuilds them from mCurrentTimeArray. Blend
 * effects use the clock itself as the container for blur-mix or difference effects and mBlurView
 * otherwise, and getBackgroundBlurContainer follows the same rule.
 */
package com.miui.clock.oversize.a;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.FontNeumaticCompressedB;
import com.miui.clock.module.FontNeumaticCompressedBF;
import com.miui.clock.oversize.OversizeSvgView;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import miuix.pickerwidget.date.DateUtils;

public class OversizeAHourClock extends OversizeABase implements MiuiClockController.IClockView {

    private LinearLayout mTimeView;
    private TextView mBlurView;

    public OversizeAHourClock(Context context) {
        super(context);
    }

    public OversizeAHourClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeView = findViewById(R.id.time_view);
        mBlurView = findViewById(R.id.blur_view);
        // Layout needs both mTimeView and mBlurView, so it runs only after both are looked up.
        updateViewsLayoutParams();
    }

    @Override
    public void updateFontType(){
        if (mClockInfo == null) {
            return;
        }
        // Style 2 uses FontNeumaticCompressedB and every other style uses
        // FontNeumaticCompressedBF; the digits pick up the font on their next build.
        if(mClockInfo.getClockStyle() == 2) {
            fontStyle = new FontNeumaticCompressedB();
        } else {
            fontStyle = new FontNeumaticCompressedBF();
        }
        mHour1View.setFontStyle(fontStyle);
        mHour2View.setFontStyle(fontStyle);
    }

    @Override
    public void updateColor() {
        if (mClockInfo == null) {
            return;
        }
        // Full AOD has its own primary color; every other display type uses the normal primary
        // color.
        if (ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType())) {
            mHour1View.setTextColor(mClockInfo.getFullAodPrimaryColor());
            mHour2View.setTextColor(mClockInfo.getFullAodPrimaryColor());
        } else {
            mHour1View.setTextColor(mClockInfo.getPrimaryColor());
            mHour2View.setTextColor(mClockInfo.getPrimaryColor());
        }
        // setTextColor only stores the color, so updateTime is needed to rebuild the drawables
        // with it.
        updateTime();
    }

    @Override
    public void updateClockBlendColor(int primaryColor, int secondaryColor, int blendColor, int getDarkMode) {
        super.updateClockBlendColor(primaryColor, secondaryColor, blendColor, getDarkMode);
        // Expects mClockInfo to be set before this is called, as it is read here without a null
        // check.
        boolean isAod = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAod = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
        boolean isDarkMode = updateTextDark(mTextDark);
        int textDarkAlpha = getTextDarkAlpha(mTextDark);

        // Blur/Mix/Difference/BlurAndMix/BlurAndDifference
        if (ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect()) || ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect())) {
            // For these types the whole clock holds the effect and the digits blur against it;
            // otherwise mBlurView holds it.
            ClockEffectUtils.setClockEffectsContainer(this, getDimen(R.dimen.miui_oversize_a_time_blur_radius), mClockInfo, isAod, isFullAod);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour1View, this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour2View, this);
        } else {
            ClockEffectUtils.setClockEffectsContainer(mBlurView, getDimen(R.dimen.miui_oversize_a_time_blur_radius), mClockInfo, isAod, isFullAod);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour1View, mBlurView);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour2View, mBlurView);
        }

        // Mix/Difference
        ClockEffectUtils.setClockEffectsView(mHour1View, mClockInfo, !isFullAod && isDarkMode, primaryColor, mClockInfo.getPrimaryColor(), blendColor, isAod, isFullAod, textDarkAlpha);
        ClockEffectUtils.setClockEffectsView(mHour2View, mClockInfo, !isFullAod && isDarkMode, primaryColor, mClockInfo.getPrimaryColor(), blendColor, isAod, isFullAod, textDarkAlpha);

        // Gradient Blur
        ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mTimeView, mClockInfo, isAod, isFullAod, getScaleByGradientDesign());
    }

    @Override
    public void updateGradientEffectColor(float[] gradientColors) {
        super.updateGradientEffectColor(gradientColors);
        if (mClockInfo == null) {
            return;
        }
        // Gradient colors are applied to mTimeView only when the clock effect is a gradual type.
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect())) {
            MiuiBlurUtils.setGradientBlurMethod(mTimeView, gradientColors, getScaleByGradientDesign());
        }
    }

    @Override
    public void updateTime(){
        super.updateTime();
        if (mClockInfo == null) {
            return;
        }
        // The first two entries of mCurrentTimeArray become the resource indices of the two digit
        // views, which are then rebuilt.
        mHour1View.setIndex(mCurrentTimeArray[0]).build();
        mHour2View.setIndex(mCurrentTimeArray[1]).build();
        // hour format flag: 24-hour or 12-hour
        int flag = m24HourFormat ? 32 : 16;
        // The content description gives the current time for accessibility; the format flag chosen
        // above is combined with 0x4c.
        mTimeView.setContentDescription(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), flag | 0x4c));
        // Run on every time update, so the fold margin is rechecked each time.
        adaptFoldWeekView();
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        adaptFoldWeekView();
    }

    private void adaptFoldWeekView() {
        // Only fold devices with a non-Chinese language get the adapted start margin.
        if(!DeviceConfig.FOLD_DEVICE){
            return;
        }
        if(isCnLanguage()){
            return;
        }
        int margin = getAdaptMargin();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTimeView.getLayoutParams();
        // Params are reapplied only when the margin differs, so repeated time updates do not
        // trigger a relayout.
        if (layoutParams.getMarginStart() != margin) {
            layoutParams.setMarginStart(margin);
            mTimeView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void clearColorEffect(boolean shouldAnimate) {
        super.clearColorEffect(shouldAnimate);
        if (mClockInfo == null) {
            return;
        }
        // Both possible containers are cleared, since the one in use depends on the effect type
        // applied earlier.
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, shouldAnimate);
        ClockEffectUtils.clearClockEffectsContainer(mBlurView, mClockInfo, shouldAnimate);
        ClockEffectUtils.clearClockEffectsView(mHour1View, mClockInfo, shouldAnimate);
        ClockEffectUtils.clearClockEffectsView(mHour2View, mClockInfo, shouldAnimate);
        ClockEffectUtils.clearClockGradualEffect(mTimeView, mClockInfo, shouldAnimate);
    }

    @Override
    public View getBackgroundBlurContainer() {
        // Uses the same effect-type rule as updateClockBlendColor, so callers get the container
        // the effect was applied to.
        return (ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect()) || ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect())) ? this : mBlurView;
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        int SVG_WIDTH = getDimen(R.dimen.miui_oversize_a_time_w);
        int SVG_HEIGHT = getDimen(R.dimen.miui_oversize_a_time_h);
        ConstraintLayout.LayoutParams blurViewLP = (ConstraintLayout.LayoutParams)mBlurView.getLayoutParams();
        ConstraintLayout.LayoutParams timeViewLP = (ConstraintLayout.LayoutParams)mTimeView.getLayoutParams();
        LinearLayout.LayoutParams hour1ViewLP = (LinearLayout.LayoutParams)mHour1View.getLayoutParams();
        LinearLayout.LayoutParams hour2ViewLP = (LinearLayout.LayoutParams)mHour2View.getLayoutParams();
        // On a fold large screen the digits shrink to 90% and the time is pinned to the start
        // margin. The blur view spans the parent between equal margins and matches the time view
        // vertically.
        if (DeviceConfig.FOLD_DEVICE && DeviceConfig.inFoldLargeScreen(mContext)) {
            int leftMargin = 0;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                leftMargin = getDimen(R.dimen.miui_oversize_a_fold_left_landscape);
            } else {
                leftMargin = getDimen(R.dimen.miui_oversize_a_fold_left);
            }
            blurViewLP.topMargin = 0;
            blurViewLP.topToTop = mTimeView.getId();
            blurViewLP.bottomToBottom = mTimeView.getId();
            blurViewLP.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            blurViewLP.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            blurViewLP.setMarginStart(leftMargin);
            blurViewLP.setMarginEnd(leftMargin);
            // Height 0 with top and bottom constraints stretches the blur view to the time view's
            // height.
            blurViewLP.height = 0;

            timeViewLP.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            timeViewLP.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            timeViewLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            timeViewLP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            timeViewLP.topMargin = 0;
            timeViewLP.setMarginStart(leftMargin);

            // For example a 200 px tall SVG becomes 180 px; the int cast truncates any fraction.
            hour1ViewLP.height = (int)(SVG_HEIGHT * 0.9);
            hour1ViewLP.width = (int)(SVG_WIDTH * 0.9);
            hour2ViewLP.height = (int)(SVG_HEIGHT * 0.9);
            hour2ViewLP.width = (int)(SVG_WIDTH * 0.9);
        } else {
            // Otherwise the time view is centered horizontally below the hour top margin, and the
            // blur view is tied to its width.
            blurViewLP.topMargin = getDimen(R.dimen.miui_oversize_a_hour_margin_top);
            blurViewLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            blurViewLP.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            blurViewLP.startToStart = mTimeView.getId();
            blurViewLP.endToEnd = mTimeView.getId();
            blurViewLP.setMarginEnd(0);
            blurViewLP.setMarginStart(0);
            // The blur view ends at the digit height plus the minute top margin, measured from its
            // own top margin. For example, SVG height 300, minute margin 40 and hour margin 100
            // give 240.
            blurViewLP.height = (SVG_HEIGHT + getDimen(R.dimen.miui_oversize_a_minute_margin_top)) - blurViewLP.topMargin;

            timeViewLP.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            timeViewLP.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            timeViewLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            timeViewLP.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            timeViewLP.topMargin = getDimen(R.dimen.miui_oversize_a_hour_margin_top);
            timeViewLP.setMarginStart(0);

            hour1ViewLP.height = SVG_HEIGHT;
            hour1ViewLP.width = SVG_WIDTH;
            hour2ViewLP.height = SVG_HEIGHT;
            hour2ViewLP.width = SVG_WIDTH;
        }

        // Edited params take effect only once they are set back on each view.
        mBlurView.setLayoutParams(blurViewLP);
        mHour1View.setLayoutParams(hour1ViewLP);
        mHour2View.setLayoutParams(hour2ViewLP);
        mTimeView.setLayoutParams(timeViewLP);
    }

    @Override
    public View getIClockView(ClockViewType type) {
       switch (type) {
           case FULL_HOUR: {
               return mTimeView;
           }
           case HOUR1: {
               return mHour1View;
           }
           case HOUR2: {
               return mHour2View;
           }
           default:
               // View types other than the hour views are resolved by the base class.
               return super.getIClockView(type);
       }
    }
}
