/*
 * Lets a coroutine suspend until four template-ready notifications have arrived. onTemplateReady
 * increments an atomic counter and resumes the stored continuation on the fourth call.
 * waitTemplateReady resumes at once if the count has already reached four, and otherwise stores
 * its continuation.
 */
package com.miui.keyguard.editor.utils

import android.util.Log
import com.miui.keyguard.editor.edit.base.CombineEditListener
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

private const val TAG = "Keyguard-Editor-DeviceScreenshotHelper"

class HideScreenshotCallback(private val tag: String) : CombineEditListener {
    private var templateReadyCount = AtomicInteger(0)
    private var screenshotCont: CancellableContinuation<Unit>? = null

    override fun onTemplateReady(id: Int) {
        Log.d(TAG, "onTemplateReady: tag=$tag id=$id count=$templateReadyCount")
        // Only the exact fourth call resumes, so later notifications never resume the same
        // continuation twice.
        if (templateReadyCount.incrementAndGet() == 4) {
            screenshotCont?.resume(Unit)
        }
    }

    suspend fun waitTemplateReady() = suspendCancellableCoroutine<Unit> {
        if (templateReadyCount.get() >= 4) {
            Log.d(TAG, "template ready:$tag")
            it.resume(Unit)
        } else {
            Log.d(TAG, "wait template ready:$tag")
            screenshotCont = it
        }
    }
}
