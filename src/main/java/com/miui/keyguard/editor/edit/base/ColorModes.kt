/*
 * Bundles three nullable Int values; only funcText is private, the other two are readable.
 */
package com.miui.keyguard.editor.edit.base

data class ColorModes(
    val wallpaper: Int?,
    val scaleHint: Int?,
    private val funcText: Int?,
)
