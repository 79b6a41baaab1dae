/*
 * Draws the minute-only variant of the oversize A clock: two digit views in a time row, plus a
 * date line, a week label with a rounded background, a notification-style date and a magazine info
 * container. onFinishInflate caches the child views, sets typefaces and runs
 * updateViewsLayoutParams. updateColor picks the full-AOD or normal palette and ends by calling
 * updateTime, which rebuilds the digits and texts and then re-applies week visibility and the fold
 * margin. Font, color, time and effect-clearing updates do nothing while mClockInfo is null, so
 * the clock info must be set before they show anything. updateClockBlendColor and clearColorEffect
 * apply and remove blur and blend effects on largely the same set of views.
 */
package com.miui.clock.oversize.a;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.FontNeumaticCompressedB;
import com.miui.clock.module.FontNeumaticCompressedBF;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;

import miuix.pickerwidget.date.Calendar;
import miuix.pickerwidget.date.DateUtils;

public class OversizeAMinuteClock extends OversizeABase implements MiuiClockController.IClockView {
    private TextView mDateTextView;
    private View mFullWeek;
    private View mMagazineInfoContainer;
    private TextView mNotificationDateTextView;
    private LinearLayout mTimeView;
    private View mWeek;
    private View mWeekBg;
    /**
     * Rotated counterpart of mWeekTextView; switchWeekView keeps exactly one of the two visible,
     * and both always hold the same text.
     */
    private TextView mWeekRoteTextView;
    private TextView mWeekTextView;

    public OversizeAMinuteClock(Context context) {
        super(context);
    }

    public OversizeAMinuteClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The views must be looked up before the typeface calls and before updateViewsLayoutParams,
     * which casts and edits their layout params.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mTimeView = findViewById(R.id.time_view);
        this.mDateTextView = findViewById(R.id.current_date);
        this.mWeekTextView = findViewById(R.id.current_week);
        this.mWeekRoteTextView = findViewById(R.id.current_week_rote);
        this.mFullWeek = findViewById(R.id.full_week);
        this.mWeekBg = findViewById(R.id.week_bg);
        this.mWeek = findViewById(R.id.week);
        this.mNotificationDateTextView = findViewById(R.id.notification_date);
        this.mMagazineInfoContainer = findViewById(R.id.magazine_info_container);
        this.mDateTextView.setTypeface(getMiSansDemiBold());
        this.mWeekTextView.setTypeface(getMiSansDemiBold());
        this.mWeekRoteTextView.setTypeface(getMiSansDemiBold());
        this.mNotificationDateTextView.setTypeface(FontUtils.getMiSans(380));
        // The week background gets its rounded shape once here; updateColor and
        // updateClockBlendColor only change its color and effects afterwards.
        setRoundRect(this.mWeekBg);
        updateViewsLayoutParams();
    }

    /**
     * Re-runs the typeface setup and then re-chooses the week view and fold margin, because
     * switchWeekView and adaptFoldWeekView branch on the language checks.
     */
    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        setTypeFace();
        switchWeekView();
        adaptFoldWeekView();
    }

    /**
     * Same four typeface assignments as in onFinishInflate; keep the two in step when changing
     * fonts.
     */
    private void setTypeFace() {
        this.mDateTextView.setTypeface(getMiSansDemiBold());
        this.mWeekTextView.setTypeface(getMiSansDemiBold());
        this.mWeekRoteTextView.setTypeface(getMiSansDemiBold());
        this.mNotificationDateTextView.setTypeface(FontUtils.getMiSans(380));
    }

    /**
     * Clock styles 2 and 3 use FontNeumaticCompressedB and every other style uses
     * FontNeumaticCompressedBF. One shared instance is stored in the inherited fontStyle field and
     * given to both digits.
     */
    @Override
    public void updateFontType() {
        if (this.mClockInfo != null) {
            if (this.mClockInfo.getClockStyle() == 2 || this.mClockInfo.getClockStyle() == 3) {
                fontStyle = new FontNeumaticCompressedB();
            } else {
                fontStyle = new FontNeumaticCompressedBF();
            }
            this.mMinute1View.setFontStyle(fontStyle);
            this.mMinute2View.setFontStyle(fontStyle);
        }
    }

    /**
     * In full AOD the FullAod palette is used, otherwise the lock palette. The rotated week text
     * takes the info-area color in both cases, while the upright one takes the full-AOD info color
     * in full AOD.
     */
    @Override
    public void updateColor() {
        if (this.mClockInfo != null) {
            if (ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType())) {
                this.mMinute1View.setTextColor(this.mClockInfo.getFullAodSecondaryColor());
                this.mMinute2View.setTextColor(this.mClockInfo.getFullAodSecondaryColor());
                this.mDateTextView.setTextColor(this.mClockInfo.getFullAodSecondaryColor());
                this.mNotificationDateTextView.setTextColor(this.mClockInfo.getFullAodSecondaryColor());
                this.mWeekBg.setBackgroundColor(this.mClockInfo.getFullAodPrimaryColor());
                this.mWeekTextView.setTextColor(this.mClockInfo.getFullAodInfoColor());
            } else {
                this.mMinute1View.setTextColor(this.mClockInfo.getSecondaryColor());
                this.mMinute2View.setTextColor(this.mClockInfo.getSecondaryColor());
                this.mDateTextView.setTextColor(this.mClockInfo.getSecondaryColor());
                this.mNotificationDateTextView.setTextColor(this.mClockInfo.getSecondaryColor());
                this.mWeekBg.setBackgroundColor(this.mClockInfo.getPrimaryColor());
                this.mWeekTextView.setTextColor(this.mClockInfo.getInfoAreaColor());
            }
            this.mWeekRoteTextView.setTextColor(this.mClockInfo.getInfoAreaColor());
            // Called last so the digits are rebuilt through setIndex(...).build() after the new
            // colors are set.
            updateTime();
        }
    }

    /**
     * The base updateTime runs first, and the digits are then read from positions 2 and 3 of
     * mCurrentTimeArray. The hour digits are not shown by this view.
     */
    @Override
    public void updateTime() {
        int hourFlag;
        super.updateTime();
        if (this.mClockInfo != null) {
            this.mMinute1View.setIndex(this.mCurrentTimeArray[2]).build();
            this.mMinute2View.setIndex(this.mCurrentTimeArray[3]).build();
            // The 24-hour choice only changes the spoken description. For example, 32 | 76 gives
            // 108 in 24-hour mode and 16 | 76 gives 92 otherwise.
            if (this.m24HourFormat) {
                hourFlag = 32;
            } else {
                hourFlag = 16;
            }
            this.mTimeView.setContentDescription(DateUtils.formatDateTime(this.mContext, System.currentTimeMillis(), hourFlag | 76));
            this.mNotificationDateTextView.setText(this.mCalendar.format(this.mContext, this.mContext.getString(R.string.miui_lock_screen_date)));
            // Only the visible date is upper-cased. The content description below is built from a
            // separate pattern string, so screen readers get the normal-case form.
            this.mDateTextView.setText(DateFormatUtils.formatTime(this.mContext.getString(R.string.miui_oversize_a_date)).toUpperCase());
            TextView textView = this.mDateTextView;
            Calendar calendar = this.mCalendar;
            Context context = this.mContext;
            textView.setContentDescription(calendar.format(context, context.getString(R.string.miui_magazine_clock_date_content_description)));
            this.mWeekTextView.setContentDescription(this.mWeekStr);
            this.mWeekRoteTextView.setContentDescription(this.mWeekStr);
            // Both week views get the same text, so switchWeekView can flip visibility later
            // without refreshing any text.
            this.mWeekTextView.setText(this.mWeekStr.toUpperCase());
            this.mWeekRoteTextView.setText(this.mWeekStr.toUpperCase());
            // Repeated on every time update, so the week view choice and the fold margin stay
            // current even without a language-change callback.
            switchWeekView();
            adaptFoldWeekView();
        }
    }

    /**
     * Clears effects on the same views that updateClockBlendColor sets: the container, both
     * digits, the date, the week background and the notification date. It also clears the gradient
     * on the time row.
     */
    @Override
    public void clearColorEffect(boolean forceClear) {
        super.clearColorEffect(forceClear);
        if (this.mClockInfo != null) {
            ClockEffectUtils.clearClockEffectsContainer(this, this.mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(this.mMinute1View, this.mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(this.mMinute2View, this.mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(this.mDateTextView, this.mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(this.mWeekBg, this.mClockInfo, forceClear);
            ClockEffectUtils.clearClockEffectsView(this.mNotificationDateTextView, this.mClockInfo, forceClear);
            ClockEffectUtils.clearClockGradualEffect(this.mTimeView, this.mClockInfo, forceClear);
        }
    }

    /**
     * Without a background blur container, one container-level effect is applied using the time
     * blur radius dimen. With one, the container pass blur is cleared and each view is attached to
     * that container. The week background, notification date and date join only for blur-mix or
     * difference effects, the same condition used for their effects below.
     */
    @Override
    public void updateClockBlendColor(int color, int secondaryColor, int alpha, int secondaryAlpha) {
        super.updateClockBlendColor(color, secondaryColor, alpha, secondaryAlpha);
        boolean isAODType = ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType());
        boolean isFullAODType = ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType());
        // Both text-dark values come from mTextDark through base-class helpers and are shared by
        // every setClockEffectsView call below.
        boolean updateTextDark = updateTextDark(this.mTextDark);
        int textDarkAlpha = getTextDarkAlpha(this.mTextDark);
        if (this.mBackgroundBlurContainer == null) {
            ClockEffectUtils.setClockEffectsContainer(this, getDimen(R.dimen.miui_oversize_a_time_blur_radius), this.mClockInfo, isAODType, isFullAODType);
        } else {
            MiuiBlurUtils.clearContainerPassBlur(this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(this.mMinute1View, this.mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(this.mMinute2View, this.mBackgroundBlurContainer);
            if (ClockEffectUtils.isBlurMixType(this.mClockInfo.getClockEffect()) || ClockEffectUtils.isDifferenceType(this.mClockInfo.getClockEffect())) {
                MiuiBlurUtils.chooseBackgroundBlurContainer(this.mWeekBg, this.mBackgroundBlurContainer);
                MiuiBlurUtils.chooseBackgroundBlurContainer(this.mNotificationDateTextView, this.mBackgroundBlurContainer);
                MiuiBlurUtils.chooseBackgroundBlurContainer(this.mDateTextView, this.mBackgroundBlurContainer);
            }
        }
        // The text-dark flag is forced off in full AOD. The week background blends with color/alpha
        // and the primary color; the other views use secondaryColor/secondaryAlpha and the secondary
        // color, matching updateColor.
        if (ClockEffectUtils.isBlurMixType(this.mClockInfo.getClockEffect()) || ClockEffectUtils.isDifferenceType(this.mClockInfo.getClockEffect())) {
            ClockEffectUtils.setClockEffectsView(this.mWeekBg, this.mClockInfo, !isFullAODType && updateTextDark, color, this.mClockInfo.getPrimaryColor(), alpha, isAODType, isFullAODType, textDarkAlpha);
            ClockEffectUtils.setClockEffectsView(this.mNotificationDateTextView, this.mClockInfo, !isFullAODType && updateTextDark, secondaryColor, this.mClockInfo.getSecondaryColor(), secondaryAlpha, isAODType, isFullAODType, textDarkAlpha);
            ClockEffectUtils.setClockEffectsView(this.mDateTextView, this.mClockInfo, !isFullAODType && updateTextDark, secondaryColor, this.mClockInfo.getSecondaryColor(), secondaryAlpha, isAODType, isFullAODType, textDarkAlpha);
        }
        // The digits get their effect for every effect type, unlike the three views guarded above.
        ClockEffectUtils.setClockEffectsView(this.mMinute1View, this.mClockInfo, !isFullAODType && updateTextDark, secondaryColor, this.mClockInfo.getSecondaryColor(), secondaryAlpha, isAODType, isFullAODType, textDarkAlpha);
        ClockEffectUtils.setClockEffectsView(this.mMinute2View, this.mClockInfo, !isFullAODType && updateTextDark, secondaryColor, this.mClockInfo.getSecondaryColor(), secondaryAlpha, isAODType, isFullAODType, textDarkAlpha);
        // The gradient is applied to the whole time row, not to each digit, at the scale given by
        // getScaleByGradientDesign.
        ClockEffectUtils.setClockGradualEffect(getCurrentGradientParams(), this.mTimeView, this.mClockInfo, isAODType, isFullAODType, getScaleByGradientDesign());
    }

    /**
     * The gradient blur is set only when the effect is gradual and
     * DeviceConfig.supportAdvanceVisualEffect returns true. Otherwise only the base class handles
     * the new parameters.
     */
    @Override
    public void updateGradientEffectColor(float[] gradientParams) {
        super.updateGradientEffectColor(gradientParams);
        if (this.mClockInfo != null && ClockEffectUtils.isGradualType(this.mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(this.mContext)) {
            MiuiBlurUtils.setGradientBlurMethod(this.mTimeView, gradientParams, getScaleByGradientDesign());
        }
    }

    /**
     * Positions the time row, date, week, notification date and magazine container from dimens.
     * The fold large-screen layout differs from the default only in the time row constraints,
     * digit size and, in landscape, the date top margin.
     */
    @Override
    protected void updateViewsLayoutParams() {
        int foldMarginEnd;
        super.updateViewsLayoutParams();
        ConstraintLayout.LayoutParams timeParams = (ConstraintLayout.LayoutParams) this.mTimeView.getLayoutParams();
        LinearLayout.LayoutParams minute1Params = (LinearLayout.LayoutParams) this.mMinute1View.getLayoutParams();
        LinearLayout.LayoutParams minute2Params = (LinearLayout.LayoutParams) this.mMinute2View.getLayoutParams();
        int dateMarginTop = getDimen(R.dimen.miui_oversize_a_date_margin_top);
        // In ConstraintLayout params, 0 is PARENT_ID and -1 is UNSET. On a fold large screen the
        // time row is pinned to the parent's end and centered vertically, with an end margin.
        // Otherwise it is centered horizontally and hangs from the top with the minute margin.
        if (DeviceConfig.FOLD_DEVICE && DeviceConfig.inFoldLargeScreen(this.mContext)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                foldMarginEnd = getDimen(R.dimen.miui_oversize_a_fold_left_landscape);
                dateMarginTop = getDimen(R.dimen.miui_oversize_a_date_margin_top_fold);
            } else {
                foldMarginEnd = getDimen(R.dimen.miui_oversize_a_fold_left);
            }
            timeParams.startToStart = -1;
            timeParams.endToEnd = 0;
            timeParams.topToTop = 0;
            timeParams.bottomToBottom = 0;
            timeParams.topMargin = 0;
            timeParams.setMarginEnd(foldMarginEnd);
            // Digits are shrunk to 90% with truncation. For example, a height of 301 px becomes
            // (int) 270.9 = 270.
            minute1Params.height = (int) (getDimen(R.dimen.miui_oversize_a_time_h) * 0.9);
            minute1Params.width = (int) (getDimen(R.dimen.miui_oversize_a_time_w) * 0.9);
            minute2Params.height = (int) (getDimen(R.dimen.miui_oversize_a_time_h) * 0.9);
            minute2Params.width = (int) (getDimen(R.dimen.miui_oversize_a_time_w) * 0.9);
        } else {
            timeParams.startToStart = 0;
            timeParams.endToEnd = 0;
            timeParams.topToTop = 0;
            timeParams.bottomToBottom = -1;
            timeParams.topMargin = getDimen(R.dimen.miui_oversize_a_minute_margin_top);
            timeParams.setMarginEnd(0);
            minute1Params.height = getDimen(R.dimen.miui_oversize_a_time_h);
            minute1Params.width = getDimen(R.dimen.miui_oversize_a_time_w);
            minute2Params.height = getDimen(R.dimen.miui_oversize_a_time_h);
            minute2Params.width = getDimen(R.dimen.miui_oversize_a_time_w);
        }
        // The edited params are passed back through setLayoutParams so the changes trigger a new
        // layout.
        this.mTimeView.setLayoutParams(timeParams);
        this.mMinute1View.setLayoutParams(minute1Params);
        this.mMinute2View.setLayoutParams(minute2Params);
        this.mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getDimen(R.dimen.miui_oversize_a_date_size));
        ConstraintLayout.LayoutParams dateParams = (ConstraintLayout.LayoutParams) this.mDateTextView.getLayoutParams();
        dateParams.width = getDimen(R.dimen.miui_oversize_a_date_width);
        dateParams.topMargin = dateMarginTop;
        dateParams.setMarginEnd(getDimen(R.dimen.miui_oversize_a_date_margin_right));
        this.mDateTextView.setLayoutParams(dateParams);
        int weekPaddingTop = getDimen(R.dimen.miui_oversize_a_week_padding_top);
        int dateWidth = getDimen(R.dimen.miui_oversize_a_date_width);
        int dateTextSize = getDimen(R.dimen.miui_oversize_a_date_size);
        this.mWeek.setPadding(0, weekPaddingTop, 0, weekPaddingTop);
        ConstraintLayout.LayoutParams fullWeekParams = (ConstraintLayout.LayoutParams) this.mFullWeek.getLayoutParams();
        // The full week block uses the date width and the date end margin, so the week block and
        // the date line share one column.
        fullWeekParams.width = dateWidth;
        fullWeekParams.topMargin = getDimen(R.dimen.miui_oversize_a_week_margin_top);
        fullWeekParams.setMarginEnd(getDimen(R.dimen.miui_oversize_a_date_margin_right));
        this.mFullWeek.setLayoutParams(fullWeekParams);
        int weekPaddingStart = getDimen(R.dimen.miui_oversize_a_week_padding_left);
        this.mWeekTextView.setPadding(weekPaddingStart, 0, weekPaddingStart, 0);
        // The week texts reuse the date text size so the week label matches the date line.
        this.mWeekTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) dateTextSize);
        FrameLayout.LayoutParams weekTextParams = (FrameLayout.LayoutParams) this.mWeekTextView.getLayoutParams();
        weekTextParams.width = dateWidth;
        this.mWeekTextView.setLayoutParams(weekTextParams);
        this.mWeekRoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) dateTextSize);
        // The notification date takes its size and top margin from the rhombus clock dimens, not
        // the oversize A ones.
        this.mNotificationDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getDimen(R.dimen.miui_rhombus_small_date_text_size));
        ConstraintLayout.LayoutParams notificationDateParams = (ConstraintLayout.LayoutParams) this.mNotificationDateTextView.getLayoutParams();
        notificationDateParams.topMargin = getDimen(R.dimen.miui_rhombus_small_clock_margin_top);
        this.mNotificationDateTextView.setLayoutParams(notificationDateParams);
        ConstraintLayout.LayoutParams magazineInfoParams = (ConstraintLayout.LayoutParams) this.mMagazineInfoContainer.getLayoutParams();
        magazineInfoParams.topMargin = getDimen(R.dimen.miui_oversize_a_hour_margin_top);
        // The magazine container uses the date end margin as its start margin and the hour top
        // margin dimen.
        magazineInfoParams.setMarginStart(getDimen(R.dimen.miui_oversize_a_date_margin_right));
        this.mMagazineInfoContainer.setLayoutParams(magazineInfoParams);
    }

    /**
     * East Asian languages show the upright week text; all others show the rotated one. Exactly
     * one is visible at a time.
     */
    private void switchWeekView() {
        if (isEastAsiaLanguage()) {
            this.mWeekRoteTextView.setVisibility(View.GONE);
            this.mWeekTextView.setVisibility(View.VISIBLE);
            return;
        }
        this.mWeekRoteTextView.setVisibility(View.VISIBLE);
        this.mWeekTextView.setVisibility(View.GONE);
    }

    /**
     * On fold devices, when isCnLanguage() returns false, the time row's end margin is replaced
     * with getAdaptMargin(). This runs after updateViewsLayoutParams has set it, through
     * onLanguageChanged and updateTime.
     */
    private void adaptFoldWeekView() {
        if (DeviceConfig.FOLD_DEVICE && !isCnLanguage()) {
            int adaptMargin = getAdaptMargin();
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.mTimeView.getLayoutParams();
            // Params are written only when the margin differs, so the per-update call does not
            // request a layout each time.
            if (layoutParams.getMarginEnd() != adaptMargin) {
                layoutParams.setMarginEnd(adaptMargin);
                this.mTimeView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Maps each view type this clock owns to its view; every other type, including hour types,
     * goes to the base class.
     */
    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {
            case MIN1:
                return this.mMinute1View;
            case MIN2:
                return this.mMinute2View;
            case FULL_WEEK:
                return this.mFullWeek;
            case FULL_DATE:
                return this.mDateTextView;
            case NOTIFICATION_DATE:
                return this.mNotificationDateTextView;
            case FULL_MINUTE:
                return this.mTimeView;
            default:
                return super.getIClockView(clockViewType);
        }
    }
}
