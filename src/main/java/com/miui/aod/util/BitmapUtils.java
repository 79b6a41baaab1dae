/*
 * Static helpers that render into ARGB_8888 bitmaps, returning null rather than a bitmap for null
 * or unsized input. Each call allocates a new bitmap, except when a BitmapDrawable already holds
 * one; that bitmap is returned as is and stays shared with the drawable.
 */
package com.miui.aod.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bitmaps from drawables and views, and colour inversion.
 */
public class BitmapUtils {

    /**
     * The drawable drawn at its intrinsic size (1x1 when it has none), or null for a null drawable.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Returned without copying, so recycling the result also recycles the drawable's bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one, such as colours, so both sides are
        // clamped to at least 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are saved and restored so drawing here does not move the drawable wherever else
        // it is shown.
        android.graphics.Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    /**
     * A snapshot of the view scaled to the given height, or null when the view has no size yet.
     */
    public static Bitmap getBitmapFromView(View view, int height) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || height <= 0) {
            return null;
        }
        // Example: a 300x600 view asked for height 200 gets scale 1/3 and width 100.
        float scale = (float) height / view.getHeight();
        int width = Math.max(1, Math.round(view.getWidth() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the view draw its full content into the smaller bitmap.
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A copy with red, green and blue inverted and alpha kept; the source is recycled when asked.
     */
    public static Bitmap getInvertColorBitmap(Bitmap source, boolean recycleSource) {
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Each colour channel becomes 255 minus itself and the last row keeps alpha, e.g. red
        // (255,0,0) turns into (0,255,255).
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0})));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // result is always a new bitmap here, so the source is recycled whenever asked, and
        // callers must not use it afterwards.
        if (recycleSource && result != source) {
            source.recycle();
        }
        return result;
    }
}
