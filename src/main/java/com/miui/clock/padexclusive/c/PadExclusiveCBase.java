/*
 * Provides the shared clock view logic for the pad-exclusive C styles. setClockStyleInfo must be
 * called first, because palette handling, orientation changes and gradient lookups all read
 * mClockInfo and return early or fall back while it is null. updateTime refreshes the hour and
 * minute strings from the calendar. setClockPalette rewrites the primary, secondary and blend
 * colors in mClockInfo according to the clock effect type and the palette map. Gradient parameters
 * come from the info object, scaled by the screen width relative to the design width.
 */
package com.miui.clock.padexclusive.c;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.GlobalColorUtils;

import java.util.Map;

public abstract class PadExclusiveCBase extends MiuiGalleryBaseClock {

    /**
     * Null until setClockStyleInfo runs; methods below guard against that state.
     */
    protected PadExclusiveCBaseInfo mClockInfo;
    protected String mHourStr;
    protected String mMinuteStr;
    protected Typeface mTimeFontType;
    protected Typeface mDateFontType;
    /**
     * Defaults to false; it selects between the face and non-face notification margins.
     */
    protected Boolean mHasFaceIcon = Boolean.valueOf(false);

    public PadExclusiveCBase(Context context) {
        super(context);
    }

    public PadExclusiveCBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Fonts are loaded once, here in init, for use by subclasses when drawing time and date.
        this.mTimeFontType = FontUtils.getInterMono(context);
        this.mDateFontType = FontUtils.getMiSans(450);
    }

    @Override
    public void updateTime() {
        // Reads the current time on each call; the hour honours m24HourFormat before it is turned
        // into a string.
        this.mCalendar.setTimeInMillis(System.currentTimeMillis());
        this.mHourStr = ClassicClockTimeUtils.getTimeString(
                ClassicClockTimeUtils.getHourInt(this.m24HourFormat, this.mCalendar), true);
        this.mMinuteStr = ClassicClockTimeUtils.getTimeString(
                ClassicClockTimeUtils.getMinInt(this.mCalendar), true);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // The cast throws if the info is not a PadExclusiveCBaseInfo, and a null argument fails on
        // the next line.
        this.mClockInfo = (PadExclusiveCBaseInfo) clockStyleInfo;
        // Syncs the gradient type with the current orientation so the first gradient lookup uses
        // the right table.
        this.mClockInfo.updateGradientTypeByOrientation(this.mOrientation);
    }

    @Override
    public void setClockPalette(int palette, boolean isDark, Map<String, Integer> colorMap, boolean isUseAlarmColor) {
        super.setClockPalette(palette, isDark, colorMap, isUseAlarmColor);
        // Color rewriting happens only when info is set, high text contrast is off and super save
        // is off; otherwise control reaches updateHighTextColors at the end.
        if (this.mClockInfo != null && !DeviceConfig.isHighTextContrastEnabled(this.mContext)
                && !this.mClockInfo.isSuperSaveOpen()) {
            boolean isSupportGradient = DeviceConfig.supportBackgroundBlur(this.mContext);
            int type = this.mClockInfo.getClockEffect();
            if (ClockEffectUtils.needPickSolidColor(type, isSupportGradient)) {
                // For blur-mix effects, manual colors are first converted through their blend
                // colors before the solid pick below.
                if (ClockEffectUtils.isBlurMixType(type)) {
                    if (!this.mClockInfo.isAutoPrimaryColor()) {
                        this.mClockInfo.convertPrimaryColorByBlendColor(true);
                    }
                    if (!this.mClockInfo.isAutoSecondaryColor()) {
                        this.mClockInfo.convertSecondaryColorByBlendColor(true);
                    }
                }
                Integer otherColor = null;
                Integer autoColor = null;
                // Both auto means both colors come from palette entries primary93 and primary80.
                // Only primary auto means primary is the secondary shifted +13 tone. Only
                // secondary auto means secondary is the primary shifted -13 tone.
                if (this.mClockInfo.isAutoPrimaryColor() && this.mClockInfo.isAutoSecondaryColor()) {
                    if (colorMap != null) {
                        otherColor = colorMap.get("primary93");
                        autoColor = colorMap.get("primary80");
                    }
                } else if (this.mClockInfo.isAutoPrimaryColor()) {
                    autoColor = Integer.valueOf(this.mClockInfo.getSecondaryColor());
                    otherColor = Integer.valueOf(GlobalColorUtils.addColorTone(autoColor.intValue(), 13.0d));
                } else if (this.mClockInfo.isAutoSecondaryColor()) {
                    otherColor = Integer.valueOf(this.mClockInfo.getPrimaryColor());
                    autoColor = Integer.valueOf(GlobalColorUtils.addColorTone(otherColor.intValue(), -13.0d));
                }
                // Covers a null map, missing palette keys and the case where both colors are
                // manual; each color then keeps its current value.
                if (otherColor == null) {
                    otherColor = Integer.valueOf(this.mClockInfo.getPrimaryColor());
                }
                if (autoColor == null) {
                    autoColor = Integer.valueOf(this.mClockInfo.getSecondaryColor());
                }
                this.mClockInfo.setPrimaryColor(otherColor.intValue());
                this.mClockInfo.setSecondaryColor(autoColor.intValue());
                // Only this solid-color branch calls updateColor; the branches below change the
                // info object only.
                updateColor();
            } else if (ClockEffectUtils.isBlurMixType(this.mClockInfo.getClockEffect())) {
                // Blur-mix without a solid pick uses white text with a grey secondary: #666666 in
                // dark mode and #808080 in light mode.
                int primaryColorInit = Color.parseColor("#FFFFFF");
                int secondaryColorInit = Color.parseColor(isDark ? "#666666" : "#808080");
                int blendColorInit;
                if (isDark) {
                    // The blend base comes from neutral-variant30 in dark mode or primary95 in
                    // light mode, and falls back to the current primary color if that entry is
                    // absent.
                    if (colorMap == null || colorMap.get("neutral-variant30") == null) {
                        blendColorInit = this.mClockInfo.getPrimaryColor();
                    } else {
                        blendColorInit = colorMap.get("neutral-variant30").intValue();
                    }
                } else if (colorMap == null || colorMap.get("primary95") == null) {
                    blendColorInit = this.mClockInfo.getPrimaryColor();
                } else {
                    blendColorInit = colorMap.get("primary95").intValue();
                }
                this.mClockInfo.setPrimaryColor(primaryColorInit);
                this.mClockInfo.setSecondaryColor(secondaryColorInit);
                // Only the auto colors take the palette blend; manual ones keep their stored blend
                // colors.
                int newBlendColor = this.mClockInfo.isAutoPrimaryColor() ? blendColorInit : this.mClockInfo.getBlendColor();
                this.mClockInfo.setBlendColor(newBlendColor);
                int newSecondaryBlendColor = this.mClockInfo.isAutoSecondaryColor() ? blendColorInit : this.mClockInfo.getSecondaryBlendColor();
                this.mClockInfo.setSecondaryBlendColor(newSecondaryBlendColor);
            } else if (ClockEffectUtils.isDifferenceType(this.mClockInfo.getClockEffect())) {
                // With both colors auto, each pair of text and blend color is set from the
                // palette, and a missing key leaves that pair unchanged.
                if (this.mClockInfo.isAutoPrimaryColor() && this.mClockInfo.isAutoSecondaryColor()) {
                    if (isDark) {
                        if (!(colorMap == null || colorMap.get("secondary15") == null)) {
                            int secondary15Color = colorMap.get("secondary15").intValue();
                            this.mClockInfo.setPrimaryColor(secondary15Color);
                            this.mClockInfo.setBlendColor(secondary15Color);
                        }
                        if (!(colorMap == null || colorMap.get("secondary30") == null)) {
                            int secondary30Color = colorMap.get("secondary30").intValue();
                            this.mClockInfo.setSecondaryColor(secondary30Color);
                            this.mClockInfo.setSecondaryBlendColor(secondary30Color);
                        }
                    } else {
                        if (!(colorMap == null || colorMap.get("primary95") == null)) {
                            int primary95Color = colorMap.get("primary95").intValue();
                            this.mClockInfo.setPrimaryColor(primary95Color);
                            this.mClockInfo.setBlendColor(primary95Color);
                        }
                        if (!(colorMap == null || colorMap.get("primary85") == null)) {
                            int primary85Color = colorMap.get("primary85").intValue();
                            this.mClockInfo.setSecondaryColor(primary85Color);
                            this.mClockInfo.setSecondaryBlendColor(primary85Color);
                        }
                    }
                } else if (this.mClockInfo.isAutoPrimaryColor()) {
                    // Only primary auto: primary and its blend are derived from the secondary
                    // blend, shifted -15 tone when dark or +10 when light.
                    int secondaryBlendColor = this.mClockInfo.getSecondaryBlendColor();
                    if (isDark) {
                        secondaryBlendColor = GlobalColorUtils.addColorTone(secondaryBlendColor, -15.0d);
                    } else {
                        secondaryBlendColor = GlobalColorUtils.addColorTone(secondaryBlendColor, 10.0d);
                    }
                    this.mClockInfo.setPrimaryColor(secondaryBlendColor);
                    this.mClockInfo.setBlendColor(secondaryBlendColor);
                } else if (this.mClockInfo.isAutoSecondaryColor()) {
                    // Only secondary auto: secondary and its blend are derived from the primary
                    // blend, shifted +15 tone when dark or -10 when light.
                    int blendColor = this.mClockInfo.getBlendColor();
                    if (isDark) {
                        blendColor = GlobalColorUtils.addColorTone(blendColor, 15.0d);
                    } else {
                        blendColor = GlobalColorUtils.addColorTone(blendColor, -10.0d);
                    }
                    this.mClockInfo.setSecondaryColor(blendColor);
                    this.mClockInfo.setSecondaryBlendColor(blendColor);
                }
            } else if (ClockEffectUtils.isGlowType(this.mClockInfo.getClockEffect())) {
                DeviceConfig.supportAdvanceVisualEffect(this.mContext);
            }
            // Both returns skip updateHighTextColors, which runs only when the guard above fails.
            if (this.mClockInfo != null) {
                Log.d("PadExclusiveCBase", "setClockPalette complete : " + this.mClockInfo.toString());
                return;
            }
            return;
        }
        updateHighTextColors(this.mClockInfo);
    }

    @Override
    public int getNotificationClockBottom() {
        // Four margins are possible, chosen first by magazine visibility and then by mHasFaceIcon.
        if (this.mMagazineInfoVisible) {
            return getDimen(this.mHasFaceIcon.booleanValue() ?
                    R.dimen.miui_pad_c_notification_magazine_face_margin_top : R.dimen.miui_pad_c_notification_magazine_margin_top);
        }
        return getDimen(this.mHasFaceIcon.booleanValue() ?
                R.dimen.miui_pad_c_notification_face_margin_top : R.dimen.miui_pad_c_notification_margin_top);
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return this.mClockInfo;
    }

    @Override
    protected void onOrientationChange(int newOrientation) {
        super.onOrientationChange(newOrientation);
        // The super call still runs when no info is set; only the gradient update is skipped.
        if (mClockInfo == null) {
            return;
        }
        this.mClockInfo.updateGradientTypeByOrientation(newOrientation);
        // The effect color is recomputed only when the current gradient parameters are not in the
        // hidden state.
        if (!Effect.needHiddenGradient(getCurrentGradientParams())) {
            updateGradientEffectColor(getGradientParams());
        }
    }


    @Override
    public float[] getGradientParams() {
        // With no info yet, EMPTY_GRADIENT is returned instead of scaling.
        if (this.mClockInfo == null) {
            return Effect.EMPTY_GRADIENT;
        }
        return ClockEffectUtils.scaleGradientParams(this.mClockInfo.getLockGradientParams(), getScaleByGradientDesign());
    }

    @Override
    protected float getScaleByGradientDesign() {
        // Divides the smallest screen width by the design dp from DeviceConfig, then by the
        // constant 2.8579466.
        return this.mSmallestScreenWidth / DeviceConfig.getDesignDp(this.mContext) / 2.8579466f;
    }

    @Override
    public void clearColorEffect(boolean clearAll) {
        if (this.mClockInfo == null) {
            return;
        }
        int type = this.mClockInfo.getClockEffect();
        // Gradual effects keep their gradient unless clearAll is true; every other effect type
        // always resets it.
        if (clearAll || !ClockEffectUtils.isGradualType(type)) {
            resetGradientParams();
        }
    }
}
