/*
 * Builds a ColorData for a wallpaper from the clock rectangle, which is checked with the current
 * clock style for both darkness and palette.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.content.Context
import android.graphics.Bitmap
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.edit.color.ColorData

class MagazineCAutoColorPicker(
    context: Context,
    clockType: String,
    bean: ClockBean?
) : AutoColorPicker(context, clockType, bean) {
    override fun pickColor(wallpaper: Bitmap): ColorData {
        val clock = getClockStyle()
        val clockRectName = getRectWhichString(RectWhich.CLOCK)
        val isWpDark = isDarkImage(wallpaper, clockRectName, clock)
        val colorPalette = getColorPalette(wallpaper, clockRectName, clock)
        // isWallpaperDark takes the inverse of isDarkImage, so a clock area judged dark yields
        // false.
        return ColorData(isWallpaperDark = !isWpDark, palette = colorPalette)
    }
}
