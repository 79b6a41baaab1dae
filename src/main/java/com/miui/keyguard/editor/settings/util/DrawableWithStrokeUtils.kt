/*
 * Builds a rounded GradientDrawable that draws only an outline of the given width and color, with
 * a transparent fill.
 */
package com.miui.keyguard.editor.settings.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

fun createDrawableWithStroke(cornerRadius: Float, strokeWidth: Int, strokeColor: Int):
    GradientDrawable {
    val drawable = GradientDrawable()
    drawable.cornerRadius = cornerRadius
    drawable.setStroke(strokeWidth, strokeColor)
    drawable.setColor(Color.TRANSPARENT)
    return drawable
}
