/*
 * Shows a compact lock-screen clock as a time line and a date line inside one container, with the
 * magazine/date group set above it. initView looks up the container, guideline and both text
 * views; setClockStyle then builds fresh layout params for all four views and sets typefaces and
 * sizes from clockIsWide. updateTime formats the time and the date separately, choosing formatter
 * and pattern by the default locale on every call. The colour, palette, blend and clear methods
 * apply the same mClockInfo-driven effects to the container and to both text views, so each new
 * view added here must be added to all four.
 */
package com.miui.clock.aesthetics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

public class MiuiAestheticsANotificationClock extends MiuiAestheticsABase {
    private ConstraintLayout liClockContainer;
    private Guideline guidelineV50;
    private TextView tvTime;
    private TextView tvData;

    public MiuiAestheticsANotificationClock(Context context) {
        super(context);
    }

    public MiuiAestheticsANotificationClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiAestheticsANotificationClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the base setup first; every later method dereferences the views found here.
     */
    @Override
    protected void initView() {
        super.initView();
        liClockContainer = (ConstraintLayout) this.findViewById(R.id.li_clock_container);
        guidelineV50 = (Guideline) this.findViewById(R.id.guideline);
        // Puts the vertical guideline at half the parent's width.
        guidelineV50.setGuidelinePercent(0.5f);
        guidelineV50 = (Guideline) this.findViewById(R.id.guideline);
        tvTime = (TextView) this.findViewById(R.id.tv_time);
        tvData = (TextView) this.findViewById(R.id.tv_data);
    }

    /**
     * Layout and text sizing are redone after the base style is applied, so both use the current
     * clockIsWide value.
     */
    @Override
    protected void setClockStyle(int clockStyle) {
        super.setClockStyle(clockStyle);
        initViewParams();
        initTextParams();
    }

    /**
     * Creates new wrap-content params on every call instead of editing the existing ones, so any
     * constraints or margins the views had before are replaced.
     */
    private void initViewParams() {
        final ConstraintLayout.LayoutParams lpDateParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The magazine group is pinned to the parent's top and centred between the start and end
        // edges.
        lpDateParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lpDateParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lpDateParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

        final ConstraintLayout.LayoutParams lpContainer = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The container is pinned to the parent's top and centred by constraining both its left
        // and right edges to the parent.
        lpContainer.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lpContainer.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lpContainer.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;

        final ConstraintLayout.LayoutParams lpTimeParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        final ConstraintLayout.LayoutParams lpDataParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The time and date are both anchored to the container's top and centred across it. Only
        // the time gets a top margin below, so the date's position rests on these constraints
        // alone.
        lpTimeParams.topToTop = liClockContainer.getId();
        lpTimeParams.leftToLeft = liClockContainer.getId();
        lpTimeParams.rightToRight = liClockContainer.getId();

        lpDataParams.topToTop = liClockContainer.getId();
        lpDataParams.leftToLeft = liClockContainer.getId();
        lpDataParams.rightToRight = liClockContainer.getId();

        lpDateParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_notification_magazine_margin_top), 0, 0);
        // The container's top margin is resolved per device through MutiDeviceDimenAdapter, and
        // unlike the other margins here it does not depend on clockIsWide.
        final int marginTopActual = MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_clock_notification_margin_top, false);
        lpContainer.topMargin = marginTopActual;
        if (clockIsWide) {
            lpTimeParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_notification_wide_time_margin_top), 0, 0);
        } else
            lpTimeParams.setMargins(0, getDimen(R.dimen.miui_aesthetics_a_notification_narrow_time_margin_top), 0, 0);

        // Assigning the new params replaces the old ones and requests a new layout.
        mMagazineGroup.setLayoutParams(lpDateParams);
        liClockContainer.setLayoutParams(lpContainer);
        tvTime.setLayoutParams(lpTimeParams);
        tvData.setLayoutParams(lpDataParams);
    }

    /**
     * The time text uses the aesthetics typeface chosen by clockIsWide, and the date text uses
     * MiSans.
     */
    private void initTextParams() {
        Typeface dataTypeFace = FontUtils.getMiSans(450);
        Typeface aestheticsTypeFace = FontUtils.getAestheticsTypeFace(clockIsWide);

        tvTime.setTypeface(aestheticsTypeFace);
        tvData.setTypeface(dataTypeFace);

        // Despite its name, this size is applied to the date text: per device when wide, from a
        // plain dimension when narrow.
        final float hourTextSize = clockIsWide ? MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.miui_aesthetics_a_data_wide_text_size, true) :
                getDimen(R.dimen.miui_aesthetics_a_data_narrow_text_size);
        // When wide the time uses the notification text size; when narrow it reuses the narrow
        // hour size.
        final int timeTextSize1 = getDimen(clockIsWide ? R.dimen.miui_aesthetics_a_notification_text_size :
                R.dimen.miui_aesthetics_a_hour_narrow_text_size);
        // Pixel units keep the already-resolved pixel sizes from being scaled again as sp.
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize1);
        tvData.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourTextSize);
    }

    @Override
    public void updateTime() {
        super.updateTime();

        final boolean isZh = Locale.getDefault().getLanguage().equals("zh");
        final boolean isCN = Locale.getDefault().getCountry().equals("CN");

        // The same format resource drives both time branches below; it is chosen by m24HourFormat.
        final int formatId = m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24 :
                R.string.miui_aesthetics_a_notification_format_12;

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // When the default language is "my", the pattern is run through java.time under Locale.US
        // with the current system time from LocalTime.now(), not mCalendar; every other language
        // formats mCalendar.
        if (language.equals("my")) {

            LocalTime localTime = LocalTime.now();
            String pattern = getResources().getString(formatId);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.US);
            String time = localTime.format(formatter);
            tvTime.setText(time);
        } else {

            tvTime.setText(mCalendar.format(getContext(),
                    getResources().getString(formatId)));

        }

        // The date format is chosen by language and country together. For example, language "zh"
        // with country "TW" fails the check and takes the uppercased month-day-week branch.
        if (isZh && isCN) {

            tvData.setText((mCalendar.format(getContext(),
                    getResources().getString(R.string.miui_aesthetics_a_data_format))));

            // The content description is set only in the zh-CN branch; the other branch leaves it
            // as it was.
            tvData.setContentDescription(
                    (mCalendar.format(getContext(),
                            getContext().getString(R.string.miui_aesthetics_a_data_format))));
        } else {
            // The formatted month-day-week text is converted to upper case using the default
            // locale.
            tvData.setText((mCalendar.format(getContext(),
                    getResources().getString(R.string.format_month_day_week)).toUpperCase()));

        }

    }

    @Override
    public void updateColor() {
        super.updateColor();
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        switch (viewType) {
            case FULL_TIME:
                return tvTime;
            case FULL_DATE:
                return tvData;
            default:
                return super.getIClockView(viewType);
        }
    }

    @Override
    public void setClockPalette(int appliedWallpaperId, boolean clocksUseFirstPartDarkSurface, Map<String, Integer> colorMap, boolean isImmediate) {
        super.setClockPalette(appliedWallpaperId, clocksUseFirstPartDarkSurface, colorMap, isImmediate);
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }

    @Override
    public void clearColorEffect(boolean immediately) {
        super.clearColorEffect(immediately);
        // Returns early when no clock info is set, after the base clear has run; otherwise the
        // effects are cleared on the container and on both text views.
        if (mClockInfo == null) return;
        ClockEffectUtils.clearClockEffectsContainer(liClockContainer, mClockInfo, immediately);
        ClockEffectUtils.clearClockEffectsView(tvTime, mClockInfo, immediately);
        ClockEffectUtils.clearClockEffectsView(tvData, mClockInfo, immediately);

    }

    @Override
    public void updateClockBlendColor(int blendColor, int secondaryBlendColor,
                                      int textColor, int secondTextColor) {
        boolean isAodDarkMode = updateTextDark(mTextDark);
        int textDarkAlpha = getTextDarkAlpha(mTextDark);
        ClockEffectUtils.setClockEffectsContainer(liClockContainer, getDimen(R.dimen.miui_aesthetics_a_clock_blur_radius),
                mClockInfo, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
        ClockEffectUtils.setClockEffectsView(tvTime, mClockInfo, isAodDarkMode, blendColor, mClockInfo.getPrimaryColor(), textColor,
                ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), textDarkAlpha);
        ClockEffectUtils.setClockEffectsView(tvData, mClockInfo, isAodDarkMode, blendColor, mClockInfo.getPrimaryColor(), textColor,
                ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), textDarkAlpha);

    }

    @Override
    public void updateClockColor(int textColor, int secondTextColor) {
        tvTime.setTextColor(textColor);
        tvData.setTextColor(textColor);
    }
}
