/*
 * Describes a style with no digit drawables: getSvgResource and both offset tables return null,
 * and the colon getters return 0. Only the seven percentages and a text box width of 57 carry
 * data.
 */
package com.miui.clock.module;

public class FontMiSansDemiBold extends BaseFontStyle {
    private final float[] mPercentages = new float[]{
            0.8f,
            0.32f,
            0.22f,
            0.22f,
            0.43f,
            0.17f,
            0.06f
    };

    @Override
    public Style getFontStyle() {
        return Style.MiSansDemiBold;
    }

    @Override
    public float[] getPercentages() {
        return mPercentages;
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
        // Returns null rather than the empty arrays the Humane styles use, so reading length here
        // throws NullPointerException.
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
        return 57;
    }
}
