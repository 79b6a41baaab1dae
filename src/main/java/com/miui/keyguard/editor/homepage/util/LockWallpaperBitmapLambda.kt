/*
 * Loads the small thumbnail of the preview template's lock-screen sensor wallpaper as a bitmap,
 * with no target size passed, and logs its dimensions.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil

class LockWallpaperBitmapLambda(
    private val currentPreviewTemplate: PresetTemplateConfig,
    private val controller: TemplateApplyController,
) {
    fun invoke(): Bitmap? {
        // A null anywhere along the accessConfig chain makes the path null, and it is passed on
        // unchecked.
        val smallThumbnailPath =
            currentPreviewTemplate.accessConfig?.lockscreenInfo?.wallpaperInfo?.sensorWallpaperPrams?.smallThumbnailPath
        return TemplateDataUtil.getTemplateBitmap(smallThumbnailPath, isPresetWallpaper = true, useHighQuality = true)
            .apply {
                Log.d(
                    controller.TAG,
                    "screenshotWithCurrentPreview: load wallpaper for apply w=${this?.width} h=${this?.height}",
                )
            }
    }
}
