/*
 * Loads a template's lock-screen wallpaper and then its home wallpaper through the TemplateApi
 * instance for the controller's activity, passing the same isPreset flag to both.
 */
package com.miui.keyguard.editor.homepage.util

import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.TemplateApi

class LoadTemplateWallpaperLambda(
    private val controller: TemplateApplyController,
    private val lockWallpaperInfo: WallpaperInfo,
    private val isPreset: Boolean,
    private val homeWallpaperInfo: WallpaperInfo,
) {
    fun invoke() {
        with(TemplateApi.getInstance(controller.activity)) {
            loadTemplateWallpaper(lockWallpaperInfo, isPreset)
            loadTemplateWallpaper(homeWallpaperInfo, isPreset)
        }
    }
}
