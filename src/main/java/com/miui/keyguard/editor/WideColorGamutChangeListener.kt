/*
 * Ends the editor activity by calling finish on it whenever the color mode changes.
 */
package com.miui.keyguard.editor

import com.miui.keyguard.editor.utils.WideColorGamutInterface

class WideColorGamutChangeListener(private val editorActivity: EditorActivity) : WideColorGamutInterface {
    override fun onColorModeChanged() {
        editorActivity.finish()
    }
}
