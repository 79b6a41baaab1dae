/*
 * Builds a handler that logs an error and cancels the given job, ignoring the passed throwable.
 */
package com.miui.keyguard.editor.utils

import android.util.Log
import kotlinx.coroutines.Job

internal fun screenshotCancelHandler(
    job: Job
): (Throwable?) -> Unit = { throwable ->
    Log.e("Keyguard-Editor-DeviceScreenshotHelper", "single screenshot coroutine cancel")
    job.cancel()
}
