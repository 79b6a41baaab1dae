/*
 * Runs the delayed check box update on the IO dispatcher and suspends the caller until it
 * finishes; withContext supplies the needed CoroutineScope receiver.
 */
package com.miui.keyguard.editor.edit.base

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

 suspend fun updateVisualCheckBoxCheckedOnIo(isDelay: Boolean, view: View?, mChecked: Boolean) {
    withContext(Dispatchers.IO) { delayedVisualCheckBoxUpdate(isDelay, view, mChecked) }
}
