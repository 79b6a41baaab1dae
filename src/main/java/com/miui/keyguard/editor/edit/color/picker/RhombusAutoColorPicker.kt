/*
 * Builds a ColorData from two darkness checks, one over the clock rectangle and one over the
 * status bar, plus a palette taken from the clock rectangle alone.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.content.Context
import android.graphics.Bitmap
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.edit.color.ColorData

class RhombusAutoColorPicker(
    context: Context,
    clockType: String,
    bean: ClockBean?
) : AutoColorPicker(context, clockType, bean) {
    override fun pickColor(wallpaper: Bitmap): ColorData {
        val clockRectName = getRectWhichString(RectWhich.CLOCK)
        val isWpDark = isDarkImage(wallpaper, clockRectName)
        val isStatusBarDark =
            isDarkImage(wallpaper, getRectWhichString(RectWhich.STATUS_BAR))
        val colorPalette = getColorPalette(wallpaper, clockRectName)

        // Both flags hold the inverse of their isDarkImage result, so a dark status bar area gives
        // isStatusBarDark false.
        return ColorData(
            isWallpaperDark = !isWpDark,
            isStatusBarDark = !isStatusBarDark,
            palette = colorPalette
        )
    }
}
