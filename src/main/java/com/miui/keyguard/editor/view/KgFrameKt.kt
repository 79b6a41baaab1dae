@file:JvmName("KgFrameKt")

package com.miui.keyguard.editor.view

import android.graphics.Rect
import android.view.View

/**
 * True when width or height is zero or negative.
 */
fun Rect.isInValidParam(): Boolean {
    return this.width() <= 0 || this.height() <= 0
}

/**
 * Also true when either size is within threshold of the parent's.
 */
fun Rect.mayInvalid(parent: View, threshold: Int): Boolean {
    return this.isInValidParam() || Math.abs(parent.width - width()) <= threshold || Math.abs(
        parent.height - height()
    ) <= threshold
}
