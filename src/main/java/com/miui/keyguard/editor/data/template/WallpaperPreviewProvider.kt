/*
 * Supplies the current wallpaper preview bitmap. It takes the lock preview when the info's type is
 * LOCK_WALLPAPER, and the home preview otherwise, including when the info is null.
 */
package com.miui.keyguard.editor.data.template

import android.app.Application
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperInfo

internal class WallpaperPreviewProvider(
    private val wallpaperInfo: WallpaperInfo?,
    private val templateApi: TemplateApiImpl
) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentWallpaper: processName=${Application.getProcessName()} getWallpaperPreview infoType=${wallpaperInfo?.infoType.toString()}")
        // A null wallpaperInfo makes this comparison false.
        return if (wallpaperInfo?.infoType == WallpaperInfoType.LOCK_WALLPAPER) {
            templateApi.getCurrentLockWallpaperPreview()
        } else {
            templateApi.getCurrentHomeWallpaperPreview()
        }
    }
}
