/*
 * Callback for a new font color; the default body does nothing.
 */
package com.miui.keyguard.editor.view

interface FontColorChangeHandler {
    fun onColorChange(color: Int) {}
}
