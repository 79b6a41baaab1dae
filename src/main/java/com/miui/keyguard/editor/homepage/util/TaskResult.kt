/*
 * Bundles the wallpaper type, a video flag, a gallery status and four nullable bitmaps in
 * read-only properties, with data-class equality and copy.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap

data class TaskResult(
    val currentWallpaperType: String?,
    val isVideoWallpaper: Boolean,
    val galleryStatus: Int,
    val historyScreenshot: Bitmap?,
    val historyWallpaperScreenshot: Bitmap?,
    val presetWallpaper: Bitmap?,
    val historyWallpaper: Bitmap?
)
