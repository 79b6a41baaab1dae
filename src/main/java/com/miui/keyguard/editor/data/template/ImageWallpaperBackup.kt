/*
 * Saves the current lock or home image wallpaper as a WebP file at that screen's template backup
 * path, using the preview bitmap held by WallpaperController.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_HOME
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil

class ImageWallpaperBackup(
    context: Context,
    filePathGenerator: TemplateFilePathGenerator,
) : BaseWallpaperBackup(context, filePathGenerator) {

    override fun backup(isLockScreen: Boolean) {
        val wallpaperController = WallpaperController.getInstance(context)
        val wallpaper = if (isLockScreen) {
            wallpaperController.lockWallpaperPreview
        } else {
            wallpaperController.homeWallpaperPreview
        }
        // Lock and home use separate file types, WALLPAPER and WALLPAPER_HOME;
        // ImageWallpaperRestore reads them back with the same mapping.
        val wallpaperBackupPath = if (isLockScreen) {
            filePathGenerator.generateTemplateBackupFilePath(WALLPAPER)
        } else {
            filePathGenerator.generateTemplateBackupFilePath(WALLPAPER_HOME)
        }

        // A null preview writes nothing and only logs, so any earlier file at that path stays as
        // it is and a later restore may still apply it.
        if (wallpaper != null) {
            Log.i(
                "Keyguard-Editor-BackupManager",
                "ImageWallpaperBackup::backup: backup wallpaper," +
                        "isLock is $isLockScreen,wallpaperBackupPath is $wallpaperBackupPath"
            )
            BitmapUtil.toWebp(wallpaper, wallpaperBackupPath)
        } else {
            Log.w("Keyguard-Editor-BackupManager", "ImageWallpaperBackup::backup: backup wallpaper is null,isLock is $isLockScreen")
        }
    }
}
