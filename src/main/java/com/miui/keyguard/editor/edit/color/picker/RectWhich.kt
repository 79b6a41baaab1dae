/*
 * Lists the four rectangles whose names pickers pass to sampling.
 */
package com.miui.keyguard.editor.edit.color.picker

enum class RectWhich {
    DEFAULT,
    CLOCK,
    STATUS_BAR,
    MAGAZINE
}
