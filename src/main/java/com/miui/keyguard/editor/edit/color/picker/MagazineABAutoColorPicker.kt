/*
 * Builds ColorData for the magazine A and B clocks from three wallpaper areas, each tested on its
 * own: the clock, the signature block and the status bar.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.content.Context
import android.graphics.Bitmap
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.lockscreeninfo.model.SignatureInfo

/**
 * Magazine A and B: the clock area and the signature area (the magazine text block lower on the
 * wallpaper) are picked apart, each with its own palette and dark flag.
 */
class MagazineABAutoColorPicker(
    context: Context,
    clockType: String,
    bean: ClockBean?,
    private val signatureInfo: SignatureInfo?
) : AutoColorPicker(context, clockType, bean) {
    override fun pickColor(wallpaper: Bitmap): ColorData {
        val clockRect = getRectWhichString(RectWhich.CLOCK)
        val signatureRect = getRectWhichString(RectWhich.MAGAZINE)
        val clockDark = isDarkImage(wallpaper, clockRect, getClockStyle())
        val signatureDark = isDarkImage(wallpaper, signatureRect)
        // The notification flag comes from the status-bar strip, not from the clock area.
        val statusBarDark = isDarkImage(wallpaper, getRectWhichString(RectWhich.STATUS_BAR))
        // The info text shares the clock area's flag. Every flag is the negation of isDarkImage
        // for its area, as in the base picker.
        return ColorData(
            clockPalette = getColorPalette(wallpaper, clockRect, getClockStyle()),
            signaturePalette = getColorPalette(wallpaper, signatureRect),
            darkClockArea = !clockDark,
            darkNotificationArea = !statusBarDark,
            darkSignatureArea = !signatureDark,
            darkInfoText = !clockDark,
        )
    }
}
