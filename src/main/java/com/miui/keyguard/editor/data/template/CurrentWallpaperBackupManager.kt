package com.miui.keyguard.editor.data.template

import android.content.Context
import com.miui.keyguard.editor.data.bean.WallpaperInfo

class CurrentWallpaperBackupManager {

    /**
     * The lock wallpaper is backed up before home. The boolean passed is the isLock flag.
     */
    fun backup(
        context: Context,
        filePathGenerator: TemplateFilePathGenerator
    ) {
        LockBackupManager(context, filePathGenerator).backup(true)
        HomeBackupManager(context, filePathGenerator).backup(false)
    }

    /**
     * Restores only the lock wallpaper; home goes through restoreHome.
     */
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
