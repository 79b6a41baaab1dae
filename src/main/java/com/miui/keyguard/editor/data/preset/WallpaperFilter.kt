/*
 * Immutable value describing a wallpaper filter: its id, two resource ids and three feature flags.
 */
package com.miui.keyguard.editor.data.preset

/**
 * Each support flag defaults to false when not given.
 */
data class WallpaperFilter(
    val filterId: Int,
    val iconsResId: Int,
    val iconNameResId: Int,
    val supportHierarchy: Boolean = false,
    val supportMatte: Boolean = false,
    val supportDoodle: Boolean = false
)
