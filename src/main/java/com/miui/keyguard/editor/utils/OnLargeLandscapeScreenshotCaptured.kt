/*
 * Finishes the large-landscape screenshot step. It resets the holder's bitmaps and stores the new
 * wallpaper and screenshot, either of which may be null. It then clears the template view's
 * listener, removes the view from its container, and reports completion with the large-landscape
 * type.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap
import android.util.Log
import android.view.ViewGroup
import com.miui.keyguard.editor.edit.base.BaseTemplateView

internal suspend fun onLargeLandscapeScreenshotCaptured(
    screenshots: Screenshots,
    templateView: BaseTemplateView,
    largeScreenshotContainer: ViewGroup,
    onScreenshotsCaptured: suspend (Screenshots, Int) -> Unit,
    errorCode: Int,
    bitmap: Bitmap?,
    wallpaperScreenshot: Bitmap?,
) {
    screenshots.resetBitmap()
    Log.d("Keyguard-Editor-DeviceScreenshotHelper", "largeLandscape screenshot finish: errorCode=$errorCode")
    screenshots.largeLandWallpaper = wallpaperScreenshot
    screenshots.largeLandscape = bitmap
    templateView.setCombineAnimListener(null)
    DeviceScreenshotHelper.removeTemplateViewSafely(
        largeScreenshotContainer, templateView
    )
    // The callback runs last, so it sees both stored bitmaps and the template view already
    // detached.
    onScreenshotsCaptured.invoke(
        screenshots,
        DeviceScreenshotHelper.SCREENSHOT_LARGE_LAND
    )
}
