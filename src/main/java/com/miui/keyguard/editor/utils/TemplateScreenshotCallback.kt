/*
 * Turns a phone template screenshot result into the Screenshots bundle. It fetches the home
 * wallpaper screenshot on the IO dispatcher, stores both bitmaps in the small slots, and then
 * calls onScreenshotsCaptured.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TemplateScreenshotCallback(
    private val screenshots: Screenshots,
    private val onScreenshotsCaptured: suspend (Screenshots, Int) -> Unit
) : suspend (Bitmap?, Int, Bitmap?) -> Unit {
    override suspend operator fun invoke(
        bitmap: Bitmap?,
        errorCode: Int,
        wallpaperScreenshot: Bitmap?
    ) {
        Log.d(
            "Keyguard-Editor-DeviceScreenshotHelper", "currentTemplateView phone screenshot finish: errorCode=$errorCode"
        )
        // wallpaperScreenshot goes to the helper even when it is null. Both small fields are
        // written only after this IO call returns, back on the caller's dispatcher.
        val wallPaper = withContext(Dispatchers.IO) {
            DeviceScreenshotHelper.getCurrentHomeWallpaperScreenshot(wallpaperScreenshot)
        }
        screenshots.smallWallpaper = wallPaper
        screenshots.small = bitmap

        // Whatever errorCode is, the results land in small and smallWallpaper and are reported as
        // SCREENSHOT_CURRENT. errorCode is only logged.
        onScreenshotsCaptured(screenshots, DeviceScreenshotHelper.SCREENSHOT_CURRENT)
    }
}
