/*
 * Loads drawables from file paths through a key-based cache that holds weak references, and
 * converts drawables into standalone bitmaps. Callers fetch with getDrawable and can pass the
 * result to drawableToBitmap to get a bitmap they can modify or draw into.
 */
package com.miui.clock.tiny.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log

import java.lang.ref.WeakReference

object BitmapUtils {
    /**
     * Weak references let the garbage collector reclaim a drawable once no caller holds it, so a
     * cache hit is not guaranteed.
     */
    private val clockResourcesCache = mutableMapOf<String, WeakReference<Drawable>>()

    fun getDrawable(path: String, key: String): Drawable? {
        // A lookup misses both when the key is absent and when its referent has been collected.
        var drawableCache = clockResourcesCache.get(key)?.get()
        if (drawableCache == null) {
            drawableCache = Drawable.createFromPath(path)
            // A failed decode caches nothing, so a later call with the same key tries the file
            // again.
            if (drawableCache == null) {
                Log.d("BitmapUtils", "drawable is null, path $path")
                return null
            }
            clockResourcesCache.put(key, WeakReference(drawableCache))
        }
        return drawableCache
    }

    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }

        val bitmap: Bitmap
        // Copying gives the caller its own bitmap, separate from the one inside the possibly
        // cached drawable. A null config falls back to ARGB_8888.
        if (drawable is BitmapDrawable) {
            val bmpDrawable = drawable as BitmapDrawable
            bitmap = bmpDrawable.bitmap
            return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, bitmap.isMutable)
        } else {
            // Drawables without a size report -1, so this clamps each side to at least 1 pixel. A
            // 0×-1 drawable becomes a 1×1 bitmap.
            val width = if (drawable.intrinsicWidth <= 0) 1 else drawable.intrinsicWidth
            val height = if (drawable.intrinsicHeight <= 0) 1 else drawable.intrinsicHeight
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
