/*
 * Optionally waits 200 ms, then pushes a checked state to the view, but only when it is a
 * KgVisualCheckBox.
 */
package com.miui.keyguard.editor.edit.base

import android.view.View
import com.miui.keyguard.editor.view.KgVisualCheckBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

 suspend fun CoroutineScope.delayedVisualCheckBoxUpdate(isDelay: Boolean, view: View?, mChecked: Boolean) {
    // The wait is skipped if the scope is already cancelled, so the update still runs at once.
    if (isDelay && isActive) {
        delay(200)
    }
    // Null views and any other view type are silently ignored.
    if (view !== null && view is KgVisualCheckBox) {
        view.updateVisualCheckBoxChecked(mChecked)
    }
}
