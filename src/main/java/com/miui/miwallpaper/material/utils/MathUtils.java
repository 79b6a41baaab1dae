/*
 * Clamps a value into a range and blends linearly between two values.
 */
package com.miui.miwallpaper.material.utils;

public class MathUtils {

  public static double clampDouble(double min, double max, double value) {
    if (value < min) {
      return min;
    } else if (value > max) {
      return max;
    } else {
      return value;
    }
  }


  public static double lerp(double start, double stop, double ratio) {
    // Ratio 0 gives start, 1 gives stop, and 0.5 gives their midpoint.
    return (1 - ratio) * start + ratio * stop;
  }
}
