/*
 * Shows only the minute digits of a lock-screen clock as two digit views in a row container, with
 * a separate view behind them that holds the blur. After inflation, onFinishInflate looks up the
 * spacer, the blur view and the minute row, then sizes all of them. updateTime sets which digit
 * each view shows and sets the row's accessibility text. Style, color, blend and gradient methods
 * apply or clear effects on the blur view, both digits and the row. All of them read the clock
 * info and text-dark state kept by the base class. The fields stay null until inflation finishes,
 * so the other methods rely on onFinishInflate having run.
 */
package com.miui.clock.oversize.b;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.Effect;
import com.miui.clock.oversize.OversizeSvgView;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import miuix.pickerwidget.date.DateUtils;

public class OversizeBMinuteClock extends OversizeBBaseClock implements MiuiClockController.IClockView {
    /**
     * Serves as the shared blur container for both minute digits, is returned by
     * getBackgroundBlurContainer, and takes its height from a dimension in
     * updateViewsLayoutParams.
     */
    private TextView mBackgroundBlurView;
    /**
     * Row holding both minute digit views; it carries the content description, the top and right
     * margins and the gradient effect, and is returned for FULL_MINUTE.
     */
    private LinearLayout mTimeMinute;
    private Space mSpace;

    public OversizeBMinuteClock(Context context) {
        super(context);
    }

    public OversizeBMinuteClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OversizeBMinuteClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All three lookups must finish before updateViewsLayoutParams, which casts and changes
        // the layout params of each of these views.
        mSpace = findViewById(R.id.space);
        mBackgroundBlurView = (TextView) findViewById(R.id.blur_view);
        mTimeMinute = (LinearLayout) findViewById(R.id.oversize_b_minute);
        updateViewsLayoutParams();
        // With clipping off on children, padding and outline, the overlapping second digit and the
        // effects are not cut at this view's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        setClipToOutline(false);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        // super.updateTime() runs first so the time array is current; entries 2 and 3 then go to
        // the first and second minute digit views.
        mMinute1View.setIndex(mCurrentTimeArray[2]).build();
        mMinute2View.setIndex(mCurrentTimeArray[3]).build();

        // Time format flags plus the 24-hour (32) or 12-hour (16) flag
        int flagTime = 0x4c;
        flagTime |= m24HourFormat ? 32 : 16;
        // Accessibility reads the formatted current time for the whole row, built from the current
        // clock and the 12/24-hour setting.
        mTimeMinute.setContentDescription(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), flagTime));
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        super.setClockStyleInfo(clockInfo);
        // With null info the base update still runs, but color and font are left as they were.
        if (clockInfo == null) {
            return;
        }
        updateColor();

        updateTimeFontType();
    }

    @Override
    public void updateTimeFontType() {
        super.updateTimeFontType();
        mMinute1View.setFontStyle(mTimeFontStyle);
        mMinute2View.setFontStyle(mTimeFontStyle);
    }

    @Override
    protected void updateBlendColor() {
        updateColor();
        // Uses the stored secondary blend color, the stored secondary color and mTextDark as they
        // stand; dark text applies only when the display is not full AOD.
        final int blurRadius = getDimen(R.dimen.oversize_b_time_blur_radius);
        boolean isInAod = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAod = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());

        if (mClockInfo != null) {
            // The container gets its blur first, then both digits are pointed at it as their blur
            // background, then each digit gets its effects and the row gets its gradient.
            ClockEffectUtils.setClockEffectsContainer(mBackgroundBlurView, blurRadius, mClockInfo, isInAod, isFullAod);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute1View, mBackgroundBlurView);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute2View, mBackgroundBlurView);
            ClockEffectUtils.setClockEffectsView(mMinute1View, mClockInfo, !isFullAod && mTextDark, mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(), isInAod, isFullAod);
            ClockEffectUtils.setClockEffectsView(mMinute2View, mClockInfo, !isFullAod && mTextDark, mClockInfo.getSecondaryBlendColor(), mClockInfo.getSecondaryColor(), isInAod, isFullAod);
            ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mTimeMinute, mClockInfo, isInAod, isFullAod);
        }
    }

    @Override
    public View getBackgroundBlurContainer() {
        return mBackgroundBlurView;
    }

    @Override
    public void clearColorEffect(boolean animate) {
        super.clearColorEffect(animate);
        if (mClockInfo == null) {
            return;
        }

        // Undoes the effects in the order updateBlendColor sets them: container, each digit, then
        // the row gradient.
        ClockEffectUtils.clearClockEffectsContainer(mBackgroundBlurView, mClockInfo, animate);
        ClockEffectUtils.clearClockEffectsView(mMinute1View, mClockInfo, animate);
        ClockEffectUtils.clearClockEffectsView(mMinute2View, mClockInfo, animate);
        ClockEffectUtils.clearClockGradualEffect(mTimeMinute, mClockInfo, animate);
    }

    @Override
    public void updateColor() {
        super.updateColor();
        // Both minute digits take the style's secondary color.
        updateSecondaryColor(mClockInfo.getSecondaryColor());
    }

    public void updateSecondaryColor(int color) {
        mMinute1View.updateColor(color);
        mMinute2View.updateColor(color);
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mSpace.getLayoutParams();
        lp.setMarginStart(getDimen(R.dimen.miui_oversize_b_space_margin_start));
        mSpace.setLayoutParams(lp);
        lp = (ConstraintLayout.LayoutParams) mTimeMinute.getLayoutParams();
        // The face-unlock top margin is used only when face unlock is active and the device is not
        // on a fold large screen; getGradientAnimationParams picks its top margin by the same
        // rule.
        lp.topMargin = (mInFaceUnlockStatus && !DeviceConfig.inFoldLargeScreen(mContext))
                ? getDimen(R.dimen.oversize_b_time_face_margin_top)
                : getDimen(R.dimen.oversize_b_time_margin_top);
        lp.rightMargin = getDimen(R.dimen.oversize_b_time_margin_start);
        mTimeMinute.setLayoutParams(lp);

        int width = getDimen(R.dimen.miui_oversize_b_time_w);
        int height = getDimen(R.dimen.miui_oversize_b_time_h);
        // Each digit gets its own params object, so setting the start margin on the second one
        // does not move the first.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mMinute1View.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(width, height);
        // The second digit is placed after the first with a start margin taken from the
        // overlapping dimension.
        params.setMarginStart(getDimen(R.dimen.miui_oversize_b_time_overlapping));
        mMinute2View.setLayoutParams(params);
        lp = (ConstraintLayout.LayoutParams) mBackgroundBlurView.getLayoutParams();
        lp.height = getDimen(R.dimen.oversize_b_clock_blur_height);
        mBackgroundBlurView.setLayoutParams(lp);
        // The font style is applied again to both digits after they are resized.
        updateTimeFontType();
    }

    @Override
    public void updateClockBlendColor(int colorPrimary, int colorSecondaryBlend, int colorPrimaryTone, int colorSecondary) {
        boolean isInAod = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAod = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
        // Unlike updateBlendColor, the dark flag goes through updateTextDark and comes with an
        // alpha from getTextDarkAlpha, and the passed blend and secondary colors take the place of
        // the stored ones.
        boolean textDark = updateTextDark(mTextDark);
        int textDarkAlpha = getTextDarkAlpha(mTextDark);
        final int blurRadius = getDimen(R.dimen.oversize_b_time_blur_radius);
        ClockEffectUtils.setClockEffectsContainer(mBackgroundBlurView, blurRadius, mClockInfo, isInAod, isFullAod);
        MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute1View, mBackgroundBlurView);
        MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute2View, mBackgroundBlurView);
        ClockEffectUtils.setClockEffectsView(mMinute1View, mClockInfo, !isFullAod && textDark, colorSecondaryBlend, mClockInfo.getSecondaryColor(),
                colorSecondary, isInAod, isFullAod, textDarkAlpha);
        ClockEffectUtils.setClockEffectsView(mMinute2View, mClockInfo, !isFullAod && textDark, colorSecondaryBlend, mClockInfo.getSecondaryColor(),
                colorSecondary, isInAod, isFullAod, textDarkAlpha);
        ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mTimeMinute, mClockInfo, isInAod, isFullAod);
    }

    @Override
    public void updateGradientEffectColor(float[] params) {
        super.updateGradientEffectColor(params);
        if (mClockInfo == null) {
            return;
        }

        // The row gets a gradient blur only for a gradual effect on a device that supports
        // advanced visual effects; otherwise only the base handling runs.
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            MiuiBlurUtils.setGradientBlurMethod(mTimeMinute, params);
        }
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        // The full row and each single digit map to this class's views; every other type is left
        // to the base class.
        if (viewType == ClockViewType.FULL_MINUTE) {
            return mTimeMinute;
        }
        if (viewType == ClockViewType.MIN1) {
            return mMinute1View;
        }
        if (viewType == ClockViewType.MIN2) {
            return mMinute2View;
        }
        return super.getIClockView(viewType);
    }

    @Override
    public float[] getGradientAnimationParams() {
        if (mClockInfo == null) {
            // Without clock info there are no parameters to scale, so the empty gradient is
            // returned.
            return Effect.EMPTY_GRADIENT;
        }

        int clock_width = getDimen(R.dimen.miui_oversize_b_time_w);
        int margin_start = getDimen(R.dimen.oversize_b_time_margin_start);
        int clock_offset_width = getDimen(R.dimen.miui_oversize_b_time_w);

        if (DeviceConfig.FOLD_DEVICE && DeviceConfig.inFoldLargeScreen(getContext())) {
            margin_start = getDimen(R.dimen.oversize_b_aod_margin_start);
        }

        int mTopMargin = (mInFaceUnlockStatus && !DeviceConfig.inFoldLargeScreen(mContext))
                ? getDimen(R.dimen.oversize_b_time_face_margin_top)
                : getDimen(R.dimen.oversize_b_time_margin_top);

        final int aod_top_margin = getDimen(R.dimen.oversize_b_aod_margin_top);
        // Returns the info's AOD gradient parameters scaled by getScaleByGradientDesign, with both
        // offsets set to zero.
        return ClockEffectUtils.scaleGradientParams(mClockInfo.getAodGradientParams(),
                getScaleByGradientDesign(), 0.0f, 0.0f);
    }

}
