/*
 * Helpers for the total play time of a Glide GIF and for writing a bitmap to a file.
 */
package com.miui.aod.util

import android.graphics.Bitmap
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.FileNotFoundException
import java.io.FileOutputStream

object BitmapFactoryUtils {

    fun getGifDuration(gifDrawable: GifDrawable): Int {
        // Reaches the decoder through the private frameLoader and gifDecoder fields by reflection
        // and sums per-frame delays, e.g. 100+100+50 gives 250; returns 0 when the decoder cannot
        // be reached.
        val field = gifDrawable.constantState
            ?.let { ReflectUtil.getFieldFromSuperClass(it, "frameLoader") }
            ?.let { ReflectUtil.getFieldFromSuperClass(it, "gifDecoder") }
        return if (field is GifDecoder) {
            (0 until gifDrawable.frameCount).sumOf { field.getDelay(it) }
        } else {
            0
        }
    }

    @Throws(FileNotFoundException::class)
    fun saveToFile(bitmap: Bitmap?, path: String?, png: Boolean): Boolean = bitmap?.let {
        FileOutputStream(path).use {
            bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
        }
    } ?: false

}
