/*
 * Waits 600 ms on Dispatchers.Default, then, back in the caller's context, makes the wallpaper
 * picker button clickable only if the view has window focus.
 */
package com.miui.keyguard.editor.edit.base

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun BaseTemplateView.enableWallpaperPickerButton() {
    withContext(Dispatchers.Default) {
        delay(600)
    }

    if (hasWindowFocus()) {
        primaryButtonBar?.wallpaperPickerButton?.isClickable = true
    }
}
