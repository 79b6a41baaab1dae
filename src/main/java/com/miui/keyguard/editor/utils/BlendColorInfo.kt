/*
 * Immutable pair of a color int and a BlendMode, compared by value.
 */
package com.miui.keyguard.editor.utils

data class BlendColorInfo(val blendColor: Int, val blendMode: BlendMode)
