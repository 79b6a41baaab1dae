/*
 * Composes a subject image from the wallpaper resource and its mask path as given, without
 * resolving preset paths.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer

internal suspend fun composeSubjectBitmap(info: WallpaperTypeInfo): Bitmap? {
    // Throws NullPointerException when resourcePath is null.
    val resourcePath = info.resourcePath!!
    return TemplatePreviewImageComposer.composeSubjectImage(
        resourcePath,
        info.maskPath,
        false
    )
}
