/*
 * Loads the preview template's bound wallpaper as a bitmap without passing a target size, and logs
 * its width and height under the controller's tag.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil

class EffectWallpaperBitmapLambda(
    private val currentPreviewTemplate: PresetTemplateConfig,
    private val controller: TemplateApplyController,
) {
    fun invoke(): Bitmap? {
        val wallpaperInfo = currentPreviewTemplate.bindItemConfig
        // Falls back to wallpaperPath only when effectWallpaperPath is null; with no
        // bindItemConfig the path is null.
        val path = wallpaperInfo?.effectWallpaperPath ?: wallpaperInfo?.wallpaperPath
        return TemplateDataUtil.getTemplateBitmap(path, isPresetWallpaper = true, useHighQuality = true)
            .apply {
                // Width and height log as null when no bitmap is returned.
                Log.d(
                    controller.TAG,
                    "screenshotWithCurrentPreview: load wallpaper for apply w=${this?.width} h=${this?.height}",
                )
            }
    }
}
