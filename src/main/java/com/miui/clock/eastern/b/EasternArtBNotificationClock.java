/*
 * Drives a notification-mode clock: a date-and-week line, an hour view and a minute view inside
 * one container. Margins, typefaces, sizes and line heights come from dimension resources and are
 * reapplied on inflate and on every updateTime. setClockPalette puts the blur effect on the
 * container and color effects on each text view, and clearColorEffect removes that same set. The
 * hour and the date line take the primary color and the minute the secondary one.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.FontUtils;

import java.util.Map;

public class EasternArtBNotificationClock extends EasternArtBBase implements MiuiClockController.IClockView {
    private TextView mDateWeekView;
    private TextView mHourView;
    private TextView mMinuteView;
    /**
     * Parent of the three text views; it receives the container effects and is returned by
     * getBackgroundBlurContainer.
     */
    private ViewGroup mClockContainer;

    public EasternArtBNotificationClock(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public EasternArtBNotificationClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EasternArtBNotificationClock(Context context) {
        super(context);
    }

    /**
     * The bottom edge used for notifications depends on whether magazine info is showing, choosing
     * between two vertical dimensions.
     */
    @Override
    public int getNotificationClockBottom() {
        if (this.mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_eastern_art_b_vertical_magazine_notification_margin_top);
        } else {
            return getDimen(R.dimen.miui_eastern_art_b_vertical_notification_margin_top);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mDateWeekView = findViewById(R.id.date_and_week);
        this.mHourView = findViewById(R.id.time_hour);
        this.mMinuteView = findViewById(R.id.time_minute);
        mClockContainer = findViewById(R.id.clock_container);
        // The layout is applied at inflate time, before any style info arrives.
        updateViewsLayoutParams();
    }

    /**
     * Does nothing until the container has been found, and assumes the three text views exist once
     * it has. Hour and minute use the Chronicle typeface and the date line MiSerif, each with its
     * own pixel size and line height.
     */
    @Override
    protected void updateViewsLayoutParams() {
        if (this.mClockContainer != null) {
            ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) this.mClockContainer.getLayoutParams();
            layoutParams.topMargin =
                getDimen(R.dimen.miui_eastern_art_b_vertical_notification_data_margin_top);
            mClockContainer.setLayoutParams(layoutParams);

            Typeface sansTypeFace = FontUtils.getChronicleForEasternArtB(this.mContext);
            Typeface sansTypeFace2 = FontUtils.getMiSerifForEasternArtB(this.mContext);
            this.mDateWeekView.setTypeface(sansTypeFace2);
            this.mHourView.setTypeface(sansTypeFace);
            this.mMinuteView.setTypeface(sansTypeFace);

            this.mDateWeekView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_notification_date_text_size));
            this.mDateWeekView.setLineHeight(
                getDimen(R.dimen.miui_eastern_art_b_vertical_notification_date_text_height));
            this.mHourView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_notification_time_text_size));
            this.mMinuteView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_notification_time_text_size));
            this.mHourView.setLineHeight(
                getDimen(R.dimen.miui_eastern_art_b_vertical_notification_time_text_height));
            this.mMinuteView.setLineHeight(
                getDimen(R.dimen.miui_eastern_art_b_vertical_notification_time_text_height));
        }
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // Only clears earlier effects without forcing; unlike the data clock it neither redoes the
        // layout nor fetches data here.
        super.setClockStyleInfo(clockStyleInfo);
        clearColorEffect(false);
    }

    @Override
    public void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        super.setClockPalette(choosePaletteType, textDark, palette, wallpaperSupportDepth);
        // mClockInfo is dereferenced without a check, so setClockStyleInfo must have run first.
        // The container gets the vertical blur radius, and the views get the textDark value passed
        // in, unchanged.
        ClockEffectUtils.setClockEffectsContainer(this.mClockContainer,
            getDimen(R.dimen.miui_eastern_art_b_vertical_blur_radius),
            this.mClockInfo, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),
            ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()));

        // Hour and the date line use the blend and primary colors. The minute uses the secondary
        // pair, as in updatePrimaryColor and updateSecondaryColor.
        ClockEffectUtils.setClockEffectsView(mHourView, this.mClockInfo, textDark, this.mClockInfo.getBlendColor(),
                this.mClockInfo.getPrimaryColor(),
                ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType()),
                ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()));
        ClockEffectUtils.setClockEffectsView(mMinuteView, this.mClockInfo, textDark, this.mClockInfo.getSecondaryBlendColor(),
                this.mClockInfo.getSecondaryColor(),
                ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType()),
                ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()));

        ClockEffectUtils.setClockEffectsView(mDateWeekView, this.mClockInfo, textDark, this.mClockInfo.getBlendColor(),
                this.mClockInfo.getPrimaryColor(),
                ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType()),
                ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()));
    }

    @Override
    public void clearColorEffect(boolean forceClear) {
        super.clearColorEffect(forceClear);
        if (this.mClockInfo == null) {
            return;
        }
        // Clears the same container and three views that setClockPalette decorated.
        ClockEffectUtils.clearClockEffectsContainer(this.mClockContainer,
            this.mClockInfo, forceClear);
        ClockEffectUtils.clearClockEffectsView(mHourView, this.mClockInfo, forceClear);
        ClockEffectUtils.clearClockEffectsView(mMinuteView, this.mClockInfo, forceClear);
        ClockEffectUtils.clearClockEffectsView(mDateWeekView, this.mClockInfo, forceClear);
    }

    @Override
    public void updateColor() {
        // Requires mClockInfo to be set.
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    @Override
    public void updateClockColor(int color, int secondColor) {
        updatePrimaryColor(color);
        updateSecondaryColor(secondColor);
    }

    public void updatePrimaryColor(int color) {
        this.mHourView.setTextColor(color);
        this.mDateWeekView.setTextColor(color);
    }

    public void updateSecondaryColor(int color) {
        this.mMinuteView.setTextColor(color);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        // Chinese locales join the date and week patterns through the outer format; other locales
        // put the dot date pattern and the full weekday name into that same format.
        if (isChineseLanguageOrCountry()) {
            String week = mCalendar.format(getContext(),
                getResources().getString(R.string.miui_eastern_art_b_week_view_format));
            String date = mCalendar.format(getContext(),
                getResources().getString(R.string.miui_eastern_art_b_data_view_format));
            this.mDateWeekView.setText(getResources().getString(
                R.string.format_lunar_calendar_solar_terms, date, week));
        } else {
            String month = mCalendar.format(getContext(),
                getResources().getString(R.string.miui_smart_frame_clock_date_dot));
            String dayFullOfWeek = mCalendar.format(getContext(),
                getResources().getString(R.string.format_full_day_of_week));
            this.mDateWeekView.setText(getResources().getString(
                R.string.format_lunar_calendar_solar_terms, month, dayFullOfWeek));
        }

        // Hour and minute are read from mCalendar with m24HourFormat taken into account, then
        // turned into strings by getTimeString.
        this.mHourView.setText(
            ClassicClockTimeUtils.getTimeString(
                getHourInt(this.m24HourFormat, this.mCalendar), true));
        this.mMinuteView.setText(
            ClassicClockTimeUtils.getTimeString(
                getMinuteInt(this.m24HourFormat, this.mCalendar), true));
        // Running the layout again on each tick reapplies typefaces, sizes and line heights after
        // the text changes.
        updateViewsLayoutParams();
    }

    @Override
    public int getMagazineColor() {
        // Without style info the color falls back to opaque white; otherwise the original magazine
        // color is blended with factor 0.6.
        if (mClockInfo != null) {
            return ColorUtils.blendColor(mClockInfo.getOriginMagazineColor(), 0.6f);
        }
        return Color.WHITE;
    }

    /**
     * Returns the inner container rather than this view, the same container that setClockPalette
     * gives the blur radius.
     */
    @Override
    public View getBackgroundBlurContainer() {
        return this.mClockContainer;
    }
}
