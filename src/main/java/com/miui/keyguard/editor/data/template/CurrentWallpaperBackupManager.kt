/*
 * Entry points that back up and restore the current wallpapers by creating new lock or home
 * managers for each call. A backup runs lock first, then home. A restore handles one screen at a
 * time.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceType
import miuix.device.DeviceUtils

class CurrentWallpaperBackupManager {

    fun backup(
        context: Context,
        filePathGenerator: TemplateFilePathGenerator
    ) {
        LockBackupManager(context, filePathGenerator).backup(true)
        HomeBackupManager(context, filePathGenerator).backup(false)
    }

    fun restoreLock(
        context: Context,
        lockWallpaperInfo: WallpaperInfo,
        filePathGenerator: TemplateFilePathGenerator
    ) {
        LockRestoreManager(context, lockWallpaperInfo, filePathGenerator).restore(true)
    }

    fun restoreHome(
        context: Context,
        homeWallpaperInfo: WallpaperInfo,
        filePathGenerator: TemplateFilePathGenerator
    ) {
        HomeRestoreManager(context, homeWallpaperInfo, filePathGenerator).restore(false)
    }

}

/**
 * Picks FOLD or PHONE from the device check and passes it, with the screen flag, to the
 * controller's own getWallpaperType overload.
 */
fun WallpaperController.getWallpaperType(isLockScreen: Boolean): String? = run {
    if (DeviceUtils.isFoldDevice()) getWallpaperType(DeviceType.FOLD, isLockScreen)
    else getWallpaperType(DeviceType.PHONE, isLockScreen)
}
