/*
 * Marks editors that refresh their content when the displayed time changes.
 */
package com.miui.keyguard.editor.edit.style

interface RealtimeStyleEditor {
    fun onTimeUpdate()
}
