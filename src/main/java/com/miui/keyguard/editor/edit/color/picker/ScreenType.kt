/*
 * Lists four screen kinds; ordinals run from PHONE at 0 to SMALL at 3.
 */
package com.miui.keyguard.editor.edit.color.picker

enum class ScreenType {
    PHONE,
    PORT,
    LAND,
    SMALL
}
