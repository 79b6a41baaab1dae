/*
 * Holds a shared empty ColorData and a map color lookup that returns 0 for missing keys.
 */
package com.miui.keyguard.editor.edit.color

val EMPTY_COLOR_PICK_DATA = ColorData()

fun Map<String, Int>.getOrDefaultColor(key: String): Int {
    return getOrDefault(key, 0)
}
