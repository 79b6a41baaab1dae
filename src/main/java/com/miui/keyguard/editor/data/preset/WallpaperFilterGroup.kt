/*
 * Holds a titled filter list plus three support flags, each false by default.
 */
package com.miui.keyguard.editor.data.preset

data class WallpaperFilterGroup(
    val titleResId: Int,
    val iconsResId: List<WallpaperFilter>,
    val supportHierarchy: Boolean = false,
    val supportMatte: Boolean = false,
    val supportDoodle: Boolean = false
)
