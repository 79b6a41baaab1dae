/*
 * Turns a wallpaper bitmap into ColorData for lock-screen templates. Every measure goes through
 * averageColor, which averages a sampled rectangle chosen by a lowercase area name in areaOf.
 * isDarkImage tests the luminance of that average, and tonalPalette expands it into 100 named
 * colours. pickColor is the hook that subclasses override, and the style-change and lock-screen
 * entry points here all end in it.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import androidx.core.graphics.ColorUtils
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.edit.color.ColorData

/**
 * Picks a template's colours from its wallpaper: whether an area of the wallpaper is dark, and a
 * tonal palette ("primary0" ... "neutral-variant100") built from that area's average colour.
 */
open class AutoColorPicker(
    val context: Context,
    protected val clockType: String,
    protected val bean: ClockBean?
) {

    /**
     * A pick that follows a style change rather than a wallpaper change. The default ignores the
     * cause; pickers whose colours depend on it override this.
     */
    open fun pickColor(wallpaper: Bitmap, fromStyleChanged: Boolean): ColorData = pickColor(wallpaper)

    /**
     * The default pick samples the clock area.
     */
    open fun pickColor(wallpaper: Bitmap): ColorData {
        // The clock area drives both the palette and the wallpaper flag, while the status bar is
        // tested separately.
        val clockRect = getRectWhichString(RectWhich.CLOCK)
        val isDark = isDarkImage(wallpaper, clockRect, getClockStyle())
        val statusBarDark = isDarkImage(wallpaper, getRectWhichString(RectWhich.STATUS_BAR))
        // Each flag passed on is the negation of isDarkImage for its area.
        return ColorData(
            isWallpaperDark = !isDark,
            isStatusBarDark = !statusBarDark,
            palette = getColorPalette(wallpaper, clockRect, getClockStyle())
        )
    }

    /**
     * The colours for the lock screen. The clock cache is not used by this picker.
     */
    open fun getLockScreenColors(wallpaper: Bitmap, isForced: Boolean, clockCache: Any?): ColorData? =
        pickColor(wallpaper)

    /**
     * Same as getLockScreenColors: neither isForced nor clockCache changes the result here.
     */
    open fun getAODLockScreenColors(wallpaper: Bitmap, isForced: Boolean, clockCache: Any?): ColorData? =
        pickColor(wallpaper)

    /**
     * Null when there is no bean or when its style is null.
     */
    protected fun getClockStyle(): String? = bean?.style?.toString()

    /**
     * Returns the enum name in lower case, e.g. STATUS_BAR gives "status_bar", which is the key
     * areaOf matches. A name that areaOf does not list, such as "default" from DEFAULT, selects
     * the whole bitmap.
     */
    protected fun getRectWhichString(which: RectWhich): String = which.name.lowercase()

    /**
     * True when the mean luminance of the area is below one half.
     */
    protected fun isDarkImage(wallpaper: Bitmap, rectName: String, clock: String? = null): Boolean =
        ColorUtils.calculateLuminance(averageColor(wallpaper, rectName)) < 0.5

    /**
     * The palette's seed is the same average that isDarkImage tests, so the dark flag and the
     * palette for one area always start from the same colour.
     */
    protected fun getColorPalette(wallpaper: Bitmap, rectName: String, clock: String? = null): MutableMap<String, Int> =
        tonalPalette(averageColor(wallpaper, rectName))

    /**
     * Each area spans the full width and a fraction of the height. For a 1080x2400 wallpaper,
     * status_bar covers rows 0..119, clock rows 192..839 and magazine rows 1320..2159, with the
     * bottom exclusive.
     */
    private fun areaOf(wallpaper: Bitmap, rectName: String): Rect {
        val w = wallpaper.width
        val h = wallpaper.height
        // coerceAtLeast(1) keeps every bottom positive, but a tiny bitmap can still give an empty
        // area: at height 2, magazine has top 1 and bottom 1.
        return when (rectName) {
            "status_bar" -> Rect(0, 0, w, (h * 0.05f).toInt().coerceAtLeast(1))
            "clock" -> Rect(0, (h * 0.08f).toInt(), w, (h * 0.35f).toInt().coerceAtLeast(1))
            "magazine" -> Rect(0, (h * 0.55f).toInt(), w, (h * 0.9f).toInt().coerceAtLeast(1))
            else -> Rect(0, 0, w, h)
        }
    }

    private fun averageColor(wallpaper: Bitmap, rectName: String): Int {
        val area = areaOf(wallpaper, rectName)
        // Sampling stride that keeps the sample count near 4096. The clock area above has 1080*648
        // = 699840 pixels, giving step 170, so about 4117 pixels are read. Areas under 8192 pixels
        // get step 1 and are read in full.
        val step = ((area.width() * area.height()) / 4096).coerceAtLeast(1)
        var r = 0L
        var g = 0L
        var b = 0L
        var n = 0L
        var i = 0L
        // Both loops clamp to the bitmap's bounds, so getPixel only gets coordinates inside the
        // bitmap.
        for (y in area.top until area.bottom.coerceAtMost(wallpaper.height)) {
            for (x in area.left until area.right.coerceAtMost(wallpaper.width)) {
                // i counts every visited pixel across rows, so the stride carries on through the
                // end of a row instead of restarting at each row's first pixel.
                if (i++ % step != 0L) continue
                val c = wallpaper.getPixel(x, y)
                r += Color.red(c)
                g += Color.green(c)
                b += Color.blue(c)
                n++
            }
        }
        // An empty area averages to Color.GRAY, whose luminance is about 0.25, so isDarkImage
        // reports it as dark.
        if (n == 0L) return Color.GRAY
        // Integer division truncates, e.g. a red total of 1001 over 4 samples gives 250. Alpha is
        // never read, so the result is always opaque.
        return Color.rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }

    companion object {
        /**
         * Tone steps used for every family. Tone t becomes lightness t/100, so tone 0 is black and
         * tone 100 is white whatever the hue.
         */
        private val TONES = intArrayOf(0, 5, 10, 15, 20, 25, 30, 35, 40, 50, 60, 70, 80, 85, 90, 93, 95, 98, 99, 100)

        /**
         * Five families of tones of the seed colour: primary keeps its saturation, secondary a
         * third of it, tertiary turns the hue by 60 degrees, neutral and neutral-variant are
         * almost grey. Tone t has t percent lightness.
         */
        fun tonalPalette(seed: Int): MutableMap<String, Int> {
            val hsl = FloatArray(3)
            ColorUtils.colorToHSL(seed, hsl)
            // Each family is a hue and a saturation. A seed of hue 330 and saturation 0.1 gives
            // primary (330, 0.3), secondary (330, 0.033) and tertiary (30, 0.3), since (330+60) %
            // 360 = 30.
            val families = mapOf(
                "primary" to floatArrayOf(hsl[0], hsl[1].coerceAtLeast(0.3f)),
                "secondary" to floatArrayOf(hsl[0], hsl[1] / 3f),
                "tertiary" to floatArrayOf((hsl[0] + 60f) % 360f, hsl[1].coerceAtLeast(0.3f)),
                "neutral" to floatArrayOf(hsl[0], 0.04f),
                "neutral-variant" to floatArrayOf(hsl[0], 0.08f),
            )
            val palette = HashMap<String, Int>()
            for ((name, hs) in families) {
                for (tone in TONES) {
                    // Keys join family and tone with no separator, e.g. "neutral-variant95". Five
                    // families times 20 tones gives 100 entries, and callers look colours up by
                    // these strings.
                    palette["$name$tone"] = ColorUtils.HSLToColor(floatArrayOf(hs[0], hs[1], tone / 100f))
                }
            }
            return palette
        }
    }
}
