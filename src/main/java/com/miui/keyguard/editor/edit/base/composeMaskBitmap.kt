/*
 * Composes a subject image from the wallpaper resource and its mask, first converting a preset
 * mask path to an absolute one.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer

internal suspend fun composeMaskBitmap(info: WallpaperTypeInfo): Bitmap? {
    // Preset mask paths are resolved to their absolute location.
    val maskPath = info.maskPath?.let {
        if (TemplateFilePathGenerator.isPresetPath(info.maskPath)) {
            TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(it)
        } else {
            it
        }
    }
    // A null resourcePath makes the !! throw NullPointerException, while a null mask path is
    // passed through as null; false is passed as the third argument, as in composeSubjectBitmap.
    return TemplatePreviewImageComposer.composeSubjectImage(
        info.resourcePath!!,
        maskPath,
        false
    )
}
