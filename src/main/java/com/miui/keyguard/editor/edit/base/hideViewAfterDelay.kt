/*
 * Suspends for 50 ms, then removes the view from layout.
 */
package com.miui.keyguard.editor.edit.base

import android.view.View
import kotlinx.coroutines.delay

internal suspend fun hideViewAfterDelay(view: View) {
    delay(50)
    view.visibility = View.GONE
}
