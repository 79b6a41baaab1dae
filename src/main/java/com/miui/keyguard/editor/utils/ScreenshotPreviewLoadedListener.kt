/*
 * When a preview finishes loading, hands the view to DeviceScreenshotHelper for capture into
 * screenshots, detaches it from screenshotContainer, then calls previewLoadedCallback.
 */
package com.miui.keyguard.editor.utils

import android.view.View
import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

class ScreenshotPreviewLoadedListener(
    private val screenshots: Screenshots,
    private val screenshotViews: Ref.ObjectRef<ScreenshotPreviews?>,
    private val screenshotContainer: FrameLayout,
    private val previewLoadedCallback: () -> Unit
) : ScreenshotPreviewLoaded {
    override fun onScreenshotPreviewLoaded(view: View) {
        DeviceScreenshotHelper.setScreenshotCapture(view, screenshots, screenshotViews.element)
        // The view is removed after the capture call and before the callback, so it is already
        // detached when the callback runs.
        screenshotContainer.removeView(view)
        previewLoadedCallback()
    }
}
