/*
 * Shows a date-only magazine-style clock: a main date text and a notification date text inside a
 * clock container. Once the layout is inflated, the views are looked up and sized and placed from
 * dimension resources. `updateTime` then reformats both dates from the shared calendar and
 * recolors them with the primary color. `setClockPalette` applies at most one visual effect
 * (gradual, difference, glow or blur mix), chosen from the clock info and device support, and then
 * refreshes the text. `clearColorEffect` removes earlier effects, and the public
 * `setClockStyleInfo` runs it before recoloring.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.BaseLineSpaceView;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

public class MiuiMagazineCDateClock extends MiuiMagazineCBase {

    /**
     * Multiplies the container width, the time spacer's top margin and the magazine group's start
     * margin. It is only assigned here, so at 1.0 those dimension values pass through unchanged.
     */
    private float mDeviceScale = 1.0f;
    private boolean supportAccessibilityScale = true;

    /**
     * Date shown in the normal state; it is two lines in non-Chinese locales.
     */
    private TextView mDateTextStyle2;
    /**
     * Date shown in the notification state; it always uses the single style2 pattern.
     */
    private TextView mNotificationDateTextStyle2;
    /**
     * Container that receives the blur, difference and glow container settings and is cleared by
     * `clearColorEffect`.
     */
    private ViewGroup mClockContainer;
    private BaseLineSpaceView mSpaceTimeStyle2;

    public MiuiMagazineCDateClock(Context context) {
        super(context);
    }

    public MiuiMagazineCDateClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // `updateViewsLayoutParams` dereferences these views, so the lookups must finish before it
        // runs.
        mDateTextStyle2 = findViewById(R.id.current_date_style2);
        mNotificationDateTextStyle2 = findViewById(R.id.current_notification_date_style2);
        mClockContainer = findViewById(R.id.clock_container);
        mSpaceTimeStyle2 = findViewById(R.id.time_space_style2);
        updateViewsLayoutParams();
    }

    /**
     * Inverts the argument, so true in the field means accessibility text scaling is honored.
     */
    @Override
    public void ignoreAccessibilityScale(boolean ignore) {
        supportAccessibilityScale = !ignore;
    }

    @Override
    public void updateTime() {

        super.updateTime();
        // With no clock info there are no colors to apply, so text and colors keep their previous
        // values.
        if (mClockInfo == null) {
            return;
        }

        // Recomputes the same spacer margin as `updateViewsLayoutParams` on every tick, editing
        // the existing params object in place.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mSpaceTimeStyle2.getLayoutParams();
        lp.topMargin = (int) (getDimen(R.dimen.miui_magazine_c_clock_style2_time_margin_top) * mDeviceScale);

        // Resets the calendar to now so both formatted dates below reflect the current moment.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mDateTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
        mNotificationDateTextStyle2.setTextColor(mClockInfo.getPrimaryColor());

        // Chinese locales get one pattern. Other locales get month-day and the full weekday joined
        // by a newline, for example a month-day line above a weekday line.
        if (FontUtils.isZh()) {
            mDateTextStyle2.setText(mCalendar.format(mContext, getResources().getString(R.string.miui_magazine_c_clock_style2_date)));
        } else {
            mDateTextStyle2.setText(mCalendar.format(mContext, mContext.getString(R.string.format_month_day_style2)) + "\n" + mCalendar.format(mContext, mContext.getString(R.string.miui_rhombus_clock_week_full)));
        }
        // The notification date ignores the locale branch and always uses the style2 pattern.
        mNotificationDateTextStyle2.setText(mCalendar.format(mContext, getResources().getString(R.string.miui_magazine_c_clock_style2_date)));

        // for TalkBack
        mDateTextStyle2.setContentDescription(mCalendar.format(mContext, mContext.getString(R.string.miui_magazine_c_clock_style2_date_content_description)));
        mNotificationDateTextStyle2.setContentDescription(mCalendar.format(mContext, mContext.getString(R.string.miui_magazine_c_clock_style2_date_content_description)));
    }

    /**
     * Maps full date, container and notification date to this class's views; any other type is
     * resolved by the base class.
     */
    @Override
    public View getIClockView(ClockViewType iClockViewType) {
        switch (iClockViewType) {
            case FULL_DATE:
                return mDateTextStyle2;
            case CLOCK_CONTAINER:
                return mClockContainer;
            case NOTIFICATION_DATE:
                return mNotificationDateTextStyle2;
            default:
                break;
        }
        return super.getIClockView(iClockViewType);
    }

    /**
     * Stores the new info in the base class, clears previous effects with `isClear` false, then
     * recolors through the protected overload.
     */
    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        clearColorEffect(false);
        setClockStyleInfo();
    }

    /**
     * Recolors both date views with the primary color after the base class applies its own style
     * info.
     */
    @Override
    protected void setClockStyleInfo() {

        super.setClockStyleInfo();
        if (mClockInfo == null) {
            return;
        }

        mDateTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
        mNotificationDateTextStyle2.setTextColor(mClockInfo.getPrimaryColor());
    }

    /**
     * High text contrast returns before any effect or refresh. The gradual, difference and glow
     * branches each need advanced visual effect support; the first match applies and returns, so
     * only one effect is set per call.
     */
    @Override
    public void setClockPalette(int cachedPid, boolean isColorful, Map<String, Integer> map, boolean reset) {

        super.setClockPalette(cachedPid, isColorful, map, reset);
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            return;
        }

        // The gradual effect needs no container setup here; only the text and colors are
        // refreshed.
        if (ClockEffectUtils.isGradualType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            updateTime();
            return;
        }
        // Marks the container for the difference effect and gives each date text the blend color
        // to combine with the background.
        if (ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            MiuiBlurUtils.setDiffEffectContainer(mClockContainer, mClockInfo.isMultiWindowBlur());
            MiuiBlurUtils.setMemberDiffEffectColor(mDateTextStyle2, mClockInfo.getBlendColor());
            MiuiBlurUtils.setMemberDiffEffectColor(mNotificationDateTextStyle2, mClockInfo.getBlendColor());
            updateTime();
            return;
        }

        if (ClockEffectUtils.isGlowType(mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // Derives glow parameters from the blend color and passes whether the display type is
            // full AOD.
            Effect.Glow glowParam = Effect.GlowEffect.getGlowParam(mClockInfo.getBlendColor());
            MiuiBlurUtils.setGlowEffectContainer(mClockContainer);
            MiuiBlurUtils.setGlowEffectMethod(mDateTextStyle2, glowParam, false, ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
            MiuiBlurUtils.setGlowEffectMethod(mNotificationDateTextStyle2, glowParam, false, ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
            updateTime();
            return;
        }

        // Blur mix is skipped in any AOD display type and on devices without background blur
        // support.
        if (mClockInfo != null && !ClockStyleInfo.isAODType(mClockInfo.getDisplayType()) && ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect()) && DeviceConfig.supportBackgroundBlur(mContext)) {
            // Container pass blur can be turned off through the clock info while member blend
            // colors are still applied.
            if (!mClockInfo.isDisableContainerPassBlur()) {
                int radius = getDimen(R.dimen.miui_magazine_c_clock_blur_radius);
                MiuiBlurUtils.setContainerPassBlur(mClockContainer, radius, mClockInfo.isMultiWindowBlur());
            }
            MiuiBlurUtils.setMemberBlendColors(mDateTextStyle2, isColorful, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
            MiuiBlurUtils.setMemberBlendColors(mNotificationDateTextStyle2, isColorful, mClockInfo.getBlendColor(), mClockInfo.getPrimaryColor());
        }
        // Every path that reaches here refreshes the date text, whether or not blur mix was
        // applied.
        updateTime();
    }

    /**
     * On OS2 or later, effects are cleared on the container and both texts. Below OS2, only
     * container blur and blend color are cleared, and only when the primary color is not
     * automatic, background blur is unsupported, or high contrast is on.
     */
    @Override
    public void clearColorEffect(boolean isClear) {

        if (mClockInfo == null) {
            return;
        }

        if (!ClockEffectUtils.isLessThanOS2()) {
            ClockEffectUtils.clearClockEffectsContainer(mClockContainer, mClockInfo, isClear);
            ClockEffectUtils.clearClockEffectsView(mClockContainer, mClockInfo, isClear);
            ClockEffectUtils.clearClockEffectsView(mDateTextStyle2, mClockInfo, isClear);
            ClockEffectUtils.clearClockEffectsView(mNotificationDateTextStyle2, mClockInfo, isClear);
            return;
        }

        if (!mClockInfo.isAutoPrimaryColor() || !DeviceConfig.supportBackgroundBlur(mContext) || DeviceConfig.isHighTextContrastEnabled(mContext)) {
            MiuiBlurUtils.clearContainerPassBlur(mClockContainer);
            MiuiBlurUtils.clearMemberBlendColor(mClockContainer);
        }
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // The container is null until `onFinishInflate` looks it up, so an earlier call changes
        // only base-class layout.
        if (mClockContainer == null) {
            return;
        }

        // 大月份文字
        mDateTextStyle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_magazine_c_clock_style2_date_text_size));
        mNotificationDateTextStyle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_magazine_c_clock_style2_date_text_size));

        // 时钟容器宽度和上边距
        int clockWidth = getDimen(R.dimen.miui_magazine_c_clock_style2_width);
        ConstraintLayout.LayoutParams clockCL = (ConstraintLayout.LayoutParams) mClockContainer.getLayoutParams();
        clockCL.width = (int) (clockWidth * mDeviceScale);

        // J18 devices that are not on a large screen use separate top margins for the container
        // and the date.
        if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(mContext)) {
            clockCL.topMargin = getDimen(R.dimen.miui_magazine_c_clock_style2_margin_top_j18);
        } else {
            clockCL.topMargin = getDimen(R.dimen.miui_magazine_c_clock_style2_margin_top);
        }

        ConstraintLayout.LayoutParams timeSpaceLP = (ConstraintLayout.LayoutParams) mSpaceTimeStyle2.getLayoutParams();
        timeSpaceLP.topMargin = (int) (getDimen(R.dimen.miui_magazine_c_clock_style2_time_margin_top) * mDeviceScale);

        // 大月份
        ConstraintLayout.LayoutParams dateLP = (ConstraintLayout.LayoutParams) mDateTextStyle2.getLayoutParams();
        dateLP.setMarginStart(getDimen(R.dimen.miui_magazine_c_clock_style2_date_margin_start_compare_time));
        if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(mContext)) {
            dateLP.topMargin = getDimen(R.dimen.miui_magazine_c_clock_style2_date_margin_top_j18);
        } else {
            dateLP.topMargin = getDimen(R.dimen.miui_magazine_c_clock_style2_date_margin_top);
        }
        // Reapplies the params so the new start and top margins take effect.
        mDateTextStyle2.setLayoutParams(dateLP);

        // Anchors the magazine group's start to the clock container and clears its end constraint.
        // Its start then follows the container, offset by the same margin as the date.
        ConstraintLayout.LayoutParams magazineAdditionLP = (ConstraintLayout.LayoutParams) mMagazineGroup.getLayoutParams();
        magazineAdditionLP.startToStart = R.id.clock_container;
        magazineAdditionLP.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        magazineAdditionLP.setMarginStart((int) (getDimen(R.dimen.miui_magazine_c_clock_style2_date_margin_start_compare_time) * mDeviceScale));
        mMagazineGroup.setLayoutParams(magazineAdditionLP);
    }
}
