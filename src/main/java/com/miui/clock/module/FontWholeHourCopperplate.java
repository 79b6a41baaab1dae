/*
 * Provides a Copperplate style where each of 24 drawables shows a whole hour value rather than one
 * digit. Left and right blank tables are aligned with the drawables by index. The offset tables
 * are left zero-filled, and both colon drawables are fixed, with no user override. The style
 * value, percentages, colon interval and size, text box width and colon drawables are identical to
 * those in FontWholeMinuteCopperplate.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontWholeHourCopperplate extends BaseFontStyle {

    /**
     * 24 entries at indices 0 to 23. Index i also selects mSVGEmptyLeft[i] and mSVGEmptyRight[i],
     * so all three lists must keep the same length and order.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_j_r_top_00,
                R.drawable.font_j_r_top_01,
                R.drawable.font_j_r_top_02,
                R.drawable.font_j_r_top_03,
                R.drawable.font_j_r_top_04,
                R.drawable.font_j_r_top_05,
                R.drawable.font_j_r_top_06,
                R.drawable.font_j_r_top_07,
                R.drawable.font_j_r_top_08,
                R.drawable.font_j_r_top_09,
                R.drawable.font_j_r_top_10,
                R.drawable.font_j_r_top_11,
                R.drawable.font_j_r_top_12,
                R.drawable.font_j_r_top_13,
                R.drawable.font_j_r_top_14,
                R.drawable.font_j_r_top_15,
                R.drawable.font_j_r_top_16,
                R.drawable.font_j_r_top_17,
                R.drawable.font_j_r_top_18,
                R.drawable.font_j_r_top_19,
                R.drawable.font_j_r_top_20,
                R.drawable.font_j_r_top_21,
                R.drawable.font_j_r_top_22,
                R.drawable.font_j_r_top_23,
    };

    /**
     * Java zero-fills a new int[10][10][10], so every offset read from here is 0, and any index
     * from 0 to 9 is in range at each level.
     */
    private final int[][][] mHourOffset = new int[10][10][10];

    private final int[][][]  mMinuteOffset = new int[10][10][10];

    /**
     * The same seven ratios as FontWholeMinuteCopperplate, returned unchanged by getPercentages.
     */
    private final float[] mPercentages = {0.805f,0.1f,0.06f,0.06f,0.13f,0.05f,0.02f};

    /**
     * Left-side blank for each hour drawable. For example, index 18 gives 101.71429f here and
     * 318.09525f in mSVGEmptyRight.
     */
    private final float[] mSVGEmptyLeft = new float[]{
            80.7619f,
            80f,
            77.71429f,
            80.7619f,
            86.85714f,
            85.71429f,
            84.95238f,
            73.90476f,
            84.95238f,
            93.71429f,
            90.666664f,
            96.7619f,
            78.85714f,
            88.7619f,
            96.7619f,
            97.90476f,
            94.85714f,
            90.666664f,
            101.71429f,
            97.90476f,
            86.85714f,
            75.809525f,
            77.71429f,
            77.71429f};

    private final float[] mSVGEmptyRight = new float[]{
            313.5238f,
            307.0476f,
            321.90475f,
            337.14285f,
            312f,
            312f,
            325.33334f,
            313.14285f,
            326.09525f,
            323.42856f,
            312.38095f,
            297.5238f,
            297.90475f,
            301.7143f,
            309.7143f,
            311.2381f,
            317.33334f,
            308.9524f,
            318.09525f,
            316.57144f,
            326.4762f,
            313.5238f,
            324.1905f,
            323.0476f};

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

    /**
     * Unlike FontSilkSerif, this method never checks mUserDefinedColonResource, so the colon stays
     * the same even if a custom one is set.
     */
    @Override
    public int getColonResource() {
        return R.drawable.miui_rhombus_colon_circle;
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
     * Also fixed, and the same drawable that FontWholeMinuteCopperplate returns.
     */
    @Override
    public int getSmallColonResource() {
        return R.drawable.font_j_h_colon;
    }

    @Override
    public float getColonInterval() {
        return 40f;
    }
    @Override
    public float getColonSize() {
        return 32f;
    }

    @Override
    public int getTextBoxWidth() {
        return 352;
    }
}
