/*
 * Holds two percentage sets for a style without drawables: mPercentages is returned by
 * getPercentages and mCHSPercentages by getCHSPercentages, which is overridden from BaseFontStyle.
 * Offsets and drawables are null, and the colon getters return 0.
 */
package com.miui.clock.module;

public class FontMiSansNormal extends BaseFontStyle {
    private final float[] mPercentages = new float[]{
            0.8f,
            0.20f,
            0.15f,
            0.15f,
            0.28f,
            0.12f,
            0.06f
    };
    /**
     * A second seven-entry set in the same positions as mPercentages, so the two can be compared
     * index by index. For example, index 4 is 0.28 there and 0.18 here.
     */
    private final float[] mCHSPercentages = new float[]{
            0.81f,
            0.17f,
            0.14f,
            0.14f,
            0.18f,
            0.13f,
            0.05f
    };

    @Override
    public Style getFontStyle() {
        return Style.MiSansNormal;
    }

    @Override
    public float[] getPercentages() {
        return mPercentages;
    }

    @Override
    public float[] getCHSPercentages() {
        return mCHSPercentages;
    }

    @Override
    public int getColonResource() {
        return 0;
    }

    @Override
    public float getColonSize() {
        return 0;
    }

    @Override
    public int[][][] getHourOffset() {
        return null;
    }

    @Override
    public int[][][] getMinuteOffset() {
        return null;
    }

    @Override
    public int getSmallColonResource() {
        return 0;
    }

    @Override
    public int[] getSvgResource() {
        return null;
    }

    @Override
    public int getTextBoxWidth() {
        // The smallest text box width among the MiSans styles in this package.
        return 41;
    }
}
