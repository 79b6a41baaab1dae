/*
 * Carries an optional depth wallpaper bitmap for wallpaper editing.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.graphics.Bitmap

data class WallpaperEditParam(
    val depthWallpaper: Bitmap?,
)
