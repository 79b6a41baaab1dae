/*
 * Reads the lock screen wallpaper type from the wallpaper controller on a background dispatcher.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context

import com.miui.keyguard.editor.edit.wallpaper.WallpaperController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TemplateApplier.lockWallpaperType(context: Context): String? {
    // Switching to Dispatchers.Default keeps the controller lookup off the caller's thread, and
    // the suspend call resumes with its result.
    return withContext(Dispatchers.Default) {
        WallpaperController.getInstance(context).lockWallpaperType
    }
}
