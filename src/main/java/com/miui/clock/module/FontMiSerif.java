/*
 * Supplies the drawing data for one clock font: ten digit drawables, per-digit spacing and width
 * tables, offset tables, colon drawables and fixed sizes. Each getter returns either a final array
 * field or a constant. Arrays go out by reference, not copied, so every caller of one instance
 * sees the same objects. The two colon getters read the inherited user-defined IDs and fall back
 * to built-in drawables when those are zero. Each per-digit table has ten entries, one per
 * drawable in mSVGResource.
 */
package com.miui.clock.module;

import com.miui.clock.R;

/**
 * Font style for Mi Bodoni Moda
 **/
public class FontMiSerif extends BaseFontStyle {

    /**
     * Ten drawable IDs, font_g_0 to font_g_9; the ten-entry tables below hold one value for each
     * of these.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_g_0,
            R.drawable.font_g_1,
            R.drawable.font_g_2,
            R.drawable.font_g_3,
            R.drawable.font_g_4,
            R.drawable.font_g_5,
            R.drawable.font_g_6,
            R.drawable.font_g_7,
            R.drawable.font_g_8,
            R.drawable.font_g_9,
    };

    /**
     * Seven ratios returned as-is by getPercentages; the other fonts that have tables keep their
     * own seven values, e.g. 0.85 first here against 0.77 in FontNeueMatic and 0.78 in
     * FontNeumaticCompressed.
     */
    private final float[] mPercentages = new float[]{
            0.85f,
            0.21f,
            0.15f,
            0.15f,
            0.25f,
            0.12f,
            0.06f
    };

    /**
     * Left spacing per digit drawable as floats, ranging from 3.8095238 at index 5 to 10.285714 at
     * index 1.
     */
    private final float[] mSVGEmptyLeft = new float[]{8.0f, 10.285714f, 8.0f, 5.3333335f, 7.2380953f, 3.8095238f, 9.904762f, 8.380953f, 8.0f, 5.714286f};

    /**
     * Right-side values per digit, each below the matching mLargeClockWidth entry, e.g. 121.14286
     * against 129 at index 0 and 84.57143 against 95 at index 1.
     */
    private final float[] mSVGEmptyRight = new float[]{121.14286f, 84.57143f, 109.333336f, 102.47619f, 123.04762f, 99.04762f, 112.38095f, 103.61905f, 108.57143f, 108.190475f};

    /**
     * Integer width per digit; the widest, 129 at index 0, is also what getTextBoxWidth returns.
     */
    private final int[] mLargeClockWidth = new int[]{129, 95, 116, 111, 125, 105, 118, 106, 116, 118};

    /**
     * Rows of four ints in three blocks: the first two blocks have ten rows and the last only
     * four, so a row index above 3 in the third block throws ArrayIndexOutOfBoundsException.
     */
    private final int[][][] mHourOffset = new int[][][]{
            {
                    {174, 99, 200, 197},
                    {168, 99, 219, 197},
                    {177, 99, 201, 201},
                    {174, 99, 209, 197},
                    {141, 92, 198, 202},
                    {174, 99, 217, 197},
                    {163, 99, 200, 197},
                    {174, 99, 216, 203},
                    {164, 99, 216, 197},
                    {165, 99, 216, 201},
            },
            {
                    {190, 93, 200, 197},
                    {166, 88, 219, 197},
                    {190, 93, 201, 201},
                    {174, 93, 209, 197},
                    {178, 93, 178, 199},
                    {174, 93, 217, 197},
                    {183, 93, 200, 197},
                    {178, 93, 216, 203},
                    {172, 93, 216, 197},
                    {179, 93, 216, 201},
            },
            {
                    {175, 95, 217, 199},
                    {163, 95, 210, 187},
                    {178, 95, 218, 199},
                    {182, 95, 211, 197},
            }
    };

    /**
     * Six blocks labelled minute_0 to minute_5, each with ten four-int rows; unlike mHourOffset
     * every block is full, so rows 0 to 9 exist in each.
     */
    private final int[][][] mMinuteOffset = new int[][][]{
            /*minute_0*/
            {
                    {200, 91, 174, 190},
                    {216, 91, 171, 190},
                    {200, 91, 182, 186},
                    {200, 91, 186, 186},
                    {200, 91, 147, 187},
                    {216, 91, 171, 196},
                    {200, 91, 165, 186},
                    {216, 91, 174, 196},
                    {200, 91, 181, 192},
                    {200, 91, 184, 186},
            },
            /*minute_1*/
            {
                    {227, 91, 164, 190},
                    {219, 96, 160, 197},
                    {227, 91, 160, 186},
                    {227, 91, 156, 191},
                    {227, 91, 136, 186},
                    {227, 91, 164, 196},
                    {227, 91, 163, 186},
                    {227, 91, 165, 195},
                    {227, 91, 164, 192},
                    {227, 91, 170, 186},
            },
            /*minute_2*/
            {
                    {224, 91, 174, 190},
                    {224, 91, 166, 195},
                    {224, 91, 171, 189},
                    {224, 91, 170, 186},
                    {224, 91, 142, 189},
                    {224, 91, 173, 196},
                    {224, 91, 167, 186},
                    {224, 91, 174, 196},
                    {224, 91, 169, 192},
                    {224, 91, 176, 186},
            },
            /*minute_3*/
            {
                    {209, 91, 174, 190},
                    {209, 91, 179, 192},
                    {209, 91, 182, 186},
                    {209, 91, 182, 186},
                    {209, 91, 143, 180},
                    {221, 91, 171, 196},
                    {209, 91, 166, 186},
                    {222, 86, 174, 196},
                    {209, 91, 181, 192},
                    {209, 91, 184, 189},
            },
            /*minute_4*/
            {
                    {223, 91, 170, 190},
                    {223, 91, 171, 197},
                    {223, 91, 171, 186},
                    {223, 91, 171, 186},
                    {223, 91, 140, 186},
                    {223, 91, 171, 196},
                    {223, 91, 163, 186},
                    {223, 91, 177, 196},
                    {223, 91, 171, 192},
                    {223, 91, 177, 189},
            },
            /*minute_5*/
            {
                    {219, 91, 166, 190},
                    {219, 91, 173, 192},
                    {219, 91, 173, 186},
                    {219, 91, 174, 186},
                    {219, 91, 138, 182},
                    {219, 91, 177, 196},
                    {219, 91, 156, 186},
                    {228, 91, 169, 196},
                    {219, 91, 170, 192},
                    {219, 91, 172, 189},
            }
    };

    @Override
    public Style getFontStyle() {
        return Style.BodoniModa;
    }

    @Override
    public float[] getPercentages() {
        // Hands out the field itself; writes made through the returned array persist for later
        // callers.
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
        // Zero means no custom colon ID was set, so the built-in miui_rhombus_colon_circle is
        // used; any nonzero ID is returned unchecked.
        if (mUserDefinedColonResource == 0) {
            return R.drawable.miui_rhombus_colon_circle;
        }
        return mUserDefinedColonResource;
    }

    @Override
    public int getSmallColonResource() {
        // Same zero fallback, but the default is font_g_colon from this font's own drawable set.
        if (mUserDefinedSmallColonResource == 0) {
            return R.drawable.font_g_colon;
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
        // 170 here matches getSmallColonResourceHeight.
        return 170;
    }

    @Override
    public int getTextBoxWidth() {
        return 129;
    }

    @Override
    public int getSmallColonResourceHeight() {
        return 170;
    }

    @Override
    public int getAodDateMarginTop() {
        return 32;
    }

    @Override
    public float getColonSize() {
        // Colon size 36 and interval 40 are floats, unlike the int sizes around them.
        return 36f;
    }

    @Override
    public float getColonInterval() {
        return 40f;
    }

    @Override
    public int getSmallClockInnerMarginOffset() {
        // Zero inner margin offset here; FontNeumaticCompressed returns 28.
        return 0;
    }

    @Override
    public int getSmallClockInnerHeight() {
        // Inner height 74, two more than FontNeumaticCompressed's 72.
        return 74;
    }
}
