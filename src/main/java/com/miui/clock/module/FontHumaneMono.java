/*
 * Registers the font_hnm drawables for the ten numerals and reports Style.HeadingNowMono.
 * Percentages and both offset tables are empty arrays, while the colon ids, colon size and text
 * box width are 0. Getters it does not override, such as getLeftEmpty, keep BaseFontStyle's
 * behaviour.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontHumaneMono extends BaseFontStyle {
    private final int[] mSVGResource = new int[]{
            R.drawable.font_hnm_0,
            R.drawable.font_hnm_1,
            R.drawable.font_hnm_2,
            R.drawable.font_hnm_3,
            R.drawable.font_hnm_4,
            R.drawable.font_hnm_5,
            R.drawable.font_hnm_6,
            R.drawable.font_hnm_7,
            R.drawable.font_hnm_8,
            R.drawable.font_hnm_9};

    @Override
    public Style getFontStyle() {
        return Style.HeadingNowMono;
    }

    @Override
    public float[] getPercentages() {
        // Returns a new empty array on every call rather than null, so a caller checking length
        // sees 0 instead of hitting a NullPointerException.
        return new float[0];
    }

    @Override
    public int[] getSvgResource() {
        return mSVGResource;
    }

    @Override
    public int[][][] getHourOffset() {
        return new int[0][][];
    }

    @Override
    public int[][][] getMinuteOffset() {
        return new int[0][][];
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
    public int getSmallColonResource() {
        return 0;
    }

    @Override
    public int getTextBoxWidth() {
        return 0;
    }
}
