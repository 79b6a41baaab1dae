/*
 * Creates and decodes bitmaps so that callers get ARGB_8888 or RGB_565 results. The
 * size-and-config createBitmap uses the Display P3 color space when wide color is enabled.
 * decodeFile lets WideColorGamutManager adjust the options before decoding, then passes the result
 * through ensureSoftwareBitmap.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.util.Log

object BitmapCreator {
    fun createBitmap(source: Bitmap, x: Int, y: Int, width: Int, height: Int): Bitmap {
        return Bitmap.createBitmap(source, x, y, width, height)
    }

    fun createBitmap(
        source: Bitmap,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        m: Matrix?,
        filter: Boolean
    ): Bitmap {
        return Bitmap.createBitmap(source, x, y, width, height, m, filter)
    }

    fun createBitmap(
        width: Int,
        height: Int,
        config: Bitmap.Config,
        widenColorGamut: Boolean = WideColorGamutManager.supportWideColor()
    ): Bitmap {
        // The default argument is read on each call, so passing false forces the default color
        // space. The P3 branch also creates the bitmap with alpha.
        return if (widenColorGamut) {
            Bitmap.createBitmap(
                width, height, config,
                true,
                ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
            )
        } else {
            Bitmap.createBitmap(
                width, height, config
            )
        }.apply { Log.d("BitmapCreator", "createBitmap: colorSpace=${this?.colorSpace}") }!!
    }

    fun decodeFile(
        filePath: String?,
        options: BitmapFactory.Options? = null
    ): Bitmap? {
        // This only happens when options is non-null. With null options, no P3 adjustment is made.
        options?.apply { WideColorGamutManager.trySetP3Color(filePath, options) }
        val decodeFile = BitmapFactory.decodeFile(filePath, options)
        val config = decodeFile?.config
        val colorSpace = decodeFile?.colorSpace
        Log.d("BitmapCreator", "decodeFile: config=$config, colorSpace=$colorSpace, filePath=$filePath")
        // A failed decode stays null here. Any other config, such as HARDWARE, is converted.
        return ensureSoftwareBitmap(decodeFile)
    }

    fun ensureSoftwareBitmap(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        val config = bitmap.config
        // A null config is returned unchanged, with no conversion.
        if (config == null
            || config == Bitmap.Config.ARGB_8888
            || config == Bitmap.Config.RGB_565
        ) {
            return bitmap
        }
        val width = bitmap.width
        val height = bitmap.height
        Log.d("BitmapCreator", "ensureSoftwareBitmap: converting $config bitmap to ARGB_8888, size=${width}x${height}")
        // The copy is mutable. The source is recycled only when the copy succeeds, so callers must
        // stop using the bitmap they passed in.
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (copy != null) {
            bitmap.recycle()
            return copy
        }
        Log.e("BitmapCreator", "ensureSoftwareBitmap: copy failed, fallback to $config bitmap")
        // If the copy fails, the original bitmap is returned with its unconverted config.
        return bitmap
    }
}
