/*
 * Picks colors from the current crop, or else from the configured wallpaper, then shows the clock
 * again.
 */
package com.miui.keyguard.editor.edit.base

import android.view.View

internal suspend fun switchClockCropWallpaper(view: BaseTemplateView) {
    val cropWallpaper = view.getCurCropWallpaper()
    val wallpaper = cropWallpaper?.first ?: view.templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper
    view.startPickColorFromWallpaper(wallpaper, true, false) {
        // Recycles the crop only when it is flagged as disposable, after picking has finished with
        // it.
        if (cropWallpaper?.second == true) {
            cropWallpaper.first?.recycle()
        }
        view.miuiClockView?.visibility = View.VISIBLE
    }
}
