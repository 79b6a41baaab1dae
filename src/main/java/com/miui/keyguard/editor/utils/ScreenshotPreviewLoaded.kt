/*
 * Callback that receives the view once a screenshot preview has loaded.
 */
package com.miui.keyguard.editor.utils

import android.view.View

interface ScreenshotPreviewLoaded {
    fun onScreenshotPreviewLoaded(view: View)
}
