/*
 * Callback contract: implementers react when onColorModeChanged signals a color mode change.
 */
package com.miui.keyguard.editor.utils

interface WideColorGamutInterface {
    fun onColorModeChanged()
}
