/*
 * Supplies the per-digit drawables, spacing, widths and offset tables for a compressed clock font,
 * along with colon drawables and fixed sizes. Every getter returns a final field or a constant,
 * and arrays go out by reference, so one instance always hands back the same objects. The colon
 * getters fall back to built-in drawables when the inherited user-defined IDs are zero. The
 * ten-entry tables have one value per digit drawable in mSVGResource.
 */
package com.miui.clock.module;

import com.miui.clock.R;

/**
 * Font style for FontNeueMatic compressed
 **/
public class FontNeumaticCompressed extends BaseFontStyle {

    /**
     * Ten drawable IDs, font_h_0 to font_h_9; the ten-entry float and int tables below have one
     * entry for each of these.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_h_0,
            R.drawable.font_h_1,
            R.drawable.font_h_2,
            R.drawable.font_h_3,
            R.drawable.font_h_4,
            R.drawable.font_h_5,
            R.drawable.font_h_6,
            R.drawable.font_h_7,
            R.drawable.font_h_8,
            R.drawable.font_h_9,
    };

    /**
     * Same shape as in FontMiSerif, two blocks of ten four-int rows and a third of only four; in
     * the first block most rows repeat 184, 86, 218, 170, with rows 4, 5 and 7 differing.
     */
    private final int[][][] mHourOffset = new int[][][]{
            {
                    {184, 86, 218, 170},
                    {184, 86, 218, 170},
                    {184, 86, 218, 170},
                    {184, 86, 218, 170},
                    {181, 86, 217, 170},
                    {184, 86, 219, 170},
                    {184, 86, 218, 170},
                    {181, 86, 218, 166},
                    {184, 86, 218, 170},
                    {184, 86, 218, 170},
            },
            {
                    {187, 81, 218, 171},
                    {189, 81, 214, 166},
                    {187, 81, 218, 171},
                    {187, 81, 218, 171},
                    {194, 81, 205, 171},
                    {187, 81, 219, 171},
                    {187, 81, 218, 171},
                    {187, 81, 215, 171},
                    {187, 81, 218, 171},
                    {187, 81, 218, 171},
            },
            {
                    {184, 78, 218, 171},
                    {178, 78, 217, 179},
                    {184, 78, 218, 171},
                    {184, 78, 218, 171},
            }
    };

    /**
     * Six minute blocks of ten rows each; in minute_2 the second column is 73 except 82 at row 1,
     * and the last column is 166 except 195 at row 1 and 193 at row 7.
     */
    private final int[][][] mMinuteOffset = new int[][][]{
            /*minute_0*/
            {
                    {220, 75, 187, 168},
                    {220, 75, 190, 170},
                    {220, 75, 187, 168},
                    {220, 75, 187, 168},
                    {220, 75, 179, 168},
                    {220, 75, 188, 168},
                    {220, 75, 187, 168},
                    {220, 75, 188, 170},
                    {220, 75, 187, 168},
                    {220, 75, 187, 168},
            },
            /*minute_1*/
            {
                    {222, 85, 187, 168},
                    {222, 85, 190, 170},
                    {222, 85, 187, 168},
                    {222, 85, 187, 168},
                    {222, 85, 179, 168},
                    {222, 85, 188, 168},
                    {222, 85, 187, 168},
                    {222, 85, 188, 170},
                    {222, 85, 187, 168},
                    {222, 85, 187, 168},
            },
            /*minute_2*/
            {
                    {220, 73, 187, 166},
                    {220, 82, 190, 195},
                    {220, 73, 187, 166},
                    {220, 73, 187, 166},
                    {220, 73, 179, 166},
                    {220, 73, 188, 166},
                    {220, 73, 187, 166},
                    {220, 73, 181, 193},
                    {220, 73, 187, 166},
                    {220, 73, 187, 166},
            },
            /*minute_3*/
            {
                    {220, 73, 187, 166},
                    {220, 73, 190, 168},
                    {220, 73, 187, 166},
                    {220, 73, 187, 166},
                    {220, 73, 179, 166},
                    {220, 73, 188, 166},
                    {220, 73, 187, 166},
                    {220, 73, 188, 168},
                    {220, 73, 187, 166},
                    {220, 73, 187, 166},
            },
            /*minute_4*/
            {
                    {220, 82, 187, 167},
                    {220, 82, 190, 169},
                    {220, 82, 187, 167},
                    {220, 82, 187, 167},
                    {220, 82, 179, 167},
                    {220, 82, 188, 167},
                    {220, 82, 187, 167},
                    {220, 82, 188, 169},
                    {220, 82, 187, 167},
                    {220, 82, 187, 166},
            },
            /*minute_5*/
            {
                    {220, 75, 187, 166},
                    {220, 75, 190, 168},
                    {220, 75, 187, 166},
                    {220, 75, 187, 166},
                    {220, 75, 179, 166},
                    {220, 75, 188, 166},
                    {220, 75, 187, 166},
                    {220, 75, 188, 168},
                    {220, 75, 187, 166},
                    {220, 75, 187, 166},
            }
    };

    /**
     * Seven ratios; here entries 1 through 4 all share 0.27, where FontMiSerif's differ.
     */
    private final float[] mPercentages = new float[]{
            0.78f,
            0.27f,
            0.27f,
            0.27f,
            0.27f,
            0.23f,
            0.12f,
    };

    /**
     * Left spacing per digit with three distinct values in all: 1.5238096, 1.1428572, and
     * 0.7619048 at index 7 only.
     */
    private final float[] mSVGEmptyLeft = new float[]{
            1.5238096f,
            1.1428572f,
            1.5238096f,
            1.5238096f,
            1.1428572f,
            1.1428572f,
            1.5238096f,
            0.7619048f,
            1.5238096f,
            1.5238096f,
    };

    /**
     * Right-side values per digit, each below the matching mLargeClockWidth entry, e.g. 48.0
     * against 49 at index 4 and 26.666666 against 28 at index 1.
     */
    private final float[] mSVGEmptyRight = new float[]{
            42.666668f,
            26.666666f,
            42.666668f,
            42.666668f,
            48.0f,
            41.904762f,
            42.666668f,
            38.857143f,
            42.666668f,
            42.666668f,
    };

    /**
     * Width per digit; index 4 is widest at 49, the value getTextBoxWidth returns, and index 1
     * narrowest at 28.
     */
    private final int[] mLargeClockWidth = new int[] {
            44,
            28,
            44,
            44,
            49,
            43,
            44,
            40,
            44,
            44,
    };

    @Override
    public Style getFontStyle() {
        return Style.NeumaticCompressed;
    }

    @Override
    public float[] getPercentages() {
        return mPercentages;
    }

    @Override
    public int[] getSvgResource() {

        // Returns the field itself, so writes through the result are seen by later callers.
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
        // A zero inherited ID selects the built-in miui_rhombus_colon_rect_8; any other ID is
        // passed through unchecked.
        if (mUserDefinedColonResource == 0) {
            return R.drawable.miui_rhombus_colon_rect_8;
        }
        return mUserDefinedColonResource;
    }

    @Override
    public int getSmallColonResource() {
        // Falls back to this font's own font_h_colon when no small colon ID has been set.
        if (mUserDefinedSmallColonResource == 0) {
            return R.drawable.font_h_colon;
        }
        return mUserDefinedSmallColonResource;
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
    public int[] getLargeClockWidth() {
        return mLargeClockWidth;
    }

    @Override
    public int getLargeClockHeight() {
        // Height 181, the same number getSmallColonResourceHeight returns; FontMiSerif uses 170
        // for both.
        return 181;
    }

    @Override
    public int getTextBoxWidth() {
        // 49 matches the widest entry in mLargeClockWidth.
        return 49;
    }

    @Override
    public int getSmallColonResourceHeight() {
        return 181;
    }

    @Override
    public int getAodDateMarginTop() {
        return 40;
    }

    @Override
    public float getColonSize() {
        // Colon size 28 with an interval of 48, against 36 and 40 in FontMiSerif.
        return 28f;
    }

    @Override
    public float getColonInterval() {
        return 48f;
    }

    @Override
    public int getSmallClockInnerMarginOffset() {
        // Nonzero inner margin offset of 28, where FontMiSerif returns 0.
        return 28;
    }

    @Override
    public int getSmallClockInnerHeight() {
        return 72;
    }
}
