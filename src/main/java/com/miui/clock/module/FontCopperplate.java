/*
 * Holds the layout data for another digit font in the same form as the other style classes: ten
 * digit drawables, per-digit margins and widths, seven fractions and fixed size values. Colon
 * drawables fall back to a default when the inherited field is 0. Its hour and minute offset
 * tables carry no data, so every offset read from them is zero.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontCopperplate extends BaseFontStyle {
    private final int[] mSVGResource = {
            R.drawable.font_j_h_0,
            R.drawable.font_j_h_1,
            R.drawable.font_j_h_2,
            R.drawable.font_j_h_3,
            R.drawable.font_j_h_4,
            R.drawable.font_j_h_5,
            R.drawable.font_j_h_6,
            R.drawable.font_j_h_7,
            R.drawable.font_j_h_8,
            R.drawable.font_j_h_9,
    };

    // all offsets are zero for this font
    private final int[][][] mHourOffset = new int[10][10][10];

    /**
     * Allocated as 10×10×10 like the hour table, so any index from 0 to 9 at each level is valid
     * and reads 0. Each row's length of 10 exceeds the four values per row in the filled tables of
     * the other fonts.
     */
    private final int[][][] mMinuteOffset = new int[10][10][10];

    private final float[] mPercentages = {
            0.805F,
            0.1F,
            0.06F,
            0.06F,
            0.13F,
            0.05F,
            0.02F
    };
    private final float[] mSVGEmptyLeft = {9.904762F, 14.857142F, 9.142858F, 11.809524F, 4.1904764F,
            12.190476F, 9.904762F, 6.095238F, 9.904762F, 7.6190476F};
    private final float[] mSVGEmptyRight = {118.85714F, 64.7619F, 104.7619F, 111.2381F, 116.190475F,
            112.0F, 116.57143F, 103.2381F, 121.14286F, 113.52381F};

    /**
     * Ten widths in digit order; index 1 is the narrowest at 82 and index 8 the widest at 132.
     */
    private final int[] mLargeClockWidth = {130, 82, 115, 121, 123, 123, 127, 114, 132, 125};

    @Override
    public Style getFontStyle() {
        return Style.Copperplate;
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
        // A 0 in the inherited field means no custom colon, so the circle drawable is returned
        // instead.
        final int res = mUserDefinedColonResource;
        if (res == 0) {
            return R.drawable.miui_rhombus_colon_circle;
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
        final int res = mUserDefinedSmallColonResource;
        if (res == 0) {
            return R.drawable.font_j_h_colon;
        }
        return res;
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
        return 40F;
    }

    @Override
    public float getColonSize() {
        return 32F;
    }

    @Override
    public int getLargeClockHeight() {
        // Equal to getSmallColonResourceHeight below, both 161.
        return 161;
    }

    @Override
    public int getSmallClockInnerHeight() {
        return 74;
    }

    @Override
    public int getSmallClockInnerMarginOffset() {
        return -4;
    }

    @Override
    public int getSmallColonResourceHeight() {
        return 161;
    }

    @Override
    public int getTextBoxWidth() {
        return 352;
    }
}
