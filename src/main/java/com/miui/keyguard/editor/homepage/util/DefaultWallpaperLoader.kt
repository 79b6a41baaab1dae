/*
 * Loads the wallpaper bitmap for applying the current preview template and logs its decoded size.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil

internal class DefaultWallpaperLoader(
    private val currentPreviewTemplate: PresetTemplateConfig,
    private val controller: TemplateApplyController
) {
    fun load(): Bitmap? {
        // Prefer the effect wallpaper, fall back to the plain wallpaper
        val path = currentPreviewTemplate.bindItemConfig?.effectWallpaperPath
            ?: currentPreviewTemplate.bindItemConfig?.wallpaperPath
        // Path is null when bindItemConfig is null or both paths are null, and it is passed on as
        // is. The 0 and 0 sit where the other loaders pass a point's x and y.
        val bitmap = TemplateDataUtil.getTemplateBitmap(path, true, 0, 0, true)
        Log.d(
            controller.TAG,
            "screenshotWithCurrentPreview: load wallpaper for apply w=" +
                    "${bitmap?.width} h=${bitmap?.height}"
        )
        // May be null; the log above then prints null for both sizes.
        return bitmap
    }
}
