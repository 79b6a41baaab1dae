/*
 * Runs as a no-argument function: it fires the completion callback, removes one of two wallpaper
 * bitmaps from BitmapTempStore, then recycles the copy's subject bitmap and clears both of its
 * wallpaper bitmap fields.
 */
package com.miui.keyguard.editor.utils

import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.BitmapTempStore

class ScreenshotHideCallback(
    private val captureCompletedCallback: () -> Unit,
    private val originScreenshotWallpaperCache: String?,
    private val copied: CommonConfig
) : () -> Unit {
    override fun invoke() {
        captureCompletedCallback.invoke()
        // Drop the wallpaper cache that was not used as the screenshot origin
        if (originScreenshotWallpaperCache == "wallpaper_for_screenshot_history") {
            BitmapTempStore.getInstance()
                .removeBitmap("wallpaper_for_screenshot")
        } else {
            BitmapTempStore.getInstance()
                .removeBitmap("wallpaper_for_screenshot_history")
        }
        // Recycling happens while the field still holds the bitmap; clearing the fields afterwards
        // stops later readers from reaching the recycled bitmap.
        BitmapUtil.recycleBitmap(copied.lockscreenInfo.wallpaperInfo?.subjectBitmap, "copy subject")
        copied.lockscreenInfo.wallpaperInfo?.currentWallpaper = null
        copied.lockscreenInfo.wallpaperInfo?.subjectBitmap = null
    }

}
