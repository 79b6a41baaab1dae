/*
 * A plain two-value enum: DEFAULT has ordinal 0, AI_WALLPAPER has 1.
 */
package com.miui.keyguard.editor.data.template

/**
 * Style of the home screen whose wallpaper is saved from the wallpaper service.
 */
enum class HomescreenStyle {
    DEFAULT,
    AI_WALLPAPER
}
