/*
 * Picks wallpaper colors off the main dispatcher and hands them back to the template view. The
 * bitmap is preprocessed and sampled on Dispatchers.Default, and any exception becomes a null
 * result. A result is cached according to needCache and editability, then delivered.
 * finishColorPick runs on every path.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap
import android.util.Log
import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pickColorFromWallpaper(
    view: BaseTemplateView,
    needCache: Boolean,
    bitmap: Bitmap,
    wallpaperChanged: Boolean,
    fromStyleChanged: Boolean,
    onComplete: () -> Unit
) {
    // Any exception from preprocessing or picking is logged, and it yields null instead of
    // propagating.
    val colorData = withContext(Dispatchers.Default) {
        try {
            val (
                newBitmap: Bitmap?,
                needRecycle: Boolean
            ) = view.preProcessBitmapForPickColor(bitmap, wallpaperChanged)
            // Falls back to the original bitmap when preprocessing returns none.
            val ret = view.autoColorPicker?.pickColor(newBitmap ?: bitmap, fromStyleChanged)
            // The preprocessed bitmap is a temporary copy only when flagged
            if (needRecycle) {
                newBitmap?.recycle()
            }
            ret
        } catch (e: Exception) {
            Log.w("Keyguard-Editor-BaseTemplateView", "startPickColorFromWallpaper: $e")
            null
        }
    }
    if (colorData != null) {
        if (needCache) {
            ColorPickerCache.cacheMyColorData(colorData)
        }
        // Editable views also cache the data for AOD and editable use.
        if (view.editable) {
            ColorPickerCache.cacheAodColorData(colorData)
            ColorPickerCache.cacheEditableColorData(colorData)
        }
        view.onColorPickComplete(colorData, wallpaperChanged)
    } else {
        Log.w("Keyguard-Editor-BaseTemplateView", "startPickColorFromWallpaper: data is null")
    }
    // This runs even when picking failed, so onComplete is always reached.
    view.finishColorPick(onComplete)
}
