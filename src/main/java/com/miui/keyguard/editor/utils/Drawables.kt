/*
 * Extension turning a Float radius into a solid-colour GradientDrawable with that corner radius.
 */
package com.miui.keyguard.editor.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log

fun Float.createRoundDrawable(color: Int): Drawable {
    val radius = this
    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(color)
    gradientDrawable.cornerRadius = radius
    // Smooth corners are requested by reflection only for positive radii. If the method is
    // missing, the error is logged and the plain rounded drawable is returned.
    if (radius > 0f) {
        try {
            val setSmoothCorner =
                gradientDrawable::class.java.getMethod("setSmoothCornerEnabled", java.lang.Boolean.TYPE)
            setSmoothCorner.invoke(gradientDrawable, true)
        } catch (e: Exception) {
            Log.e("Keyguard-Editor-", "createRoundDrawable : ${e.message}")
        }
    }
    return gradientDrawable
}
