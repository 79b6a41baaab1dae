/*
 * Finishes the small screenshot step. It resets the holder's bitmaps and stores the new wallpaper
 * and screenshot, either of which may be null. It then clears the template view's listener,
 * removes the view from its container, and reports completion with the small type.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap
import android.util.Log
import android.view.ViewGroup
import com.miui.keyguard.editor.edit.base.BaseTemplateView

internal suspend fun onSmallScreenshotCaptured(
    screenshots: Screenshots,
    templateView: BaseTemplateView,
    smallScreenshotContainer: ViewGroup,
    onScreenshotsCaptured: suspend (Screenshots, Int) -> Unit,
    errorCode: Int,
    bitmap: Bitmap?,
    wallpaperScreenshot: Bitmap?,
) {
    screenshots.resetBitmap()
    Log.d("Keyguard-Editor-DeviceScreenshotHelper", "small screenshot finish: errorCode=$errorCode")
    screenshots.smallWallpaper = wallpaperScreenshot
    screenshots.small = bitmap
    templateView.setCombineAnimListener(null)
    DeviceScreenshotHelper.removeTemplateViewSafely(
        smallScreenshotContainer, templateView
    )
    // The callback runs last, so it sees the stored bitmaps and the view already removed.
    onScreenshotsCaptured.invoke(
        screenshots,
        DeviceScreenshotHelper.SCREENSHOT_SMALL
    )
}
