/*
 * Backs up the lock-screen wallpaper by looking up its type in WallpaperController and delegating
 * to the sensor, image or video backup for that type.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController

class LockBackupManager(
    context: Context,
    filePathGenerator: TemplateFilePathGenerator,
) : BaseWallpaperBackup(context, filePathGenerator) {

    override fun backup(isLockScreen: Boolean) {
        val lockWallpaperType = WallpaperController.getInstance(context).run {
            getWallpaperType(isLockScreen)
        }
        Log.w("Keyguard-Editor-BackupManager", "LockBackupManager::backup: lockWallpaperType is $lockWallpaperType")
        // Unlike HomeBackupManager, "sensor" is handled here; an unrecognized type makes backup a
        // no-op, and only the log above records it.
        val baseWallpaperBackup = when (lockWallpaperType) {
            "sensor",
            -> SensorWallpaperBackup(context, filePathGenerator)

            "image",
            -> ImageWallpaperBackup(context, filePathGenerator)

            "video",
            -> VideoWallpaperBackup(context, filePathGenerator)

            else -> null
        }

        baseWallpaperBackup?.backup(isLockScreen)
    }
}
