/*
 * Supplies the fixed data for a digit font that declares no rotation tables: a drawable per digit,
 * per-digit widths and left/right margins, and four-int offset tables for every hour and minute
 * digit pair, all handed out by reference from getters. Unlike FontSKPupok it has no constructor
 * and gives one fixed large-clock height instead of a per-digit array; colon drawables fall back
 * to built-ins when the inherited user-defined ids are 0.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontSalome extends BaseFontStyle {

    /**
     * Ten drawables indexed by digit value; mSVGEmptyLeft, mSVGEmptyRight and mLargeClockWidth use
     * the same digit order.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_d_0,
            R.drawable.font_d_1,
            R.drawable.font_d_2,
            R.drawable.font_d_3,
            R.drawable.font_d_4,
            R.drawable.font_d_5,
            R.drawable.font_d_6,
            R.drawable.font_d_7,
            R.drawable.font_d_8,
            R.drawable.font_d_9,
    };

    /**
     * Seven values, like FontSKPupok's, so not indexed by digit.
     */
    private final float[] mPercentages = new float[]{
            0.77f, 0.18f, 0.13f, 0.13f, 0.26f, 0.11f, 0.06f
    };

    /**
     * Same [3][10, 10, 4] layout as in FontSKPupok, covering 00 to 23 as [tens][ones]; the second
     * value is 114 in every row except row 4 of the first two groups, which holds 108.
     */
    private final int[][][] mHourOffset = new int[][][]{
            {
                    {163, 114, 193, 217},
                    {163, 114, 226, 205},
                    {172, 114, 197, 214},
                    {154, 114, 212, 217},
                    {137, 108, 214, 206},
                    {161, 114, 205, 211},
                    {157, 114, 197, 206},
                    {161, 114, 212, 218},
                    {157, 114, 209, 217},
                    {167, 114, 200, 217},
            },
            {
                    {194, 114, 193, 217},
                    {175, 114, 213, 195},
                    {194, 114, 197, 214},
                    {185, 114, 200, 197},
                    {158, 108, 204, 214},
                    {173, 114, 205, 211},
                    {194, 114, 197, 206},
                    {181, 114, 208, 188},
                    {183, 114, 209, 217},
                    {196, 114, 197, 217},
            },
            {
                    {168, 114, 202, 217},
                    {160, 114, 227, 187},
                    {179, 114, 204, 214},
                    {168, 114, 212, 217},
            }
    };

    /**
     * Six groups of ten for 00 to 59; the last value is 186 in most rows, with exceptions such as
     * 166 at [3][4] and [5][4] and 187 at [3][6].
     */
    private final int[][][] mMinuteOffset = new int[][][]{
            {
                    {193, 82, 163, 186},
                    {193, 82, 193, 186},
                    {199, 82, 169, 186},
                    {199, 82, 167, 186},
                    {193, 82, 150, 186},
                    {199, 82, 164, 186},
                    {193, 82, 151, 186},
                    {193, 82, 180, 186},
                    {193, 82, 173, 186},
                    {193, 82, 174, 186},
            },
            {
                    {232, 82, 155, 186},
                    {225, 96, 163, 186},
                    {225, 96, 162, 186},
                    {225, 96, 160, 186},
                    {225, 96, 136, 186},
                    {232, 96, 147, 186},
                    {232, 82, 151, 186},
                    {239, 112, 148, 185},
                    {232, 96, 159, 186},
                    {232, 96, 164, 186}
            },
            {
                    {212, 88, 163, 186},
                    {192, 96, 200, 186},
                    {212, 88, 172, 186},
                    {212, 88, 170, 186},
                    {192, 96, 163, 183},
                    {210, 88, 164, 186},
                    {210, 88, 156, 186},
                    {210, 88, 177, 186},
                    {210, 88, 173, 186},
                    {210, 88, 172, 186}
            },
            {
                    {215, 82, 152, 186},
                    {209, 93, 188, 186},
                    {215, 82, 166, 186},
                    {215, 82, 164, 186},
                    {215, 82, 141, 166},
                    {215, 82, 160, 186},
                    {215, 84, 142, 187},
                    {215, 82, 168, 186},
                    {215, 82, 162, 186},
                    {215, 82, 162, 186}
            },
            {
                    {220, 82, 163, 186},
                    {220, 86, 172, 186},
                    {220, 82, 169, 186},
                    {220, 82, 167, 186},
                    {220, 82, 139, 168},
                    {216, 82, 163, 186},
                    {220, 82, 156, 186},
                    {220, 82, 174, 186},
                    {220, 82, 168, 186},
                    {220, 82, 170, 186}
            },
            {
                    {212, 84, 158, 186},
                    {212, 84, 181, 186},
                    {217, 84, 166, 186},
                    {212, 84, 170, 186},
                    {212, 84, 143, 166},
                    {212, 84, 162, 186},
                    {212, 84, 148, 186},
                    {219, 84, 166, 186},
                    {212, 84, 168, 186},
                    {212, 84, 168, 186}
            },
    };

    private final float[] mSVGEmptyLeft = new float[]{
            5.714286f, 4.1904764f, 4.571429f, 3.8095238f, 4.952381f, 4.952381f, 5.714286f, 2.6666667f, 3.8095238f, 5.714286f
    };

    /**
     * Paired by digit with mSVGEmptyLeft; each right value lies below that digit's width, e.g.
     * 80.76 for digit 1 against a width of 85.
     */
    private final float[] mSVGEmptyRight = new float[]{
            143.2381f, 80.7619f, 127.2381f, 125.333336f, 124.57143f, 124.57143f, 129.14285f, 125.333336f, 130.28572f, 129.14285f
    };

    /**
     * Widest entry is 149 for digit 0, the same number getTextBoxWidth returns; digit 1 is the
     * narrowest at 85.
     */
    private final int[] mLargeClockWidth = new int[]{
            149, 85, 132, 129, 130, 129, 135, 128, 134, 135
    };

    @Override
    public Style getFontStyle() {
        return Style.Salome;
    }
    @Override
    public float[] getPercentages() {
        return mPercentages;
    }
    @Override
    public int[] getSvgResource() {
        return mSVGResource;
    }
    @Override
    public int[][][] getHourOffset() {
        return mHourOffset;
    }
    @Override
    public int[][][] getMinuteOffset() {
        return mMinuteOffset;
    }
    @Override
    public int getColonResource() {
        // A value of 0 means no user override and selects the built-in colon; any nonzero id
        // passes through unchecked.
        return mUserDefinedColonResource == 0 ? R.drawable.miui_rhombus_colon_circle : mUserDefinedColonResource;
    }
    @Override
    public int getSmallColonResource() {
        // Same rule with the small-colon override and this font's own colon drawable as the
        // fallback.
        return mUserDefinedSmallColonResource == 0 ? R.drawable.font_d_colon : mUserDefinedSmallColonResource;
    }
    @Override
    public int[] getLargeClockWidth() {
        return mLargeClockWidth;
    }
    @Override
    public float[] getLeftEmpty() {
        return mSVGEmptyLeft;
    }
    @Override
    public float[] getRightEmpty() {
        return mSVGEmptyRight;
    }
    @Override
    public float getColonInterval() {
        return 32f;
    }
    @Override
    public float getColonSize() {
        return 36f;
    }
    @Override
    public int getLargeClockHeight() {
        // One height for all ten digits, equal to the 160 from getSmallColonResourceHeight.
        return 160;
    }
    @Override
    public int getSmallClockInnerHeight() {
        return 70;
    }
    @Override
    public int getSmallClockInnerMarginOffset() {
        // Zero here, where FontSKPupok returns -2.
        return 0;
    }
    @Override
    public int getSmallColonResourceHeight() {
        return 160;
    }
    @Override
    public int getTextBoxWidth() {
        return 149;
    }
    @Override
    public int getAodDateMarginTop() {
        return 46;
    }
}
