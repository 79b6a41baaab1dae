/*
 * Integer codes one to six naming AI failures: init, RGB conversion, invalid input or output,
 * segmentation, unsupported.
 */
package com.miui.keyguard.editor.data.bean

object DepthVideo {
    const val AI_INIT_FAILED = 1
    const val AI_CONVERT_TO_RGB_FAILED = 2
    const val AI_INVALID_INPUT = 3
    const val AI_INVALID_OUTPUT = 4
    const val AI_SEG_FAILED = 5
    const val AI_NOT_SUPPORT = 6
}
