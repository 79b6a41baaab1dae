/*
 * Nine placement constants, such as ABOVE or END_TO_END, with no behavior of their own.
 */
package com.miui.keyguard.editor.edit.view

enum class Gravity {
    ABOVE,
    BELOW,
    CENTER_HORIZONTAL,
    CENTER_WITH_ANCHOR,
    TOP_TO_TOP,
    START_TO_START,
    START_TO_END,
    END_TO_START,
    END_TO_END
}
