/*
 * Holds the settings shared by the classic clock styles and resolves which colour each display
 * mode uses. The ClockBean constructor copies every bean field through the setters in
 * convertFromClockBean. The colour getters then pick a value in a fixed order: super-save mode
 * gives white first, then the AOD or full-AOD colour for the current display type, then the stored
 * colour. Subclasses supply the type key and layout, and most of them set displayType only after
 * super() has returned.
 */
package com.miui.clock.module;

import android.graphics.Color;

public abstract class MiuiClassicClockInfoBase extends ClockStyleInfo {

    protected int classicLine1;
    protected int classicLine2;
    private int classicLine3;
    private int classicLine4;
    private int classicLine5;
    private int clockWeight;
    private String signature;
    private String healthJson;
    private String weatherJson;
    private String templateId;
    //样式 如果是21，表示用样式默认字体
    protected int style;
    //锁屏星球弥散效果
    protected boolean enableDiffusion;
    /**
     * Subclass constructors assign this after super() returns, so it is still 0 while the
     * ClockBean constructor converts the bean; getPrimaryColor and both classic secondary colour
     * getters branch on it.
     */
    protected int displayType;
    private boolean unablePresetData;

    /**
     * A null bean leaves every field at its Java default, because convertFromClockBean returns at
     * once.
     */
    public MiuiClassicClockInfoBase(ClockBean clockBean){
        convertFromClockBean(clockBean);
    }

    public MiuiClassicClockInfoBase(){
    }

    public void setUnablePresetData(boolean unablePresetData) {
        this.unablePresetData = unablePresetData;
    }

    public boolean isUnablePresetData() {
        return unablePresetData;
    }

    public String getHealthJson() {
        return healthJson;
    }

    public void setHealthJson(String healthJson) {
        this.healthJson = healthJson;
    }

    public String getWeatherJson() {
        return weatherJson;
    }

    public void setWeatherJson(String weatherJson) {
        this.weatherJson = weatherJson;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Can be called again to refresh from a new bean; a null bean changes nothing, so the earlier
     * values stay in place.
     */
    public void convertFromClockBean(ClockBean clockBean) {
        if (clockBean == null) {
            return;
        }
        setTemplateId(clockBean.getTemplateId());
        setClassicLine1(clockBean.getClassicLine1());
        setClassicLine2(clockBean.getClassicLine2());
        setClassicLine3(clockBean.getClassicLine3());
        setClassicLine4(clockBean.getClassicLine4());
        setClassicLine5(clockBean.getClassicLine5());
        setClockWeight(clockBean.getClockWeight());
        setSignature(clockBean.getClassicSignature());
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setStyle(clockBean.getStyle());
        setEnableDiffusion(clockBean.isEnableDiffusion());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        // Takes the raw bean primary, not the resolved getPrimaryColor, so super-save white or an
        // AOD colour is not applied here.
        setAnimationPrimaryColor(clockBean.getPrimaryColor());
        // Must come after the primary, secondary and auto-secondary setters above, because
        // getClassicPlusSecondaryColor reads them; it also uses displayType as it stands at this
        // moment.
        setAnimationSecondaryColor(getClassicPlusSecondaryColor());
        setClockEffect((clockBean.getClockEffect()));
        setHealthJson(clockBean.getPresetHealthJson());
        setWeatherJson(clockBean.getPresetWeatherJson());
        setUnablePresetData(clockBean.isUnablePresetData());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    /** Animations start from the colours shown now. */
    public void convertAnimationColor() {
        // Unlike the bean conversion, the primary goes through getPrimaryColor, so in super-save
        // mode both animation colours become white.
        setAnimationPrimaryColor(getPrimaryColor());
        setAnimationSecondaryColor(getClassicPlusSecondaryColor());
    }

    public int getClassicLine1() {
        return classicLine1;
    }

    public int getClassicLine2() {
        return classicLine2;
    }

    public int getClassicLine3() {
        return classicLine3;
    }

    public void setClassicLine1(int classicLine1) {
        this.classicLine1 = classicLine1;
    }

    public void setClassicLine2(int classicLine2) {
        this.classicLine2 = classicLine2;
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

    public int getClockWeight() {
        return clockWeight;
    }

    public void setClockWeight(int clockWeight) {
        this.clockWeight = clockWeight;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * A stored 0 means unset and is replaced by 21 on the first read, and 21 is kept in the field;
     * toString reads the field directly, so it shows 0 until this getter has been called.
     */
    public int getStyle() {
        if (style == 0) {
            style = 21;
        }
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isEnableDiffusion() {
        return enableDiffusion;
    }

    public void setEnableDiffusion(boolean enableDiffusion) {
        this.enableDiffusion = enableDiffusion;
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }

    /**
     * Super-save mode comes before the AOD check, so AOD in super-save still gives white; full-AOD
     * types are not special-cased here and go to the parent class.
     */
    @Override
    public int getPrimaryColor() {
        if (isSuperSaveOpen()) {
            return Color.WHITE;
        }
        if (ClockStyleInfo.isAODType(getDisplayType())) {
            return getAodPrimaryColor();
        }
        return super.getPrimaryColor();
    }

    /**
     * Example: auto off, secondary 0 and an AOD display type give getPrimaryColor(), which returns
     * the AOD primary; the same settings with a nonzero secondary give the AOD secondary.
     */
    public int getClassicPlusSecondaryColor() {
        if (isSuperSaveOpen()) {
            return Color.WHITE;
        }
        // A secondary colour of 0 counts as unset, so a fully transparent secondary can never be
        // chosen; the fallback is the resolved primary.
        if (isAutoSecondaryColor() || getSecondaryColor() == 0) {
            return getPrimaryColor();
        } else {
            if (ClockStyleInfo.isAODType(getDisplayType())) {
                return getAodSecondaryColor();
            } else if (ClockStyleInfo.isFullAODType(getDisplayType())) {
                return getFullAodSecondaryColor();
            } else {
                return getSecondaryColor();
            }
        }
    }

    /**
     * A nonzero stored secondary blend colour wins in every display type; plain AOD has no case of
     * its own and falls back to the blend colour.
     */
    public int getClassicPlusSecondaryBlendColor() {
        if (isSuperSaveOpen) {
            return Color.WHITE;
        }
        if (isAutoSecondaryColor()) {
            return getBlendColor();
        } else if (getSecondaryBlendColor() != 0) {
            return getSecondaryBlendColor();
        } else {
            if (ClockStyleInfo.isFullAODType(getDisplayType())) {
                return getFullAodSecondaryBlendColor();
            } else {
                return getBlendColor();
            }
        }
    }

    /**
     * Prints the raw fields, not the resolved getters, so the colours shown are the stored ones
     * whatever the display mode.
     */
    @Override
    public String toString() {
        return "MiuiClassicClockInfoBase{" +
                "type='" + this.type + '\'' +
                ", isSuperSaveOpen=" + isSuperSaveOpen +
                ", isAutoPrimaryColor=" + isAutoPrimaryColor +
                ", primaryColor=" + primaryColor +
                ", aodPrimaryColor=" + aodPrimaryColor +
                ", fullAodPrimaryColor=" + fullAodPrimaryColor +
                ", isAutoSecondaryColor=" + isAutoSecondaryColor +
                ", secondaryColor=" + secondaryColor +
                ", aodSecondaryColor=" + aodSecondaryColor +
                ", fullAodSecondaryColor=" + fullAodSecondaryColor +
                ", infoAreaColor=" + infoAreaColor +
                ", aodInfoColor=" + aodInfoColor +
                ", fullAodInfoColor=" + fullAodInfoColor +
                ", blendColor=" + blendColor +
                ", aodBlendColor=" + aodBlendColor +
                ", fullAodBlendColor=" + fullAodBlendColor +
                ", secondaryBlendColor=" + secondaryBlendColor +
                ", aodSecondaryBlendColor=" + aodSecondaryBlendColor +
                ", fullAodSecondaryBlendColor=" + fullAodSecondaryBlendColor +
                ", mGradientIndex=" + mGradientIndex +
                ", templateId='" + templateId + '\'' +
                ", classicLine1=" + classicLine1 +
                ", classicLine2=" + classicLine2 +
                ", classicLine3=" + classicLine3 +
                ", classicLine4=" + classicLine4 +
                ", classicLine5=" + classicLine5 +
                ", signature='" + signature + '\'' +
                ", healthJson='" + healthJson + '\'' +
                ", weatherJson='" + weatherJson + '\'' +
                ", style=" + style +
                ", enableDiffusion=" + enableDiffusion +
                ", displayType=" + displayType +
                '}';
    }
}
