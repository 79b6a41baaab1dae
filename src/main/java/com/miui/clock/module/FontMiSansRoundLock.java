/*
 * Provides layout data for a digit style drawn from the font_c vector drawables. Its per-digit
 * widths and empty values vary far more than FontFoundryGridnik's. Each getter hands back a final
 * field or a constant, so the only changeable input is the pair of inherited user colon ids.
 * Per-digit arrays are read at the numeral's index, and the offset tables by row and then digit.
 * When no user id is set, the colon lookups fall back to miui_rhombus_colon_circle and
 * font_c_colon.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontMiSansRoundLock extends BaseFontStyle {
    /**
     * Index i is the drawable for numeral i; every per-digit array below uses the same order.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_c_0,
            R.drawable.font_c_1,
            R.drawable.font_c_2,
            R.drawable.font_c_3,
            R.drawable.font_c_4,
            R.drawable.font_c_5,
            R.drawable.font_c_6,
            R.drawable.font_c_7,
            R.drawable.font_c_8,
            R.drawable.font_c_9};
    /**
     * Seven fractions in the positions shared by every percentages array in these classes; only
     * the values differ from the other styles.
     */
    private final float[] mPercentages = new float[]{
            0.91f,
            0.23f,
            0.16f,
            0.16f,
            0.26f,
            0.12f,
            0.06f
    };
    /**
     * Three rows of ten, ten and four four-int groups, as in FontFoundryGridnik, so the second
     * index must stay below 4 in the last row. The second int is constant within each row (104,
     * 105, then 96). For example, mHourOffset[1][9] is {190, 105, 186, 200}.
     */
    private final int[][][] mHourOffset = new int[][][]{
            {
                    {173, 104, 194, 200},
                    {157, 104, 215, 211},
                    {179, 104, 194, 200},
                    {175, 104, 201, 202},
                    {137, 104, 205, 208},
                    {162, 104, 208, 200},
                    {139, 104, 209, 200},
                    {166, 104, 216, 200},
                    {161, 104, 206, 200},
                    {168, 104, 205, 200}
            },
            {
                    {174, 105, 194, 200},
                    {182, 105, 193, 204},
                    {181, 105, 191, 200},
                    {175, 105, 195, 196},
                    {170, 105, 190, 203},
                    {170, 105, 205, 200},
                    {170, 105, 197, 191},
                    {176, 105, 204, 200},
                    {178, 105, 192, 193},
                    {190, 105, 186, 200}
            },
            {
                    {169, 96, 212, 200},
                    {157, 96, 209, 181},
                    {169, 96, 204, 186},
                    {169, 96, 195, 196},
            }
    };
    /**
     * Six rows of ten four-int groups. Across the whole table, mMinuteOffset[2][2] is the only
     * entry whose second int is not 89; it is 86.
     */
    private final int[][][] mMinuteOffset = new int[][][]{
            {
                    {194, 89, 173, 185},
                    {194, 89, 183, 185},
                    {194, 89, 179, 185},
                    {196, 89, 180, 185},
                    {194, 89, 146, 196},
                    {194, 89, 176, 185},
                    {194, 89, 156, 181},
                    {194, 89, 188, 185},
                    {194, 89, 173, 185},
                    {194, 89, 179, 185}
            },
            {
                    {215, 89, 153, 185},
                    {215, 89, 160, 185},
                    {215, 89, 157, 185},
                    {215, 89, 155, 185},
                    {215, 89, 133, 191},
                    {215, 89, 155, 185},
                    {215, 89, 144, 183},
                    {215, 89, 162, 185},
                    {215, 89, 155, 185},
                    {215, 89, 161, 185}
            },
            {
                    {207, 89, 176, 185},
                    {207, 89, 170, 183},
                    {208, 86, 152, 167},
                    {207, 89, 155, 186},
                    {207, 89, 152, 185},
                    {207, 89, 171, 185},
                    {207, 89, 162, 179},
                    {207, 89, 165, 187},
                    {207, 89, 170, 185},
                    {207, 89, 178, 185}
            },
            {
                    {201, 89, 173, 185},
                    {201, 89, 183, 185},
                    {201, 89, 179, 185},
                    {201, 89, 177, 185},
                    {201, 89, 148, 185},
                    {201, 89, 176, 185},
                    {201, 89, 157, 180},
                    {201, 89, 186, 185},
                    {201, 89, 172, 185},
                    {201, 89, 178, 185}
            },
            {
                    {212, 89, 162, 185},
                    {212, 89, 175, 185},
                    {212, 89, 172, 185},
                    {212, 89, 171, 187},
                    {212, 89, 138, 187},
                    {212, 89, 167, 187},
                    {212, 89, 145, 184},
                    {212, 89, 179, 187},
                    {212, 89, 164, 185},
                    {212, 89, 168, 185}
            },
            {
                    {202, 89, 170, 185},
                    {202, 89, 179, 185},
                    {202, 89, 177, 185},
                    {202, 89, 177, 185},
                    {202, 89, 144, 187},
                    {202, 89, 172, 185},
                    {202, 89, 153, 181},
                    {202, 89, 183, 185},
                    {202, 89, 169, 185},
                    {202, 89, 176, 185}
            },
    };
    /**
     * Per-digit values from 6.095238, for digits 4 and 7, up to 13.714286 for digit 3, read at the
     * same index as mSVGEmptyRight.
     */
    private final float[] mSVGEmptyLeft = new float[]{11.428572f, 9.904762f, 10.666667f, 13.714286f, 6.095238f, 13.333333f, 9.904762f, 6.095238f, 11.428572f, 9.142858f};
    /**
     * Digit 1 is 64.38095 while every other digit is at least 102.09524. Digit 1 also has the
     * smallest width in mLargeClockWidth.
     */
    private final float[] mSVGEmptyRight = new float[]{118.47619f, 64.38095f, 107.809525f, 111.61905f, 117.71429f, 112.38095f, 115.42857f, 102.09524f, 118.47619f, 114.28571f};
    /**
     * Widths vary by digit, from 88 for 1 up to 130 for 0 and 8. Against the fixed getTextBoxWidth
     * of 119, digit 1 is 31 narrower and digits 0 and 8 are 11 wider.
     */
    private final int[] mLargeClockWidth = new int[]{130, 88, 118, 122, 124, 124, 125, 110, 130, 125};

    @Override
    public int[][][] getHourOffset() {
        return mHourOffset;
    }

    @Override
    public int[][][] getMinuteOffset() {
        return mMinuteOffset;
    }

    @Override
    public Style getFontStyle() {
        return Style.MiSansRoundLock;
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
    public int getColonResource() {
        // A zero user colon id counts as unset, since 0 is never a valid Android resource id, so
        // the method falls back to miui_rhombus_colon_circle. Any nonzero id is returned
        // unchanged.
        return (mUserDefinedColonResource == 0 ? R.drawable.miui_rhombus_colon_circle : mUserDefinedColonResource);
    }

    @Override
    public int getSmallColonResource() {
        // Follows the same zero-means-unset rule for the small clock, with font_c_colon as the
        // fallback.
        return (mUserDefinedSmallColonResource == 0 ? R.drawable.font_c_colon : mUserDefinedSmallColonResource);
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
    public int getAodDateMarginTop() {
        return 40;
    }

    @Override
    public float getColonInterval() {
        // Both the colon interval and the colon size are 34 here, where FontFoundryGridnik uses 36
        // and 32.
        return 34f;
    }

    @Override
    public float getColonSize() {
        return 34f;
    }

    @Override
    public int getLargeClockHeight() {
        // Same value as getSmallColonResourceHeight, but the two are independent overrides, so
        // they must be changed together to stay equal.
        return 168;
    }

    @Override
    public int getSmallClockInnerHeight() {
        return 72;
    }

    @Override
    public int getSmallClockInnerMarginOffset() {
        // A smaller negative offset than FontFoundryGridnik's -8.
        return -2;
    }

    @Override
    public int getSmallColonResourceHeight() {
        return 168;
    }

    @Override
    public int getTextBoxWidth() {
        // Narrower than every entry in mLargeClockWidth except those for digits 1 and 7.
        return 119;
    }
}
