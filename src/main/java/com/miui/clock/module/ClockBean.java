/*
 * Holds one template's clock settings as plain fields with getters and setters, plus bit helpers
 * for extraFlag. Gson fills it through the no-arg constructor, so any key missing from the JSON
 * keeps the field's initial value: "classic" for templateId, white for the three colours, and 0,
 * false or null for the rest. ClockStyleInfo's constructor then copies the template id, colours,
 * auto flags, blend colours, effect and blur flags.
 */
package com.miui.clock.module;

import android.graphics.Color;

/**
 * The clock part of a lock-screen template, as the editor stores it (field names as in its JSON) and as
 * MiuiClockController turns it into a ClockStyleInfo. Gson reads it straight from that JSON.
 */
public class ClockBean {
    /**
     * This is the default template when neither the JSON nor the caller gives one, and the
     * one-argument constructor overrides it.
     */
    private String templateId = "classic";
    /**
     * ClockStyleInfo's base constructor copies clockEffect but not style.
     */
    private int style;
    private int clockEffect;
    /**
     * Opaque white, as are secondaryColor and infoAreaColor, so an absent colour key still draws
     * visibly.
     */
    private int primaryColor = Color.WHITE;
    private int secondaryColor = Color.WHITE;
    /**
     * Gson matches JSON keys to field names, so the key here is "isAutoPrimaryColor"; the paired
     * getters below expose the same value under both naming styles.
     */
    private boolean isAutoPrimaryColor;
    private boolean isAutoSecondaryColor;
    /**
     * 0 means no blend colour, and ClockStyleInfo's convertPrimaryColorByBlendColor then leaves
     * the primary colour as it is.
     */
    private int blendColor;
    /**
     * Plays the same role for the secondary text: 0 leaves secondaryColor unchanged.
     */
    private int secondaryBlendColor;
    private int infoAreaColor = Color.WHITE;
    private int clockWeight;
    /**
     * classicLine1 to classicLine5 are plain ints, stored and returned unchanged, and 0 when
     * absent.
     */
    private int classicLine1;
    private int classicLine2;
    private int classicLine3;
    private int classicLine4;
    private int classicLine5;
    /**
     * The signature strings and preset JSON strings stay null when absent, so callers must handle
     * null.
     */
    private String classicSignature;
    private String signatureLine1;
    private String signatureLine2;
    private String signatureLine3;
    private boolean isDiffHourMinuteColor;
    private boolean enableDiffusion;
    private boolean isDarkClockArea;
    /**
     * A bit set: change single bits with updateExtraFlag and clearExtraFlag, since setExtraFlag
     * replaces every bit at once.
     */
    private int extraFlag;
    /**
     * Copied by ClockStyleInfo's constructor along with multiWindowBlur.
     */
    private boolean disableContainerPassBlur;
    private boolean multiWindowBlur;
    private String presetHealthJson;
    private String presetWeatherJson;
    private boolean unablePresetData;
    private String dualClockLocalCity;

    /**
     * Gson calls this no-arg constructor, which is why the field initializers take effect.
     */
    public ClockBean() {
    }

    /**
     * Sets only the template id, and every other field keeps its initial value.
     */
    public ClockBean(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getClockEffect() {
        return clockEffect;
    }

    public void setClockEffect(int clockEffect) {
        this.clockEffect = clockEffect;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public boolean isAutoPrimaryColor() {
        return isAutoPrimaryColor;
    }

    /**
     * Writes the one field that both isAutoPrimaryColor and getAutoPrimaryColor read.
     */
    public void setAutoPrimaryColor(boolean autoPrimaryColor) {
        this.isAutoPrimaryColor = autoPrimaryColor;
    }

    public boolean isAutoSecondaryColor() {
        return isAutoSecondaryColor;
    }

    public void setAutoSecondaryColor(boolean autoSecondaryColor) {
        this.isAutoSecondaryColor = autoSecondaryColor;
    }

    public int getBlendColor() {
        return blendColor;
    }

    public void setBlendColor(int blendColor) {
        this.blendColor = blendColor;
    }

    public int getSecondaryBlendColor() {
        return secondaryBlendColor;
    }

    public void setSecondaryBlendColor(int secondaryBlendColor) {
        this.secondaryBlendColor = secondaryBlendColor;
    }

    public int getInfoAreaColor() {
        return infoAreaColor;
    }

    public void setInfoAreaColor(int infoAreaColor) {
        this.infoAreaColor = infoAreaColor;
    }

    public int getClockWeight() {
        return clockWeight;
    }

    public void setClockWeight(int clockWeight) {
        this.clockWeight = clockWeight;
    }

    public int getClassicLine1() {
        return classicLine1;
    }

    public void setClassicLine1(int classicLine1) {
        this.classicLine1 = classicLine1;
    }

    public int getClassicLine2() {
        return classicLine2;
    }

    public void setClassicLine2(int classicLine2) {
        this.classicLine2 = classicLine2;
    }

    public int getClassicLine3() {
        return classicLine3;
    }

    public void setClassicLine3(int classicLine3) {
        this.classicLine3 = classicLine3;
    }

    public int getClassicLine4() {
        return classicLine4;
    }

    public void setClassicLine4(int classicLine4) {
        this.classicLine4 = classicLine4;
    }

    public int getClassicLine5() {
        return classicLine5;
    }

    public void setClassicLine5(int classicLine5) {
        this.classicLine5 = classicLine5;
    }

    public String getClassicSignature() {
        return classicSignature;
    }

    public void setClassicSignature(String classicSignature) {
        this.classicSignature = classicSignature;
    }

    public String getSignatureLine1() {
        return signatureLine1;
    }

    public void setSignatureLine1(String signatureLine1) {
        this.signatureLine1 = signatureLine1;
    }

    public String getSignatureLine2() {
        return signatureLine2;
    }

    public void setSignatureLine2(String signatureLine2) {
        this.signatureLine2 = signatureLine2;
    }

    public String getSignatureLine3() {
        return signatureLine3;
    }

    public void setSignatureLine3(String signatureLine3) {
        this.signatureLine3 = signatureLine3;
    }

    public boolean isDiffHourMinuteColor() {
        return isDiffHourMinuteColor;
    }

    public void setDiffHourMinuteColor(boolean diffHourMinuteColor) {
        this.isDiffHourMinuteColor = diffHourMinuteColor;
    }

    public boolean isEnableDiffusion() {
        return enableDiffusion;
    }

    public void setEnableDiffusion(boolean enableDiffusion) {
        this.enableDiffusion = enableDiffusion;
    }

    public boolean isDarkClockArea() {
        return isDarkClockArea;
    }

    public void setDarkClockArea(boolean darkClockArea) {
        this.isDarkClockArea = darkClockArea;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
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

    public String getPresetHealthJson() {
        return presetHealthJson;
    }

    public void setPresetHealthJson(String presetHealthJson) {
        this.presetHealthJson = presetHealthJson;
    }

    public String getPresetWeatherJson() {
        return presetWeatherJson;
    }

    public void setPresetWeatherJson(String presetWeatherJson) {
        this.presetWeatherJson = presetWeatherJson;
    }

    public boolean isUnablePresetData() {
        return unablePresetData;
    }

    public void setUnablePresetData(boolean unablePresetData) {
        this.unablePresetData = unablePresetData;
    }

    public String getDualClockLocalCity() {
        return dualClockLocalCity;
    }

    public void setDualClockLocalCity(String dualClockLocalCity) {
        this.dualClockLocalCity = dualClockLocalCity;
    }

    /** Kotlin callers write autoPrimaryColor / autoSecondaryColor as properties. */
    public boolean getAutoPrimaryColor() {
        return isAutoPrimaryColor;
    }

    public boolean getAutoSecondaryColor() {
        return isAutoSecondaryColor;
    }

    /**
     * Same value as isMultiWindowBlur, and ClockStyleInfo reads it through this name.
     */
    public boolean supportMultiWindowBlur() {
        return multiWindowBlur;
    }

    /**
     * OR sets the bits of flag and keeps the rest: extraFlag 0b0101 with flag 0b0010 becomes
     * 0b0111, and setting a bit already set changes nothing.
     */
    public void updateExtraFlag(int flag) {
        extraFlag |= flag;
    }

    /**
     * AND with the complement clears only the bits of flag: 0b0111 with flag 0b0010 becomes
     * 0b0101, and clearing an unset bit changes nothing.
     */
    public void clearExtraFlag(int flag) {
        extraFlag &= ~flag;
    }

    @Override
    public String toString() {
        // Colours print as unsigned hex, so white shows as ffffffff; the signature, line, preset
        // and blur fields are left out.
        return "ClockBean{templateId='" + templateId + "', style=" + style + ", clockEffect=" + clockEffect
                + ", primaryColor=" + Integer.toHexString(primaryColor) + ", secondaryColor=" + Integer.toHexString(secondaryColor)
                + ", isAutoPrimaryColor=" + isAutoPrimaryColor + ", isAutoSecondaryColor=" + isAutoSecondaryColor
                + ", blendColor=" + Integer.toHexString(blendColor) + ", clockWeight=" + clockWeight + ", extraFlag=" + extraFlag + '}';
    }
}
