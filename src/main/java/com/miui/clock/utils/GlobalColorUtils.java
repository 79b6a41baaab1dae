/*
 * Recolors ARGB ints in HCT space while keeping hue fixed. Each method reads hue, chroma and tone
 * through Hct.fromInt, reshapes tone and/or chroma, and rebuilds the color with
 * HctSolver.solveToInt or Hct.setTone. The smart-frame variant runs transformAodColor first and
 * then reshapes only chroma.
 */
package com.miui.clock.utils;

import com.miui.clock.hct.Hct;
import com.miui.clock.hct.HctSolver;

public class GlobalColorUtils {
    public static int transformAodColor(int color) {
        Hct hct = Hct.fromInt(color);
        double tone = hct.getTone();
        double chroma = hct.getChroma();
        // Tone 0 to 100 is mapped onto a cosine arc. Tone 100 gives cos(0), so 88; tone 0 gives
        // cos(-5.2) of about 0.47, so about 79.5; the lowest value, 56, falls near tone 40.
        double toneMap = 72.0d + Math.cos((tone * 0.052000001072883606d) - 5.199999809265137d) * 16.0d;
        double chromaMap = 1.2000000476837158d * chroma;
        return HctSolver.solveToInt(hct.getHue(), chromaMap, toneMap);
    }

    public static int transformFullAodColor(int color) {
        Hct hct = Hct.fromInt(color);
        double tone = hct.getTone();
        double chroma = hct.getChroma();
        // This is the same arc with other constants: tone 100 gives about 90.5, tone 0 about 86.7,
        // and the minimum of 54 falls near tone 47.
        double toneMap = 74.0d + Math.cos((tone * 0.04800000041723251d) - 5.400000095367432d) * 20.0d;
        double chromaMap = 1.2000000476837158d * chroma;
        return HctSolver.solveToInt(hct.getHue(), chromaMap, toneMap);
    }

    public static int transformSmartFrameAodColor(int color) {
        Hct hct = Hct.fromInt(transformAodColor(color));
        double toneMap = hct.getTone();
        double chroma = hct.getChroma();
        // The log curve lifts weak chroma and damps strong chroma: 0 stays 0, 10 becomes about
        // 27.5, and 40 becomes about 38.4.
        double chromaMap = 8.0d * Math.log((3.0d * chroma) + 1.0d);
        return HctSolver.solveToInt(hct.getHue(), chromaMap, toneMap);
    }

    public static int addColorTone(int color, double addTone) {
        Hct hct = Hct.fromInt(color);
        double tone = hct.getTone();
        hct.setTone(tone + addTone);
        return hct.toInt();
    }

    public static int transformWithTone(int color, int tone) {
        Hct hct = Hct.fromInt(color);
        double toneMap = tone; // 饱和度与色相保持不变
        double chroma = hct.getChroma();
        return HctSolver.solveToInt(hct.getHue(), chroma, toneMap);
    }
}
