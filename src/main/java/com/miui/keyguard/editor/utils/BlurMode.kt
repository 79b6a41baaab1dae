/*
 * Enum that gives each blur mode name a fixed integer code, stored in mode.
 */
package com.miui.keyguard.editor.utils

enum class BlurMode(val mode: Int) {

    CLEAR(0),
    MODE1(1),
    MODE2(2)

}
