/*
 * Rotation lookup for fonts whose glyphs have several rotation angles, read by line and by a
 * signed, possibly fractional offset.
 */
package com.miui.clock.module;

/**
 * Description: 多字符路径多个旋转角度的字体
 */
public abstract class RotateFontStyle extends BaseFontStyle {
    /**
     * Indexed by line, then by the whole-number step of the offset, then by value; used for
     * negative offsets and also for zero.
     */
    protected int[][][] rotateMinus;
    protected int[][][] rotatePlus;

    @Override
    public int[] getFontRotateValue(int line, float offset) {
        int[][] fontRotateValues = null;
        if (offset < 0) {
            if (rotateMinus == null || rotateMinus.length <= line) {
                return null;
            }
            fontRotateValues = rotateMinus[line];
        } else {
            if (rotatePlus == null || rotatePlus.length <= line) {
                return null;
            }
            fontRotateValues = rotatePlus[line];
        }
        if (fontRotateValues == null) {
            return null;
        }
        // Example: offset -1.25 uses rotateMinus with start 1 and change 0.25; rows {10,20} and
        // {30,60} interpolate to {15,30}, and the cast truncates toward zero.
        int start = Math.abs((int) offset);
        float change = Math.abs(offset) - start;
        if (change == 0) {
            // The stored row itself is returned, not a copy, so a caller that writes to it changes
            // the table.
            return fontRotateValues.length > start ? fontRotateValues[start] : null;
        }
        if (fontRotateValues.length <= start + 1 || fontRotateValues[0].length < 2) {
            return null;
        }
        int[] values = new int[2];
        values[0] = (int) ((fontRotateValues[start + 1][0] - fontRotateValues[start][0]) * change + fontRotateValues[start][0]);
        values[1] = (int) ((fontRotateValues[start + 1][1] - fontRotateValues[start][1]) * change + fontRotateValues[start][1]);
        return values;
    }
}
