/*
 * Describes a font that supplies only its style tag, seven ratio values and a text box width of
 * 44; it has no digit drawables, offset tables or colon drawables.
 */
package com.miui.clock.module;

/**
 * Font style for FontNeueMatic
 **/
public class FontNeueMatic extends BaseFontStyle {
    private final float[] mPercentages = new float[]{
            0.77f,
            0.26f,
            0.17f,
            0.15f,
            0.24f,
            0.11f,
            0.06f
    };

    @Override
    public Style getFontStyle() {
        return Style.NeueMatic;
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
    public int[] getSvgResource() {
        // Returns null, not an empty array, as do both offset getters, so callers must check
        // before indexing.
        return null;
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
    public float getColonSize() {
        return 0;
    }
    @Override
    public int getTextBoxWidth() {
        return 44;
    }
}
