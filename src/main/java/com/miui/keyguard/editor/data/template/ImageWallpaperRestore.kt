/*
 * Applies a backed-up image wallpaper for the lock or home screen. It reads the WebP file written
 * by ImageWallpaperBackup and passes it to WallpaperController together with effect flags from the
 * stored WallpaperInfo. It returns false when there is no usable file, so the restore managers can
 * fall through to their next option. After a successful apply the backup file is deleted, so each
 * backup is consumed once.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_HOME
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil

class ImageWallpaperRestore(
    context: Context,
    wallpaperInfo: WallpaperInfo,
    filePathGenerator: TemplateFilePathGenerator,
) : BaseWallpaperRestore(context, wallpaperInfo, filePathGenerator) {

    fun restore(isLockScreen: Boolean): Boolean {
        val wallpaperPath = if (isLockScreen) {
            filePathGenerator.generateTemplateBackupFilePath(WALLPAPER)
        } else {
            filePathGenerator.generateTemplateBackupFilePath(WALLPAPER_HOME)
        }
        // A missing file is the normal case of having no image backup, and it returns false
        // without touching anything.
        if (!FileUtil.isFileExist(wallpaperPath)) {
            Log.w("Keyguard-Editor-BackupManager", "ImageWallpaperRestore::restore: path is not exist,path is $wallpaperPath")
            return false
        }

        val wallpaper = BitmapUtil.fromFile(wallpaperPath)
        // An undecodable file is deleted so it does not fail the same way on the next restore
        // attempt.
        if (wallpaper == null) {
            Log.w("Keyguard-Editor-BackupManager", "ImageWallpaperRestore::restore: wallpaper = null")
            FileUtil.delete(wallpaperPath)
            return false
        }

        val isSupportMatting = TemplateDataUtil.isSupportMatting(context)
        Log.i(
            "Keyguard-Editor-BackupManager",
            "ImageWallpaperRestore::restore: magicType = ${wallpaperInfo.magicType}," +
                    "isLock = $isLockScreen," +
                    "isNeedDark = ${wallpaperInfo.isNeedDark}," +
                    "enableBlur = ${wallpaperInfo.enableBlur}," +
                    "isSupportMatting = $isSupportMatting," +
                    "enableDoodle = ${wallpaperInfo.enableDoodle}," +
                    "wallpaper.width = ${wallpaper.width}," +
                    "wallpaper.height = ${wallpaper.height}"
        )

        val wallpaperController = WallpaperController.getInstance(context)
        // The decoded bitmap's own dimensions are passed as the origin size. The file always counts
        // as changed, and matting follows the current device's support rather than the stored info.
        wallpaperController.applyImageLockWallpaper(
            wallpaper = wallpaper,
            wallpaperId = wallpaperInfo.magicType,
            isLock = isLockScreen,
            isPreview = true,
            isEffectEnabled = wallpaperInfo.isNeedDark,
            enableBlur = wallpaperInfo.enableBlur,
            isSuperWallpaper = isSupportMatting,
            clockStyle = wallpaperInfo.enableDoodle,
            originWallpaperWH = wallpaper.width.toFloat() to wallpaper.height.toFloat(),
            param = WallpaperApplyParam.defaultInstance(),
            applyAll = false,
        )
        // The file is deleted only after the apply call returns; if that call throws, the file
        // stays and the exception propagates.
        FileUtil.delete(wallpaperPath)
        Log.i("Keyguard-Editor-BackupManager", "ImageWallpaperRestore::restore: restore wallpaper end,isLock = $isLockScreen")
        // True means the apply was issued; this method does not wait for the wallpaper change to
        // be reported.
        return true
    }
}
