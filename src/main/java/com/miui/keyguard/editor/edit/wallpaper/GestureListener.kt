/*
 * Callback that passes a transform matrix and optional reset details to its listener.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.graphics.Matrix

interface GestureListener {

    fun onApply(matrix: Matrix?, isExecuteTypeReset: Boolean? = null, resetExecuteMatrix: Matrix? = null)
}
