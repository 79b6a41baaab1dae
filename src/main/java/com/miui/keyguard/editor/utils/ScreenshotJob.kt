/*
 * Bridges ViewUtil.checkHierarchyThenTakeScreenshot to a coroutine continuation. The captured
 * bitmaps go to onScreenshotCaptured, and then cont resumes with null.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap

import com.miui.keyguard.editor.edit.base.BaseTemplateView

import kotlinx.coroutines.CancellableContinuation

internal suspend fun screenshotJob(
    templateView: BaseTemplateView,
    screenshots: Screenshots,
    skipScreenshot: Boolean,
    isCurrent: Boolean,
    onScreenshotCaptured: suspend (Bitmap?, Int?, Bitmap?) -> Unit,
    cont: CancellableContinuation<Any?>
) {
    // Skipping applies only to captures that are not the current screen.
    ViewUtil.checkHierarchyThenTakeScreenshot(
        templateView,
        screenshots,
        skipScreenshot && !isCurrent
    ) { bitmap, value, secondBitmap ->
        onScreenshotCaptured(bitmap, value, secondBitmap)
        cont.resumeWith(Result.success(null))
    }
}
