/*
 * Holds fixed tables of drawable resource ids, grouped into named sets. Every array has exactly
 * ten entries, so callers must index with a value from 0 to 9; any other index throws
 * ArrayIndexOutOfBoundsException. The fields are static, so the tables are shared process-wide.
 * The final modifier fixes only the array references, so any caller can still write the elements.
 * The ids are compile-time resource numbers and must match the app's generated resources.
 */
package com.miui.aod.util;

public class SVGUtils {
    public static final int[] SVG_A_RESOURCE = {2131234685, 2131234686,
            2131234687, 2131234688, 2131234689, 2131234690,
            2131234691, 2131234692, 2131234693, 2131234694};
    public static final int[] SVG_B_RESOURCE = {2131234695, 2131234696,
            2131234697, 2131234698, 2131234699, 2131234700,
            2131234701, 2131234702, 2131234703, 2131234704};
    public static final int[] SVG_C_RESOURCE = {2131233504, 2131233505,
            2131233506, 2131233507, 2131233508, 2131233509,
            2131233510, 2131233511, 2131233512, 2131233513};
    public static final int[] SVG_D_RESOURCE = {2131234636, 2131234637,
            2131234638, 2131234639, 2131234640, 2131234641,
            2131234642, 2131234643, 2131234644, 2131234645};

    public static final int[] SVG_G_RESOURCE = {2131231867,
            2131231868, 2131231869,
            2131231870, 2131231871,
            2131231872, 2131231873,
            2131231874, 2131231875,
            2131231876};

    public static final int[] SVG_CLOCK_TIME_STYLE_1_RESOURCE = {2131231708, 2131231709,
            2131231710, 2131231711, 2131231712, 2131231713,
            2131231714, 2131231715, 2131231716, 2131231717};
    public static final int[] SVG_CLOCK_TIME_STYLE_2_RESOURCE = {2131231719, 2131231720,
            2131231721, 2131231722, 2131231723, 2131231724,
            2131231725, 2131231726, 2131231727, 2131231728};
    public static final int[] SVG_CLOCK_TIME_STYLE_3_RESOURCE = {2131231730, 2131231731,
            2131231732, 2131231733, 2131231734, 2131231735,
            2131231736, 2131231737, 2131231738, 2131231739};
    public static final int[] SVG_CLOCK_TIME_STYLE_4_RESOURCE = {2131231740, 2131231741,
            2131231742, 2131231743, 2131231744, 2131231745,
            2131231746, 2131231747, 2131231748, 2131231749};

}
