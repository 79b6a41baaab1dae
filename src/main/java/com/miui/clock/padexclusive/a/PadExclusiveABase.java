/*
 * Abstract base for the pad-exclusive A lock-screen clock: it keeps the PadExclusiveABaseInfo
 * passed to setClockStyleInfo and turns a wallpaper palette into the primary, secondary, plain and
 * blend colors stored on it, then calls updateColor so subclasses repaint. Sizes come from
 * dimension resources scaled against a pad design width. Gradient parameters are scaled against a
 * landscape or portrait design ratio chosen from mOrientation. Orientation changes feed back into
 * the info's gradient type and re-apply gradient colors. The palette, orientation and effect
 * methods return early or take a fallback path while mClockInfo is null, so setClockStyleInfo has
 * to come first for them to do real work.
 */
package com.miui.clock.padexclusive.a;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;
import com.miui.clock.padexclusive.a.clockinfo.PadExclusiveABaseInfo;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.GlobalColorUtils;

import java.util.Map;

public abstract class PadExclusiveABase extends MiuiGalleryBaseClock {

    public PadExclusiveABase(Context context) {
        super(context);
    }

    public PadExclusiveABase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds all color and effect state that setClockPalette writes and subclasses read when
     * painting; stays null until setClockStyleInfo runs.
     */
    protected PadExclusiveABaseInfo mClockInfo;

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        // The cast throws ClassCastException for any other ClockStyleInfo subtype. The gradient
        // type is synced to the current orientation at once, so getGradientParams matches it
        // before any orientation change arrives.
        mClockInfo = (PadExclusiveABaseInfo) clockInfo;
        mClockInfo.updateGradientTypeByOrientation(mOrientation);
    }

    @Override
    public void setClockPalette(int colorType, boolean darkMode,
                                Map<String, Integer> palette, boolean setDarkText) {
        // The superclass handling runs first, on every path, including the early return just
        // below.
        super.setClockPalette(colorType, darkMode, palette, setDarkText);
        // With no info, high text contrast on, or the super-save flag set, the palette algorithm
        // is skipped and only high-contrast text colors are applied; updateColor is not reached on
        // this path.
        if (mClockInfo == null
                || DeviceConfig.isHighTextContrastEnabled(mContext) || mClockInfo.isSuperSaveOpen()) {
            updateHighTextColors(mClockInfo);
            return;
        }
        if (mClockInfo != null) {
            boolean backgroundBlurSupported = DeviceConfig.supportBackgroundBlur(mContext);
            int clockEffect = mClockInfo.getClockEffect();
            // The choice between the solid-color algorithm and the effect-specific one depends on
            // the effect and on whether the device supports background blur.
            boolean needPickSolidColor = ClockEffectUtils.needPickSolidColor(mClockInfo.getClockEffect(), backgroundBlurSupported);
            // 颜色算法
            if (needPickSolidColor) {
                // For blur-mix effects, user-picked (non-auto) colors are first converted through
                // the blend color, while auto colors are replaced from the palette just below.
                if (ClockEffectUtils.isBlurMixType(clockEffect)) {
                    if (!mClockInfo.isAutoPrimaryColor()) {
                        mClockInfo.convertPrimaryColorByBlendColor(true);
                    }
                    if (!mClockInfo.isAutoSecondaryColor()) {
                        mClockInfo.convertSecondaryColorByBlendColor(true);
                    }
                }
                if (mClockInfo.isAutoPrimaryColor()) {
                    // Each palette lookup falls back to the color already stored when the palette
                    // is null or the key is missing. For example, dark mode with no primary15
                    // entry leaves the primary color as it was, while light mode reads primary93
                    // instead.
                    int fgPrimary = darkMode ? (palette == null || palette.get("primary15") == null ? mClockInfo.getPrimaryColor()
                            : palette.get("primary15")) : (palette == null || palette.get("primary93") == null ? mClockInfo.getPrimaryColor()
                            : palette.get("primary93"));
                    mClockInfo.setPrimaryColor(fgPrimary);
                }
                if (mClockInfo.isAutoSecondaryColor()) {
                    int fgSecondary = darkMode ? (palette == null || palette.get("primary50") == null ? mClockInfo.getSecondaryColor()
                            : palette.get("primary50")) : (palette == null || palette.get("primary80") == null ? mClockInfo.getSecondaryColor()
                            : palette.get("primary80"));
                    mClockInfo.setSecondaryColor(fgSecondary);
                }
                // The plain color uses secondary15 in dark mode or primary98 in light mode, and
                // falls back to the current secondary color rather than the current plain color.
                int solidColor = darkMode ? (palette == null || palette.get("secondary15") == null ? mClockInfo.getSecondaryColor()
                        : palette.get("secondary15")) : (palette == null || palette.get("primary98") == null ? mClockInfo.getSecondaryColor()
                        : palette.get("primary98"));
                mClockInfo.setPlainColor(solidColor);
            } else {
                if (ClockEffectUtils.isBlurMixType(mClockInfo.getClockEffect())) {
                    if (mClockInfo.isAutoPrimaryColor()) {
                        // Dark mode takes neutral-variant30, or the primary color if that key is
                        // absent; light mode always uses the fixed color #ABABAB.
                        int blendColor = darkMode ? (palette == null || palette.get("neutral-variant30") == null ? mClockInfo.getPrimaryColor()
                                : palette.get("neutral-variant30")) : Color.parseColor("#ABABAB");
                        mClockInfo.setBlendColor(blendColor);
                        // 混合模式锁屏时钟的fgColor在任何情况都是白色
                        mClockInfo.setPrimaryColor(Color.WHITE);
                    } else {
                        mClockInfo.setPrimaryColor(Color.WHITE);
                        mClockInfo.setBlendColor(mClockInfo.getBlendColor());
                    }

                    if (mClockInfo.isAutoSecondaryColor()) {
                        int fgSecondary = darkMode ? (palette == null || palette.get("primary50") == null ? mClockInfo.getSecondaryColor()
                                : palette.get("primary50")) : (palette == null || palette.get("primary80") == null ? mClockInfo.getSecondaryColor()
                                : palette.get("primary80"));
                        mClockInfo.setSecondaryColor(fgSecondary);
                    }

                    // 锁屏时钟fgWhite的颜色在任何情况都是999999
                    int fgWhite = Color.parseColor("#999999");
                    // The plain blend color follows the same rule whether or not primary is auto.
                    // Because primary was just set to white, dark mode without neutral-variant30
                    // makes the plain blend color white.
                    int blendColor = darkMode ? (palette == null || palette.get("neutral-variant30") == null ? mClockInfo.getPrimaryColor()
                            : palette.get("neutral-variant30")) : Color.parseColor("#ABABAB");
                    mClockInfo.setPlainBlendColor(blendColor);
                    mClockInfo.setPlainColor(fgWhite);
                } else if (ClockEffectUtils.isDifferenceType(mClockInfo.getClockEffect())) {
                    // For difference effects the auto primary color changes only when the palette
                    // holds the key; otherwise both primary and blend stay as they were.
                    if (mClockInfo.isAutoPrimaryColor()) {
                        if (darkMode) {
                            if (palette != null && palette.get("secondary15") != null) {
                                int fgPrimary = palette.get("secondary15");
                                // The blend color keeps the raw palette value, and only the
                                // displayed foreground is transformed for AOD display types.
                                int blendPrimary = fgPrimary;
                                if (ClockStyleInfo.isAODType(mClockInfo.getDisplayType())) {
                                    fgPrimary = GlobalColorUtils.transformAodColor(fgPrimary);
                                }
                                mClockInfo.setPrimaryColor(fgPrimary);
                                mClockInfo.setBlendColor(blendPrimary);
                            }
                        } else {
                            if (palette != null && palette.get("secondary85") != null) {
                                int fgPrimary = palette.get("secondary85");
                                int blendPrimary = fgPrimary;
                                if (ClockStyleInfo.isAODType(mClockInfo.getDisplayType())) {
                                    fgPrimary = GlobalColorUtils.transformAodColor(fgPrimary);
                                }
                                mClockInfo.setPrimaryColor(fgPrimary);
                                mClockInfo.setBlendColor(blendPrimary);
                            }
                        }

                    }

                    if (mClockInfo.isAutoSecondaryColor()) {
                        int fgSecondary = darkMode ? (palette == null || palette.get("primary50") == null ? mClockInfo.getSecondaryColor()
                                : palette.get("primary50")) : (palette == null || palette.get("primary80") == null ? mClockInfo.getSecondaryColor()
                                : palette.get("primary80"));
                        mClockInfo.setSecondaryColor(fgSecondary);
                    }

                    // The plain color comes from secondary7 in dark mode or secondary90 in light
                    // mode, with the same AOD split. It has no fallback, so a missing key leaves
                    // the plain colors unchanged.
                    if (darkMode) {
                        if (palette != null && palette.get("secondary7") != null) {
                            int solidColor = palette.get("secondary7");
                            int blendSolid = solidColor;
                            if (ClockStyleInfo.isAODType(mClockInfo.getDisplayType())) {
                                solidColor = GlobalColorUtils.transformAodColor(solidColor);
                            }
                            mClockInfo.setPlainColor(solidColor);
                            mClockInfo.setPlainBlendColor(blendSolid);
                        }
                    } else {
                        if (palette != null && palette.get("secondary90") != null) {
                            int solidColor = palette.get("secondary90");
                            int blendSolid = solidColor;
                            if (ClockStyleInfo.isAODType(mClockInfo.getDisplayType())) {
                                solidColor = GlobalColorUtils.transformAodColor(solidColor);
                            }
                            mClockInfo.setPlainColor(solidColor);
                            mClockInfo.setPlainBlendColor(blendSolid);
                        }
                    }
                } else if (ClockEffectUtils.isGlowType(mClockInfo.getClockEffect())) {
                    // 此类模式在纯色模式下暂无颜色算法
                    DeviceConfig.supportAdvanceVisualEffect(mContext);
                }
            }
        }
        if (mClockInfo != null) {
            Log.d("PadExclusiveABase", "setClockPalette complete : " + mClockInfo.toString());
        }
        // Reached by every path except the high-contrast early return, so subclasses repaint with
        // whatever colors the chosen branch left.
        updateColor();
    }

    @Override
    public void updateHourFormat() {
        // Refreshes the flag that updateTime reads when building the hour string and its
        // accessibility description.
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);
    }

    /**
     * The time size is scaled by screen width against the pad design width, unlike sizes read
     * through getDimenPX.
     */
    public int getTimeTextSize() {
        return getDimPXByPadDesignWidth(R.dimen.miui_pad_exclusive_a_time_size);
    }

    /**
     * The design width is the full-width dimension in dp, rounded to nearest. The result is the
     * dimension in px times the scale, truncated: 33 px at scale 1.5 gives 49.5, returned as 49.
     */
    protected int getDimPXByPadDesignWidth(int dimenId) {
        // 得到pad的设计width
        int designWidth = (int) (getDimDp(R.dimen.miui_pad_exclusive_a_full_width) + 0.5);
        float scale = DeviceConfig.calculateScaleByScreenWidth(mContext, designWidth);
        return (int) (mContext.getResources().getDimensionPixelSize(dimenId) * 1.0 * scale);
    }

    // 把尺寸资源转换为dp值
    protected float getDimDp(int resId) {
        // Converts px back to dp by dividing by density: 96 px at density 2.0 gives 48.0.
        int dimenPx = mContext.getResources().getDimensionPixelSize(resId);
        return dimenPx / mContext.getResources().getDisplayMetrics().density;
    }

    protected boolean isOrientation90() {
        // Only landscape counts; portrait and undefined orientations both take the portrait
        // branches.
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public int getNotificationClockBottom() {
        // A visible magazine info area selects a different top-margin dimension.
        if (mMagazineInfoVisible) {
            return getDimenPX(R.dimen.miui_pad_exclusive_a_time_notification_magazine_margin_top);
        }
        return getDimenPX(R.dimen.miui_pad_exclusive_a_time_notification_margin_top);
    }

    protected int getDimenPX(int resId) {
        return getDimen(resId);
    }

    // 1: mono, 2: silk serif, 其它: MiSans
    protected void setTextTypeFace(TextView textView, int systemClockTextTypeFace) {
        // Case 3 shares the default branch, so 3 and every unlisted value give the same font.
        switch (systemClockTextTypeFace) {
            case 1:
                textView.setTypeface(FontUtils.getMono());
                break;
            case 2:
                textView.setTypeface(FontUtils.getSilkSerifRegular());
                break;
            case 3:
            default:
                textView.setTypeface(FontUtils.getMiSans(450));
        }
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    protected void onOrientationChange(int orientation) {
        // The gradient type is updated before the visibility check, so the check and the reapplied
        // colors both see the new orientation.
        super.onOrientationChange(orientation);
        if (mClockInfo == null) {
            return;
        }
        mClockInfo.updateGradientTypeByOrientation(orientation);
        if (!Effect.needHiddenGradient(getCurrentGradientParams())) {
            updateGradientEffectColor(mClockInfo.getLockGradientParams());
        }
    }

    @Override
    public float[] getGradientParams() {
        // Returns the shared empty gradient before any info is set, instead of failing.
        if (mClockInfo == null) {
            return Effect.EMPTY_GRADIENT;
        }
        return ClockEffectUtils.scaleGradientParams(mClockInfo.getLockGradientParams(), getScaleByGradientDesign());
    }

    @Override
    protected float getScaleByGradientDesign() {
        // 渐变效果的设计基准：横屏3048*1137，竖屏2032*711
        float designWidth = isOrientation90() ? 3048 : 2032;
        float designHeight = isOrientation90() ? 1137 : 711;
        // Screen width divided by design dp, divided by the design aspect ratio. In landscape,
        // 2560 / 1280 = 2, and 2 / (3048 / 1137 ≈ 2.681) ≈ 0.746. Portrait uses 2032 / 711 ≈
        // 2.858.
        return (float) mScreenWidth / DeviceConfig.getDesignDp(mContext, DeviceConfig.getScreenType(mContext)) / (designWidth / designHeight);
    }

    @Override
    public void clearColorEffect(boolean solidEffect) {
        if (mClockInfo == null) {
            return;
        }
        int clockEffect = mClockInfo.getClockEffect();
        // A solid effect always resets gradient params. Otherwise they are reset only when the
        // current effect is not gradual, so a gradual clock keeps its gradient.
        if (solidEffect) {
            resetGradientParams();
        } else if (!ClockEffectUtils.isGradualType(clockEffect)) {
            resetGradientParams();
        }
    }
}
