/*
 * Bundles the lock, home and colour-picking bitmaps with their source; the mutable bitmaps start
 * null and can be assigned after construction.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap

data class WallpaperSource(
    val lockWallpaper: Bitmap?,
    val homeWallpaper: Bitmap?,
    val wallpaperForPickColor: Bitmap?,
    val source: LockWallpaperSource
) {
    var videoDeepSubject: Bitmap? = null
    var sensorSmallWallpaper: Bitmap? = null
    var sensorLargeWallpaper: Bitmap? = null
}
