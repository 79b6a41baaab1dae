/*
 * Loads the lock screen sensor wallpaper thumbnail for applying the current preview template, then
 * logs its decoded size.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log

import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil

internal class ThumbnailWallpaperLoader(
    private val currentPreviewTemplate: PresetTemplateConfig,
    private val point: Point,
    private val controller: TemplateApplyController
) {
    fun load(): Bitmap? {
        // Sensor wallpaper thumbnail of the lock screen, scaled to the given size
        val path = currentPreviewTemplate.accessConfig
            ?.lockscreenInfo
            ?.wallpaperInfo
            ?.sensorWallpaperPrams
            ?.thumbnailPath
        // Any null link in the accessConfig chain leaves path null, which is passed on unchanged.
        // Unlike the other loaders, the bound item wallpapers are never used as a fallback.
        val bitmap = TemplateDataUtil.getTemplateBitmap(path, true, point.x, point.y, true)
        Log.d(
            controller.TAG,
            "screenshotWithCurrentPreview: load wallpaper for apply w=" +
                    "${bitmap?.width} h=${bitmap?.height}"
        )
        // Null whenever the bitmap loader returns none.
        return bitmap
    }
}
