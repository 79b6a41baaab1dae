/*
 * Restarts depth-video playback, tagged "switch clock", only for depth video wallpapers.
 */
package com.miui.keyguard.editor.edit.base

internal fun checkDepthVideoWallpaper(view: BaseTemplateView) {
    // When any part of the config chain is null, the comparison is false and nothing starts.
    if (view.templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType == "video") {
        if (view.templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo == true) {
            view.startForcePlayerWithDepthVideo("switch clock")
        }
    }
}
