/*
 * Static pass-through to the Material utilities' HctSolver that returns the solved colour as an
 * ARGB int; the class cannot be instantiated.
 */
package com.miui.clock.hct;

/**
 * Finds the sRGB colour of a hue, chroma and tone; the Material components library's color
 * utilities do the solving.
 */
public final class HctSolver {
    private HctSolver() {
    }

    public static int solveToInt(double hueDegrees, double chroma, double tone) {
        return com.google.android.material.color.utilities.HctSolver.solveToInt(hueDegrees, chroma, tone);
    }
}
