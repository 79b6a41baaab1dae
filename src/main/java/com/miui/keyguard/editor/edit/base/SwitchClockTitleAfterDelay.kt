/*
 * Waits 300 ms in the calling coroutine, then switches the title view to target 0; a null view
 * only waits, and a cancel during the wait skips the switch.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.edit.view.EditorDialogTitleView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.switchClockTitleAfterDelay(clockFontStyleView: EditorDialogTitleView?) {
    delay(300L)
    clockFontStyleView?.switchTargetWithTitle(0)
}
