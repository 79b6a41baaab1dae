/*
 * Every field has a default, so ColorData() means null palettes, no dark areas and colour values
 * of 0. The secondary constructor derives the colours from one palette and a darkness flag. A dark
 * wallpaper picks primary20 and secondary30, and a light one picks primary90 and secondary80. If
 * isStatusBarDark is left out, it copies isWallpaperDark, and randomColorType and both extra
 * colours stay 0.
 */
package com.miui.keyguard.editor.edit.color

/**
 * The colours picked from a wallpaper for a template: the tonal palettes of the clock and
 * signature areas (keys such as "primary30" or "neutral-variant30"), whether each area sits on a
 * dark part of the wallpaper, and the single colours the clock faces take.
 */
data class ColorData(
    val clockPalette: MutableMap<String, Int>? = null,
    val signaturePalette: MutableMap<String, Int>? = null,
    val darkClockArea: Boolean = false,
    val darkNotificationArea: Boolean = false,
    val darkSignatureArea: Boolean = false,
    val darkInfoText: Boolean = false,
    val randomColorType: Int = 0,
    val primaryColor: Int = 0,
    val secondaryColor: Int = 0,
    val extraColor1: Int = 0,
    val extraColor2: Int = 0,
) {
    /**
     * One palette for both areas; the status bar flag marks the notification area.
     */
    constructor(
        isWallpaperDark: Boolean,
        isStatusBarDark: Boolean = isWallpaperDark,
        palette: MutableMap<String, Int>?,
    ) : this(
        clockPalette = palette,
        signaturePalette = palette,
        darkClockArea = isWallpaperDark,
        darkNotificationArea = isStatusBarDark,
        darkSignatureArea = isWallpaperDark,
        darkInfoText = isWallpaperDark,
        primaryColor = palette.getOrDefault(if (isWallpaperDark) "primary20" else "primary90"),
        secondaryColor = palette.getOrDefault(if (isWallpaperDark) "secondary30" else "secondary80"),
    )
}

/**
 * A null map and an absent key both fall back to 0, the same value as the colour fields' defaults.
 */
private fun Map<String, Int>?.getOrDefault(key: String): Int = this?.get(key) ?: 0
