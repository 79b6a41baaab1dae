/*
 * Callbacks for color mutability and lightness changes; both default to no-ops.
 */
package com.miui.keyguard.editor.view

interface FontColorLightUpdateCallback {
    fun onMutableChanged(color: Int, isMutable: Boolean) {}
    fun onColorLightChanged(color: Int, light: Int, isMutable: Boolean) {}
}
