/*
 * Enum that gives each blend mode name a fixed integer code, stored in mode.
 */
package com.miui.keyguard.editor.utils

enum class BlendMode(val mode: Int) {
    SRC_OVER(3),
    COLOR_DODGE(18),
    COLOR_BURN(19),
    COLOR(27),
    LINEAR_LIGHT(100),
    LAB(106)

}
