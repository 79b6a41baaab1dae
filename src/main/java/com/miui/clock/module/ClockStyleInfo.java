/*
 * Carries the colours and flags that a clock view draws with, for one display type. The bean
 * constructor fills the lock-screen colours, blend colours, auto flags, effect and blur flags. The
 * AOD, full-AOD, animation and magazine colours are never read from the bean and stay at their
 * defaults until their setters or updateAodHighTextColors run. Static helpers classify a display
 * type or test extra-flag bits. The convert methods may rewrite the primary and secondary colours
 * from the blend colours after construction, and subclasses supply the layout and may override the
 * gradient parameters.
 */
package com.miui.clock.module;

import android.content.res.Configuration;
import android.graphics.Color;

/**
 * What a clock view draws with: the template's layout, the display type it is shown for and its
 * colours for the lock screen, AOD and full AOD. Each template has a subclass, built from a
 * ClockBean by MiuiClockController.
 * Display types: 0 lock screen, 1 AOD, 9 and 32 full AOD (the whole-screen AOD templates), 16 editor preview.
 */
public abstract class ClockStyleInfo {
    public static final int TYPE_LOCK_SCREEN = 0;
    public static final int TYPE_AOD = 1;
    public static final int TYPE_FULL_AOD = 9;
    public static final int TYPE_PREVIEW = 16;
    public static final int TYPE_FULL_AOD_FORE = 32;

    /**
     * Template id copied from ClockBean.getTemplateId, and null if the info was built without a
     * bean.
     */
    protected String type;
    protected int displayType;
    /**
     * Only changed through setSuperSaveOpen, and neither constructor touches it.
     */
    protected boolean isSuperSaveOpen;
    protected boolean isAutoPrimaryColor;
    protected boolean isAutoSecondaryColor;
    protected int primaryColor = Color.WHITE;
    /**
     * Starts as white in every instance, whatever the bean holds.
     */
    protected int aodPrimaryColor = Color.WHITE;
    protected int fullAodPrimaryColor = Color.WHITE;
    protected int secondaryColor = Color.WHITE;
    protected int aodSecondaryColor = Color.WHITE;
    protected int fullAodSecondaryColor = Color.WHITE;
    protected int infoAreaColor = Color.WHITE;
    protected int aodInfoColor = Color.WHITE;
    protected int fullAodInfoColor = Color.WHITE;
    /**
     * Blend colours start at 0, which the convert methods read as no blend colour.
     */
    protected int blendColor;
    protected int aodBlendColor;
    protected int fullAodBlendColor;
    protected int secondaryBlendColor;
    protected int aodSecondaryBlendColor;
    protected int fullAodSecondaryBlendColor;
    /**
     * originMagazineColor and the two animation colours start at 0, which is fully transparent
     * black, and come only from their setters.
     */
    protected int originMagazineColor;
    protected int animationPrimaryColor;
    protected int animationSecondaryColor;
    protected int clockEffect;
    protected int mGradientIndex;
    /**
     * Stays the portrait table until updateGradientTypeByOrientation runs.
     */
    protected int gradientType = Effect.NORMAL_GRADIENT;
    protected boolean disableContainerPassBlur;
    /**
     * Both blur flags come from the bean, and their setters may override them afterwards.
     */
    protected boolean multiWindowBlur;

    /**
     * Leaves every field at its initial value, including displayType 0, the lock screen.
     */
    public ClockStyleInfo() {
    }

    /**
     * Takes the template, style colours and effect of the bean for a display type.
     */
    public ClockStyleInfo(ClockBean clockBean, int displayType) {
        // Stored before the null check, so a null bean still yields an info of the right display
        // type with default colours.
        this.displayType = displayType;
        if (clockBean == null) {
            return;
        }
        // A bean built by its no-arg constructor gives "classic" and white colours here, since its
        // own defaults carry over.
        type = clockBean.getTemplateId();
        primaryColor = clockBean.getPrimaryColor();
        secondaryColor = clockBean.getSecondaryColor();
        blendColor = clockBean.getBlendColor();
        secondaryBlendColor = clockBean.getSecondaryBlendColor();
        infoAreaColor = clockBean.getInfoAreaColor();
        // The auto flags are copied as they are, and nothing in this class derives a colour from
        // them.
        isAutoPrimaryColor = clockBean.isAutoPrimaryColor();
        isAutoSecondaryColor = clockBean.isAutoSecondaryColor();
        clockEffect = clockBean.getClockEffect();
        disableContainerPassBlur = clockBean.isDisableContainerPassBlur();
        // supportMultiWindowBlur returns the same field as isMultiWindowBlur.
        multiWindowBlur = clockBean.supportMultiWindowBlur();
    }

    public abstract int getLayoutId();

    public String getType() {
        return type;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * Changes only the display type, and colours chosen earlier for another type stay.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * True only for 1, so the full-AOD types 9 and 32 answer false here and true in isFullAODType.
     */
    public static boolean isAODType(int displayType) {
        return displayType == TYPE_AOD;
    }

    /**
     * Both full-AOD values, 9 and 32, count, while 1 and 16 do not.
     */
    public static boolean isFullAODType(int displayType) {
        return displayType == TYPE_FULL_AOD || displayType == TYPE_FULL_AOD_FORE;
    }

    /**
     * True only for 16, so the AOD, full-AOD and preview tests never answer true for the same
     * value.
     */
    public static boolean isPreviewType(int displayType) {
        return displayType == TYPE_PREVIEW;
    }

    /**
     * True if any bit of flag is set in extraFlags: flags 0b0110 with flag 0b0100 gives true and
     * with 0b1001 gives false, and flag 0 always gives false.
     */
    public static boolean hasExtraFlag(int extraFlags, int flag) {
        return (extraFlags & flag) != 0;
    }

    public boolean isSuperSaveOpen() {
        return isSuperSaveOpen;
    }

    public void setSuperSaveOpen(boolean superSaveOpen) {
        isSuperSaveOpen = superSaveOpen;
    }

    public boolean isAutoPrimaryColor() {
        return isAutoPrimaryColor;
    }

    public void setAutoPrimaryColor(boolean autoPrimaryColor) {
        isAutoPrimaryColor = autoPrimaryColor;
    }

    public boolean isAutoSecondaryColor() {
        return isAutoSecondaryColor;
    }

    public void setAutoSecondaryColor(boolean autoSecondaryColor) {
        isAutoSecondaryColor = autoSecondaryColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getAodPrimaryColor() {
        return aodPrimaryColor;
    }

    public void setAodPrimaryColor(int aodPrimaryColor) {
        this.aodPrimaryColor = aodPrimaryColor;
    }

    public int getFullAodPrimaryColor() {
        return fullAodPrimaryColor;
    }

    public void setFullAodPrimaryColor(int fullAodPrimaryColor) {
        this.fullAodPrimaryColor = fullAodPrimaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public int getAodSecondaryColor() {
        return aodSecondaryColor;
    }

    public void setAodSecondaryColor(int aodSecondaryColor) {
        this.aodSecondaryColor = aodSecondaryColor;
    }

    public int getFullAodSecondaryColor() {
        return fullAodSecondaryColor;
    }

    public void setFullAodSecondaryColor(int fullAodSecondaryColor) {
        this.fullAodSecondaryColor = fullAodSecondaryColor;
    }

    public int getInfoAreaColor() {
        return infoAreaColor;
    }

    public void setInfoAreaColor(int infoAreaColor) {
        this.infoAreaColor = infoAreaColor;
    }

    public int getAodInfoColor() {
        return aodInfoColor;
    }

    public void setAodInfoColor(int aodInfoColor) {
        this.aodInfoColor = aodInfoColor;
    }

    public int getFullAodInfoColor() {
        return fullAodInfoColor;
    }

    public void setFullAodInfoColor(int fullAodInfoColor) {
        this.fullAodInfoColor = fullAodInfoColor;
    }

    public int getBlendColor() {
        return blendColor;
    }

    public void setBlendColor(int blendColor) {
        this.blendColor = blendColor;
    }

    public int getAodBlendColor() {
        return aodBlendColor;
    }

    public void setAodBlendColor(int aodBlendColor) {
        this.aodBlendColor = aodBlendColor;
    }

    public int getFullAodBlendColor() {
        return fullAodBlendColor;
    }

    public void setFullAodBlendColor(int fullAodBlendColor) {
        this.fullAodBlendColor = fullAodBlendColor;
    }

    public int getSecondaryBlendColor() {
        return secondaryBlendColor;
    }

    public void setSecondaryBlendColor(int secondaryBlendColor) {
        this.secondaryBlendColor = secondaryBlendColor;
    }

    public int getAodSecondaryBlendColor() {
        return aodSecondaryBlendColor;
    }

    public void setAodSecondaryBlendColor(int aodSecondaryBlendColor) {
        this.aodSecondaryBlendColor = aodSecondaryBlendColor;
    }

    public int getFullAodSecondaryBlendColor() {
        return fullAodSecondaryBlendColor;
    }

    public void setFullAodSecondaryBlendColor(int fullAodSecondaryBlendColor) {
        this.fullAodSecondaryBlendColor = fullAodSecondaryBlendColor;
    }

    public int getOriginMagazineColor() {
        return originMagazineColor;
    }

    public void setOriginMagazineColor(int originMagazineColor) {
        this.originMagazineColor = originMagazineColor;
    }

    public int getAnimationPrimaryColor() {
        return animationPrimaryColor;
    }

    public void setAnimationPrimaryColor(int animationPrimaryColor) {
        this.animationPrimaryColor = animationPrimaryColor;
    }

    public int getAnimationSecondaryColor() {
        return animationSecondaryColor;
    }

    public void setAnimationSecondaryColor(int animationSecondaryColor) {
        this.animationSecondaryColor = animationSecondaryColor;
    }

    public int getClockEffect() {
        return clockEffect;
    }

    public void setClockEffect(int clockEffect) {
        this.clockEffect = clockEffect;
    }

    public boolean isDisableContainerPassBlur() {
        return disableContainerPassBlur;
    }

    public void setDisableContainerPassBlur(boolean disableContainerPassBlur) {
        this.disableContainerPassBlur = disableContainerPassBlur;
    }

    public boolean isMultiWindowBlur() {
        return multiWindowBlur;
    }

    public void setMultiWindowBlur(boolean multiWindowBlur) {
        this.multiWindowBlur = multiWindowBlur;
    }

    /**
     * Set only through setGradientIndex, and 0 by default.
     */
    public int getGradientIndex() {
        return mGradientIndex;
    }

    public void setGradientIndex(int gradientIndex) {
        mGradientIndex = gradientIndex;
    }

    public int getGradientType() {
        return gradientType;
    }

    /**
     * Landscape (Configuration.ORIENTATION_LANDSCAPE) takes the land gradient table, every other
     * orientation the normal one.
     */
    public void updateGradientTypeByOrientation(int orientation) {
        // Any value other than landscape, including ORIENTATION_UNDEFINED, selects the normal
        // table.
        gradientType = orientation == Configuration.ORIENTATION_LANDSCAPE ? Effect.LAND_GRADIENT : Effect.NORMAL_GRADIENT;
    }

    /**
     * Gradient parameters of the lock screen; templates with a gradient effect override this.
     */
    /** Gradient parameters of the lock screen in landscape; templates with one override this. */
    public float[] getLockLandGradientParams() {
        // A template that overrides only getLockGradientParams gets the same values in landscape.
        return getLockGradientParams();
    }

    public float[] getLockGradientParams() {
        return Effect.EMPTY_GRADIENT;
    }

    /**
     * Gradient parameters of the AOD; templates with a gradient effect override this.
     */
    public float[] getAodGradientParams() {
        // This class offers no landscape AOD getter, unlike the lock screen's.
        return Effect.EMPTY_GRADIENT;
    }

    /**
     * High text contrast: the AOD and full-AOD texts are drawn in plain white.
     */
    public void updateAodHighTextColors() {
        // Lock-screen colours and all blend colours stay as they are.
        aodPrimaryColor = Color.WHITE;
        aodSecondaryColor = Color.WHITE;
        aodInfoColor = Color.WHITE;
        fullAodPrimaryColor = Color.WHITE;
        fullAodSecondaryColor = Color.WHITE;
        fullAodInfoColor = Color.WHITE;
    }

    /**
     * With convert set, the primary text takes its blend color, opaque, so that it reads the same
     * without the blend effect; a blend color of 0 leaves it unchanged.
     */
    public void convertPrimaryColorByBlendColor(boolean convert) {
        // The whole int is tested, so only a blend colour of exactly 0 is skipped; 0x00336699
        // becomes 0xFF336699, keeping the RGB and forcing alpha to 255, and a second call gives
        // the same result.
        if (convert && blendColor != 0) {
            primaryColor = blendColor | 0xFF000000;
        }
    }

    /**
     * The secondary text's counterpart of convertPrimaryColorByBlendColor.
     */
    public void convertSecondaryColorByBlendColor(boolean convert) {
        if (convert && secondaryBlendColor != 0) {
            // Same rule with secondaryBlendColor: 0x80112233 becomes 0xFF112233, while convert
            // false or a 0 blend colour leaves secondaryColor untouched.
            secondaryColor = secondaryBlendColor | 0xFF000000;
        }
    }
}
