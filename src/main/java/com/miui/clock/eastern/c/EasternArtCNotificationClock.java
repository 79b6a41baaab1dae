/*
 * Renders the eastern-art C clock in its notification form: one text line for the date and week
 * and one for the time spelled out through ClassicClockTimeUtils, inside a container that is also
 * the background blur target. setClockStyleInfo picks the typeface and calls updateTime, which
 * writes both texts and then reapplies margins and sizes through updateViewsLayoutParams, so every
 * time refresh also refreshes layout. Colouring takes one of two paths. With background blur
 * supported by DeviceConfig, ClockEffectUtils blend effects go on the container and both text
 * views. Without it, plain text colours are set and blur is cleared.
 */
package com.miui.clock.eastern.c;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.eastern.c.clokcinfo.EasternArtCBaseInfo;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DeviceConfig;

import java.util.Map;

public class EasternArtCNotificationClock extends EasternArtCBase implements MiuiClockController.IClockView {
    /**
     * Parent of both text lines; it receives the top margin, the blur radius and the container
     * effects, and is returned as the blur container.
     */
    private ViewGroup mClockContainer;
    private TextView mDateWeekView;
    private TextView mTimeView;

    public EasternArtCNotificationClock(Context context) {
        super(context);
    }

    public EasternArtCNotificationClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returns the same container that updateClockBlendColor gives the blur radius and container
     * effects to.
     */
    @Override
    public View getBackgroundBlurContainer() {
        return this.mClockContainer;
    }

    /**
     * Looks up the three views once the layout is inflated; most other methods use them without
     * null checks, so they must not run before this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mDateWeekView = (TextView) findViewById(R.id.date_and_week);
        this.mTimeView = (TextView) findViewById(R.id.time_hour_minute);
        this.mClockContainer = (ViewGroup) findViewById(R.id.clock_container);
    }

    /**
     * Sets the container's top margin and the time text size from the clock style, while the date
     * text size is the same for every style. The whole step is skipped while mClockContainer is
     * still null, that is before inflation.
     */
    @Override
    protected void updateViewsLayoutParams() {
        int marginTop;
        int timeTextSize;
        if (this.mClockContainer != null) {
            // The casts assume the container's parent is a ConstraintLayout and the time view's
            // parent a LinearLayout; any other parent type throws ClassCastException.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ((ConstraintLayout.LayoutParams) this.mClockContainer.getLayoutParams());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mTimeView.getLayoutParams();
            if (this.mClockInfo.getClockStyle() != 2) {
                marginTop = getDimen(R.dimen.miui_eastern_art_single_margin_top);
                timeTextSize = getDimen(R.dimen.miui_eastern_art_single_time_text_size);
            } else {
                // Cursive style uses its own spacing for the time line
                int cursiveMarginTop = getDimen(R.dimen.miui_eastern_art_cursive_single_margin_top);
                int timeMarginTop = getDimen(R.dimen.miui_eastern_art_cursive_single_notification_time_margin_top);
                timeTextSize = getDimen(R.dimen.miui_eastern_art_cursive_single_time_text_size);
                layoutParams.topMargin = timeMarginTop;
                this.mTimeView.setLayoutParams(layoutParams);
                marginTop = cursiveMarginTop;
            }
            marginLayoutParams.topMargin = marginTop;
            this.mClockContainer.setLayoutParams(marginLayoutParams);
            this.mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) timeTextSize);
            this.mDateWeekView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getDimen(R.dimen.miui_eastern_art_single_date_text_size));
        }
    }

    /**
     * Order matters: old effects are cleared unforced before the new style's typeface is set, and
     * updateTime then rewrites the text and layout for that style.
     */
    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        clearColorEffect(false);
        setTextTypeFace(this.mTimeView, this.mClockInfo.getClockStyle());
        updateTime();
    }

    /**
     * After the base palette update, either drops blur when the device lacks background blur
     * support or reapplies the blend colours stored in mClockInfo.
     */
    @Override
    public void setClockPalette(int color, boolean textDark, Map<String, Integer> palette, boolean force) {
        super.setClockPalette(color, textDark, palette, force);
        if (!DeviceConfig.supportBackgroundBlur(this.mContext)) {
            clearPassBlur();
        } else {
            updateClockBlendColor(this.mClockInfo.getBlendColor(), this.mClockInfo.getSecondaryBlendColor());
        }
    }

    /**
     * Without blur support, falls back to updateClockColor using the blend colours as plain text
     * colours. Otherwise the text-dark flag and its alpha come from mTextDark, the container gets
     * the blur radius and the AOD and full-AOD flags, and the time and date views each get
     * blendColor and blendMode together with the style's primary colour.
     */
    @Override
    public void updateClockBlendColor(int blendColor, int secondaryBlendColor, int blendMode, int secondaryBlendMode) {
        if (!DeviceConfig.supportBackgroundBlur(this.mContext)) {
            updateClockColor(blendColor, secondaryBlendColor);
            return;
        }
        boolean updateTextDark = updateTextDark(this.mTextDark);
        int textDarkAlpha = getTextDarkAlpha(this.mTextDark);
        ViewGroup clockContainer = this.mClockContainer;
        int blurRadius = getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius);
        EasternArtCBaseInfo clockInfo = this.mClockInfo;
        ClockEffectUtils.setClockEffectsContainer(clockContainer, blurRadius, clockInfo, ClockStyleInfo.isAODType(clockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()));
        TextView timeView = this.mTimeView;
        ClockStyleInfo timeClockInfo = this.mClockInfo;
        ClockEffectUtils.setClockEffectsView(timeView, timeClockInfo, updateTextDark, blendColor, timeClockInfo.getPrimaryColor(), blendMode, ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()), textDarkAlpha);
        TextView dateWeekView = this.mDateWeekView;
        ClockStyleInfo dateClockInfo = this.mClockInfo;
        ClockEffectUtils.setClockEffectsView(dateWeekView, dateClockInfo, updateTextDark, blendColor, dateClockInfo.getPrimaryColor(), blendMode, ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()), textDarkAlpha);
    }

    /**
     * The null check covers calls made before any ClockStyleInfo is set; force is passed unchanged
     * to each of the three clear calls.
     */
    @Override
    public void clearColorEffect(boolean force) {
        super.clearColorEffect(force);
        EasternArtCBaseInfo clockInfo = this.mClockInfo;
        if (clockInfo != null) {
            ClockEffectUtils.clearClockEffectsContainer(this.mClockContainer, clockInfo, force);
            ClockEffectUtils.clearClockEffectsView(this.mTimeView, this.mClockInfo, force);
            ClockEffectUtils.clearClockEffectsView(this.mDateWeekView, this.mClockInfo, force);
        }
    }

    /**
     * Passes the primary colour as both arguments, and updateClockColor reads only the first, so
     * both text views end up with that colour.
     */
    @Override
    public void updateColor() {
        updateClockColor(this.mClockInfo.getPrimaryColor(), this.mClockInfo.getPrimaryColor());
    }

    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        updatePrimaryColor(primaryColor);
    }

    public void updatePrimaryColor(int color) {
        this.mTimeView.setTextColor(color);
        this.mDateWeekView.setTextColor(color);
    }

    /**
     * The time text is the Chinese whole-hour string, with the minute string appended only when
     * mIsOnHour is false, so on the hour the line shows the hour alone. The content description
     * uses a separate 12- or 24-hour format pattern rather than the Chinese text.
     */
    @Override
    public void updateTime() {
        super.updateTime();
        String format = this.mCalendar.format(this.mContext, this.mContext.getString(R.string.miui_lock_screen_date_12));
        this.mDateWeekView.setText(format);
        String chsTimeWholeHour = ClassicClockTimeUtils.getChsTimeWholeHour(this.m24HourFormat, this.mCalendar);
        if (!this.mIsOnHour) {
            chsTimeWholeHour = chsTimeWholeHour + ClassicClockTimeUtils.getChsTimeWholeMinute(this.mCalendar);
        }
        this.mTimeView.setText(chsTimeWholeHour);
        this.mTimeView.setContentDescription(this.mCalendar.format(getContext(), getResources().getString(this.m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24 : R.string.miui_aesthetics_a_notification_format_12)));
        // Layout is reapplied after every text update so margins and sizes track the current
        // style.
        updateViewsLayoutParams();
    }

    /**
     * Blends the magazine colour with factor 0.6 through ColorUtils; returns -1, opaque white as
     * an ARGB int, when no clock info exists yet.
     */
    @Override
    public int getMagazineColor() {
        EasternArtCBaseInfo clockInfo = this.mClockInfo;
        if (clockInfo != null) {
            return ColorUtils.blendColor(clockInfo.getOriginMagazineColor(), 0.6f);
        }
        return -1;
    }

    /**
     * Picks the notification offset dimension according to whether magazine info is visible.
     */
    @Override
    public int getNotificationClockBottom() {
        if (this.mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_eastern_art_single_magazine_notification_margin_top);
        }
        return getDimen(R.dimen.miui_eastern_art_single_notification_margin_top);
    }
}
