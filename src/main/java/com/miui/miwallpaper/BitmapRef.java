/*
 * Holds a Bitmap with an AtomicInteger count; toString prints both fields, writing "null" for
 * either one that is unset.
 */
package com.miui.miwallpaper;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class BitmapRef {
    private Bitmap mBitmap;
    private AtomicInteger mCount;

    @Override
    public String toString() {
        return "BitmapRef{" +
                (mBitmap == null ? "null" : mBitmap) + ", " +
                (mCount == null ? "null" : mCount) +
                '}';
    }
}
