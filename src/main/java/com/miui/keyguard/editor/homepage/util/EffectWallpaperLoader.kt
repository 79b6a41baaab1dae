/*
 * Loads the wallpaper bitmap for applying the current preview template, hands the given point's
 * coordinates to the bitmap loader, and logs the resulting size.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log

import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil

internal class EffectWallpaperLoader(
    private val currentPreviewTemplate: PresetTemplateConfig,
    private val point: Point,
    private val controller: TemplateApplyController
) {
    fun load(): Bitmap? {
        // Prefer the effect wallpaper, fall back to the plain wallpaper
        val path = currentPreviewTemplate.bindItemConfig?.effectWallpaperPath
            ?: currentPreviewTemplate.bindItemConfig?.wallpaperPath
        // A null bindItemConfig or two null paths leave path null, which is passed on unchanged.
        // The Point is held by reference and read at each call, so changes to its x or y show up
        // here.
        val bitmap = TemplateDataUtil.getTemplateBitmap(path, true, point.x, point.y, true)
        Log.d(
            controller.TAG,
            "screenshotWithCurrentPreview: load wallpaper for apply w=" +
                    "${bitmap?.width} h=${bitmap?.height}"
        )
        return bitmap
    }
}
