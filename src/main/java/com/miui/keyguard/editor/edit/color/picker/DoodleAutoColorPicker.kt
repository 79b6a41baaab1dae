/*
 * Colours the doodle clock from the clock area alone. One luminance test sets all four area flags,
 * and one palette feeds both the clock and the signature.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.content.Context
import android.graphics.Bitmap
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData

/**
 * The doodle clock: besides the palette it picks the two ribbon colours and the solid colour,
 * from tones of the palette family that the random colour type names (1 primary, 2 secondary,
 * 3 tertiary).
 */
class DoodleAutoColorPicker(
    context: Context,
    clockType: String,
    config: TemplateConfig?
) : RandomAutoColorPicker(context, clockType, config) {
    override fun pickColorRandomType(wallpaper: Bitmap, randomColorType: Int): ColorData {
        val clockRect = getRectWhichString(RectWhich.CLOCK)
        val isDark = isDarkImage(wallpaper, clockRect)
        val palette = getColorPalette(wallpaper, clockRect)
        // Any type other than 2 or 3, including 0 and 1, falls back to primary.
        val family = when (randomColorType) {
            2 -> "secondary"
            3 -> "tertiary"
            else -> "primary"
        }
        // Tones flip with the area. A dark clock area takes tones 90 and 80, a light one takes 20
        // and 30, and the extra colours are always tones 60 and 40. For example, type 3 over a
        // dark area gives tertiary90 and tertiary80.
        return ColorData(
            clockPalette = palette,
            signaturePalette = palette,
            darkClockArea = !isDark,
            darkNotificationArea = !isDark,
            darkSignatureArea = !isDark,
            darkInfoText = !isDark,
            randomColorType = randomColorType,
            primaryColor = palette["${family}${if (isDark) 90 else 20}"] ?: 0,
            secondaryColor = palette["${family}${if (isDark) 80 else 30}"] ?: 0,
            extraColor1 = palette["${family}60"] ?: 0,
            extraColor2 = palette["${family}40"] ?: 0,
        )
    }
}
