/*
 * Provides only ten digit drawables, font_ncb_0 to font_ncb_9, for a font tagged
 * Style.NeumaticCompressedBlack. Ratios and both offset tables come back as empty arrays, and the
 * colon IDs, colon size and text box width are all 0, whatever user-defined colon is set.
 */
package com.miui.clock.module;

import com.miui.clock.R;

/**
 * Font style for FontNeueMatic compressed black
 **/
public class FontNeumaticCompressedB extends BaseFontStyle {

    private final int mSVGResource[] = new int[]{
            R.drawable.font_ncb_0,
            R.drawable.font_ncb_1,
            R.drawable.font_ncb_2,
            R.drawable.font_ncb_3,
            R.drawable.font_ncb_4,
            R.drawable.font_ncb_5,
            R.drawable.font_ncb_6,
            R.drawable.font_ncb_7,
            R.drawable.font_ncb_8,
            R.drawable.font_ncb_9,
    };

    @Override
    public Style getFontStyle() {
        return Style.NeumaticCompressedBlack;
    }

    @Override
    public float[] getPercentages() {
        // A new zero-length array per call; callers can test its length, but reading index 0
        // throws ArrayIndexOutOfBoundsException.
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
