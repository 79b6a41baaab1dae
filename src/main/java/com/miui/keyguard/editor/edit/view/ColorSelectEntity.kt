/*
 * Holds one color choice for the selector: where its color comes from, whether the seekbar may
 * adjust it, its current and progress colors, and an icon drawable. An HSL copy of color is kept
 * for lightness edits.
 */
package com.miui.keyguard.editor.edit.view

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import com.miui.keyguard.editor.view.ColorSelectView.ColorSource

class ColorSelectEntity(
    val source: ColorSource = ColorSource.MANUAL_SET,
    val mutable: Boolean = true,
    @ColorInt var color: Int = 0,
    @ColorInt var progressColor: Int = 0,
    @DrawableRes val drawable: Int = 0
) {
    /**
     * Filled once in init from the initial color. Assigning color later does not refresh it, so
     * callers that replace the hue call updateHslArray themselves.
     */
    val hsl: FloatArray = FloatArray(3)

    init {
        updateHslArray(color)
    }

    fun isHslColor(): Boolean = source == ColorSource.HSL

    fun updateHslArray(@ColorInt color: Int) {
        ColorUtils.colorToHSL(color, hsl)
    }

    /**
     * Compares only the five constructor properties and ignores hsl. That is why List.indexOf can
     * find an entity by value even after its color changed.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorSelectEntity) return false

        if (source != other.source) return false
        if (mutable != other.mutable) return false
        if (color != other.color) return false
        if (progressColor != other.progressColor) return false
        if (drawable != other.drawable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + mutable.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + progressColor.hashCode()
        result = 31 * result + drawable.hashCode()
        return result
    }

    override fun toString(): String {
        return "ColorSelectEntity(source=$source, mutable=$mutable, color=$color, progressColor=$progressColor, drawable=$drawable)"
    }
}
