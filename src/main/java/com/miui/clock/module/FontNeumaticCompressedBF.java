/*
 * Provides only ten digit drawables, font_ncbf_0 to font_ncbf_9, and reports the same
 * Style.NeumaticCompressedBlack constant as FontNeumaticCompressedB, so the style alone does not
 * tell the two apart. Ratios and offset tables are empty arrays, and all colon values and the text
 * box width are 0.
 */
package com.miui.clock.module;

import com.miui.clock.R;

/**
 * Font style for FontNeumaticCompressedBF
 **/
public class FontNeumaticCompressedBF extends BaseFontStyle {

    private final int mSVGResource[] = new int[]{
            R.drawable.font_ncbf_0,
            R.drawable.font_ncbf_1,
            R.drawable.font_ncbf_2,
            R.drawable.font_ncbf_3,
            R.drawable.font_ncbf_4,
            R.drawable.font_ncbf_5,
            R.drawable.font_ncbf_6,
            R.drawable.font_ncbf_7,
            R.drawable.font_ncbf_8,
            R.drawable.font_ncbf_9,
    };

    @Override
    public Style getFontStyle() {
        return Style.NeumaticCompressedBlack;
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
        // Allocates a fresh new int[0][][] on each call, so any first-level index throws instead
        // of returning a block.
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
    public int getSmallColonResource() {
        return 0;
    }

    @Override
    public float getColonSize() {
        return 0;
    }

    @Override
    public int getTextBoxWidth() {
        return 0;
    }
}
