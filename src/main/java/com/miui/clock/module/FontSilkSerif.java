/*
 * Provides the SilkSerif glyph set as fixed tables and constants, which the overridden
 * BaseFontStyle getters return as they are. mSVGResource lists ten digit drawables. mSVGEmptyLeft,
 * mSVGEmptyRight and mLargeClockWidth are aligned with it by index, so position n in each table
 * describes the same glyph. The hour and minute offset tables are nested two levels deep, and the
 * other getters return fixed sizes or pick a colon drawable. No field is reassigned after
 * construction, but each array getter returns the live array, so every caller of one instance
 * shares the same data.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontSilkSerif extends BaseFontStyle {

    /**
     * Ten glyph drawables, where an entry's position is its lookup key. The three per-digit tables
     * below use the same positions, so reordering this list without reordering them pairs each
     * glyph with another glyph's spacing and width.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_a_0,
            R.drawable.font_a_1,
            R.drawable.font_a_2,
            R.drawable.font_a_3,
            R.drawable.font_a_4,
            R.drawable.font_a_5,
            R.drawable.font_a_6,
            R.drawable.font_a_7,
            R.drawable.font_a_8,
            R.drawable.font_a_9,
    };

    /**
     * Seven ratios returned unchanged by getPercentages. Only their position gives them meaning,
     * so the count and order must stay fixed.
     */
    private final float[] mPercentages = {0.8f,0.21f,0.13f,0.13f,0.33f,0.13f,0.06f};

    /**
     * Rows of four ints, indexed as [group][row]. Groups 0 and 1 have ten rows each, but group 2
     * has only four, so there are 24 valid pairs and reading [2][4] or beyond throws
     * ArrayIndexOutOfBoundsException. This shape fits a two-digit hour from 00 to 23 split into
     * tens and units.
     */
    private final int[][][] mHourOffset = {
            {
                new int[]{159, 95, 186, 207},
                new int[]{152, 95, 208, 204},
                new int[]{159, 95, 204, 207},
                new int[]{159, 95, 194, 207},
                new int[]{130, 95, 191, 202},
                new int[]{152, 95, 204, 207},
                new int[]{151, 95, 189, 206},
                new int[]{159, 95, 200, 207},
                new int[]{155, 95, 198, 207},
                new int[]{159, 95, 198, 207}},
            {
                new int[]{188, 95, 186, 207},
                new int[]{175, 96, 202, 204},
                new int[]{180, 105, 194, 207},
                new int[]{171, 98, 188, 203},
                new int[]{165, 95, 180, 202},
                new int[]{180, 95, 197, 207},
                new int[]{182, 95, 185, 207},
                new int[]{174, 105, 197, 209},
                new int[]{175, 95, 198, 207},
                new int[]{181, 95, 200, 203}},
            {
                new int[]{183, 95, 186, 207},
                new int[]{170, 95, 208, 204},
                new int[]{181, 95, 194, 207},
                new int[]{177, 95, 190, 207}}};

    /**
     * Six groups of ten four-int rows, 60 pairs in all, indexed like mHourOffset. Every row in
     * group 0 starts with 186, and most rows in every group have 83 as the second value, so most
     * of the variation between glyphs is in the first, third and fourth values.
     */
    private final int[][][]  mMinuteOffset = {
            {
                new int[]{186, 83, 159, 195},
                new int[]{186, 83, 174, 195},
                new int[]{186, 83, 177, 195},
                new int[]{186, 83, 167, 195},
                new int[]{186, 83, 128, 192},
                new int[]{186, 83, 170, 195},
                new int[]{186, 83, 154, 195},
                new int[]{186, 83, 173, 195},
                new int[]{186, 83, 167, 195},
                new int[]{186, 83, 171, 198}},
            {
                new int[]{218, 83, 156, 195},
                new int[]{202, 83, 175, 191},
                new int[]{218, 83, 156, 185},
                new int[]{215, 83, 144, 185},
                new int[]{218, 83, 129, 190},
                new int[]{216, 83, 161, 195},
                new int[]{216, 83, 151, 195},
                new int[]{218, 87, 153, 191},
                new int[]{218, 83, 155, 195},
                new int[]{225, 83, 156, 191}},
            {
                new int[]{210, 83, 159, 195},
                new int[]{204, 86, 174, 195},
                new int[]{207, 83, 168, 195},
                new int[]{200, 83, 167, 195},
                new int[]{202, 83, 125, 196},
                new int[]{198, 83, 170, 195},
                new int[]{205, 83, 154, 201},
                new int[]{198, 83, 181, 195},
                new int[]{203, 83, 167, 195},
                new int[]{203, 83, 174, 198}},
            {
                new int[]{203, 83, 159, 195},
                new int[]{203, 83, 174, 195},
                new int[]{200, 83, 172, 195},
                new int[]{202, 83, 164, 195},
                new int[]{202, 83, 125, 192},
                new int[]{200, 83, 170, 195},
                new int[]{200, 83, 154, 195},
                new int[]{204, 83, 173, 195},
                new int[]{200, 83, 167, 195},
                new int[]{200, 83, 171, 198}},
            {
                new int[]{201, 83, 159, 195},
                new int[]{204, 83, 174, 195},
                new int[]{206, 83, 166, 195},
                new int[]{204, 83, 164, 195},
                new int[]{204, 83, 116, 194},
                new int[]{204, 83, 170, 195},
                new int[]{196, 83, 154, 195},
                new int[]{204, 83, 174, 202},
                new int[]{204, 83, 167, 195},
                new int[]{196, 83, 171, 198}},
            {
                new int[]{201, 83, 150, 195},
                new int[]{201, 83, 170, 195},
                new int[]{201, 83, 161, 195},
                new int[]{201, 83, 160, 195},
                new int[]{200, 83, 121, 184},
                new int[]{201, 83, 161, 195},
                new int[]{201, 83, 139, 195},
                new int[]{201, 83, 169, 195},
                new int[]{201, 83, 158, 195},
                new int[]{201, 83, 158, 198}}};

    /**
     * Left-side blank for each glyph, aligned by index with mSVGResource. For example, index 4
     * gives 8.0f here, 125.333336f in mSVGEmptyRight and 134 in mLargeClockWidth.
     */
    private final float[] mSVGEmptyLeft = new float[]{
            16.380953f,
            12.952381f,
            4.952381f,
            11.809524f,
            8.0f,
            11.809524f,
            13.333333f,
            10.666667f,
            12.190476f,
            11.428572f};

    /**
     * Right-side counterpart to mSVGEmptyLeft, in the same index order. It must also hold exactly
     * ten entries, or lookups by glyph index fall out of range.
     */
    private final float[] mSVGEmptyRight = new float[]{
            120.7619f,
            67.42857f,
            107.809525f,
            113.14286f,
            125.333336f,
            105.14286f,
            116.57143f,
            117.333336f,
            113.14286f,
            113.90476f};

    /**
     * Large-clock width for each glyph, in the same index order. The widest entry is 141 at index
     * 0, the same value getTextBoxWidth returns.
     */
    private final int[] mLargeClockWidth={141,77,117,124,134,119,129,118,125,126};

    @Override
    public Style getFontStyle() {
        return Style.SilkSerif;
    }

    /**
     * Returns the array itself, not a copy, so writing into it changes what every later caller of
     * this instance reads.
     */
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

    /**
     * A non-zero mUserDefinedColonResource always wins. Zero means no custom colon is set, so the
     * built-in miui_rhombus_colon_circle drawable is used instead.
     */
    @Override
    public int getColonResource() {
        return mUserDefinedColonResource == 0 ? R.drawable.miui_rhombus_colon_circle : mUserDefinedColonResource;
    }

    @Override
    public float[] getLeftEmpty() {
        return mSVGEmptyLeft;
    }

    @Override
    public float[] getRightEmpty() {
        return mSVGEmptyRight;
    }

    /**
     * Same fallback rule as getColonResource, but it checks mUserDefinedSmallColonResource and
     * falls back to font_a_colon.
     */
    @Override
    public int getSmallColonResource() {
        return mUserDefinedSmallColonResource == 0 ? R.drawable.font_a_colon : mUserDefinedSmallColonResource;
    }

    @Override
    public int[] getLargeClockWidth() {
        return  mLargeClockWidth;
    }

    @Override
    public int getAodDateMarginTop() {
        return 32;
    }

    @Override
    public float getColonInterval() {
        return 40f;
    }

    @Override
    public float getColonSize() {
        return 28f;
    }
    /**
     * Returns 174, the same value as getSmallColonResourceHeight, so the two heights agree only
     * while both constants are changed together.
     */
    @Override
    public int getLargeClockHeight() {
        return 174;
    }
    @Override
    public int getSmallClockInnerHeight() {
        return 70;
    }
    @Override
    public int getSmallClockInnerMarginOffset() {
        return -2;
    }
    @Override
    public int getSmallColonResourceHeight(){
        return 174;
    }
    /**
     * Equal to the widest entry in mLargeClockWidth (141 at index 0), so no single glyph width in
     * that table exceeds this box.
     */
    @Override
    public int getTextBoxWidth() {
        return 141;
    }
}
