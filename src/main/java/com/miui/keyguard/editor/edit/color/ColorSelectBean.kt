/*
 * Immutable record of one chosen color with its primary, auto-pick and id fields.
 */
package com.miui.keyguard.editor.edit.color

data class ColorSelectBean(
    val selectedColor: Int,
    val isPrimaryColor: Boolean = false,
    val isAutoPickColor: Boolean = false,
    val fontFilterId: Int = 0,
    val colorId: Int = 13
)
