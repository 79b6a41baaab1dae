/*
 * Holds mutable hue, saturation and lightness integers, each defaulting to zero.
 */
package com.miui.keyguard.editor.data.bean

data class ColorValueInfo(
    var hueValue: Int = 0,
    var saturationValue: Int = 0,
    var lightnessValue: Int = 0
)
