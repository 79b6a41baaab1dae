/*
 * Fills a Screenshots result with the preset wallpapers that suit the device type, then hands it
 * to the callback. It can be passed as a (Screenshots) -> Unit function. Each wallpaper sits in a
 * Ref holder that is read only when invoke runs, so bitmaps stored after construction are the ones
 * attached.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Screenshots

import kotlin.jvm.internal.Ref

internal class WallpaperApplier(
    private val controller: TemplateApplyController,
    private val presetWallpaperLargePort: Ref.ObjectRef<Bitmap?>,
    private val presetWallpaperLargeLand: Ref.ObjectRef<Bitmap?>,
    private val presetWallpaper: Ref.ObjectRef<Bitmap?>,
    private val callback: ScreenshotCallback
) : Function1<Screenshots, Unit> {
    override fun invoke(screenshots: Screenshots) {
        Log.i(controller.TAG, "screenshotWithCurrentPreview -> screenshots = $screenshots")
        // Attach the preset wallpapers that fit the device's screen layout
        when {
            // Pad is checked before fold, so a device that reports both gets only the two large
            // wallpapers.
            DeviceUtil.isPad() -> {
                screenshots.largePortWallpaper = presetWallpaperLargePort.element
                screenshots.largeLandWallpaper = presetWallpaperLargeLand.element
            }

            DeviceUtil.isFold() -> {
                screenshots.smallWallpaper = presetWallpaper.element
                screenshots.largePortWallpaper = presetWallpaperLargePort.element
                screenshots.largeLandWallpaper = presetWallpaperLargeLand.element
            }

            else -> {
                // Other devices pass the small preset, which may be null, to the screenshot along
                // with the activity.
                screenshots.setCurrentWallpaperScreenshot(controller.activity, presetWallpaper.element)
            }
        }
        // Runs after every branch, once the wallpapers are attached.
        callback.onScreenshotComplete(screenshots)
    }
}
