/*
 * A plain two-value enum: WALLPAPER has ordinal 0, AI_WALLPAPER has 1.
 */
package com.miui.keyguard.editor.data.template

/**
 * Style of the lock screen whose wallpaper is saved from the wallpaper service.
 */
enum class LockscreenStyle {
    WALLPAPER,
    AI_WALLPAPER
}
