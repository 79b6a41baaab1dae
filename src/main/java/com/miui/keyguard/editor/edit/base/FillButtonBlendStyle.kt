/*
 * Enum with two constants, A and B, naming a fill-button blend choice.
 */
package com.miui.keyguard.editor.edit.base

enum class FillButtonBlendStyle {
    A,B
}
