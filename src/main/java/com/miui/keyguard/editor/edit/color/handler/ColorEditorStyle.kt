/*
 * Lists two color editor styles, SINGLE and DUAL, with no other data.
 */
package com.miui.keyguard.editor.edit.color.handler

enum class ColorEditorStyle {
    SINGLE,
    DUAL
}
