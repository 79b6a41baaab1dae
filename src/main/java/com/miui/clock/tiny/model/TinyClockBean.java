/*
 * Carries the raw settings for one tiny clock, read by the TinyClockInfo constructor and factory.
 * The template id picks the TinyClockInfo subclass. Style, primary colors, wallpaper darkness and
 * scale are copied into that object. Most values come in pairs: the plain or 0 field serves the
 * normal orientation, and the 180 field serves a display whose TinyClockInfo rotation is 2.
 * Secondary, blend and AOD colors have getters but no setters.
 */
package com.miui.clock.tiny.model;

public class TinyClockBean {
    /**
     * Key for TinyClockInfo.convertInfoFromClockBean. It must not be null, because switching on a
     * null String throws NullPointerException. An id outside the known set makes the factory
     * return null.
     */
    private String templateId;
    private int style;
    private int primaryColor;
    /**
     * TinyClockInfo returns this value when its rotation equals
     * Configuration.ORIENTATION_LANDSCAPE (2). primaryColor serves every other rotation.
     */
    private int primaryColor180;
    private int secondaryColor0;
    private int secondaryColor180;
    private int secondaryBlendColor0;
    private int secondaryBlendColor180;
    private boolean wallpaperDark;
    /**
     * Read by TinyClockInfo.isWallpaperDark when the rotation is 2. wallpaperDark applies
     * otherwise.
     */
    private boolean wallpaperDark180;
    private int blendColor;
    private int blendColor180;
    /**
     * Defaults to 1.0f, the unscaled size. TinyClockInfo copies it through setScale.
     */
    private float mScale = 1.0f;
    private boolean needInverseColor = false;
    private int aodColor;

    public int getAodColor() {
        return aodColor;
    }

    public float getScale() {
        return mScale;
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

    /**
     * The value is copied unchanged into TinyClockInfo.setClockStyle.
     */
    public void setStyle(int mStyle) {
        this.style = mStyle;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getPrimaryColor180() {
        return primaryColor180;
    }

    public void setPrimaryColor180(int primaryColor180) {
        this.primaryColor180 = primaryColor180;
    }

    public int getSecondaryColor0() {
        return secondaryColor0;
    }

    public int getSecondaryColor180() {
        return secondaryColor180;
    }

    public int getSecondaryBlendColor0() {
        return secondaryBlendColor0;
    }

    public int getSecondaryBlendColor180() {
        return secondaryBlendColor180;
    }

    public boolean isWallpaperDark() {
        return wallpaperDark;
    }

    public void setWallpaperDark(boolean wallpaperDark) {
        this.wallpaperDark = wallpaperDark;
    }

    public boolean isWallpaperDark180() {
        return wallpaperDark180;
    }

    public void setWallpaperDark180(boolean wallpaperDark180) {
        this.wallpaperDark180 = wallpaperDark180;
    }

    public int getBlendColor() {
        return blendColor;
    }

    public void setBlendColor(int blendColor) {
        this.blendColor = blendColor;
    }

    public int getBlendColor180() {
        return blendColor180;
    }

    public void setBlendColor180(int blendColor180) {
        this.blendColor180 = blendColor180;
    }

    public boolean isNeedInverseColor() {
        return needInverseColor;
    }

    public void setNeedInverseColor(boolean needInverseColor) {
        this.needInverseColor = needInverseColor;
    }

    @Override
    public String toString() {
        return "TinyClockBean{" +
                ", templateId='" + templateId + '\'' +
                ", style=" + style +
                ", primaryColor=" + primaryColor +
                ", primaryColor180=" + primaryColor180 +
                ", secondaryColor0=" + secondaryColor0 +
                ", secondaryColor180=" + secondaryColor180 +
                ", secondaryBlendColor0=" + secondaryBlendColor0 +
                ", secondaryBlendColor180=" + secondaryBlendColor180 +
                ", wallpaperDark=" + wallpaperDark +
                ", wallpaperDark180=" + wallpaperDark180 +
                ", blendColor=" + blendColor +
                ", blendColor180=" + blendColor180 +
                ", mScale=" + mScale +
                ", needInverseColor=" + needInverseColor +
                ", aodColor=" + aodColor +
                '}';
    }
}
