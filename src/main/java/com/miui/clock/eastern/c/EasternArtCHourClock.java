/*
 * Renders the hour half of a two-part eastern art clock as up to two text views over a blur
 * background view. updateTime fills both hour views with text from
 * ClassicClockTimeUtils.getChsTimeHour and sets an accessibility description from a 12- or 24-hour
 * format string. It then re-runs updateViewsLayoutParams, so visibility, text size and margins
 * follow mIsOnHour and the clock style. When the device supports background blur, setClockPalette
 * and updateClockBlendColor apply effects through ClockEffectUtils; otherwise they fall back to
 * plain text colour through updateClockColor. setClockStyleInfo clears old effects before it
 * refreshes the typeface and the time.
 */
package com.miui.clock.eastern.c;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

public class EasternArtCHourClock extends EasternArtCBase implements MiuiClockController.IClockView {

    /**
     * Blur background view, resized on every layout pass, used as the shared effects container for
     * both hour views and returned by getBackgroundBlurContainer.
     */
    private TextView mBackgroundBlurView;
    /**
     * The two hour text views; on the hour the first is hidden and only the second shows.
     */
    private TextView mTimeHour1;
    private TextView mTimeHour2;

    public EasternArtCHourClock(Context context) {
        super(context);
    }

    public EasternArtCHourClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups happen only here, and the other methods use these fields without null checks, so
        // they must run after inflation.
        mBackgroundBlurView = findViewById(R.id.blur_view);
        mTimeHour1 = findViewById(R.id.time_hour_1);
        mTimeHour2 = findViewById(R.id.time_hour_2);
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // Hour View Style; clock style 2 uses the cursive dimensions.
        if (mClockInfo.getClockStyle() != 2) {
            updateClockStyle(mIsOnHour, R.dimen.miui_eastern_art_time_hour1_margin_top,
                    R.dimen.miui_eastern_art_time_hour2_big_margin_top,
                    R.dimen.miui_eastern_art_time_hour2_small_margin_top);
        } else {
            updateClockStyle(mIsOnHour, R.dimen.miui_eastern_art_cursive_time_hour1_margin_top,
                    R.dimen.miui_eastern_art_cursive_time_hour2_big_margin_top,
                    R.dimen.miui_eastern_art_cursive_time_hour2_small_margin_top);
        }

        // The blur view's size is reapplied on every layout pass; the cast holds only while the
        // blur view sits in a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                mBackgroundBlurView.getLayoutParams();
        layoutParams.width = getDimen(R.dimen.miui_eastern_art_c_clock_blur_width);
        layoutParams.height = getDimen(R.dimen.miui_eastern_art_c_clock_blur_height);
        mBackgroundBlurView.setLayoutParams(layoutParams);
    }

    /**
     * On the hour only the second hour view is shown, with the big top margin;
     * otherwise both hour views are shown with their own top margins.
     */
    private void updateClockStyle(boolean isOnHour, int hour1MarginTop, int hour2BigMarginTop,
                                  int hour2SmallMarginTop) {
        // Both hour views share one size from the clock style, applied with COMPLEX_UNIT_PX so the
        // dimension value is used as raw pixels.
        int textSize = getTimeTextSize(mClockInfo.getClockStyle());
        if (isOnHour) {
            // GONE rather than INVISIBLE, so the view takes no space; its margin is left untouched
            // until a later non-hour update shows it again.
            mTimeHour1.setVisibility(View.GONE);
            mTimeHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                    mTimeHour2.getLayoutParams();
            layoutParams.topMargin = getDimen(hour2BigMarginTop);
            mTimeHour2.setLayoutParams(layoutParams);
        } else {
            // 配置小时数字。
            mTimeHour1.setVisibility(View.VISIBLE);
            mTimeHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTimeHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            ConstraintLayout.LayoutParams hour1Params = (ConstraintLayout.LayoutParams)
                    mTimeHour1.getLayoutParams();
            hour1Params.topMargin = getDimen(hour1MarginTop);
            mTimeHour1.setLayoutParams(hour1Params);
            ConstraintLayout.LayoutParams hour2Params = (ConstraintLayout.LayoutParams)
                    mTimeHour2.getLayoutParams();
            hour2Params.topMargin = getDimen(hour2SmallMarginTop);
            mTimeHour2.setLayoutParams(hour2Params);
        }
    }

    /**
     * Returns the same style-based pixel size that updateClockStyle applies to the hour views.
     */
    public int getTextViewSize() {
        return getTimeTextSize(mClockInfo.getClockStyle());
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        // Effects are cleared with isTransitioning false right after the new info is stored,
        // before the typeface and time are refreshed.
        clearColorEffect(false);
        // Typefaces are reset only when the new clock style differs from the inherited mFontStyle.
        if (mFontStyle != mClockInfo.getClockStyle()) {
            setTextTypeFace(mTimeHour1, mClockInfo.getClockStyle());
            setTextTypeFace(mTimeHour2, mClockInfo.getClockStyle());
        }
        // updateTime ends by re-running updateViewsLayoutParams, so this one call carries the new
        // style into text, sizes and margins.
        updateTime();
    }

    @Override
    public void setClockPalette(int style, boolean isDoze, Map<String, Integer> oldPalette,
                                boolean animated) {
        super.setClockPalette(style, isDoze, oldPalette, animated);
        // Without background blur support, pass blur is cleared and the blend step is skipped
        // entirely.
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            clearPassBlur();
            return;
        }
        // Reads blend colours from mClockInfo, which is dereferenced here without a null check.
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }

    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        // Only the primary colour is used; no hour text takes the secondary colour.
        updatePrimaryColor(primaryColor);
    }

    @Override
    public void updateClockBlendColor(int primaryColor, int secondaryColor, int primaryTextAlpha,
                                      int secondaryTextAlpha) {
        // Falls back to plain text colour when blur is unsupported, ignoring both alpha arguments.
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            updateClockColor(primaryColor, secondaryColor);
            return;
        }
        // isDark and alpha both come from mTextDark and are passed unchanged to each hour view's
        // effect.
        boolean isDark = updateTextDark(mTextDark);
        int alpha = getTextDarkAlpha(mTextDark);

        if (mClockInfo != null) {
            // Order matters: the blur view is set up as the effects container first, then both
            // hour views are pointed at it, then each view gets its effect with the same AOD
            // flags.
            ClockEffectUtils.setClockEffectsContainer(mBackgroundBlurView,
                    getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius), mClockInfo,
                    ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),
                    ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeHour1, mBackgroundBlurView);
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeHour2, mBackgroundBlurView);
            ClockEffectUtils.setClockEffectsView(mTimeHour1, mClockInfo, isDark,
                    primaryColor, mClockInfo.getPrimaryColor(), primaryTextAlpha,
                    ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),
                    ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), alpha);
            ClockEffectUtils.setClockEffectsView(mTimeHour2, mClockInfo, isDark,
                    primaryColor, mClockInfo.getPrimaryColor(), primaryTextAlpha,
                    ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),
                    ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()), alpha);
        }
    }

    @Override
    public void clearColorEffect(boolean isTransitioning) {
        super.clearColorEffect(isTransitioning);
        // With no style info only the base clear runs, because every helper below needs
        // mClockInfo.
        if (mClockInfo == null) {
            return;
        }
        ClockEffectUtils.clearClockEffectsContainer(mBackgroundBlurView, mClockInfo,
                isTransitioning);
        ClockEffectUtils.clearClockEffectsView(mTimeHour1, mClockInfo, isTransitioning);
        ClockEffectUtils.clearClockEffectsView(mTimeHour2, mClockInfo, isTransitioning);
    }

    @Override
    public View getBackgroundBlurContainer() {
        return mBackgroundBlurView;
    }

    @Override
    public int getMagazineColor() {
        if (mClockInfo != null) {
            // Blends the original magazine colour with a factor of 0.6; with no info it returns
            // opaque white.
            return ColorUtils.blendColor(mClockInfo.getOriginMagazineColor(), 0.6f);
        } else {
            return 0xFFFFFFFF;
        }
    }

    @Override
    public int getNotificationClockBottom() {
        // The notification offset uses a different dimension depending on whether the magazine
        // info is visible.
        if (mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_eastern_art_single_magazine_notification_margin_top);
        } else {
            return getDimen(R.dimen.miui_eastern_art_single_notification_margin_top);
        }
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        // Only HOUR1 and HOUR2 map here; every other type is resolved by the base class.
        switch(viewType) {
            case HOUR1:
                return mTimeHour1;
            case HOUR2:
                return mTimeHour2;
            default:
                return super.getIClockView(viewType);
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // The boolean picks the first (true) or second (false) part of the hour text, and
        // mIsOnHour is passed too, matching the layout that hides the first view on the hour.
        String hour1 = ClassicClockTimeUtils.getChsTimeHour(m24HourFormat, mIsOnHour, true,
                mCalendar);
        mTimeHour1.setText(hour1);
        String hour2 = ClassicClockTimeUtils.getChsTimeHour(m24HourFormat, mIsOnHour, false,
                mCalendar);
        mTimeHour2.setText(hour2);
        Resources r = getResources();
        // Both hour views get the same full-time description, formatted from mCalendar with a
        // string chosen by m24HourFormat.
        String descriptionFormat =
                r.getString(m24HourFormat ? R.string.miui_aesthetics_a_notification_format_24
                        : R.string.miui_aesthetics_a_notification_format_12);

        String description = mCalendar.format(getContext(), descriptionFormat);
        mTimeHour1.setContentDescription(description);
        mTimeHour2.setContentDescription(description);
        // Layout runs after the text is set, so visibility and margins follow the current
        // mIsOnHour.
        updateViewsLayoutParams();
    }

    @Override
    public void updateColor() {
        // Requires a non-null mClockInfo.
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    public void updatePrimaryColor(int primaryColor) {
        mTimeHour1.setTextColor(primaryColor);
        mTimeHour2.setTextColor(primaryColor);
    }
}
