/*
 * Enumerates three check box styles and carries no behavior of its own.
 */
package com.miui.keyguard.editor.edit.base

enum class CheckBoxStyle {
    BORDER, FILL, PREVIEW
}
