/*
 * Supplies layout data for a digit font whose digits are also rotated, extending RotateFontStyle
 * rather than the plain base. Besides the drawables, offsets, margins and widths of the other
 * fonts, it adds per-position rotation angles for hours and minutes and a per-digit height array.
 * It also adds a per-digit horizontal shift for notification layout and two inherited tables of
 * coordinate pairs filled in the constructor. enableRotate returns true and getMaxRotateDegree
 * returns 18; every angle in the degree tables stays below that, the largest being 17.91.
 */
package com.miui.clock.module;

import com.miui.clock.R;

public class FontDryBrush9 extends RotateFontStyle{
    private final int[] mSVGResource = {
            R.drawable.font_i_0,
            R.drawable.font_i_1,
            R.drawable.font_i_2,
            R.drawable.font_i_3,
            R.drawable.font_i_4,
            R.drawable.font_i_5,
            R.drawable.font_i_6,
            R.drawable.font_i_7,
            R.drawable.font_i_8,
            R.drawable.font_i_9,
    };

    private final float[] mPercentages = {
            0.67F,
            0.13F,
            0.08F,
            0.08F,
            0.28F,
            0.11F,
            0.06F
    };

    private final float[] mCenterXOffset = {0, 0, 0, 0, 0, 21.5F, 0, 0, 0, 0};
    /**
     * Only index 5 is nonzero, at -18; index 5 is also where mSVGEmptyLeft is 0.0 and
     * mLargeClockWidth peaks at 166.
     */
    private final float[] mNotificationCenterXOffset = {0, 0, 0, 0, 0, -18F, 0, 0, 0, 0};

    /**
     * Same 10/10/4 group shape as mHourRotateDegree, so one (group, row) pair indexes both tables;
     * group 2 has only rows 0–3.
     */
    private final int[][][] mHourOffset = {
            {
                    {115, 67, 157, 167},
                    {111, 71, 157, 154},
                    {111, 68, 162, 138},
                    {123, 68, 168, 125},
                    {120, 68, 164, 129},
                    {126, 79, 161, 149},
                    {114, 67, 159, 155},
                    {110, 68, 186, 122},
                    {112, 65, 169, 158},
                    {117, 65, 186, 125}
            },
            {
                    {131, 59, 159, 165},
                    {117, 61, 176, 147},
                    {124, 63, 160, 139},
                    {130, 63, 168, 125},
                    {124, 59, 164, 126},
                    {128, 56, 158, 148},
                    {134, 53, 155, 153},
                    {109, 61, 186, 122},
                    {120, 55, 177, 151},
                    {124, 59, 178, 121}
            },
            {
                    {115, 59, 158, 161},
                    {111, 55, 178, 154},
                    {109, 51, 168, 133},
                    {121, 50, 168, 125}
            },
    };


    /**
     * Six groups of ten four-int rows, matching the shape of mMinuteRotateDegree row for row.
     */
    private final int[][][] mMinuteOffset = {
            {
                    {168, 53, 99, 155},
                    {175, 59, 92, 146},
                    {164, 56, 109, 140},
                    {168, 53, 116, 140},
                    {162, 58, 124, 127},
                    {166, 54, 119, 147},
                    {174, 47, 103, 141},
                    {168, 53, 118, 146},
                    {168, 53, 106, 155},
                    {175, 53, 113, 151}
            },
            {
                    {179, 70, 113, 155},
                    {179, 70, 109, 150},
                    {179, 70, 98, 144},
                    {179, 70, 117, 151},
                    {179, 70, 112, 134},
                    {175, 84, 119, 147},
                    {179, 70, 120, 154},
                    {179, 70, 118, 146},
                    {179, 70, 117, 157},
                    {182, 79, 113, 154}
            },
            {
                    {171, 46, 113, 154},
                    {171, 46, 111, 161},
                    {171, 46, 106, 145},
                    {177, 46, 123, 140},
                    {171, 46, 120, 127},
                    {169, 42, 118, 152},
                    {169, 42, 109, 144},
                    {171, 46, 124, 146},
                    {171, 46, 113, 152},
                    {171, 46, 121, 152}
            },
            {
                    {178, 41, 104, 157},
                    {178, 37, 103, 147},
                    {178, 43, 100, 143},
                    {178, 41, 119, 146},
                    {178, 41, 117, 130},
                    {178, 41, 119, 147},
                    {178, 35, 103, 156},
                    {179, 41, 124, 146},
                    {179, 37, 108, 155},
                    {181, 39, 123, 154}
            },
            {
                    {163, 37, 105, 154},
                    {163, 37, 99, 146},
                    {164, 30, 97, 141},
                    {163, 37, 113, 143},
                    {163, 37, 108, 131},
                    {163, 37, 119, 147},
                    {163, 37, 106, 150},
                    {163, 37, 119, 146},
                    {163, 37, 108, 155},
                    {161, 32, 117, 154}
            },
            {
                    {136, 56, 109, 155},
                    {136, 56, 98, 146},
                    {130, 59, 93, 139},
                    {136, 56, 105, 145},
                    {132, 56, 97, 120},
                    {135, 61, 125, 147},
                    {136, 56, 106, 159},
                    {129, 54, 113, 152},
                    {136, 56, 108, 155},
                    {136, 56, 106, 154}
            }
    };


    /**
     * Index 5 has a left value of 0.0 and the largest right value, 164.19048, pairing with its
     * width of 166.
     */
    private final float[] mSVGEmptyLeft = {9.904762F, 8.761905F, 7.6190476F, 0.3809524F, 25.52381F,
            0.0F, 8.0F, 7.2380953F, 8.0F, 8.761905F};
    private final float[] mSVGEmptyRight = {122.666664F, 100.57143F, 132.19048F, 104.7619F, 107.04762F,
            164.19048F, 120.0F, 93.71429F, 120.38095F, 115.04762F};

    /**
     * Ten widths in digit order; index 7 is the smallest at 104 and index 5 the largest at 166.
     */
    private final int[] mLargeClockWidth = {135, 112, 129, 119, 134, 166, 125, 104, 138, 123};
    /**
     * Every digit has height 240, the same as getSmallColonResourceHeight. The non-rotating fonts
     * return one int from getLargeClockHeight, while this class returns this array through
     * getLargeClockHeights.
     */
    private final int[] mLargeClockHeight = {240, 240, 240, 240, 240, 240, 240, 240, 240, 240};

    /**
     * Each entry is a pair of angles in the same group/row layout as mHourOffset, and {0, 0}
     * leaves both angles at zero. Group 2 holds just four pairs. The largest magnitude is 17.91,
     * at group 0, row 5.
     */
    private final float[][][] mHourRotateDegree = {
            {{7.72F, -3.97F}, {0, 0}, {0, 0}, {11.02F, 8.33F}, {0, 0}, {17.91F, -4.08F}, {-3.34F, 0}, {-4.99F, 0}, {8.68F, 0}, {0, 2.29F}},
            {{0, 0}, {0, 0}, {0, 0}, {0, 8.33F}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, -3.66F}},
            {{9.76F, 0}, {0, 7.9F}, {3.45F, 0}, {0, 8.33F}},
    };

    /**
     * Six groups of ten angle pairs lining up with mMinuteOffset. The last pair of every group has
     * 1.94 as its second angle. Group 2 uses 4 as the first angle in eight of its ten rows, with
     * -3.66 in rows 5 and 6.
     */
    private final float[][][] mMinuteRotateDegree = {
            {{-5.36F, 6.72F}, {0, 0}, {-5.66F, 0}, {0, 0}, {-6.81F, 0}, {0, 0}, {0, -3.96F}, {0, 0}, {0, 0}, {-5.69F, 1.94F}},
            {{0, -2.39F}, {0, -7.15F}, {0, 5.07F}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 1.94F}},
            {{4F, -4.93F}, {4F, 0}, {4F, 3.66F}, {4F, 0}, {4F, 0}, {-3.66F, 0}, {-3.66F, -3.96F}, {4F, 0}, {4F, 0}, {4F, 1.94F}},
            {{2F, 4.11F}, {8.9F, -9.7F}, {-0.53F, 7.44F}, {6.29F, 0}, {2F, 0}, {0, 0}, {2F, 0}, {-3.41F, 0}, {2F, 0}, {0, 1.94F}},
            {{0, -1.66F}, {0, -7.15F}, {-4.27F, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {-4.8F, 0}, {0, 0}, {3.72F, 1.94F}},
            {{0, 0}, {0, -7.15F}, {-3.87F, 0}, {0, 6.16F}, {-4.45F, 0}, {-5.17F, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 1.94F}}
    };

    /**
     * Both tables are assigned in the constructor, so they are in place before any method runs on
     * the new instance; each has ten entries, one per digit index. In rotatePlus, entries 5 to 8
     * are null and the rest are pair lists of differing length, 19 pairs for index 0 and 4 for
     * index 9. Code reading an entry therefore has to allow for null and for any count.
     */
    public FontDryBrush9() {
        // fills the rotation tables inherited from RotateFontStyle
        rotatePlus = new int[][][]{
                {{309, 336}, {313, 351}, {316, 365}, {319, 379}, {322, 393}, {325, 407}, {328, 421}, {330, 434}, {333, 448}, {337, 462}, {340, 476}, {343, 490}, {346, 504}, {349, 517}, {352, 530}, {356, 544}, {358, 557}, {360, 569}, {363, 582}},
                {{252, 276}, {260, 291}, {267, 306}, {273, 320}, {279, 334}, {285, 348}, {292, 363}, {299, 377}, {304, 390}},
                {{342, 363}, {344, 373}, {345, 383}, {345, 392}, {346, 401}, {346, 410}, {346, 419}, {347, 428}, {347, 437}, {348, 446}, {347, 454}},
                {{286, 287}, {290, 297}, {293, 307}, {295, 316}, {298, 326}, {300, 335}, {306, 347}, {310, 358}, {315, 370}, {319, 381}},
                {{223, 293}, {224, 306}, {224, 318}, {224, 330}, {223, 342}},
                null,
                null,
                null,
                null,
                {{291, 315}, {293, 331}, {294, 347}, {295, 363}},
        };

        // rotateMinus has non-null lists for indexes 0–6 and 9, so indexes 5 and 6 have data here
        // but not in rotatePlus. For each index present in both tables the first pair is the same,
        // e.g. {309, 336} for index 0.
        rotateMinus = new int[][][]{
                {{309, 336}, {308, 345}, {306, 353}, {303, 361}, {301, 369}, {299, 377}, {297, 385}, {293, 392}},
                {{252, 276}, {246, 281}, {240, 286}, {234, 291}, {233, 299}, {236, 310}, {238, 321}, {239, 331}, {242, 342}, {243, 352}, {246, 363}},
                {{342, 363}, {342, 375}, {341, 387}, {340, 398}, {339, 410}},
                {{286, 287}, {285, 296}, {283, 305}, {281, 313}, {278, 321}},
                {{223, 293}, {224, 301}, {224, 308}, {223, 314}, {224, 321}, {224, 328}},
                {{451, 451}, {450, 457}, {450, 463}, {448, 468}, {446, 473}, {444, 478}, {442, 483}},
                {{307, 330}, {309, 340}, {310, 350}, {311, 360}, {311, 369}},
                null,
                null,
                {{291, 315}, {291, 322}, {289, 328}, {288, 334}, {287, 341}},
        };
    }

    @Override
    public Style getFontStyle(){
        return Style.DryBrush9;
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
    public float[][][] getHourRotateDegree() {
        // Returned without copying, like the other table getters, so edits to the result persist
        // in this instance.
        return mHourRotateDegree;
    }

    @Override
    public float[][][] getMinuteRotateDegree() {
        return mMinuteRotateDegree;
    }
    @Override
    public float[] getNotificationCenterXOffset() {
        // Returns the array itself; index 5, at -18, is the only entry a caller will find nonzero.
        return mNotificationCenterXOffset;
    }

    @Override
    public int getColonResource() {
        final int res = mUserDefinedColonResource;
        // 0 in the inherited field means no custom colon, so the circle drawable is returned in
        // that case.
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
            return R.drawable.font_i_colon;
        }
        return res;
    }


    @Override
    public int[] getLargeClockWidth() {
        return mLargeClockWidth;
    }

    @Override
    public int[] getLargeClockHeights() {
        // Plural getter returning one height per digit, every one of them 240.
        return mLargeClockHeight;
    }

    @Override
    public boolean enableRotate() {
        // Returns true unconditionally, independent of any table contents.
        return true;
    }

    @Override
    public int getAodDateMarginTop() {
        return 40;
    }

    @Override
    public float getColonInterval() {
        // The int literal 42 is widened to 42.0f by the float return type.
        return 42;
    }

    @Override
    public float getColonSize() {
        return 36F;
    }

    @Override
    public float getMaxRotateDegree() {
        // Every angle in mHourRotateDegree and mMinuteRotateDegree has a magnitude below this 18;
        // the largest is 17.91.
        return 18F;
    }

    @Override
    public int getSmallClockInnerHeight() {
        return 100;
    }

    @Override
    public int getSmallClockInnerMarginOffset() {
        return -3;
    }

    @Override
    public int getSmallColonResourceHeight() {
        // Matches the 240 held in each entry of mLargeClockHeight.
        return 240;
    }

    @Override
    public int getTextBoxWidth() {
        return 215;
    }
}
