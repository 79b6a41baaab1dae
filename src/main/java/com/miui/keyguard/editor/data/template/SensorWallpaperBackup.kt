/*
 * Backs up a sensor wallpaper as three file copies into template backup paths. The first is the
 * original video for the lock or home screen. The other two are the sensor wallpaper's thumbnail
 * and small-screen thumbnail, read from WallpaperController's sensor params. No copy's result is
 * checked, and each copy is attempted in turn.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType.SENSOR_WALLPAPER_PREVIEW
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_VIDEO
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.FileUtil

class SensorWallpaperBackup(
    context: Context,
    filePathGenerator: TemplateFilePathGenerator,
) : BaseWallpaperBackup(context, filePathGenerator) {

    override fun backup(isLockScreen: Boolean) {
        //video
        val videoWallpaperBackupPath =
            filePathGenerator.generateTemplateBackupFilePath(WALLPAPER_VIDEO)
        val wallpaperController = WallpaperController.getInstance(context)
        val videoPath = wallpaperController.getVideoWallpaperOriginPath(
            if (isLockScreen) WallpaperWhich.LockWhich else WallpaperWhich.HomeWhich
        )
        Log.i(
            "Keyguard-Editor-BackupManager",
            "SensorWallpaperBackup::backup: backup sensor wallpaper," +
                    "path is $videoPath," +
                    "videoWallpaperBackupPath is $videoWallpaperBackupPath"
        )
        FileUtil.copyFile(videoPath, videoWallpaperBackupPath)

        //sensor
        val sensorThumbnailBackupPath =
            filePathGenerator.generateTemplateBackupFilePath(SENSOR_WALLPAPER_PREVIEW)
        // getSensorPrams returns a nullable pair, and only its second element is used; when that
        // is null, both thumbnail copies are still attempted with a null source path.
        val prams = wallpaperController.getSensorPrams(
            context, isLockScreen
        )?.second
        Log.i(
            "Keyguard-Editor-BackupManager",
            "SensorWallpaperBackup::backup: backup sensor wallpaper," +
                    "thumbnailPath is ${prams?.thumbnailPath}," +
                    "sensorThumbnailBackupPath is $sensorThumbnailBackupPath"
        )
        FileUtil.copyFile(prams?.thumbnailPath, sensorThumbnailBackupPath)

        //sensor small screen
        val sensorSmallScreenThumbnailBackupPath =
            filePathGenerator.generateTemplateBackupFilePath(SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN)
        Log.i(
            "Keyguard-Editor-BackupManager",
            "SensorWallpaperBackup::backup: backup sensor wallpaper," +
                    "smallThumbnailPath is ${prams?.smallThumbnailPath}," +
                    "sensorSmallThumbnailBackupPath is $sensorSmallScreenThumbnailBackupPath"
        )
        FileUtil.copyFile(prams?.smallThumbnailPath, sensorSmallScreenThumbnailBackupPath)
    }
}
