/*
 * An hour-only oversize clock view made of two hour-digit views in an hour container, a
 * date-and-week block and a separate notification date line. onFinishInflate looks up the children
 * and sizes them, so every other method runs after inflation. setClockStyleInfo stores the style,
 * then applies color and font, and updateTime writes the digits and date texts. The two
 * blend-color methods choose between a container-level effect and a shared blur container, then
 * apply the same effect to each child, with a gradual effect on the hour container. getIClockView
 * exposes each child by type.
 */
package com.miui.clock.oversize.b;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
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
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class OversizeBHourClock extends OversizeBBaseClock implements MiuiClockController.IClockView {

    /**
     * Parent of mHour1View and mHour2View; it carries the spoken time and is the target of the
     * gradual and gradient-blur effects.
     */
    private LinearLayout mTimeHour;
    /**
     * Holds mDate and mWeek; updateDateLayout lays them out side by side or stacked.
     */
    private LinearLayout mFullDateWeek;
    private Space mSpace;
    private TextView mDate;
    private TextView mWeek;

    /**
     * Notification date line, which shows date and week as one string.
     */
    private TextView mNotificationDateTextView;

    public OversizeBHourClock(Context context) {
        super(context);
    }

    public OversizeBHourClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OversizeBHourClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any lookup that finds no view leaves a null field, and the next line that uses it fails.
     * Clipping is turned off on this view, so children drawn past their own bounds are not cut.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSpace = findViewById(R.id.space);
        mTimeHour = findViewById(R.id.oversize_b_hour);

        mDate = findViewById(R.id.oversize_b_date);
        mWeek = findViewById(R.id.oversize_b_week);

        mDate.setTypeface(FontUtils.getMiSans(300 + 30));
        mWeek.setTypeface(FontUtils.getMiSans(300 + 30));

        mNotificationDateTextView = findViewById(R.id.oversize_b_date_notify);
        mNotificationDateTextView.setTypeface(FontUtils.getMiSans(400 + 100));

        mFullDateWeek = findViewById(R.id.oversize_b_date_con);

        // Runs only after the lookups, because it casts and edits the layout params of these same
        // views.
        updateViewsLayoutParams();
        setClipChildren(false);
        setClipToPadding(false);
        setClipToOutline(false);
    }

    /**
     * Only indices 0 and 1 of mCurrentTimeArray are read, after the base update, for the tens and
     * units hour digits.
     */
    @Override
    public void updateTime() {
        super.updateTime();

        mHour1View.setIndex(mCurrentTimeArray[0]).build();
        mHour2View.setIndex(mCurrentTimeArray[1]).build();

        // 24-hour or 12-hour flag, combined with the hour/minute display flags
        int timeFlag = m24HourFormat ? 32 : 16;
        // The OR keeps whichever 12/24-hour bit was chosen above, so a 24-hour clock formats with
        // 32 | 0x4c.
        timeFlag |= 0x4c;
        // The spoken description uses the current system time, not mCurrentTimeArray.
        long now = System.currentTimeMillis();
        mTimeHour.setContentDescription(
                DateUtils.formatDateTime(mContext, now, timeFlag));

        String date = DateFormatUtils.formatTime(getResources().getString(R.string.format_month_day_style2));
        // Upper-casing changes only scripts that have case; the spoken description below is
        // formatted separately from mCalendar.
        mDate.setText(date.toUpperCase());

        mDate.setContentDescription(
                mCalendar.format(
                        mContext, mContext.getString(R.string.miui_magazine_clock_date_content_description)));

        String week = ClassicClockTimeUtils.getDayOfFullWeekString(mContext, mCalendar);
        mWeek.setText(week);

        String dateAndWeek = ClassicClockTimeUtils.getDateWithWeekString(mContext, mCalendar);
        mNotificationDateTextView.setText(dateAndWeek);
    }

    /**
     * updateColor reads mClockInfo, so super must store the new info before the color and font
     * steps.
     */
    @Override
    public void setClockStyleInfo(ClockStyleInfo info) {
        super.setClockStyleInfo(info);
        updateColor();
        updateTimeFontType();
    }

    /**
     * Places the date block and sets its direction; it reads mLanguage, so a language change has
     * to rerun it.
     */
    protected void updateDateLayout() {
        ViewGroup.MarginLayoutParams layoutParams;
        // The cast needs a ConstraintLayout parent; only margin fields are changed.
        layoutParams = (ConstraintLayout.LayoutParams) mFullDateWeek.getLayoutParams();
        layoutParams.topMargin = getDimen(R.dimen.oversize_b_date_margin_top);
        // The start margin is date start + time start − space margin; with 10, 40 and 20 px it
        // comes to 30 px.
        layoutParams.setMarginStart(getDimen(R.dimen.oversize_b_date_margin_start) + getDimen(R.dimen.oversize_b_time_margin_start) - getDimen(R.dimen.miui_oversize_b_space_margin_start));

        LinearLayout.LayoutParams weekLayoutParams = (LinearLayout.LayoutParams) mWeek.getLayoutParams();
        // Chinese or fold landscape puts the week to the right of the date with a gap, and any
        // other case stacks it under the date with no start offset.
        if (FontUtils.isChinese(mLanguage) || isFoldLandscape()) {
            mFullDateWeek.setOrientation(LinearLayout.HORIZONTAL);
            weekLayoutParams.setMarginStart(getDimen(R.dimen.miui_oversize_b_date_margin));
        } else {
            mFullDateWeek.setOrientation(LinearLayout.VERTICAL);
            weekLayoutParams.setMarginStart(0);
        }

        // Setting the params again makes the edited margins and orientation take effect in the
        // next layout pass.
        mWeek.setLayoutParams(weekLayoutParams);
        mFullDateWeek.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds every size and margin from dimension resources, so repeated calls give the same
     * result for the same state.
     */
    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();

        ConstraintLayout.LayoutParams layoutParams;

        layoutParams = (ConstraintLayout.LayoutParams) mSpace.getLayoutParams();
        layoutParams.setMarginEnd(getDimen(R.dimen.miui_oversize_b_space_margin_start));
        mSpace.setLayoutParams(layoutParams);


        layoutParams = (ConstraintLayout.LayoutParams) mTimeHour.getLayoutParams();
        // The face-unlock top margin applies only off the fold large screen;
        // getGradientAnimationParams repeats this same test.
        if (mInFaceUnlockStatus && !DeviceConfig.inFoldLargeScreen(mContext)) {
            layoutParams.topMargin = getDimen(R.dimen.oversize_b_time_face_margin_top);
        } else {
            layoutParams.topMargin = getDimen(R.dimen.oversize_b_time_margin_top);
        }

        // Sets the left margin, not the start margin as the date block does.
        layoutParams.leftMargin = getDimen(R.dimen.oversize_b_time_margin_start);

        mTimeHour.setLayoutParams(layoutParams);


        // Both digits get the same fixed width and height, and the second one alone is offset by
        // the overlapping margin.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(getDimen(R.dimen.miui_oversize_b_time_w), getDimen(R.dimen.miui_oversize_b_time_h));
        mHour1View.setLayoutParams(ll);

        ll = new LinearLayout.LayoutParams(getDimen(R.dimen.miui_oversize_b_time_w), getDimen(R.dimen.miui_oversize_b_time_h));
        ll.setMarginStart(getDimen(R.dimen.miui_oversize_b_time_overlapping));
        mHour2View.setLayoutParams(ll);

        mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.oversize_b_date_text_size));
        mWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.oversize_b_date_text_size));

        mNotificationDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.oversize_b_notify_date_size));
        layoutParams = (ConstraintLayout.LayoutParams) mNotificationDateTextView.getLayoutParams();
        // In face-unlock state the notification line uses the small-clock top margin instead of
        // its own.
        layoutParams.topMargin = mInFaceUnlockStatus ? getDimen(R.dimen.miui_rhombus_small_clock_margin_top) : getDimen(R.dimen.oversize_b_date_notify_top_margin);
        mNotificationDateTextView.setLayoutParams(layoutParams);


        // The date block is placed after the sizes are set, and the digit font is reapplied last.
        updateDateLayout();

        updateTimeFontType();
    }

    /**
     * Rebuilding all layout params covers the language-dependent date arrangement.
     */
    @Override
    protected void onLanguageChanged() {
        updateViewsLayoutParams();
    }

    @Override
    public void updateTimeFontType() {
        super.updateTimeFontType();
        mHour1View.setFontStyle(mTimeFontStyle);
        mHour2View.setFontStyle(mTimeFontStyle);
    }

    /**
     * Reads mClockInfo without a null check, so it needs style info to be set first.
     */
    @Override
    public void updateColor() {
        super.updateColor();
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    /**
     * The secondary color is ignored; every digit and text view takes the primary color.
     */
    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        updatePrimaryColor(primaryColor);
    }

    public void updatePrimaryColor(int primaryColor) {
        mHour1View.updateColor(primaryColor);
        mHour2View.updateColor(primaryColor);

        mDate.setTextColor(primaryColor);
        mWeek.setTextColor(primaryColor);
        mNotificationDateTextView.setTextColor(primaryColor);
    }

    /**
     * With no style info only the base clearing runs.
     */
    @Override
    public void clearColorEffect(boolean useCache) {
        super.clearColorEffect(useCache);

        if (mClockInfo == null) {
            return;
        }
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, useCache);
        ClockEffectUtils.clearClockEffectsView(mHour1View, mClockInfo, useCache);
        ClockEffectUtils.clearClockEffectsView(mHour2View, mClockInfo, useCache);
        ClockEffectUtils.clearClockEffectsView(mNotificationDateTextView, mClockInfo, useCache);
        ClockEffectUtils.clearClockEffectsView(mDate, mClockInfo, useCache);
        ClockEffectUtils.clearClockEffectsView(mWeek, mClockInfo, useCache);
        // The hour container gets its gradual effect cleared, while the single views have their
        // per-view effects cleared.
        ClockEffectUtils.clearClockGradualEffect(mTimeHour, mClockInfo, useCache);
    }

    /**
     * Unlisted types go to the base class.
     */
    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case FULL_HOUR:
                return mTimeHour;
            case HOUR1:
                return mHour1View;
            case HOUR2:
                return mHour2View;
            case FULL_WEEK:
                return mWeek;
            case FULL_DATE:
                return mDate;
            case FULL_DATE_WEEK:
                return mFullDateWeek;
            case NOTIFICATION_DATE:
                return mNotificationDateTextView;
        }
        return super.getIClockView(type);
    }

    /**
     * Without background-blur support this only recolors with the blend colors. Otherwise it
     * restores normal colors first, then layers the blur effects on top.
     */
    @Override
    protected void updateBlendColor() {
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            updateClockColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
            return;
        }

        updateColor();
        final int backgroundBlendRadius = getDimen(R.dimen.oversize_b_time_blur_radius);
        boolean fullScreenAodOrAodDisplayType = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAODType = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
        // With no blur container the effect is set on this view as a whole. With one, this view's
        // pass-through blur is cleared and each child draws from the shared container.
        if (mBackgroundBlurContainer == null) {
            Log.w("OversizeBHourClock", "not blend background view container");
            ClockEffectUtils.setClockEffectsContainer(this, backgroundBlendRadius,
                    mClockInfo, fullScreenAodOrAodDisplayType, isFullAODType);
        } else {
            MiuiBlurUtils.clearContainerPassBlur(this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour1View, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour2View, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mNotificationDateTextView, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mDate, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mWeek, mBackgroundBlurContainer);
        }
        // Dark text is used only outside full AOD. In full AOD it is always false, whatever
        // mTextDark holds.
        ClockEffectUtils.setClockEffectsView(mNotificationDateTextView, mClockInfo, !isFullAODType && mTextDark,
                mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), fullScreenAodOrAodDisplayType, isFullAODType);
        ClockEffectUtils.setClockEffectsView(mDate, mClockInfo, !isFullAODType && mTextDark,
                mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), fullScreenAodOrAodDisplayType, isFullAODType);
        ClockEffectUtils.setClockEffectsView(mWeek, mClockInfo, !isFullAODType && mTextDark,
                mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), fullScreenAodOrAodDisplayType, isFullAODType);
        ClockEffectUtils.setClockEffectsView(mHour1View, mClockInfo, !isFullAODType && mTextDark,
                mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), fullScreenAodOrAodDisplayType, isFullAODType);
        ClockEffectUtils.setClockEffectsView(mHour2View, mClockInfo, !isFullAODType && mTextDark,
                mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor(), fullScreenAodOrAodDisplayType, isFullAODType);
        ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mTimeHour, mClockInfo, fullScreenAodOrAodDisplayType, isFullAODType);
    }

    /**
     * Same flow as updateBlendColor, but it uses the caller's background blend color and alpha
     * plus the adjusted darkness and alpha from mTextDark.
     */
    @Override
    public void updateClockBlendColor(int backgroundBlendColor, int statusBlendColor, int alpha, int radius) {
        boolean fullScreenAodOrAodDisplayType = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAODType = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());

        boolean currentTextDark = updateTextDark(mTextDark);
        int currentAlpha = getTextDarkAlpha(mTextDark);
        final int backgroundBlendRadius = getDimen(R.dimen.oversize_b_time_blur_radius);

        if (mBackgroundBlurContainer == null) {
            Log.w("OversizeBHourClock", "updateClockBlendColor not blend background view container");
            ClockEffectUtils.setClockEffectsContainer(this, backgroundBlendRadius,
                    mClockInfo, fullScreenAodOrAodDisplayType, isFullAODType);
        } else {
            MiuiBlurUtils.clearContainerPassBlur(this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour1View, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mHour2View, mBackgroundBlurContainer);
            // The digits always join the blur container, while the date, week and notification
            // line join it only for a blur-mix effect.
            if (ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect())) {
                MiuiBlurUtils.chooseBackgroundBlurContainer(mNotificationDateTextView, mBackgroundBlurContainer);
                MiuiBlurUtils.chooseBackgroundBlurContainer(mDate, mBackgroundBlurContainer);
                MiuiBlurUtils.chooseBackgroundBlurContainer(mWeek, mBackgroundBlurContainer);
            }
        }
        ClockEffectUtils.setClockEffectsView(mNotificationDateTextView, mClockInfo, !isFullAODType && currentTextDark,
                backgroundBlendColor, mClockInfo.getPrimaryColor(), alpha, fullScreenAodOrAodDisplayType, isFullAODType, currentAlpha);
        ClockEffectUtils.setClockEffectsView(mDate, mClockInfo, !isFullAODType && currentTextDark,
                backgroundBlendColor, mClockInfo.getPrimaryColor(), alpha, fullScreenAodOrAodDisplayType, isFullAODType, currentAlpha);
        ClockEffectUtils.setClockEffectsView(mWeek, mClockInfo, !isFullAODType && currentTextDark,
                backgroundBlendColor, mClockInfo.getPrimaryColor(), alpha, fullScreenAodOrAodDisplayType, isFullAODType, currentAlpha);
        ClockEffectUtils.setClockEffectsView(mHour1View, mClockInfo, !isFullAODType && currentTextDark,
                backgroundBlendColor, mClockInfo.getPrimaryColor(), alpha, fullScreenAodOrAodDisplayType, isFullAODType, currentAlpha);
        ClockEffectUtils.setClockEffectsView(mHour2View, mClockInfo, !isFullAODType && currentTextDark,
                backgroundBlendColor, mClockInfo.getPrimaryColor(), alpha, fullScreenAodOrAodDisplayType, isFullAODType, currentAlpha);
        ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), mTimeHour, mClockInfo, fullScreenAodOrAodDisplayType, isFullAODType);
    }

    /**
     * The gradient blur goes on the hour container only for a gradual effect on a device with
     * advanced visual effects.
     */
    @Override
    public void updateGradientEffectColor(float[] params) {
        super.updateGradientEffectColor(params);
        if (mClockInfo == null) {
            return;
        }
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            MiuiBlurUtils.setGradientBlurMethod(mTimeHour, params);
        }
    }

    /**
     * Returns EMPTY_GRADIENT until style info exists. After that it returns the AOD gradient
     * scaled by getScaleByGradientDesign with zero offsets.
     */
    @Override
    public float[] getGradientAnimationParams() {
        if (mClockInfo == null) {
            return Effect.EMPTY_GRADIENT;
        }
        int marginStart = getDimen(R.dimen.oversize_b_time_margin_start);
        int width = getDimen(R.dimen.miui_oversize_b_time_w);
        int sideGap = marginStart;

        if (DeviceConfig.FOLD_DEVICE && DeviceConfig.inFoldLargeScreen(getContext())) {
            sideGap = getDimen(R.dimen.oversize_b_aod_margin_start);
        }
        int topGap = mInFaceUnlockStatus && !DeviceConfig.inFoldLargeScreen(mContext) ? getDimen(R.dimen.oversize_b_time_face_margin_top) : getDimen(R.dimen.oversize_b_time_margin_top);
        topGap = topGap + getDimen(R.dimen.oversize_b_aod_margin_top);
        return ClockEffectUtils.scaleGradientParams(mClockInfo.getAodGradientParams(), getScaleByGradientDesign(), 0.0f, 0.0f);
    }
}
