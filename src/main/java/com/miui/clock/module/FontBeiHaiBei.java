/*
 * Supplies the fixed layout data for one digit font of the clock: ten digit drawables, hour and
 * minute placement offsets, per-digit side margins and widths, colon drawables and a handful of
 * size constants. Every table is a final field built once per instance. Each getter hands back
 * that same array, so all callers share the instance's data and can alter it. The two colon
 * getters are the only methods with logic: each prefers an inherited field and falls back to a
 * font default when that field is 0.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontBeiHaiBei extends BaseFontStyle{
    /**
     * Ten drawables in 0–9 name order; mSVGEmptyLeft, mSVGEmptyRight and mLargeClockWidth also
     * hold ten entries, so any index from 0 to 9 valid here is valid in each of them.
     */
    private final int[] mSVGResource = {
            R.drawable.font_e_0,
            R.drawable.font_e_1,
            R.drawable.font_e_2,
            R.drawable.font_e_3,
            R.drawable.font_e_4,
            R.drawable.font_e_5,
            R.drawable.font_e_6,
            R.drawable.font_e_7,
            R.drawable.font_e_8,
            R.drawable.font_e_9,
    };

    /**
     * Seven fractions ranging from 0.06 to 0.81, stored as written and returned unchanged by
     * getPercentages.
     */
    private final float[] mPercentages = {
            0.81F,
            0.22F,
            0.15F,
            0.15F,
            0.23F,
            0.13F,
            0.06F
    };

    /**
     * Three groups of 10, 10 and 4 rows, four ints per row; the sizes add up to 24, one row per
     * hour 00–23 if the group is read as the tens digit and the row as the ones digit. Group 2 has
     * only rows 0–3, so reading row 4 or higher there throws ArrayIndexOutOfBoundsException.
     */
    private final int[][][] mHourOffset = {
            {
                    {162, 97, 213, 204},
                    {162, 97, 223, 216},
                    {162, 97, 215, 204},
                    {166, 97, 215, 204},
                    {143, 97, 217, 216},
                    {166, 97, 212, 194},
                    {176, 97, 197, 190},
                    {186, 97, 201, 196},
                    {186, 97, 188, 189},
                    {192, 97, 190, 198}},
            {
                    {191, 97, 190, 193},
                    {188, 97, 197, 201},
                    {194, 97, 187, 199},
                    {195, 97, 187, 201},
                    {177, 97, 194, 204},
                    {194, 97, 186, 195},
                    {194, 97, 188, 185},
                    {190, 97, 199, 196},
                    {193, 97, 184, 179},
                    {193, 97, 190, 201}},
            {
                    {171, 97, 213, 204},
                    {169, 97, 211, 193},
                    {171, 97, 213, 204},
                    {175, 101, 188, 197}
            },
    };

    /**
     * Six groups of ten rows, 60 rows in all, with the same four-int row layout as mHourOffset;
     * every row of group 0 starts with 212, while the later groups vary their first two values.
     */
    private final int[][][] mMinuteOffset = {
            {
                    {212, 87, 164, 199},
                    {212, 87, 172, 201},
                    {212, 87, 165, 199},
                    {212, 87, 169, 199},
                    {212, 87, 147, 199},
                    {212, 87, 166, 199},
                    {212, 91, 151, 199},
                    {212, 87, 174, 203},
                    {212, 87, 157, 199},
                    {212, 87, 164, 199}},
            {
                    {241, 104, 142, 199},
                    {237, 87, 148, 167},
                    {241, 104, 140, 167},
                    {241, 104, 141, 167},
                    {242, 94, 138, 167},
                    {241, 94, 138, 167},
                    {241, 104, 139, 201},
                    {241, 104, 146, 201},
                    {241, 104, 135, 201},
                    {240, 104, 143, 201}},
            {
                    {215, 100, 168, 199},
                    {192, 113, 189, 205},
                    {215, 95, 171, 199},
                    {192, 113, 179, 203},
                    {215, 100, 157, 201},
                    {215, 100, 165, 203},
                    {213, 95, 164, 198},
                    {196, 110, 172, 205},
                    {215, 100, 163, 201},
                    {215, 100, 170, 199}},
            {
                    {217, 101, 164, 199},
                    {192, 111, 194, 199},
                    {217, 101, 164, 204},
                    {217, 101, 167, 203},
                    {217, 101, 149, 199},
                    {217, 101, 165, 203},
                    {217, 101, 154, 199},
                    {217, 101, 176, 203},
                    {217, 101, 158, 201},
                    {216, 101, 166, 199}},
            {
                    {215, 87, 162, 201},
                    {206, 100, 185, 209},
                    {215, 87, 166, 203},
                    {221, 83, 162, 207},
                    {215, 87, 149, 200},
                    {217, 84, 164, 203},
                    {215, 94, 152, 201},
                    {217, 79, 164, 205},
                    {217, 79, 150, 201},
                    {217, 84, 161, 201}},
            {
                    {210, 99, 167, 199},
                    {180, 98, 203, 199},
                    {210, 99, 170, 199},
                    {210, 99, 171, 203},
                    {180, 99, 182, 199},
                    {210, 99, 168, 203},
                    {210, 99, 160, 201},
                    {210, 99, 178, 203},
                    {210, 99, 163, 201},
                    {210, 99, 170, 199}}
    };
    /**
     * Left values, parallel to mSVGEmptyRight by index; at every index the right value is the
     * larger, e.g. index 1 pairs 6.4761906 with 49.142857.
     */
    private final float[] mSVGEmptyLeft = {12.190476F, 6.4761906F, 10.285714F, 10.666667F, 8.0F,
            14.095238F, 9.904762F, 3.047619F, 12.190476F, 10.285714F};
    private final float[] mSVGEmptyRight = {112.0F, 49.142857F, 107.809525F, 107.809525F, 120.0F,
            109.333336F, 105.14286F, 94.09524F, 113.90476F, 105.90476F};

    /**
     * Per-digit widths in the same 0–9 order; index 1 is the narrowest at 64 and index 8 the
     * widest at 126.
     */
    private final int[] mLargeClockWidth = {124, 64, 118, 120, 125, 123, 117, 98, 126, 118};

    @Override
    public int[][][] getHourOffset() {
        // Returns the field itself, not a copy, so writing into the result changes what every
        // later call sees.
        return mHourOffset;
    }

    @Override
    public int[][][] getMinuteOffset() {
        return mMinuteOffset;
    }

    @Override
    public Style getFontStyle() {
        return Style.MiCamera;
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
        // Reading the inherited field once into a local keeps the test and the return on one
        // value. 0 means no custom colon was set, so the built-in drawable is used; any other
        // value is passed through as given.
        final int res = mUserDefinedColonResource;
        if (res == 0) {
            return R.drawable.miui_rhombus_colon_rect_8;
        }
        return res;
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
    public int getSmallColonResource() {
        // Same fallback rule as getColonResource, but using the small-colon field and its own
        // default drawable.
        final int res = mUserDefinedSmallColonResource;
        if (res == 0) {
            return R.drawable.font_e_colon;
        }
        return res;
    }

    @Override
    public int[] getLargeClockWidth() {
        return mLargeClockWidth;
    }

    @Override
    public int getAodDateMarginTop() {
        return 32;
    }

    @Override
    public float getColonInterval() {
        return 36F;
    }

    @Override
    public float getColonSize() {
        return 32F;
    }

    @Override
    public int getLargeClockHeight() {
        // Equal to getSmallColonResourceHeight, both 164.
        return 164;
    }

    @Override
    public int getSmallClockInnerHeight() {
        return 74;
    }

    @Override
    public int getSmallClockInnerMarginOffset() {
        // A negative value, returned as is, unlike the positive sizes around it.
        return -1;
    }

    @Override
    public int getSmallColonResourceHeight() {
        return 164;
    }

    @Override
    public int getTextBoxWidth() {
        // At 127 this is wider than any single entry of mLargeClockWidth, whose maximum is 126.
        return 127;
    }
}
