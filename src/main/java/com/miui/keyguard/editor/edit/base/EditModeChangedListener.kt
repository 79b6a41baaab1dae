package com.miui.keyguard.editor.edit.base

/**
 * On edit mode switched.
 */
interface EditModeChangedListener {
}
