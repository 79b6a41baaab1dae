/*
 * Supplies fixed layout data for a clock digit style that draws each numeral from one of ten
 * vector drawables, stored in digit order. Every getter returns either a constant or the same
 * array instance held in a final field. The only state the class does not fix itself is the pair
 * of user colon ids inherited from BaseFontStyle. The per-digit arrays (left empty, right empty,
 * width) have ten entries indexed by numeral. The hour and minute offset tables are read by row
 * and then by digit. Only the two colon getters branch.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontFoundryGridnik extends BaseFontStyle {
    /**
     * Index i holds the drawable for numeral i, so digit 7 is mSVGResource[7]. The order must stay
     * 0 to 9 for every per-digit lookup to line up.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_f_0,
            R.drawable.font_f_1,
            R.drawable.font_f_2,
            R.drawable.font_f_3,
            R.drawable.font_f_4,
            R.drawable.font_f_5,
            R.drawable.font_f_6,
            R.drawable.font_f_7,
            R.drawable.font_f_8,
            R.drawable.font_f_9};

    /**
     * Seven fractions. Every non-empty percentages array in these font classes has exactly seven
     * entries, and the caller of getPercentages decides what each position means, so keep both the
     * count and the order when tuning.
     */
    private final float[] mPercentages = new float[]{
            0.79f,
            0.20f,
            0.14f,
            0.14f,
            0.25f,
            0.14f,
            0.06f
    };
    /**
     * Three rows of ten, ten and four entries, each entry a group of four ints. mHourOffset[2][3]
     * is the last cell of the third row, so mHourOffset[2][4] would throw
     * ArrayIndexOutOfBoundsException. Any caller must keep the second index below 4 when the first
     * index is 2.
     */
    private final int[][][] mHourOffset = new int[][][]{
            {
                    {158, 102, 207, 209},
                    {158, 102, 197, 212},
                    {158, 102, 206, 209},
                    {171, 99, 192, 199},
                    {146, 102, 195, 210},
                    {158, 102, 204, 212},
                    {158, 102, 209, 206},
                    {168, 102, 206, 210},
                    {158, 102, 207, 212},
                    {162, 102, 204, 212}
            },
            {
                    {156, 100, 207, 209},
                    {150, 100, 197, 210},
                    {156, 100, 208, 209},
                    {156, 100, 200, 209},
                    {145, 100, 195, 208},
                    {153, 100, 204, 212},
                    {156, 100, 209, 206},
                    {154, 100, 202, 198},
                    {156, 100, 207, 212},
                    {158, 100, 204, 212}
            },
            {
                    {164, 102, 207, 209},
                    {155, 102, 195, 187},
                    {158, 102, 204, 209},
                    {164, 102, 200, 209},
            }
    };
    /**
     * Six rows of exactly ten four-int groups, so the first index must stay below 6 and the second
     * below 10. For example, mMinuteOffset[5][9] is {207, 85, 158, 194}.
     */
    private final int[][][] mMinuteOffset = new int[][][]{
            {
                    {207, 85, 159, 197},
                    {207, 85, 148, 197},
                    {207, 85, 157, 197},
                    {207, 85, 159, 193},
                    {205, 85, 136, 196},
                    {207, 85, 154, 197},
                    {207, 85, 160, 195},
                    {207, 85, 162, 197},
                    {207, 85, 159, 193},
                    {207, 85, 159, 194},
            },
            {
                    {202, 85, 159, 197},
                    {200, 96, 144, 195},
                    {202, 85, 159, 197},
                    {202, 85, 159, 197},
                    {186, 85, 149, 198},
                    {202, 85, 155, 197},
                    {202, 85, 158, 197},
                    {192, 100, 156, 198},
                    {202, 85, 161, 197},
                    {202, 85, 160, 194},
            },
            {
                    {207, 85, 159, 197},
                    {207, 85, 154, 194},
                    {207, 85, 161, 192},
                    {207, 85, 160, 192},
                    {207, 85, 144, 194},
                    {207, 85, 156, 197},
                    {207, 85, 160, 195},
                    {207, 93, 156, 198},
                    {207, 85, 161, 193},
                    {207, 85, 161, 194},
            },
            {
                    {207, 85, 159, 197},
                    {207, 85, 148, 197},
                    {207, 85, 157, 197},
                    {207, 85, 159, 193},
                    {206, 85, 135, 194},
                    {207, 85, 156, 197},
                    {207, 85, 159, 195},
                    {207, 85, 162, 198},
                    {207, 85, 159, 193},
                    {207, 85, 159, 194},
            },
            {
                    {216, 85, 144, 197},
                    {215, 85, 135, 197},
                    {216, 89, 145, 197},
                    {216, 89, 142, 198},
                    {208, 91, 131, 198},
                    {216, 85, 147, 197},
                    {216, 85, 146, 196},
                    {216, 85, 153, 198},
                    {216, 85, 146, 196},
                    {216, 85, 146, 196},
            },
            {
                    {207, 85, 159, 197},
                    {207, 85, 148, 197},
                    {207, 85, 157, 197},
                    {207, 85, 159, 193},
                    {207, 89, 136, 196},
                    {207, 85, 156, 197},
                    {207, 85, 159, 195},
                    {207, 85, 162, 198},
                    {207, 85, 158, 193},
                    {207, 85, 158, 194},
            },
    };
    /**
     * Ten per-digit values indexed like mSVGResource and read alongside mSVGEmptyRight at the same
     * index. Digit 1 has the largest value here, 28.190475.
     */
    private final float[] mSVGEmptyLeft = new float[]{20.190475f, 28.190475f, 19.428572f, 19.428572f, 12.190476f, 19.428572f, 20.190475f, 19.428572f, 20.190475f, 19.428572f};
    /**
     * The right-hand counterpart of mSVGEmptyLeft, read at the same digit index. Every entry lies
     * between 105.90476, for digit 1, and 114.666664, for digits 4 and 6.
     */
    private final float[] mSVGEmptyRight = new float[]{113.90476f, 105.90476f, 113.90476f, 113.90476f, 114.666664f, 113.90476f, 114.666664f, 113.90476f, 113.90476f, 113.90476f};
    /**
     * Ten equal entries of 134, the same figure getTextBoxWidth returns, so every numeral gets the
     * same large-clock width.
     */
    private final int[] mLargeClockWidth = new int[]{134, 134, 134, 134, 134, 134, 134, 134, 134, 134,};

    @Override
    public Style getFontStyle() {
        return Style.FoundryGridnik;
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
        // A user colon id of 0 counts as unset, since 0 is never a valid Android resource id. In
        // that case the method falls back to miui_rhombus_colon_rect_6; any nonzero id set through
        // the base class is returned unchanged.
        return this.mUserDefinedColonResource == 0 ? R.drawable.miui_rhombus_colon_rect_6 : this.mUserDefinedColonResource;
    }

    @Override
    public int getSmallColonResource() {
        // Follows the same zero-means-unset rule as getColonResource, falling back to font_f_colon
        // for the small clock.
        return mUserDefinedSmallColonResource == 0 ? R.drawable.font_f_colon : mUserDefinedSmallColonResource;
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
    public int getAodDateMarginTop() {
        return 40;
    }

    @Override
    public float getColonInterval() {
        return 36f;
    }

    @Override
    public float getColonSize() {
        return 32f;
    }

    @Override
    public int getLargeClockHeight() {
        // Same value as getSmallColonResourceHeight, but the two are separate overrides, so
        // changing one leaves the other at 159.
        return 159;
    }

    @Override
    public int getSmallClockInnerHeight() {
        return 72;
    }

    @Override
    public int getSmallClockInnerMarginOffset() {
        // The one negative value among this class's getters; FontMiSansRoundLock returns -2 here.
        return -8;
    }

    @Override
    public int getSmallColonResourceHeight() {
        return 159;
    }

    @Override
    public int getTextBoxWidth() {
        return 134;
    }
}
