/*
 * Drives a vertical clock face whose upper area shows a weekday, a date, and either a lunar date
 * or a year. After inflation the text views are looked up once. updateViewsLayoutParams then sets
 * the container margin, locale-dependent visibility, text sizes and typefaces, and the same method
 * runs again on each style change, language change and time update. updateTime fills all five
 * views on every tick, whether they are visible or not. Colors come from mClockInfo: plain text
 * colors through updateClockColor, and blend effects through updateClockBlendColor, where week,
 * week2 and year use the primary set and date and lunar date use the secondary set.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

public class EasternArtBVerticalDataUpClock extends EasternArtBBase implements MiuiClockController.IClockView {
    /**
     * Parent of the text views; its top margin is set in updateViewsLayoutParams, and its presence
     * decides whether that method runs at all.
     */
    private ViewGroup mClockContainer;
    /**
     * Of mWeek and mWeek2 exactly one is visible at a time, chosen by locale in
     * updateViewsLayoutParams.
     */
    private TextView mWeek;
    private TextView mWeek2;
    private TextView mDate;
    /**
     * Visible only in Chinese locales; mYear takes its place in every other locale.
     */
    private TextView mDateLunar;
    private TextView mYear;

    public EasternArtBVerticalDataUpClock(Context context) {
        super(context);
    }

    public EasternArtBVerticalDataUpClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasternArtBVerticalDataUpClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getNotificationClockBottom() {
        if (mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_eastern_art_b_vertical_magazine_notification_margin_top);
        } else {
            return getDimen(R.dimen.miui_eastern_art_b_vertical_notification_margin_top);
        }
    }

    @Override
    protected void onFinishInflate() {
        // The lookups must follow super.onFinishInflate, and updateViewsLayoutParams must follow
        // the lookups, because it dereferences every field set here.
        super.onFinishInflate();
        mWeek = findViewById(R.id.vertical_data_upper_view_week_zh);
        mWeek2 = findViewById(R.id.vertical_data_upper_view_week_rotate);
        mDate = findViewById(R.id.vertical_data_upper_view_date);
        mDateLunar = findViewById(R.id.vertical_data_upper_view_date_lunar);
        mYear = findViewById(R.id.vertical_data_upper_view_year);
        mClockContainer = findViewById(R.id.clock_container);
        updateViewsLayoutParams();
    }

    @Override
    protected void updateViewsLayoutParams() {
        // Only the container is checked: before onFinishInflate it is still null and the call does
        // nothing; once it is found, the five text views are used without their own null checks.
        if (mClockContainer == null) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mClockContainer
                .getLayoutParams();
        // The margin is overwritten from resources rather than added to, so repeated calls from
        // updateTime leave the same result.
        layoutParams.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_upper_data_week_margin_top);
        mClockContainer.setLayoutParams(layoutParams);
        Typeface chronicle = FontUtils.getChronicleForEasternArtB(mContext);
        Typeface misans = FontUtils.getMiSerifForEasternArtB(mContext);
        // Chinese locales show the lunar date in place of the year, and the weekday in mWeek.
        if (isChineseLanguageOrCountry()) {
            mWeek2.setVisibility(View.GONE);
            mWeek.setVisibility(View.VISIBLE);
            mDateLunar.setVisibility(View.VISIBLE);
            mYear.setVisibility(View.GONE);
        } else {
            // Outside Chinese locales the year replaces the lunar date, and English shows the
            // weekday in mWeek2 while other languages keep mWeek; every branch leaves exactly one
            // weekday view and exactly one of lunar date or year visible.
            if (isEnglishLanguage()) {
                mWeek.setVisibility(View.GONE);
                mWeek2.setVisibility(View.VISIBLE);
            } else {
                mWeek2.setVisibility(View.GONE);
                mWeek.setVisibility(View.VISIBLE);
            }
            mDateLunar.setVisibility(View.GONE);
            mYear.setVisibility(View.VISIBLE);
        }
        // Sizes are applied as raw pixels (COMPLEX_UNIT_PX), so getDimen's value is used
        // unconverted; every view except mDate shares one size and line height, and mDate has its
        // own pair.
        mWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
        mWeek.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));

        mWeek2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
        mWeek2.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));

        mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_upper_date_text_size));
        mDate.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_date_text_line_height));

        mDateLunar.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
        mDateLunar.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));

        mYear.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_size));
        mYear.setLineHeight(getDimen(R.dimen.miui_eastern_art_b_vertical_upper_text_line_height));

        // mDate alone takes the typeface from getChronicleForEasternArtB; the other four take the
        // one from getMiSerifForEasternArtB, held in the variable named misans.
        mWeek.setTypeface(misans);
        mWeek2.setTypeface(misans);
        mYear.setTypeface(misans);
        mDate.setTypeface(chronicle);
        mDateLunar.setTypeface(misans);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // Effects left by the previous style are cleared without a refresh before the layout is
        // redone for the new style info.
        clearColorEffect(false);
        updateViewsLayoutParams();
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // Re-running the layout lets the visibility branches pick the views for the new language.
        updateViewsLayoutParams();
    }

    @Override
    public void setClockPalette(int accentColor1, boolean isDarkMode, Map<String, Integer> colorSet, boolean isHasDarkModePalette) {
        // After the base class handles the palette, the blend colors currently in mClockInfo are
        // applied again through the two-argument updateClockBlendColor.
        super.setClockPalette(accentColor1, isDarkMode, colorSet, isHasDarkModePalette);
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }

    @Override
    public void updateColor() {
        // Both colors are read from mClockInfo, so style info must be set before this is called.
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        updatePrimaryColor(primaryColor);
        updateSecondaryColor(secondaryColor);
    }

    public void updatePrimaryColor(int color) {
        // All five text views take the primary color here, including mDate and mDateLunar, which
        // updateClockBlendColor drives from the secondary values.
        mWeek.setTextColor(color);
        mYear.setTextColor(color);
        mDate.setTextColor(color);
        mWeek2.setTextColor(color);
        mDateLunar.setTextColor(color);
    }

    public void updateSecondaryColor(int color){
        return;
    }

    @Override
    public void clearColorEffect(boolean refresh) {
        super.clearColorEffect(refresh);
        // The base class clears its effects first; per-view clearing is skipped while no style
        // info is set, because every call below needs mClockInfo.
        if (mClockInfo == null) {
            return;
        }
        // The container is cleared together with the views because updateClockBlendColor may have
        // put effects on either one.
        ClockEffectUtils.clearClockEffectsContainer(this, mClockInfo, refresh);
        ClockEffectUtils.clearClockEffectsView(mWeek, mClockInfo, refresh);
        ClockEffectUtils.clearClockEffectsView(mYear, mClockInfo, refresh);
        ClockEffectUtils.clearClockEffectsView(mDate, mClockInfo, refresh);
        ClockEffectUtils.clearClockEffectsView(mWeek2, mClockInfo, refresh);
        ClockEffectUtils.clearClockEffectsView(mDateLunar, mClockInfo, refresh);
    }

    @Override
    public void updateClockBlendColor(int primaryBlendColor, int secondaryBlendColor,
                                      int primaryEffectValue, int secondaryEffectValue) {
        // Both flags are derived from the display type and passed unchanged to every effect call
        // below.
        boolean isAODStyle = ClockStyleInfo.isAODType(mClockInfo.getDisplayType());
        boolean isFullAODStyle = ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType());
        // Without a background blur container, the effect goes on this whole clock as a container,
        // using the horizontal blur radius dimension. Otherwise any container pass blur is removed
        // and each of the five text views is pointed at mBackgroundBlurContainer instead.
        if (mBackgroundBlurContainer == null) {
            Log.w("EasternArtBVerticalDataUpClock", "not blend background view container");
            ClockEffectUtils.setClockEffectsContainer(this,
                    getDimen(R.dimen.miui_eastern_art_b_horizontal_blur_radius), mClockInfo,
                    isAODStyle, isFullAODStyle);
        } else {
            MiuiBlurUtils.clearContainerPassBlur(this);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mWeek,
                    mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mWeek2,
                    mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mYear,
                    mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mDate,
                    mBackgroundBlurContainer);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mDateLunar,
                    mBackgroundBlurContainer);
        }
        // Week, week2 and year get the primary blend color, primary color and primary effect
        // value; date and lunar date get the secondary trio, and mTextDark goes to every view.
        ClockEffectUtils.setClockEffectsView(mWeek, mClockInfo, mTextDark, primaryBlendColor,
                mClockInfo.getPrimaryColor(), primaryEffectValue, isAODStyle, isFullAODStyle);
        ClockEffectUtils.setClockEffectsView(mWeek2, mClockInfo, mTextDark, primaryBlendColor,
                mClockInfo.getPrimaryColor(), primaryEffectValue, isAODStyle, isFullAODStyle);
        ClockEffectUtils.setClockEffectsView(mYear, mClockInfo, mTextDark, primaryBlendColor,
                mClockInfo.getPrimaryColor(), primaryEffectValue, isAODStyle, isFullAODStyle);
        ClockEffectUtils.setClockEffectsView(mDate, mClockInfo, mTextDark, secondaryBlendColor,
                mClockInfo.getSecondaryColor(), secondaryEffectValue, isAODStyle, isFullAODStyle);
        ClockEffectUtils.setClockEffectsView(mDateLunar, mClockInfo, mTextDark, secondaryBlendColor,
                mClockInfo.getSecondaryColor(), secondaryEffectValue, isAODStyle, isFullAODStyle);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // All five views get fresh text on every tick, hidden ones included, so a locale switch
        // only has to change visibility.
        mWeek.setText(mCalendar.format(getContext(),
                getResources().getString(R.string.miui_eastern_art_b_week_view_format)));
        mWeek2.setText(mCalendar.format(getContext(),
                getResources().getString(R.string.format_full_day_of_week)));
        // The formatted date is wrapped in literal parentheses before it is shown.
        mDate.setText(String.format("(%s)", mCalendar.format(getContext(),
                getResources().getString(R.string.miui_smart_frame_clock_date_dot))));
        mDateLunar.setText(ClassicClockTimeUtils.getLunarCalendarString(getContext(), mCalendar));
        mYear.setText(mCalendar.format(getContext(),
                getResources().getString(R.string.miui_eastern_art_b_data2_view_format)));
        // The layout is redone after the texts are set, which also refreshes visibility if the
        // locale checks give a different answer since the last tick.
        this.updateViewsLayoutParams();
    }

    @Override
    public int getMagazineColor() {
        if (mClockInfo != null) {
            // With style info present, the original magazine color goes through blendColor with
            // factor 0.6; before any style info is set, white is returned.
            return ColorUtils.blendColor(mClockInfo.getOriginMagazineColor(), 0.6f);
        }
        return Color.WHITE;
    }

    @Override
    public View getIClockView(ClockViewType clockViewType) {
        // FULL_WEEK maps to mWeek no matter which weekday view is visible; each type not listed
        // here is resolved by the base class.
        switch (clockViewType) {
            case FULL_WEEK:
                return mWeek;
            case FULL_YEAR:
                return mYear;
            case FULL_DATE:
                return mDate;
            default:
                return super.getIClockView(clockViewType);
        }
    }
}
