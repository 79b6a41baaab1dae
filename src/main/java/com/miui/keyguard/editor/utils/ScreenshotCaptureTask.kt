/*
 * Composes the origin subject bitmap for a copied config on a background dispatcher while a
 * sibling child throws after 5000 ms. It then stores the bitmap on the copy's wallpaper info and
 * starts the multi-screen capture. The extension invoke needs a CoroutineScope, because the
 * timeout child fails that scope.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.view.ViewGroup
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ScreenshotCaptureTask(
    private val copied: CommonConfig,
    private val context: Context,
    private val containerView: ViewGroup?,
    private val lockTemplateView: BaseTemplateView,
    private val homeTemplateView: BaseTemplateView?,
    private val hideScreenshotCallback: () -> Unit,
    private val captureFailedCallback: ((Throwable) -> Unit)?
) {

    suspend fun CoroutineScope.invoke() {
        // Fails the scope if composing the subject takes longer than 5 seconds
        val withTimeoutJob = async {
            delay(5000)
            throw TimeoutException("compose Origin Subject timed out")
        }
        // The calling coroutine suspends here until currentOriginSubject returns the bitmap.
        val bitmap = withContext(Dispatchers.Default) {
            TemplateApi.getInstance(context).currentOriginSubject(copied)
        }
        // Without this cancel, the timeout child would still throw at 5000 ms and fail the scope
        // even though the subject was ready.
        withTimeoutJob.cancel()
        // If wallpaperInfo is null, the bitmap is not stored, but capture still proceeds.
        copied.lockscreenInfo.wallpaperInfo?.subjectBitmap = bitmap
        DeviceScreenshotHelper.takeCaptureForMultiScreenMode(
            context,
            containerView,
            lockTemplateView,
            homeTemplateView,
            copied,
            hideScreenshotCallback,
            captureFailedCallback
        )
    }
}
