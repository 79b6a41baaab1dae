/*
 * Callbacks for wallpaper binding and gesture end; the background check does nothing by default.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.graphics.Bitmap

interface WallpaperCallback {

    fun onFirstBindWallpaper(wallpaper: Bitmap?)

    fun checkNeedRemoveBackground() {}

    fun onGestureWallpaperEnd(bitmap: Bitmap?)
}
