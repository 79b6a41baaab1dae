/*
 * Builds a ColorProgressDrawable gradient that runs from a resource start color through the
 * progress color to a resource end color. The superclass gets an empty array, and init then
 * replaces it.
 */
package com.miui.keyguard.editor.edit.color

import android.content.Context
import androidx.core.content.ContextCompat
import com.miui.keyguard.editor.R

class DefaultColorProgressDrawable(
    context: Context,
    progressColor: Int,
    startColorRes: Int = R.color.kg_color_value_lightness_start_color,
    endColorRes: Int = R.color.kg_color_value_lightness_end_color
) : ColorProgressDrawable(context, IntArray(0)) {
    private val startColor = ContextCompat.getColor(context, startColorRes)
    private var endColor = ContextCompat.getColor(context, endColorRes)

    /**
     * This block runs after startColor and endColor are set, because Kotlin runs initializers in
     * declaration order.
     */
    init {
        setProgressColor(progressColor)
    }

    fun setProgressColor(progressColor: Int) {
        setColors(intArrayOf(startColor, progressColor, endColor))
    }

    fun setEndColor(endColor: Int) {
        this.endColor = endColor
        // This drops the progress color until the next setProgressColor call, which then uses the
        // new endColor.
        setColors(intArrayOf(endColor, startColor))
    }
}
