/*
 * Shows the lock-screen clock as a single large hour in a blurred container, with the
 * magazine/date group placed above or around it. initView must run first, because it looks up the
 * container and hour views that every later method dereferences. setClockStyle and
 * onAttachedToWindow then size and place the container and hour text according to the inherited
 * clockIsWide flag. updateTime runs on each tick: it repositions mMagazineGroup, writes the hour,
 * and sets a fuller spoken description. The colour, palette, blend and clear methods all send the
 * shared mClockInfo state through ClockEffectUtils to the same two views.
 */
package com.miui.clock.aesthetics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;

import java.util.Map;

public class MiuiAestheticsAHourClock extends MiuiAestheticsABase {
    private ConstraintLayout liClockContainer;
    private Guideline guidelineV50;
    private TextView tvHour;

    public MiuiAestheticsAHourClock(Context context) {
        super(context);
    }

    public MiuiAestheticsAHourClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiAestheticsAHourClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the base setup first, then looks up this layout's own views; both initViewParams and
     * initTextParams depend on these lookups.
     */
    @Override
    protected void initView() {
        super.initView();
        liClockContainer = (ConstraintLayout) this.findViewById(R.id.li_clock_container);
        guidelineV50 = (Guideline) this.findViewById(R.id.guideline);
        // Puts the vertical guideline at half the parent's width.
        guidelineV50.setGuidelinePercent(0.5f);
        guidelineV50 = (Guideline) this.findViewById(R.id.guideline);
        tvHour = (TextView) this.findViewById(R.id.tv_hour);

        getUnUseDimens();
    }

    /**
     * Layout and text sizing are redone after the base style is applied, so both pick up the
     * current clockIsWide value.
     */
    @Override
    protected void setClockStyle(int clockStyle) {
        super.setClockStyle(clockStyle);
        initViewParams();
        initTextParams();
    }

    /**
     * 预先从资源包中取值
     */
    private void getUnUseDimens() {
        Resources res = getResources();
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_hour_wide_text_size_fold);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_hour_wide_text_size_pad);

        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_data_wide_text_size_fold);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_data_wide_text_size_pad);

        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_margin_top_fold);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_margin_top_fold_land);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_margin_top_pad);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_margin_top_pad_land);

        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_single_margin_top_fold);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_single_margin_top_fold_land);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_single_margin_top_pad);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_single_margin_top_pad_land);

        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_min_margin_top_pad);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_data_margin_top_pad);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_wide_week_margin_top_pad);

        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_narrow_margin_top_fold);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_narrow_margin_top_fold_land);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_narrow_margin_top_pad);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_narrow_margin_top_pad_land);

        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_narrow_single_margin_top_fold);

        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_notification_margin_top_fold);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_notification_margin_top_fold_land);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_notification_margin_top_pad);
        res.getDimensionPixelSize(R.dimen.miui_aesthetics_a_clock_notification_margin_top_pad_land);
    }

    /**
     * Edits the existing layout params in place. The container gets a fixed blur width and height,
     * is pinned to the parent's top, and is centred by constraining both its left and right edges
     * to the parent.
     */
    private void initViewParams() {
        ConstraintLayout.LayoutParams lpContainer = (ConstraintLayout.LayoutParams) liClockContainer.getLayoutParams();
        lpContainer.width = getDimen(R.dimen.miui_aesthetics_a_clock_blur_width);
        lpContainer.height = getDimen(R.dimen.miui_aesthetics_a_clock_blur_height);
        lpContainer.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lpContainer.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lpContainer.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        // The top margin comes from the wide or narrow resource, chosen by clockIsWide, and is
        // resolved per device through MutiDeviceDimenAdapter.
        final int marginTopActual = MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), clockIsWide ? R.dimen.miui_aesthetics_a_clock_wide_margin_top :
                R.dimen.miui_aesthetics_a_clock_narrow_margin_top, false);
        lpContainer.topMargin = marginTopActual;

        // The hour text wraps its content and is centred horizontally at the top of the container.
        final ConstraintLayout.LayoutParams lpHourParams = (ConstraintLayout.LayoutParams) tvHour.getLayoutParams();
        lpHourParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        lpHourParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        lpHourParams.topToTop = liClockContainer.getId();
        lpHourParams.leftToLeft = liClockContainer.getId();
        lpHourParams.rightToRight = liClockContainer.getId();

        // The params are assigned back so that ConstraintLayout requests a new layout; mutating
        // the objects alone would not trigger one.
        liClockContainer.setLayoutParams(lpContainer);
        tvHour.setLayoutParams(lpHourParams);
    }

    /**
     * The typeface also depends on clockIsWide, so it is reapplied whenever the style changes.
     */
    private void initTextParams() {
        Typeface aestheticsTypeFace = FontUtils.getAestheticsTypeFace(clockIsWide);

        tvHour.setTypeface(aestheticsTypeFace);

        // The wide size is resolved per device through the adapter, while the narrow size is a
        // plain dimension.
        final float hourTextSize = clockIsWide ? MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_hour_wide_text_size, true) :
                getDimen(R.dimen.miui_aesthetics_a_hour_narrow_text_size);
        // Uses pixel units because the value is already in pixels; plain setTextSize(float) would
        // read it as sp and scale it a second time.
        tvHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourTextSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("MiuiAestheticsAHourClock", "onAttachedToWindow, mOrientation = " + mOrientation);
        // Layout is rebuilt only when the stored mOrientation differs from the current
        // configuration, for example if it was recorded in portrait and the view is reattached in
        // landscape; otherwise the last layout is kept.
        if (mOrientation != getResources().getConfiguration().orientation) {
            initViewParams();
            initTextParams();
        }
    }

    /**
     * The base class updates the shared time state first; this override then reads mCalendar and
     * m24HourFormat from it.
     */
    @Override
    public void updateTime() {
        super.updateTime();

        // The magazine group's params are reset on every tick: it wraps its content, is pinned to
        // the parent's top, and is centred between the start and end edges.
        final ConstraintLayout.LayoutParams lpDateParams = (ConstraintLayout.LayoutParams) mMagazineGroup.getLayoutParams();
        lpDateParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        lpDateParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        lpDateParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lpDateParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lpDateParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // Only the top margin varies, and it is chosen by clockIsWide.
        lpDateParams.setMargins(0, getDimen(clockIsWide ? R.dimen.miui_aesthetics_a_wide_magazine_margin_top :
                R.dimen.miui_aesthetics_a_narrow_magazine_margin_top), 0, 0);

        mMagazineGroup.setLayoutParams(lpDateParams);

        // The visible text contains only the hour, which getHourInt computes from mCalendar for
        // the current 12- or 24-hour mode.
        final String timeText = ClassicClockTimeUtils.getTimeString(getHourInt(m24HourFormat, mCalendar), true);
        tvHour.setText(timeText);
        // The accessibility description does not use the visible text. It is formatted from the
        // notification format string that matches m24HourFormat.
        tvHour.setContentDescription(
                mCalendar.format(getContext(),
                        getResources().getString(m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24 :
                                R.string.miui_aesthetics_a_notification_format_12)));
    }

    /**
     * Only the primary colour takes effect here, because updateClockColor uses just its first
     * argument.
     */
    @Override
    public void updateColor() {
        super.updateColor();
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    /**
     * Exposes the hour text and the container for FULL_HOUR and CLOCK_CONTAINER; every other type
     * is resolved by the base class.
     */
    @Override
    public View getIClockView(ClockViewType viewType) {
        switch (viewType) {
            case FULL_HOUR:
                return tvHour;
            case CLOCK_CONTAINER:
                return liClockContainer;
            default:
                return super.getIClockView(viewType);
        }
    }

    /**
     * After the base class updates the palette, the blend colours are re-read from mClockInfo and
     * applied through the two-argument overload.
     */
    @Override
    public void setClockPalette(int appliedWallpaperId, boolean clocksUseFirstPartDarkSurface, Map<String, Integer> colorMap, boolean isImmediate) {
        super.setClockPalette(appliedWallpaperId, clocksUseFirstPartDarkSurface, colorMap, isImmediate);
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }

    @Override
    public void clearColorEffect(boolean immediately) {
        super.clearColorEffect(immediately);
        // The base clear has already run by this point; the container and hour effects are skipped
        // when no clock info is set yet.
        if (mClockInfo == null) return;
        ClockEffectUtils.clearClockEffectsContainer(liClockContainer, mClockInfo, immediately);
        ClockEffectUtils.clearClockEffectsView(tvHour, mClockInfo, immediately);

    }

    @Override
    public void updateClockBlendColor(int blendColor, int secondaryBlendColor,
                                      int textColor, int secondTextColor) {
        // The dark-text flag is turned into an AOD dark-mode flag and an alpha, and both are
        // passed on to the hour view's effect.
        boolean isAodDarkMode = updateTextDark(mTextDark);
        int textDarkAlpha = getTextDarkAlpha(mTextDark);
        // The container's blur uses the blur radius dimension together with AOD and full-AOD flags
        // derived from the display type in mClockInfo.
        ClockEffectUtils.setClockEffectsContainer(liClockContainer, getDimen(R.dimen.miui_aesthetics_a_clock_blur_radius),
                mClockInfo, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
        // The hour view receives the blend colour, the primary colour from mClockInfo and the
        // given text colour.
        ClockEffectUtils.setClockEffectsView(tvHour, mClockInfo, isAodDarkMode, blendColor, mClockInfo.getPrimaryColor(), textColor,
                ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), textDarkAlpha);

    }

    /**
     * Returns the same container that receives the blur effect in updateClockBlendColor.
     */
    @Override
    public View getBackgroundBlurContainer() {
        return liClockContainer;
    }

    /**
     * There is only one text view, so only textColor is applied.
     */
    @Override
    public void updateClockColor(int textColor, int secondTextColor) {
        tvHour.setTextColor(textColor);
    }
}
