/*
 * Wraps the MiPalette library in a lazily created singleton. The first getInstance call
 * initialises the library and sets its fallback main color, and getMainColor and getPaletteColor
 * then forward calls to it.
 */
package com.miui.miwallpaper.material.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.util.Objects;

import miuix.mipalette.MiPalette;

public class MiPaletteUtils {
  private static MiPaletteUtils instance = null;
  private final String TAG = "MiPaletteUtils";
  /**
   * Fallback color that is returned for recycled bitmaps and also handed to the library as its
   * default.
   */
  private final int DEFAULT_MAIN_COLORS = Color.rgb(64, 126, 191);

  private MiPaletteUtils() {
    MiPalette.init();
    MiPalette.setDefaultMainColor(DEFAULT_MAIN_COLORS);
  }

  public static MiPaletteUtils getInstance() {
    if (instance == null) {
      synchronized (MiPaletteUtils.class) {
        // Checked again inside the lock so that two threads that both pass the first check still
        // create only one instance.
        if (instance == null) {
          instance = new MiPaletteUtils();
        }
      }
    }
    return instance;
  }

  public int getMainColor(Bitmap bitmap, Rect area) {
    Objects.requireNonNull(bitmap, "Bitmap can't be null");
    if (bitmap.isRecycled()) {
      Log.d(TAG, "fromBitmap: bitmap is recycled");
      return DEFAULT_MAIN_COLORS;
    }
    int mainColor = MiPalette.getMainColorRect(bitmap, area);
    Log.d(TAG, "MiPalette sdk used, glass shader version:1.2.5");
    Log.d(TAG, "fromBitmap mainColor=" + mainColor + " rect=" + area + " width=" + bitmap.getWidth() + " height=" + bitmap.getHeight());
    return mainColor;
  }

  public int getPaletteColor(int type, String key, int defaultColor) {
    return MiPalette.getPaletteColor(type, key, defaultColor);
  }
}
