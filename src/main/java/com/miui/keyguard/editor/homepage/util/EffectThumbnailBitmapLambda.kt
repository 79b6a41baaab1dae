/*
 * Loads the preview template's bound wallpaper as a bitmap sized by point's x and y, and logs the
 * bitmap's width and height under the controller's tag.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log

import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil

class EffectThumbnailBitmapLambda(
    private val currentPreviewTemplate: PresetTemplateConfig,
    private val point: Point,
    private val controller: TemplateApplyController,
) {
    fun invoke(): Bitmap? {
        val wallpaperInfo = currentPreviewTemplate.bindItemConfig
        // Uses wallpaperPath only when effectWallpaperPath is null; a null bindItemConfig makes
        // the path null.
        val path = wallpaperInfo?.effectWallpaperPath ?: wallpaperInfo?.wallpaperPath
        return TemplateDataUtil.getTemplateBitmap(
            path,
            isPresetWallpaper = true,
            point.x,
            point.y,
            useHighQuality = true,
        ).apply {
            // Logs null sizes when no bitmap is returned.
            Log.d(
                controller.TAG,
                "screenshotWithCurrentPreview: load wallpaper for apply w=${this?.width} h=${this?.height}",
            )
        }
    }
}
