/*
 * Builds a rounded-rectangle outline drawable with a stroke of the given width and color around a
 * transparent fill.
 */
package com.miui.keyguard.editor.settings.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

fun createDrawableWithStroke(radius: Float, width: Int, color: Int): GradientDrawable {
    return GradientDrawable().apply {
        // 设置圆角矩形半径
        cornerRadius = radius

        // 设置边框宽度和颜色
        setStroke(width, color)

        // 内部背景颜色
        setColor(Color.TRANSPARENT)  // 设置为透明色
    }
}
