/*
 * Counts finished screenshots in the IntRef it is given, merges each one into allScreenshot, and
 * hands the merged result to the callback once the count reaches total.
 */
package com.miui.keyguard.editor.homepage.util

import android.util.Log

import com.miui.keyguard.editor.utils.Screenshots

import kotlin.jvm.internal.Ref

class ScreenshotCompletionLambda(
    private val size: Ref.IntRef,
    private val allScreenshot: Screenshots,
    private val total: Int,
    private val controller: TemplateApplyController,
    private val callback: ScreenshotCallback,
) {
    fun invoke(screenshots: Screenshots, index: Int) {
        size.element++
        allScreenshot.putScreenshot(screenshots)
        // Every call at or beyond total invokes the callback with the merged result; index is not
        // used.
        if (size.element >= total) {
            Log.d(controller.TAG, "loadTemplateAndScreenshot: allScreenshot=$allScreenshot")
            callback.onScreenshotComplete(allScreenshot)
        }
    }
}
