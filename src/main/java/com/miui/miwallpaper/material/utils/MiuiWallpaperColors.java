/*
 * Builds Android WallpaperColors from a bitmap. The primary color comes from MiPalette through
 * MiPaletteUtils, and the hints come from a scan of the bitmap. generateWallpaperColors combines
 * both over the whole bitmap, using the single-region scan. The scan downsamples the area, counts
 * bright pixels by luma, then averages HSL lightness over the same pixels.
 */
package com.miui.miwallpaper.material.utils;

import android.app.WallpaperColors;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

public class MiuiWallpaperColors {


  public static WallpaperColors generateWallpaperColors(Bitmap bitmap) {
    int mainColor = fromBitmap(bitmap);
    Color color = Color.valueOf(mainColor);
    int hints = miuiCalculateDarkHints(bitmap, false);
    // Only a primary color is passed, so the secondary and tertiary colors are null.
    return new WallpaperColors(color, null, null, hints);
  }

  public static int fromBitmap(Bitmap bitmap) {
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    return fromBitmap(bitmap, rect);
  }

  public static int fromBitmap(Bitmap bitmap, Rect area) {
    return MiPaletteUtils.getInstance().getMainColor(bitmap, area);
  }

  public static int miuiCalculateDarkHints(Bitmap bitmap, boolean fromLeftRight) {
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    return miuiCalculateDarkHints(bitmap, fromLeftRight, rect);
  }

  public static int miuiCalculateDarkHints(Bitmap bitmap, boolean fromLeftRight, Rect rect) {
    // Null or empty bitmaps yield no hints at all, not even the from-bitmap flag.
    if (bitmap == null) {
      return 0;
    }
    if (bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
      return 0;
    }

    // Downscale large areas to about 112 x 112 pixels before sampling
    Bitmap bg;
    if (rect.width() * rect.height() > 112 * 112) {
      // The scale factor keeps about 112*112 pixels. For example, a 1120 x 2240 area gives s =
      // sqrt(12544 / 2508800) ≈ 0.0707, or roughly 79 x 158.
      double s = Math.sqrt((112 * 112) / (double) (rect.width() * rect.height()));
      Matrix matrix = new Matrix();
      matrix.setScale((float) s, (float) s);
      bg = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, false);
    } else {
      bg = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    // b sums the weight of bright pixels and a sums the total weight, so b / a is the weighted
    // bright fraction.
    float b = 0;
    float a = 0;
    int[] bitmapSrc = new int[bg.getHeight() * bg.getWidth()];

    if (fromLeftRight) {
      // Pixels of the upper half weigh three times as much as those of the lower half
      int[] leftRgbValue = new int[bg.getHeight() * bg.getWidth() / 2];
      int[] rightRgbValue = new int[bg.getHeight() * bg.getWidth() / 2];
      bg.getPixels(leftRgbValue, 0, bg.getWidth(), 0, 0, bg.getWidth(), bg.getHeight() / 2);
      bg.getPixels(rightRgbValue, 0, bg.getWidth(), 0, bg.getHeight() / 2, bg.getWidth(), bg.getHeight() / 2);

      for (int i = 0; i < leftRgbValue.length; ++i) {
        Color color = Color.valueOf(leftRgbValue[i]);
        // Here a pixel counts as bright at luma 0.7 or above, against 0.8 in the whole-area
        // branch.
        b += getGray(color) >= 0.7 ? 3 : 0;
        a += 3;
      }
      for (int i = 0; i < rightRgbValue.length; ++i) {
        Color color = Color.valueOf(rightRgbValue[i]);
        b += getGray(color) >= 0.7 ? 1 : 0;
        a += 1;
      }
    } else {
      bg.getPixels(bitmapSrc, 0, bg.getWidth(), 0, 0, bg.getWidth(), bg.getHeight());
      for (int i = 0; i < bitmapSrc.length; ++i) {
        Color color = Color.valueOf(bitmapSrc[i]);
        b += getGray(color) >= 0.8 ? 1 : 0;
        a += 1;
      }
    }

    // WallpaperColors.HINT_SUPPORTS_DARK_TEXT when mostly bright
    int hint = (a != 0 && b / a > 0.6f) ? 1 : 0;

    // Reloads every pixel of bg, because the split branch never fills bitmapSrc.
    bg.getPixels(bitmapSrc, 0, bg.getWidth(), 0, 0, bg.getWidth(), bg.getHeight());
    double hSL = 0;
    float[] hsl = new float[3];
    for (int i : bitmapSrc) {
      colorToHSL(i, hsl);
      // Lightness runs from 0 to 1, so dividing the sum by the pixel count gives mean lightness.
      hSL += hsl[2];
    }
    // WallpaperColors.HINT_SUPPORTS_DARK_THEME when the mean lightness is low
    int hint1 = hSL / bitmapSrc.length < 0.25 ? 2 : 0;
    // WallpaperColors.HINT_FROM_BITMAP is always set
    return hint | hint1 | 1 << 2;
  }

  private static float getGray(Color rgb) {
    return 0.299f * rgb.red() + 0.587f * rgb.green() + 0.114f * rgb.blue();
  }

  public static void colorToHSL(int color, float[] hsl) {
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    RGBToHSL(r, g, b, hsl);
  }

  /**
   * Converts RGB to HSL, writing hue in degrees from 0 to 360 and saturation and lightness from 0
   * to 1 into hsl[0..2].
   */
  public static void RGBToHSL(int r, int g, int b, float[] hsl) {
    final float rPrime = r / 255f;
    final float gPrime = g / 255f;
    final float bPrime = b / 255f;

    float h;
    float s;
    float l;

    final float cMax = Math.max(rPrime, Math.max(gPrime, bPrime));
    final float cMin = Math.min(rPrime, Math.min(gPrime, bPrime));
    final float deltaMax = cMax - cMin;

    l= (cMax + cMin) / 2f;
    // Grey pixels get no hue or saturation, which also avoids dividing by a zero delta.
    if (cMax == cMin) {
      s = 0f;
      h = 0f;
    } else {
      if(cMax == rPrime) {
        // For example, pure red (255, 0, 0) gives delta 1, h = 0, l = 0.5 and s = 1.
        h = ((gPrime - bPrime) / deltaMax) % 6f;
      } else if (cMax == gPrime) {
        h = ((bPrime - rPrime) / deltaMax) + 2f;
      } else {
        h = ((rPrime - gPrime) / deltaMax) + 4f;
      }
      s = deltaMax / (1f - Math.abs(2f * l - 1f));
    }

    h = (h * 60f) % 360f;

    // Java's % keeps the sign, so (255, 0, 128) gives a hue of about -30, which is wrapped to
    // about 330.
    if (h < 0) {
      h += 360f;
    }

    hsl[0] = constrain(h, 0f, 360f);
    hsl[1] = constrain(s, 0f, 1f);
    hsl[2] = constrain(l, 0f, 1f);
  }

  private static float constrain(float amount, float low, float high) {
    return amount < low ? low : (amount > high ? high : amount);
  }
}
