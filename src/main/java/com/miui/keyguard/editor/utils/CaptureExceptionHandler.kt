/*
 * Handles a coroutine failure during capture by marking the first screenshot as finished, passing
 * the throwable to the optional failure callback, and logging a warning.
 */
package com.miui.keyguard.editor.utils

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CaptureExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val captureFailedCallback: ((Throwable) -> Unit)?
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // This runs before the callback, so the finished state is set even if the callback itself
        // throws.
        DeviceScreenshotHelper.setFirstScreenShotFinished()
        captureFailedCallback?.invoke(exception)
        Log.w("Keyguard-Editor-DeviceScreenshotHelper", "takeCaptureForMultiScreenMode: ", exception)
    }
}
