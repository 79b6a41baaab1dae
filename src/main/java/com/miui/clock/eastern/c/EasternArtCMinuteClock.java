/*
 * Renders the minute half of the eastern art clock: two minute text views plus week and date lines
 * inside a clock container. updateTime sets the minute text from
 * ClassicClockTimeUtils.getChsTimeMinute, picks week and date formats by language and country, and
 * sets accessibility text. It then calls updateViewsLayoutParams, which sizes the week and date
 * lines and hands style-specific margin resources to updateClockStyle; on the hour the second
 * minute view is hidden. Minute views take the primary colour and the week and date lines the
 * secondary colour. With background blur support, effects go through ClockEffectUtils against
 * either the inherited blur container or this view itself.
 */
package com.miui.clock.eastern.c;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Locale;
import java.util.Map;

public class EasternArtCMinuteClock extends EasternArtCBase implements MiuiClockController.IClockView {

    /**
     * Week and date lines take the secondary colour and a fixed size from getDateTextSize; the
     * minute views take the primary colour and the style-based time size.
     */
    private TextView mWeekTextStyle;
    private TextView mDateTextStyle;
    private TextView mTimeMinute1;
    private TextView mTimeMinute2;
    /**
     * Container whose top margin is set in updateClockStyle; unlike the other views, it is
     * null-checked there.
     */
    private ViewGroup mClockContainer;

    public EasternArtCMinuteClock(Context context) {
        super(context);
    }

    public EasternArtCMinuteClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWeekTextStyle = findViewById(R.id.current_week);
        mDateTextStyle = findViewById(R.id.date_and_time);
        mTimeMinute1 = findViewById(R.id.time_minute_1);
        mTimeMinute2 = findViewById(R.id.time_minute_2);
        mClockContainer = findViewById(R.id.clock_container);
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // Week and date share one fixed size that does not depend on the clock style.
        int textSize = getDateTextSize();
        mWeekTextStyle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ConstraintLayout.LayoutParams dateParams = (ConstraintLayout.LayoutParams)
                mDateTextStyle.getLayoutParams();
        dateParams.topMargin = getDimen(R.dimen.miui_eastern_art_time_date_margin_top);
        mDateTextStyle.setLayoutParams(dateParams);
        mDateTextStyle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The 0.4 em letter spacing widens the date line and is reapplied on each layout pass.
        mDateTextStyle.setLetterSpacing(0.4f);

        // Minute View Style; clock style 2 uses the cursive dimensions.
        if (mClockInfo.getClockStyle() != 2) {
            // In the regular set, mIsOnHour chooses both the container margin (big or normal week
            // margin) and the minute1 margin (big or small), while the minute2 margin is the same
            // either way. For example, on the hour the big week margin and the big minute1 margin
            // are used and minute2 is hidden.
            updateClockStyle(mIsOnHour, mIsOnHour ? R.dimen.miui_eastern_art_time_big_week_time_margin_top :
                        R.dimen.miui_eastern_art_time_week_time_margin_top,
                    (mIsOnHour ? R.dimen.miui_eastern_art_time_minute1_big_margin_top :
                        R.dimen.miui_eastern_art_time_minute1_small_margin_top),
                    R.dimen.miui_eastern_art_time_minute2_margin_top);
        } else {
            // The cursive set always uses the big week margin for the container; only minute1's
            // margin changes with mIsOnHour.
            updateClockStyle(mIsOnHour, R.dimen.miui_eastern_art_cursive_time_big_week_time_margin_top,
                    (mIsOnHour ? R.dimen.miui_eastern_art_cursive_time_minute1_big_margin_top :
                            R.dimen.miui_eastern_art_cursive_time_minute1_small_margin_top),
                    R.dimen.miui_eastern_art_cursive_time_minute2_small_margin_top);
        }
    }

    /**
     * Applies text size and top margins to the minute views; on the hour the
     * second minute view is hidden.
     */
    private void updateClockStyle(boolean isOnHour, int clockContainerTopMargin,
                                  int minute1TopMargin, int minute2TopMargin) {
        // All minute views share one pixel size taken from the clock style.
        int textSize = getTimeTextSize(mClockInfo.getClockStyle());
        // 配置时间容器的顶部边距。
        if (mClockContainer != null) {
            ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams)
                    mClockContainer.getLayoutParams();
            containerParams.topMargin = getDimen(clockContainerTopMargin);
            mClockContainer.setLayoutParams(containerParams);
        }
        // 配置分钟#1。
        mTimeMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ConstraintLayout.LayoutParams minute1Params = (ConstraintLayout.LayoutParams)
                mTimeMinute1.getLayoutParams();
        minute1Params.topMargin = getDimen(minute1TopMargin);
        mTimeMinute1.setLayoutParams(minute1Params);
        // Minute1 is always shown and sized; only minute2 depends on whether it is on the hour.
        if (isOnHour) {
            mTimeMinute2.setVisibility(View.GONE);
        } else {
            // Restored to VISIBLE because an earlier on-the-hour update may have set it to GONE.
            mTimeMinute2.setVisibility(View.VISIBLE);
            // 配置分钟#2。
            mTimeMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ConstraintLayout.LayoutParams minute2Params = (ConstraintLayout.LayoutParams)
                    mTimeMinute2.getLayoutParams();
            minute2Params.topMargin = getDimen(minute2TopMargin);
            mTimeMinute2.setLayoutParams(minute2Params);
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // true and false pick the first and second parts of the minute text; both are set even on
        // the hour, when layout then hides minute2.
        String minute1 = ClassicClockTimeUtils.getChsTimeMinute(m24HourFormat, true, mCalendar);
        String minute2 = ClassicClockTimeUtils.getChsTimeMinute(m24HourFormat, false, mCalendar);
        mTimeMinute1.setText(minute1);
        mTimeMinute2.setText(minute2);
        Resources r = getResources();
        String descriptionFormat =
                r.getString(m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24
                        : R.string.miui_aesthetics_a_notification_format_12);
        // Both minute views get the same description, built from the same format strings as the
        // hour clock.
        String description = mCalendar.format(getContext(), descriptionFormat);
        mTimeMinute1.setContentDescription(description);
        mTimeMinute2.setContentDescription(description);

        String currentWeek;
        String date_and_time;
        // The week and date formats from the first branch apply only when mLanguage is zh and the
        // default country is CN, HK or TW; any other pair, such as zh with SG, takes the full-week
        // and cursive formats.
        String country = Locale.getDefault().getCountry();
        if (mLanguage.equals("zh") && (country.equals("CN") || country.equals("HK") || country.equals("TW"))) {
            // The week text is formatted at once, while the date format string is only fetched
            // here and formatted after the branch.
            currentWeek = mCalendar.format(mContext, mContext.getString(R.string.miui_lock_eastern_art_week_am));
            date_and_time = mContext.getString(m24HourFormat
                    ? R.string.miui_lock_eastern_art_date_time_24
                    : R.string.miui_lock_eastern_art_date_time_12);
        } else {
            currentWeek = mCalendar.format(mContext, mContext.getString(R.string.miui_rhombus_clock_week_full));
            date_and_time = mContext.getString(m24HourFormat
                    ? R.string.miui_lock_eastern_art_date_curisive_24
                    : R.string.miui_lock_eastern_art_date_curisive_12);
        }
        String date = mCalendar.format(mContext, date_and_time);

        mWeekTextStyle.setText(currentWeek);
        mDateTextStyle.setText(date);
        // Layout runs after the text is set, so minute2's visibility and all margins follow the
        // current mIsOnHour.
        updateViewsLayoutParams();
    }

    @Override
    public int getNotificationClockBottom() {
        // Always 0, unlike the hour clock, which returns a margin that depends on the magazine
        // info.
        return 0;
    }

    @Override
    public void setClockPalette(int style, boolean isDoze, Map<String, Integer> oldPalette,
                                boolean animated) {
        super.setClockPalette(style, isDoze, oldPalette, animated);
        // Without background blur support, pass blur is cleared and the blend step is skipped.
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            clearPassBlur();
            return;
        }
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }

    @Override
    public void clearColorEffect(boolean isTransitioning) {
        super.clearColorEffect(isTransitioning);
        if (mClockInfo == null) {
            return;
        }
        // The container clear targets this view itself, the same container used in the fallback
        // branch of updateClockBlendColor; all four text views are cleared too.
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, isTransitioning);
        ClockEffectUtils.clearClockEffectsView(mTimeMinute1, mClockInfo, isTransitioning);
        ClockEffectUtils.clearClockEffectsView(mTimeMinute2, mClockInfo, isTransitioning);
        ClockEffectUtils.clearClockEffectsView(mWeekTextStyle, mClockInfo, isTransitioning);
        ClockEffectUtils.clearClockEffectsView(mDateTextStyle, mClockInfo, isTransitioning);
    }

    @Override
    public void updateColor() {
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        // Primary colour goes to the minute views and secondary colour to the week and date lines.
        updatePrimaryColor(primaryColor);
        updateSecondaryColor(secondaryColor);
    }

    public void updatePrimaryColor(int primaryColor) {
        mTimeMinute1.setTextColor(primaryColor);
        mTimeMinute2.setTextColor(primaryColor);
    }

    public void updateSecondaryColor(int secondaryColor) {
        mWeekTextStyle.setTextColor(secondaryColor);
        mDateTextStyle.setTextColor(secondaryColor);
    }

    @Override
    public void updateClockBlendColor(int primaryColor, int secondaryColor, int primaryTextAlpha,
                                      int secondaryTextAlpha) {
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            updateClockColor(primaryColor, secondaryColor);
            return;
        }
        // AOD flags are computed once and shared by all four views' effects.
        boolean isAod = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAOD = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
        boolean isDark = updateTextDark(mTextDark);
        int alpha = getTextDarkAlpha(mTextDark);

        // With no inherited blur container, a warning is logged and this view becomes its own
        // effects container; the text views are not pointed at any container in this branch.
        if (mBackgroundBlurContainer == null) {
            Log.w("EasternArtCMinuteClock", "not blend background view container");
            ClockEffectUtils.setClockEffectsContainer(this,
                    getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius), mClockInfo,
                    isAod, isFullAOD);
        } else {
            // 使用现有的容器。
            MiuiBlurUtils.clearContainerPassBlur(this);
            // Pass blur on this view has just been cleared, and each of the four text views is
            // pointed at the shared inherited container.
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeMinute1, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeMinute2, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mWeekTextStyle, mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mDateTextStyle, mBackgroundBlurContainer);
        }
        // Minute views take the primary colours and alpha, week and date take the secondary ones,
        // and all four share isDark and the dark-text alpha.
        ClockEffectUtils.setClockEffectsView(mTimeMinute1, mClockInfo, isDark, primaryColor,
                mClockInfo.getPrimaryColor(), primaryTextAlpha, isAod, isFullAOD, alpha);
        ClockEffectUtils.setClockEffectsView(mTimeMinute2, mClockInfo, isDark, primaryColor,
                mClockInfo.getPrimaryColor(), primaryTextAlpha, isAod, isFullAOD, alpha);
        ClockEffectUtils.setClockEffectsView(mWeekTextStyle, mClockInfo, isDark, secondaryColor,
                mClockInfo.getSecondaryColor(), secondaryTextAlpha, isAod, isFullAOD, alpha);
        ClockEffectUtils.setClockEffectsView(mDateTextStyle, mClockInfo, isDark, secondaryColor,
                mClockInfo.getSecondaryColor(), secondaryTextAlpha, isAod, isFullAOD, alpha);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // Effects are cleared before the typeface and time refresh; the typeface changes only for
        // the minute views, and the week and date lines keep theirs.
        clearColorEffect(false);
        if (mFontStyle != mClockInfo.getClockStyle()) {
            setTextTypeFace(mTimeMinute1, mClockInfo.getClockStyle());
            setTextTypeFace(mTimeMinute2, mClockInfo.getClockStyle());
        }
        updateTime();
    }

    /**
     * Reads one fixed dimension; the clock style has no effect on this size.
     */
    private int getDateTextSize() {
        return getDimen(R.dimen.miui_eastern_art_time_week_time_text_size);
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        // Maps the week, date and container views in addition to the two minute views; any other
        // type is resolved by the base class.
        switch (viewType) {
            case MIN1:
                return mTimeMinute1;
            case MIN2:
                return mTimeMinute2;
            case FULL_WEEK:
                return mWeekTextStyle;
            case FULL_DATE:
                return mDateTextStyle;
            case CLOCK_CONTAINER:
                return mClockContainer;
            default:
                return super.getIClockView(viewType);
        }
    }
}
