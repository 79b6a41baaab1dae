/*
 * Loads the thumbnail of the preview template's lock-screen sensor wallpaper as a bitmap sized by
 * point's x and y, and logs the bitmap's dimensions under the controller's tag.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log

import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil

class LockThumbnailBitmapLambda(
    private val currentPreviewTemplate: PresetTemplateConfig,
    private val point: Point,
    private val controller: TemplateApplyController,
) {
    fun invoke(): Bitmap? {
        // Any null link in the chain from accessConfig to sensorWallpaperPrams yields a null
        // thumbnailPath, which is still passed to getTemplateBitmap.
        val thumbnailPath =
            currentPreviewTemplate.accessConfig?.lockscreenInfo?.wallpaperInfo?.sensorWallpaperPrams?.thumbnailPath
        return TemplateDataUtil.getTemplateBitmap(
            thumbnailPath,
            isPresetWallpaper = true,
            point.x,
            point.y,
            useHighQuality = true,
        ).apply {
            Log.d(
                controller.TAG,
                "screenshotWithCurrentPreview: load wallpaper for apply w=${this?.width} h=${this?.height}",
            )
        }
    }
}
