/*
 * Applies a saved history template by reading its config URI, id and hide flag and passing them to
 * finalApplyTemplateByProvider, whose result it returns; a missing history gives an empty URI and
 * zeros.
 */
package com.miui.keyguard.editor.homepage.util

import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.utils.Wallpaper

internal fun TemplateApplyController.applyHistoryTemplate(templateBean: TemplateItemBean?): Boolean {
    val history = templateBean?.history
    val configUri = history?.configUri.orEmpty()
    val historyId = history?.id ?: 0L
    val hideFlag = history?.hideFlag ?: 0
    val historyResourceType = templateBean?.history?.resourceType
    val wallpaperType = WallpaperController.getInstance(applicationContext).lockWallpaperType
    // The template is applied as video when either the history's resource type or the current lock
    // wallpaper type is special.
    val isVideo = Wallpaper.isSpecialWallpaperType(historyResourceType)
            || Wallpaper.isSpecialWallpaperType(wallpaperType)

    return finalApplyTemplateByProvider(activity, configUri, historyId, isVideo, hideFlag)
}
