/*
 * Laid out the same way as FontMiSansDemiBold, with no drawables and null offset tables. It
 * differs in its seven percentages, lower in five positions, higher in the first (0.85 against
 * 0.8) and equal in the last. Its text box width is 52.
 */
package com.miui.clock.module;

public class FontMiSansExtraLight extends BaseFontStyle {
    private final float[] mPercentages = new float[]{
            0.85f,
            0.21f,
            0.12f,
            0.12f,
            0.22f,
            0.10f,
            0.06f
    };

    @Override
    public Style getFontStyle() {
        return Style.MiSansExtraLight;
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
        // Lies between FontMiSansNormal's 41 and FontMiSansDemiBold's 57.
        return 52;
    }
}
