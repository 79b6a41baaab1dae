/*
 * Colours the smart frame clock from a single sample of the whole wallpaper, with one palette and
 * one dark flag for every area.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.content.Context
import android.graphics.Bitmap
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData

/**
 * The smart frame clock: the clock palette is picked from the whole wallpaper and carries the
 * random colour type, which the frame's clock turns into its colours.
 */
class SmartFrameAutoColorPicker(
    context: Context,
    clockType: String,
    config: TemplateConfig?
) : RandomAutoColorPicker(context, clockType, config) {
    override fun pickColorRandomType(wallpaper: Bitmap, randomColorType: Int): ColorData {
        // DEFAULT is not one of the areas named in areaOf, so the full bitmap is averaged.
        val rect = getRectWhichString(RectWhich.DEFAULT)
        val isDark = isDarkImage(wallpaper, rect)
        val palette = getColorPalette(wallpaper, rect)
        // secondaryColor is left at ColorData's default here, so FrameTemplateView's check for a
        // non-zero secondary colour decides from that default whether the frame is retinted.
        return ColorData(
            clockPalette = palette,
            signaturePalette = palette,
            darkClockArea = !isDark,
            darkNotificationArea = !isDark,
            darkSignatureArea = !isDark,
            darkInfoText = !isDark,
            randomColorType = randomColorType,
        )
    }
}
