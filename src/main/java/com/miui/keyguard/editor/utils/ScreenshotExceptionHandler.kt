/*
 * Recovers from a failed subject composition by logging the throwable, clearing the subject bitmap
 * on the copied config, and then running the same multi-screen capture that ScreenshotCaptureTask
 * runs, using its own stored views and callbacks. As a result, a composition failure or timeout
 * still yields a capture, just without the subject layer.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ScreenshotExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val copied: CommonConfig,
    private val androidContext: Context,
    private val containerView: ViewGroup?,
    private val lockTemplateView: BaseTemplateView,
    private val homeTemplateView: BaseTemplateView?,
    private val hideScreenshotCallback: () -> Unit,
    private val captureFailedCallback: ((Throwable) -> Unit)?
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.w("Keyguard-Editor-DeviceScreenshotHelper", "onCurrentTemplateScreenshot: ", exception)
        // Capture without the subject layer if composing it failed
        copied.lockscreenInfo.wallpaperInfo?.subjectBitmap = null

        // The stored androidContext is passed here; the handler's CoroutineContext argument plays
        // no part in the capture.
        DeviceScreenshotHelper.takeCaptureForMultiScreenMode(
            androidContext,
            containerView,
            lockTemplateView,
            homeTemplateView,
            copied,
            hideScreenshotCallback,
            captureFailedCallback
        )
    }
}
