/*
 * Restores a sensor wallpaper from template backup files. It points the sensor parameters at the
 * backed-up preview images and checks that both previews exist. It then passes the video path, the
 * decoded previews and the stored animation parameters to WallpaperController. Finally it deletes
 * the three backup files. The context, wallpaperInfo and filePathGenerator it uses come from the
 * BaseWallpaperRestore constructor.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.bean.SensorWallpaperPrams
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil

class SensorWallpaperRestore(context: Context, wallpaperInfo: WallpaperInfo, filePathGenerator: TemplateFilePathGenerator) : BaseWallpaperRestore(context, wallpaperInfo, filePathGenerator) {
    /**
     * Returns false without touching any file when the sensor params are missing or either preview
     * file is absent. Otherwise it returns true after the controller call, because that call's
     * outcome is not checked. isLock is passed through to the controller and the logs.
     */
    fun restore(isLock: Boolean): Boolean {
        if (wallpaperInfo.sensorWallpaperPrams == null) {
            Log.i("Keyguard-Editor-BackupManager", "SensorWallpaperRestore::restore: sensorWallpaperPrams = null,isLock = $isLock")
            return false
        }
        val sensorWallpaperPrams: SensorWallpaperPrams = wallpaperInfo.sensorWallpaperPrams ?: return false
        val videoPath = filePathGenerator.generateTemplateBackupFilePath(TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_VIDEO)
        // Overwrites the preview paths on the params object held by wallpaperInfo. These backup
        // locations stay on wallpaperInfo after restore returns, even though the files are deleted
        // below.
        sensorWallpaperPrams.thumbnailPath = filePathGenerator.generateTemplateBackupFilePath(TemplateFilePathGenerator.TemplateBackupFileType.SENSOR_WALLPAPER_PREVIEW)
        sensorWallpaperPrams.smallThumbnailPath = filePathGenerator.generateTemplateBackupFilePath(TemplateFilePathGenerator.TemplateBackupFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN)
        Log.i("Keyguard-Editor-BackupManager", "SensorWallpaperRestore::restore: sensorWallpaperPrams = $sensorWallpaperPrams,isLock = $isLock")
        val thumbnailExist = FileUtil.isFileExist(sensorWallpaperPrams.thumbnailPath)
        val smallThumbnailExist = FileUtil.isFileExist(sensorWallpaperPrams.smallThumbnailPath)
        Log.i("Keyguard-Editor-BackupManager", "SensorWallpaperRestore::restore: thumbnailExist = $thumbnailExist,smallThumbnailExist = $smallThumbnailExist,isLock = $isLock")
        // Both previews are required. On this early return the video and preview backup files stay
        // on disk.
        if (!thumbnailExist || !smallThumbnailExist) {
            return false
        }
        val allFrames = sensorWallpaperPrams.allFrames
        val smallFrames = sensorWallpaperPrams.smallFrames
        val stiffness = sensorWallpaperPrams.stiffness
        val magicType = wallpaperInfo.magicType
        Log.i("Keyguard-Editor-BackupManager", "SensorWallpaperRestore::restore: restore video wallpaper,allFrames = $allFrames,smallFrames = $smallFrames,stiffness = $stiffness,magicType = $magicType,isLock = $isLock")
        val wallpaperController = WallpaperController.getInstance(context)
        // Hands the controller the application context, not the caller's context.
        val applicationContext = context.applicationContext
        wallpaperController.setMiuiSensorWallpaper(applicationContext, videoPath, BitmapUtil.fromFile(sensorWallpaperPrams.thumbnailPath), BitmapUtil.fromFile(sensorWallpaperPrams.smallThumbnailPath), sensorWallpaperPrams.allFrames, sensorWallpaperPrams.smallFrames, sensorWallpaperPrams.stiffness, sensorWallpaperPrams.duration, sensorWallpaperPrams.factor, sensorWallpaperPrams.animType, wallpaperInfo.magicType, true, false, true, isLock)
        // Deletion runs only after setMiuiSensorWallpaper returns, so the controller can still
        // read the video and previews during the call.
        FileUtil.delete(videoPath)
        FileUtil.delete(sensorWallpaperPrams.thumbnailPath)
        FileUtil.delete(sensorWallpaperPrams.smallThumbnailPath)
        Log.i("Keyguard-Editor-BackupManager", "SensorWallpaperRestore::restore: restore video wallpaper end,isLock = $isLock")
        return true
    }
}
