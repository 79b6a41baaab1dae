/*
 * Finishes the current-screen screenshot step: it logs the error code, gets the home wallpaper
 * screenshot on the IO dispatcher, and stores that and the captured bitmap in the shared
 * Screenshots holder. It then reports completion with the current-screenshot type. The error code
 * is only logged and never changes the flow.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onCurrentScreenshotCaptured(
    screenshots: Screenshots,
    currentTemplateView: BaseTemplateView,
    context: Context,
    onScreenshotsCaptured: suspend (Screenshots, Int) -> Unit,
    errorCode: Int,
    bitmap: Bitmap?,
    wallpaperScreenshot: Bitmap?,
) {
    Log.d("Keyguard-Editor-DeviceScreenshotHelper", "currentTemplateView large screenshot finish: errorCode=$errorCode")
    // This coroutine suspends here until the helper returns, so the work stays off the calling
    // thread.
    val currentHomeWallpaperScreenshot = withContext(Dispatchers.IO) {
        DeviceScreenshotHelper.getCurrentHomeWallpaperScreenshot(wallpaperScreenshot)
    }
    // The wallpaper is stored with the template view's context, while the screenshot below uses
    // the passed-in context.
    screenshots.setCurrentWallpaperScreenshot(
        currentTemplateView.context,
        currentHomeWallpaperScreenshot
    )
    screenshots.setCurrentScreenshot(context, bitmap)
    onScreenshotsCaptured.invoke(screenshots, DeviceScreenshotHelper.SCREENSHOT_CURRENT)
}
