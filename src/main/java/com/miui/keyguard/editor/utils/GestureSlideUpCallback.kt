/*
 * Receives upward slide gestures, but only while reporting itself available.
 */
package com.miui.keyguard.editor.utils

interface GestureSlideUpCallback {
    // 是否需要响应手势滑动
    fun isAvailable(): Boolean

    fun onGestureSlideUp()
}
