/*
 * Matches FontHumaneMono except for its font_hnmr drawables. It reports the same
 * Style.HeadingNowMono constant, so the style value alone does not tell the two apart.
 * Percentages, offsets, colon ids, colon size and text box width are all empty or 0.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontHumaneRegularMono extends BaseFontStyle {
    private final int[] mSVGResource = new int[]{
            R.drawable.font_hnmr_0,
            R.drawable.font_hnmr_1,
            R.drawable.font_hnmr_2,
            R.drawable.font_hnmr_3,
            R.drawable.font_hnmr_4,
            R.drawable.font_hnmr_5,
            R.drawable.font_hnmr_6,
            R.drawable.font_hnmr_7,
            R.drawable.font_hnmr_8,
            R.drawable.font_hnmr_9};

    @Override
    public Style getFontStyle() {
        return Style.HeadingNowMono;
    }

    @Override
    public float[] getPercentages() {
        return new float[0];
    }

    @Override
    public int[] getSvgResource() {
        return mSVGResource;
    }

    @Override
    public int[][][] getHourOffset() {
        // Returns a fresh zero-length outer array on each call, so any index into it throws
        // ArrayIndexOutOfBoundsException; read its length before indexing.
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
