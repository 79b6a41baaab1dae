/*
 * Counts loaded previews in a shared IntRef and passes the filled Screenshots to
 * onScreenshotsCaptured once the count reaches the previews total.
 */
package com.miui.keyguard.editor.utils

import android.util.Log
import kotlin.jvm.internal.Ref

internal class PreviewLoadedCallback(
    private val size: Ref.IntRef,
    private val screenshotViews: Ref.ObjectRef<ScreenshotPreviews?>,
    private val onScreenshotsCaptured: (Screenshots) -> Unit,
    private val screenshots: Screenshots
) : () -> Unit {
    override fun invoke() {
        size.element = size.element + 1
        Log.i(
            "Keyguard-Editor-DeviceScreenshotHelper",
            "takeMultiScreenshots1 -> size: ${size.element}, total: ${screenshotViews.element?.total}"
        )
        // A null previews holder counts as a total of 0, so the first call fires. Every call at or
        // past total fires again; with total 3, the third and any fourth call both fire.
        if (size.element >= (screenshotViews.element?.total ?: 0)) {
            onScreenshotsCaptured(screenshots)
        }
    }
}
