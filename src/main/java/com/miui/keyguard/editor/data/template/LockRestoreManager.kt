/*
 * Restores a lock-screen wallpaper from backup files by trying the sensor, video and image
 * restores in that order, returning true at the first success or false when none applies.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.bean.WallpaperInfo

class LockRestoreManager(
    context: Context,
    wallpaperInfo: WallpaperInfo,
    filePathGenerator: TemplateFilePathGenerator,
) : BaseWallpaperRestore(context, wallpaperInfo, filePathGenerator) {

    fun restore(isLockScreen: Boolean): Boolean {
        Log.w("Keyguard-Editor-BackupManager", "LockRestoreManager::restore: ")
        // The order sets priority when several backup files exist, because a later restore runs
        // only if every earlier one returned false.
        val sensorWallpaperRestore =
            SensorWallpaperRestore(context, wallpaperInfo, filePathGenerator)
        if (sensorWallpaperRestore.restore(isLockScreen)) {
            return true
        }

        val videoWallpaperRestore =
            VideoWallpaperRestore(context, wallpaperInfo, filePathGenerator)
        if (videoWallpaperRestore.restore(isLockScreen)) {
            return true
        }

        val imageWallpaperRestore =
            ImageWallpaperRestore(context, wallpaperInfo, filePathGenerator)
        if (imageWallpaperRestore.restore(isLockScreen)) {
            return true
        }
        return false
    }
}
