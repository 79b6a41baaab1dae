/*
 * Waits 200 ms in the calling coroutine, then calls controlTopButtonState(false).
 */
package com.miui.keyguard.editor.edit.base

import kotlinx.coroutines.delay

internal suspend fun BaseTemplateView.controlTopButtonStateAfterDelay() {
    delay(200)
    controlTopButtonState(false)
}
