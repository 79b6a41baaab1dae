/*
 * Carries a bitmap with the width and height it is shown at, giving value-style equality, hashing
 * and text, plus a color-matrix constant.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap

class DepthVideoParam(val bitmap: Bitmap, val showWidth: Int, val showHeight: Int) {

    /**
     * Each row of this 4x5 matrix reads only the source alpha, so every channel becomes that
     * alpha, e.g. alpha 128 gives (128, 128, 128, 128).
     */
    companion object {
        // alpha to argb
        val CONVERT_ALPHA_TO_ARGB_MATRIX_VALUE = floatArrayOf(
            0f, 0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
    }

    /**
     * Compares the same three fields that hashCode combines, so equal instances hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DepthVideoParam) return false

        if (bitmap != other.bitmap) return false
        if (showWidth != other.showWidth) return false
        if (showHeight != other.showHeight) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bitmap.hashCode()
        result = 31 * result + showWidth
        result = 31 * result + showHeight
        return result
    }

    override fun toString(): String {
        return "DepthVideoParam(bitmap=$bitmap, showWidth=$showWidth, showHeight=$showHeight)"
    }
}
