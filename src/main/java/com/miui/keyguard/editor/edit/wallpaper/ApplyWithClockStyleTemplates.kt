/*
 * Lazily builds the set of template names whose clock style settings count for wallpaper color
 * picking.
 */
@file:JvmName("WallpaperControllerKt")

package com.miui.keyguard.editor.edit.wallpaper

internal val APPLY_WITH_CLOCK_STYLE_TEMPLATE by lazy {
    hashSetOf(
        "magazine_a",
        "eastern_a",
        "eastern_b",
        "eastern_c",
    )
}
