/*
 * Backs up the home-screen wallpaper by asking WallpaperController for the current wallpaper type
 * and handing off to the matching image or video backup, which reuses this object's context and
 * path generator.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController

class HomeBackupManager(
    context: Context,
    filePathGenerator: TemplateFilePathGenerator,
) : BaseWallpaperBackup(context, filePathGenerator) {

    override fun backup(isLockScreen: Boolean) {
        val homeWallpaperType = WallpaperController.getInstance(context).run {
            getWallpaperType(isLockScreen)
        }
        Log.w("Keyguard-Editor-BackupManager", "HomeBackupManager::backup: homeWallpaperType is $homeWallpaperType")
        // Only "image" and "video" are handled here; any other type, including "sensor", yields
        // null, so nothing is written and only the log above records the type.
        val baseWallpaperBackup = when (homeWallpaperType) {
            "image",
            -> ImageWallpaperBackup(context, filePathGenerator)

            "video",
            -> VideoWallpaperBackup(context, filePathGenerator)

            else -> null
        }

        baseWallpaperBackup?.backup(isLockScreen)
    }
}
