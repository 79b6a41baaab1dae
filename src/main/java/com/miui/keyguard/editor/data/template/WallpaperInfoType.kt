/*
 * Distinguishes the lock screen wallpaper from the home screen wallpaper.
 */
package com.miui.keyguard.editor.data.template

enum class WallpaperInfoType {
    LOCK_WALLPAPER, HOME_WALLPAPER
}
