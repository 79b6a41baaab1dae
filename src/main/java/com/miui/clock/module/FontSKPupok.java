/*
 * Supplies the fixed glyph data for one rotating digit font: a drawable per digit 0 to 9,
 * per-digit width, height and left/right margin arrays, four-int offset and two-angle rotation
 * tables for every hour and minute digit pair, and two per-digit tables of int pairs that the
 * constructor stores into the inherited rotatePlus and rotateMinus fields. Apart from that
 * constructor there is no logic: each getter returns a constant or the field's own array instance,
 * so a caller that writes into a returned array changes what every later caller sees. Colon
 * drawables fall back to built-in resources unless the inherited user-defined colon ids are
 * nonzero.
 */
package com.miui.clock.module;

import com.miui.clock.R;

/**
 * Every table is an instance field built when the object is constructed, so each instance carries
 * its own arrays rather than sharing static ones.
 */
public class FontSKPupok extends RotateFontStyle {

    /**
     * Indexed by digit value, so entry 7 is the drawable for the digit 7; mSVGEmptyLeft,
     * mSVGEmptyRight, mLargeClockWidth, mLargeClockHeight and the outer level of rotatePlus and
     * rotateMinus also hold ten entries in this same digit order.
     */
    private final int[] mSVGResource = new int[]{
            R.drawable.font_b_0,
            R.drawable.font_b_1,
            R.drawable.font_b_2,
            R.drawable.font_b_3,
            R.drawable.font_b_4,
            R.drawable.font_b_5,
            R.drawable.font_b_6,
            R.drawable.font_b_7,
            R.drawable.font_b_8,
            R.drawable.font_b_9,
    };

    /**
     * Four ints per entry, nested three deep: the outer level has three groups holding ten, ten
     * and four rows, which is exactly the set 00 to 23 when read as [tens digit][ones digit], e.g.
     * [2][3] is {109, 43, 155, 157}. An index of [2][4] or higher throws
     * ArrayIndexOutOfBoundsException because the third group stops at index 3.
     */
    private final int[][][] mHourOffset = new int[][][]{
            {
                    {100, 67, 153, 166},
                    {99, 61, 153, 155},
                    {106, 57, 147, 164},
                    {110, 57, 158, 157},
                    {111, 56, 150, 142},
                    {93, 64, 150, 149},
                    {90, 70, 150, 156},
                    {138, 53, 142, 135},
                    {122, 62, 145, 149},
                    {125, 61, 148, 148}
            },
            {
                    {88, 59, 155, 165},
                    {97, 55, 150, 156},
                    {104, 50, 146, 158},
                    {115, 46, 153, 147},
                    {101, 52, 151, 142},
                    {85, 58, 152, 150},
                    {86, 60, 148, 150},
                    {133, 47, 142, 133},
                    {114, 47, 144, 145},
                    {107, 49, 153, 152}
            },
            {
                    {84, 54, 159, 170},
                    {95, 53, 151, 160},
                    {93, 47, 152, 167},
                    {109, 43, 155, 157}
            }
    };

    /**
     * Same four-int layout as mHourOffset but with six full groups of ten, which covers 00 to 59
     * as [tens][ones]; e.g. [5][9] is {152, 50, 104, 149}. In the last group the first two values
     * are 152 and 50 in every row, so only the last two change with the ones digit.
     */
    private final int[][][] mMinuteOffset = new int[][][]{
            {
                    {152, 48, 100, 145},
                    {156, 49, 91, 160},
                    {156, 49, 105, 148},
                    {154, 47, 114, 156},
                    {152, 51, 96, 155},
                    {158, 51, 83, 148},
                    {152, 51, 89, 137},
                    {154, 51, 124, 144},
                    {155, 51, 114, 142},
                    {152, 51, 119, 148}
            },
            {
                    {158, 53, 93, 151},
                    {160, 45, 78, 159},
                    {158, 51, 104, 147},
                    {153, 49, 119, 152},
                    {158, 46, 96, 145},
                    {152, 49, 87, 153},
                    {157, 54, 81, 141},
                    {157, 45, 105, 146},
                    {163, 43, 99, 142},
                    {163, 47, 96, 150}
            },
            {
                    {152, 47, 104, 150},
                    {152, 47, 99, 150},
                    {153, 41, 110, 145},
                    {153, 46, 120, 155},
                    {151, 46, 101, 153},
                    {153, 47, 91, 146},
                    {152, 47, 83, 144},
                    {152, 44, 121, 145},
                    {152, 44, 117, 141},
                    {152, 41, 119, 143}
            },
            {
                    {152, 43, 112, 151},
                    {149, 41, 108, 159},
                    {155, 43, 119, 146},
                    {150, 43, 134, 150},
                    {156, 41, 101, 149},
                    {152, 43, 102, 143},
                    {151, 46, 103, 136},
                    {158, 40, 126, 140},
                    {157, 41, 123, 141},
                    {158, 41, 121, 147}
            },
            {
                    {149, 47, 108, 148},
                    {150, 48, 112, 147},
                    {148, 51, 115, 149},
                    {151, 54, 116, 161},
                    {148, 51, 104, 153},
                    {152, 52, 82, 157},
                    {146, 55, 94, 142},
                    {149, 55, 121, 146},
                    {149, 49, 115, 144},
                    {148, 45, 115, 152}
            },
            {
                    {152, 50, 93, 146},
                    {152, 50, 81, 157},
                    {152, 50, 99, 146},
                    {152, 50, 104, 153},
                    {152, 50, 85, 151},
                    {152, 50, 82, 142},
                    {152, 50, 64, 150},
                    {152, 50, 100, 147},
                    {152, 50, 106, 141},
                    {152, 50, 104, 149}
            },
    };

    /**
     * Two angles per hour entry, in the same [3][10, 10, 4] shape as mHourOffset, so any index
     * pair valid in one table is valid in the other. Several entries are {0, 0}, e.g. [0][2].
     */
    private final float[][][] mHourRotateDegree = new float[][][]{
            {
                    {6.65f, -12.74f},
                    {-2.86f, 5.00f},
                    {0.00f, 0.00f},
                    {7.28f, -7.08f},
                    {-13.25f, 7.97f},
                    {5.07f, -4.72f},
                    {4.39f, -12.81f},
                    {0.00f, -23.99f},
                    {0.00f, -11.28f},
                    {-5.14f, -8.83f},
            },
            {
                    {13.11f, -9.04f},
                    {5.07f, 7.78f},
                    {11.01f, -8.15f},
                    {6.8f, -14.51f},
                    {8.24f, 7.97f},
                    {19.6f, -1.99f},
                    {13.91f, -15.08f},
                    {13.57f, -23.99f},
                    {17.99f, -13.35f},
                    {14.95f, 0.00f},
            },
            {
                    {3.78f, 2.4f},
                    {-4.63f, 12.68f},
                    {0.00f, 6.03f},
                    {-9.24f, 4.08f},
            }
    };

    /**
     * Two angles per minute entry, in the same [6][10] shape as mMinuteOffset. Every value here
     * and in mHourRotateDegree has a magnitude below the 30 returned by getMaxRotateDegree; the
     * largest is -29.88 at [5][7]. In the last group the first angle is -4.13 for every ones
     * digit.
     */
    private final float[][][] mMinuteRotateDegree = new float[][][]{
            {
                    {-9.03f, 9.88f},
                    {-4.93f, -7.19f},
                    {-10.55f, 10.95f},
                    {-12.82f, -19.46f},
                    {-15.87f, 12.67f},
                    {-9.84f, 4.00f},
                    {-14.43f, 6.59f},
                    {-7.92f, -16.37f},
                    {-2.34f, 4.41f},
                    {-13.83f, -8.86f},
            },
            {
                    {4.50f, 0.00f},
                    {14.03f, 0.00f},
                    {4.50f, 0.00f},
                    {-1.42f, -17.01f},
                    {4.50f, -13.71f},
                    {-1.66f, -8.01f},
                    {7.54f, 4.26f},
                    {10.06f, -25.09f},
                    {12.90f, 6.07f},
                    {12.90f, 0.00f},
            },
            {
                    {-4.39f, 0.00f},
                    {-11.38f, 13.57f},
                    {-11.38f, 15.30f},
                    {0.00f, 0.00f},
                    {-11.43f, 5.00f},
                    {0.00f, 0.00f},
                    {-7.61f, 0.00f},
                    {2.03f, -18.47f},
                    {-5.26f, -10.70f},
                    {-12.63f, 5.05f},
            },
            {
                    {0.00f, -8.64f},
                    {-9.73f, -2.58f},
                    {3.8f, 4.69f},
                    {0.00f, -5.05f},
                    {5.61f, 13.68f},
                    {0.00f, 4.00f},
                    {-3.71f, 5.55f},
                    {0.00f, -21.34f},
                    {-8.97f, -6.00f},
                    {-6.49f, -8.12f},
            },
            {
                    {-2.93f, 2.87f},
                    {0.00f, 11.86f},
                    {-10.28f, 0.00f},
                    {-6.35f, -9.64f},
                    {-10.28f, 11.87f},
                    {-2.38f, -10.06f},
                    {-7.51f, -2.27f},
                    {-0.84f, -27.03f},
                    {-6.73f, -7.27f},
                    {-1.56f, -4.98f},
            },
            {
                    {-4.13f, 9.55f},
                    {-4.13f, 8.34f},
                    {-4.13f, 11.12f},
                    {-4.13f, 15.47f},
                    {-4.13f, 14.41f},
                    {-4.13f, 4.00f},
                    {-4.13f, -6.95f},
                    {-4.13f, -29.88f},
                    {-4.13f, -8.95f},
                    {-4.13f, -7.66f},
            }
    };

    /**
     * Seven values, not ten, so unlike the per-digit arrays this one is not indexed by digit.
     */
    private final float[] mPercentages = new float[]{
            0.72f, 0.17f, 0.1f, 0.1f , 0.28f, 0.11f, 0.05f
    };

    /**
     * Paired by digit with mSVGEmptyRight: for every digit the left value is smaller than the
     * right one and both lie below that digit's entry in mLargeClockWidth, e.g. digit 0 has 7.62
     * and 163.43 against a width of 171.
     */
    private final float[] mSVGEmptyLeft = new float[]{
            7.6190476f, 8f, 7.6190476f, 8f, 8.380953f, 8f, 7.6190476f, 7.6190476f, 7.6190476f, 7.6190476f
    };

    /**
     * Read through getRightEmpty; for digit 1 this is 144 against a left value of 8 and a width of
     * 152.
     */
    private final float[] mSVGEmptyRight = new float[]{
            163.42857f, 144f, 169.5238f, 160f, 161.5238f, 169.90475f, 179.04762f, 198.4762f, 183.2381f, 159.61905f
    };

    /**
     * One width per digit; digit 7 is the widest at 206 and digit 1 the narrowest at 152.
     */
    private final int[] mLargeClockWidth = new int[]{
            171, 152, 177, 168, 170, 178, 187, 206, 191, 167
    };

    /**
     * Per-digit heights returned by getLargeClockHeights, ranging from 177 for digit 0 to 208 for
     * digit 4; FontSalome instead returns a single height from getLargeClockHeight.
     */
    private final int[] mLargeClockHeight = new int[]{
            177, 200, 186, 194, 208, 194, 184, 186, 186, 196
    };

    /**
     * Assigns the two inherited tables; each construction replaces them with freshly built arrays.
     */
    public FontSKPupok() {
        // Outer index is the digit and each row is a pair of ints. Entry 7 is null, so code
        // reading rotatePlus[7] has to handle null before indexing into it. Row counts differ per
        // digit: 11 for digit 0, 21 for digit 1, 17 for digits 2 and 3, down to 6 for digit 5.
        // Within each digit the second value rises from row to row, e.g. digit 0 runs 449, 459,
        // 468 and so on up to 537.
        rotatePlus = new int[][][]{
                {
                        {429, 449},
                        {434, 459},
                        {437, 468},
                        {441, 477},
                        {444, 485},
                        {447, 494},
                        {451, 503},
                        {455, 512},
                        {458, 520},
                        {461, 528},
                        {465, 537}
                },
                {
                        {373, 395},
                        {377, 406},
                        {381, 417},
                        {383, 427},
                        {387, 438},
                        {389, 448},
                        {393, 459},
                        {396, 469},
                        {398, 479},
                        {401, 489},
                        {404, 499},
                        {407, 509},
                        {409, 518},
                        {412, 528},
                        {414, 537},
                        {417, 547},
                        {419, 556},
                        {421, 565},
                        {424, 574},
                        {425, 582},
                        {427, 591}
                },
                {
                        {444, 465},
                        {444, 473},
                        {444, 481},
                        {444, 489},
                        {443, 496},
                        {442, 503},
                        {443, 511},
                        {442, 518},
                        {441, 525},
                        {439, 531},
                        {439, 538},
                        {442, 545},
                        {444, 551},
                        {446, 557},
                        {448, 563},
                        {450, 569},
                        {452, 575}
                },
                {
                        {417, 439},
                        {417, 448},
                        {414, 455},
                        {413, 463},
                        {411, 471},
                        {409, 478},
                        {407, 486},
                        {405, 493},
                        {404, 500},
                        {407, 507},
                        {410, 514},
                        {412, 520},
                        {415, 527},
                        {417, 533},
                        {419, 539},
                        {421, 545},
                        {423, 551}
                },
                {
                        {421, 444},
                        {422, 453},
                        {421, 461},
                        {420, 469},
                        {420, 477},
                        {419, 485},
                        {418, 493},
                        {417, 500},
                        {416, 508},
                        {415, 515},
                        {413, 522},
                        {412, 529},
                        {411, 536},
                        {409, 543},
                        {407, 549},
                        {406, 556}
                },
                {
                        {445, 467},
                        {453, 479},
                        {460, 491},
                        {466, 502},
                        {472, 513},
                        {478, 524}
                },
                {
                        {470, 491},
                        {476, 502},
                        {482, 513},
                        {488, 524},
                        {493, 535},
                        {498, 545},
                        {503, 555},
                        {508, 565}
                },
                null,
                {
                        {482, 503},
                        {482, 511},
                        {481, 519},
                        {480, 526},
                        {478, 533},
                        {478, 541},
                        {477, 548},
                        {474, 554}
                },
                {
                        {417, 438},
                        {419, 448},
                        {421, 457},
                        {426, 466},
                        {431, 475},
                        {436, 484},
                        {440, 492}
                }
        };

        // Same layout as rotatePlus, and for every digit except 7 the first row equals
        // rotatePlus's first row, e.g. {429, 449} for digit 0 and {417, 438} for digit 9. Here
        // digit 7 is present, with 31 rows starting at {524, 545}; its second value climbs to 606
        // and then drops back to 605, so rows are not ordered by either value.
        rotateMinus = new int[][][]{
                {
                        {429, 449},
                        {426, 453},
                        {422, 456},
                        {418, 459},
                        {414, 462},
                        {411, 465},
                        {407, 468},
                        {403, 471},
                        {400, 474},
                        {396, 476},
                        {392, 479},
                        {389, 482},
                        {385, 484},
                        {382, 487},
                        {378, 489},
                        {375, 491},
                        {372, 494}
                },
                {
                        {373, 395},
                        {371, 399},
                        {368, 402},
                        {365, 405},
                        {362, 408},
                        {359, 411},
                        {356, 414},
                        {353, 417},
                        {351, 420}
                },
                {
                        {444, 465},
                        {445, 471},
                        {445, 476},
                        {445, 481},
                        {445, 486},
                        {446, 491},
                        {446, 496},
                        {445, 500},
                        {445, 505},
                        {444, 509},
                        {443, 513},
                        {442, 517},
                        {442, 521},
                        {441, 525},
                },
                {
                        {417, 439},
                        {419, 445},
                        {421, 451},
                        {423, 457},
                        {424, 462},
                        {426, 468},
                        {427, 473},
                        {428, 478},
                        {429, 483},
                        {431, 488},
                        {432, 493},
                        {432, 497},
                        {434, 502},
                        {434, 506},
                        {435, 511},
                        {436, 515},
                        {436, 519},
                        {437, 523},
                        {437, 527},
                        {438, 531},
                        {438, 535}
                },
                {
                        {421, 444},
                        {423, 451},
                        {423, 457},
                        {423, 463},
                        {424, 469},
                        {424, 475},
                        {424, 481},
                        {424, 486},
                        {424, 492},
                        {424, 497},
                        {423, 502},
                        {423, 507},
                        {423, 512},
                        {422, 517},
                        {422, 522}
                },
                {
                        {445, 467},
                        {440, 470},
                        {433, 472},
                        {426, 474},
                        {418, 475},
                        {411, 477},
                        {404, 478},
                        {397, 480},
                        {389, 481},
                        {382, 482},
                        {378, 483},
                        {373, 483}
                },
                {
                        {470, 491},
                        {466, 494},
                        {460, 496},
                        {454, 498},
                        {448, 500},
                        {442, 501},
                        {436, 503},
                        {429, 504},
                        {424, 506},
                        {418, 507},
                        {411, 508},
                        {404, 508},
                        {398, 509},
                        {392, 510},
                        {385, 510},
                        {378, 510},
                        {371, 510}
                },
                {
                        {524, 545},
                        {527, 550},
                        {528, 554},
                        {529, 558},
                        {530, 562},
                        {531, 566},
                        {532, 569},
                        {532, 572},
                        {533, 576},
                        {533, 579},
                        {534, 582},
                        {533, 584},
                        {533, 587},
                        {532, 589},
                        {533, 592},
                        {532, 594},
                        {532, 596},
                        {530, 597},
                        {530, 599},
                        {528, 600},
                        {528, 602},
                        {526, 603},
                        {525, 604},
                        {523, 604},
                        {522, 605},
                        {519, 605},
                        {518, 606},
                        {516, 606},
                        {514, 606},
                        {511, 605},
                        {509, 605}
                },
                {
                        {482, 503},
                        {484, 509},
                        {486, 515},
                        {486, 520},
                        {487, 525},
                        {488, 530},
                        {488, 535},
                        {489, 540},
                        {490, 545},
                        {490, 549},
                        {490, 553},
                        {491, 558},
                        {491, 562},
                        {491, 566},
                        {491, 570}
                },
                {
                        {417, 438},
                        {417, 442},
                        {416, 445},
                        {414, 448},
                        {413, 451},
                        {412, 454},
                        {411, 457},
                        {410, 460},
                        {408, 462},
                        {407, 465}
                },
        };
    }

    /**
     * Fixed value for this style; FontSalome returns 46 from the same method.
     */
    @Override
    public int getAodDateMarginTop() {
        return 32;
    }
    /**
     * Returns the same enum constant for every instance, so two FontSKPupok objects always report
     * an equal style.
     */
    @Override
    public Style getFontStyle() {
        return Style.SKPupok;
    }
    /**
     * Returns the field itself, not a copy; writing into the result changes the values every later
     * call returns.
     */
    @Override
    public float[] getPercentages() {
        return mPercentages;
    }
    @Override
    public int[] getSvgResource() {
        return mSVGResource;
    }
    /**
     * Shares the array with the caller, like every table getter in this class, so the [3][10, 10,
     * 4] shape must be left intact.
     */
    @Override
    public int[][][] getHourOffset() {
        return mHourOffset;
    }
    @Override
    public int[][][] getMinuteOffset() {
        return mMinuteOffset;
    }
    /**
     * Returns the live array whose shape mirrors getHourOffset's, so the same [tens][ones] pair
     * addresses both.
     */
    @Override
    public float[][][] getHourRotateDegree() {
        return mHourRotateDegree;
    }
    @Override
    public float[][][] getMinuteRotateDegree() {
        return mMinuteRotateDegree;
    }
    /**
     * A user-defined colon id of 0 counts as unset, matching Android's use of 0 as the null
     * resource id, and selects the built-in circle colon; any nonzero id is returned unchanged
     * with no check that it names a drawable.
     */
    @Override
    public int getColonResource() {
        return mUserDefinedColonResource == 0 ? R.drawable.miui_rhombus_colon_circle : mUserDefinedColonResource;
    }
    /**
     * Same fallback rule as getColonResource, using the inherited small-colon id and this font's
     * own colon drawable as the default.
     */
    @Override
    public int getSmallColonResource() {
        return mUserDefinedSmallColonResource == 0 ? R.drawable.font_b_colon : mUserDefinedSmallColonResource;
    }
    @Override
    public int[] getLargeClockWidth() {
        return mLargeClockWidth;
    }
    /**
     * Plural name, returning the ten-entry per-digit array rather than one number.
     */
    @Override
    public int[] getLargeClockHeights() {
        return mLargeClockHeight;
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
     * Returns true unconditionally; FontSalome does not override this method.
     */
    @Override
    public boolean enableRotate() {
        return true;
    }
    @Override
    public float getColonInterval() {
        return 30f;
    }
    @Override
    public float getColonSize() {
        return 42f;
    }
    /**
     * No angle in the two rotate-degree tables exceeds this magnitude; lowering it below 29.88
     * would leave the -29.88 at minute [5][7] outside it.
     */
    @Override
    public float getMaxRotateDegree() {
        return 30f;
    }
    @Override
    public int getSmallClockInnerHeight() {
        return 82;
    }
    /**
     * Negative here, where FontSalome returns 0.
     */
    @Override
    public int getSmallClockInnerMarginOffset() {
        return -2;
    }
    /**
     * A separate constant from getSmallClockInnerHeight's 82; neither is derived from the other.
     */
    @Override
    public int getSmallColonResourceHeight() {
        return 128;
    }
    @Override
    public int getTextBoxWidth() {
        return 196;
    }
}
