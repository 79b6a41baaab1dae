/*
 * Maps glass ids 0 to 4 to a fixed start offset and blur radius. getValueByIndex searches values()
 * in order and returns PINSTRIPE for an id it does not know.
 */
package com.miui.miwallpaper.opengl.moru;

/**
 * The frosted (moru) glass patterns by glass id: where the normal map starts (offsetX) and how much
 * the wallpaper behind is blurred when blur is on (blurRadius, px). The prism refracts without
 * frosting.
 */
public enum MoruGlassParam {
    /**
     * With a radius of 24, makeFrosting uses a factor of 24 / 4 = 6, so a bitmap 1080 wide is
     * uploaded 180 wide.
     */
    PINSTRIPE(0, 0f, 24f),
    THICK_STRIPE(1, 0f, 24f),
    /**
     * A radius of 0 passed to makeFrosting gives a factor of max(1, 0) = 1, so the bitmap keeps
     * its size.
     */
    PRISM(2, 0f, 0f),
    THIN_LINE(3, 0f, 24f),
    CORRUGATION(4, 0f, 24f);

    public final int index;
    public final float offsetX;
    public final float blurRadius;

    MoruGlassParam(int index, float offsetX, float blurRadius) {
        this.index = index;
        this.offsetX = offsetX;
        this.blurRadius = blurRadius;
    }

    /** The pattern of glass id index; the first one for an unknown id. */
    public static MoruGlassParam getValueByIndex(int index) {
        for (MoruGlassParam param : values()) {
            if (param.index == index) {
                return param;
            }
        }
        return PINSTRIPE;
    }
}
