/*
 * Abstract model of one tiny clock's appearance, built from a TinyClockBean and a type, where type
 * 1 marks the AOD variant. The static factory convertInfoFromClockBean picks a concrete subclass
 * from the bean's template id. The constructor then copies template id, type, wallpaper darkness,
 * scale, primary colors and style. Visual values come in pairs, one for the normal display and one
 * for a display rotated 180 degrees. Callers set the rotation with setRotation, and the unsuffixed
 * getters return the member of the pair that matches it. Subclasses supply the layout through
 * getLayoutId.
 */
package com.miui.clock.tiny.model;

import android.content.res.Configuration;
import android.graphics.Color;

import com.miui.clock.tiny.bubble.BubbleAodClockInfo;
import com.miui.clock.tiny.bubble.BubbleClockInfo;
import com.miui.clock.tiny.bubble.BubbleClockTopInfo;
import com.miui.clock.tiny.classic.ClassicClockInfo;
import com.miui.clock.tiny.doodle.DoodleClockInfo;
import com.miui.clock.tiny.pets.PetsClockInfo;
import com.miui.clock.tiny.pets.PetsClockTopInfo;
import com.miui.clock.tiny.pets.ai.AiPetsClockInfo;
import com.miui.clock.tiny.pets.interactive.InteractivePetsClockInfo;
import com.miui.clock.tiny.splicing.SplicingClockInfo;

/**
 * 时钟信息
 *
 */
public abstract class TinyClockInfo {

    private int mType;

    private int mPrimaryColor0 = Color.WHITE;

    protected int mPrimaryColor180 = Color.WHITE;

    private int mSecondaryColor0 = Color.WHITE;

    private int mSecondaryColor180 = Color.WHITE;

    private int mSecondaryBlendColor0 = Color.WHITE;

    private int mSecondaryBlendColor180 = Color.WHITE;

    /**
     * Compared with Configuration.ORIENTATION_LANDSCAPE, whose value is 2. With 2, every paired
     * getter returns its 180 field. Any other value, including the default 0, returns the 0 field.
     */
    private int mRotation; // 旋转方向，2 表示旋转 180 度

    /**
     * Starts white and cannot become 0, because setBlendColor0 ignores 0.
     */
    private int blendColor0 = Color.WHITE;

    private int blendColor180 = Color.WHITE;

    private boolean wallpaperDark0;

    private boolean wallpaperDark180;

    private int mClockStyle;
    private float mScale = 1.0f;


    private int mAODColor;

    public int getAODColor() {
        return mAODColor;
    }

    public void setAODColor(int color) {
        mAODColor = color;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    private String templateId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * clockBean must not be null. Template id and type are stored before parseClockBean runs.
     * Secondary colors, blend colors and the AOD color are not taken from the bean, so they keep
     * their defaults (white, white and 0) until their setters are called.
     */
    public TinyClockInfo(TinyClockBean clockBean, int type) {
        setTemplateId(clockBean.getTemplateId());
        setType(type);
        parseClockBean(clockBean);
    }

    private void parseClockBean(TinyClockBean clockBean) {
        setWallpaperDark0(clockBean.isWallpaperDark());
        setWallpaperDark180(clockBean.isWallpaperDark180());
        setScale(clockBean.getScale());
        setPrimaryColor0(clockBean.getPrimaryColor());
        setPrimaryColor180(clockBean.getPrimaryColor180());
        setClockStyle(clockBean.getStyle());
    }


    public int getClockStyle() {
        return mClockStyle;
    }

    public void setClockStyle(int clockStyle) {
        mClockStyle = clockStyle;
    }


    /**
     * Maps the template id to a subclass. For example, id "bubble" with type 1 yields
     * BubbleAodClockInfo, and with any other type yields BubbleClockInfo. An unknown id falls out
     * of the switch and returns null, so callers must check the result.
     */
    public static TinyClockInfo convertInfoFromClockBean(TinyClockBean clockBean, int type) {
        switch (clockBean.getTemplateId()) {
            case "classic":
                return new ClassicClockInfo(clockBean, type);
            case "bubble_top":
                return new BubbleClockTopInfo(clockBean, type);
            case "bubble":
                if (isAODType(type)) {
                    return new BubbleAodClockInfo(clockBean, type);
                }
                return new BubbleClockInfo(clockBean, type);
            case "doodle":
                return new DoodleClockInfo(clockBean, type);
            case "pets_top":
                return new PetsClockTopInfo(clockBean, type);
            case "pets":
                return new PetsClockInfo(clockBean, type);
            case "ai_pets":
                return new AiPetsClockInfo(clockBean, type);
            case "splicing":
                return new SplicingClockInfo(clockBean, type);
            case "interactive_pets":
                return new InteractivePetsClockInfo(clockBean, type);
        }
        return null;
    }

    /**
     * 时钟类型
     */
    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * 布局Id
     */
    public abstract int getLayoutId(int orientation);


    /**
     * Unlike the secondary and blend getters, a stored 0 is returned as is rather than replaced by
     * white.
     */
    public int getPrimaryColor() {
        if (getRotation() == Configuration.ORIENTATION_LANDSCAPE) {
            return mPrimaryColor180;
        }
        return mPrimaryColor0;
    }

    /**
     * Sets both orientations together. For example, setPrimaryColor(Color.RED) makes
     * getPrimaryColor return red at any rotation.
     */
    public void setPrimaryColor(int color) {
        mPrimaryColor180 = color;
        mPrimaryColor0 = color;
    }

    public void setPrimaryColor0(int color) {
        mPrimaryColor0 = color;;
    }

    public void setPrimaryColor180(int color) {
        mPrimaryColor180 = color;
    }

    /**
     * A stored 0 counts as unset and reads as white. With rotation 2 and mSecondaryColor180 of 0,
     * the result is Color.WHITE.
     */
    public int getSecondaryColor() {
        if (mRotation == Configuration.ORIENTATION_LANDSCAPE)
            return mSecondaryColor180 != 0 ? mSecondaryColor180 : Color.WHITE;
        return mSecondaryColor0 != 0 ? mSecondaryColor0 : Color.WHITE;
    }

    public void setSecondaryColor0(int color) {
        this.mSecondaryColor0 = color;
    }

    public void setSecondaryColor180(int color) {
        this.mSecondaryColor180 = color;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    /**
     * Uses the same rotation choice and 0-to-white fallback as getSecondaryColor.
     */
    public int getSecondaryBlendColor() {
        if (mRotation == Configuration.ORIENTATION_LANDSCAPE)
            return mSecondaryBlendColor180 != 0 ? mSecondaryBlendColor180 : Color.WHITE;
        return mSecondaryBlendColor0 != 0 ? mSecondaryBlendColor0 : Color.WHITE;
    }

    public void setSecondaryBlendColor0(int color) {
        this.mSecondaryBlendColor0 = color;
    }

    public void setSecondaryBlendColor180(int color) {
        this.mSecondaryBlendColor180 = color;
    }


    public int getBlendColor() {
        if (getRotation() == Configuration.ORIENTATION_LANDSCAPE) {
            return blendColor180 != 0 ? blendColor180 : Color.WHITE;
        }
        return blendColor0 != 0 ? blendColor0 : Color.WHITE;
    }

    /**
     * Zero is ignored, so the previous color is kept, white at first. Through these setters,
     * getBlendColor never needs its 0 fallback.
     */
    public void setBlendColor180(int color) {
        if (color != 0) {
            blendColor180 = color;
        }
    }

    public void setBlendColor0(int color) {
        if (color != 0) {
            blendColor0 = color;
        }
    }

    /**
     * Picks the 180 flag for rotation 2 and the 0 flag otherwise. isWallpaperDark0 and
     * isWallpaperDark180 read one flag directly and ignore the rotation.
     */
    public boolean isWallpaperDark() {
        if (getRotation() == Configuration.ORIENTATION_LANDSCAPE) {
            return wallpaperDark180;
        }
        return wallpaperDark0;
    }

    public void setWallpaperDark0(boolean dark) {
        wallpaperDark0 = dark;
    }

    public void setWallpaperDark180(boolean dark) {
        wallpaperDark180 = dark;
    }

    public boolean isWallpaperDark180() {
        return wallpaperDark180;
    }


    public boolean isWallpaperDark0() {
        return wallpaperDark0;
    }


    @Override
    public String toString() {
        return "TinyClockInfo{" +
                "mType=" + mType +
                ", mPrimaryColor0=" + mPrimaryColor0 +
                ", mPrimaryColor180=" + mPrimaryColor180 +
                ", mSecondaryColor0=" + mSecondaryColor0 +
                ", mSecondaryColor180=" + mSecondaryColor180 +
                ", mSecondaryBlendColor0=" + mSecondaryBlendColor0 +
                ", mSecondaryBlendColor180=" + mSecondaryBlendColor180 +
                ", mRotation=" + mRotation +
                ", blendColor0=" + blendColor0 +
                ", blendColor180=" + blendColor180 +
                ", wallpaperDark0=" + wallpaperDark0 +
                ", wallpaperDark180=" + wallpaperDark180 +
                ", mClockStyle=" + mClockStyle +
                ", mScale=" + mScale +
                ", mAODColor=" + mAODColor +
                ", templateId='" + templateId + '\'' +
                '}';
    }

    /**
     * Type 1 is the AOD type. The factory uses it to choose the AOD bubble clock.
     */
    public static boolean isAODType(int type) {
        return type == 1;
    }

    public boolean isAODType() {
        return isAODType(getType());
    }
}
