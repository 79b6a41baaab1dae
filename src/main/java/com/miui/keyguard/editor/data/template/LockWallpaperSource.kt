/*
 * Two-value enum telling WALLPAPER_MANAGER apart from MIUI_WALLPAPER_MANAGER as the lock wallpaper
 * source.
 */
package com.miui.keyguard.editor.data.template

enum class LockWallpaperSource {
    WALLPAPER_MANAGER,
    MIUI_WALLPAPER_MANAGER,
}
