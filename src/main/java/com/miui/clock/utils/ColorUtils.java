/*
 * Converts colour ints to hex strings, scales their alpha and shifts their HCT tone, leaving the
 * other channels as given.
 */
package com.miui.clock.utils;

import android.graphics.Color;

import com.miui.clock.hct.Hct;
import com.miui.clock.hct.HctSolver;

/**
 * Colour helpers of the clocks.
 */
public class ColorUtils {
    /** "#AARRGGBB" of a colour int. */
    public static String getColorHex(int color) {
        return String.format("#%08X", color);
    }

    /** The colour with its alpha scaled by ratio (0..1). */
    public static int blendColor(int color, float ratio) {
        // The ratio is clamped first: alpha 200 at ratio 0.5 gives 100, and ratio 1.5 acts as 1
        // and keeps 200.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, ratio)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** The colour with its HCT tone moved by delta (clamped to 0..100), hue and chroma kept. */
    public static int addColorTone(int color, double delta) {
        Hct hct = Hct.fromInt(color);
        double tone = Math.max(0, Math.min(100, hct.getTone() + delta));
        // The solver's alpha is dropped and the input alpha put back, so only RGB changes; a tone
        // of 95 plus 10 is clamped to 100.
        return (HctSolver.solveToInt(hct.getHue(), hct.getChroma(), tone) & 0x00FFFFFF) | (color & 0xFF000000);
    }
}
