/*
 * Waits 500 ms in the calling coroutine, then invokes checkRunnable once.
 */
package com.miui.keyguard.editor.edit.base

import kotlinx.coroutines.delay

internal suspend fun BaseTemplateView.runCheckAfterDelay() {
    delay(500)
    checkRunnable()
}
