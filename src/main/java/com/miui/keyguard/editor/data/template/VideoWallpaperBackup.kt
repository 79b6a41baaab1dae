/*
 * Saves the current lock or home video wallpaper so it can be put back later, pairing a WebP
 * preview image with a copy of the video file. Both come from WallpaperController, and the target
 * paths come from TemplateFilePathGenerator's backup types, the same paths VideoWallpaperRestore
 * reads.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil

class VideoWallpaperBackup(
    context: Context,
    filePathGenerator: TemplateFilePathGenerator
) : BaseWallpaperBackup(context, filePathGenerator) {

    /**
     * The lock or home preview bitmap acts as a gate: only when it is present are both the WebP
     * preview and the video copy written. Otherwise a warning is logged and this call writes no
     * backup files.
     */
    override fun backup(isLock: Boolean) {
        val instance = WallpaperController.getInstance(context)
        val wallpaperBitmap = if (isLock) {
            instance.lockWallpaperPreview
        } else {
            instance.homeWallpaperPreview
        }
        val wallpaperBackupPath = if (isLock) {
            filePathGenerator.generateTemplateBackupFilePath(
                TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER
            )
        } else {
            filePathGenerator.generateTemplateBackupFilePath(
                TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_HOME
            )
        }
        wallpaperBitmap?.let {
            Log.i(
                TAG,
                "VideoWallpaperBackup::backup: backup wallpaper," +
                        "isLock is $isLock,wallpaperBackupPath is $wallpaperBackupPath"
            )
            BitmapUtil.toWebp(it, wallpaperBackupPath)
            val videoWallpaperBackupPath = if (isLock) {
                filePathGenerator.generateTemplateBackupFilePath(
                    TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_VIDEO
                )
            } else {
                filePathGenerator.generateTemplateBackupFilePath(
                    TemplateFilePathGenerator.TemplateBackupFileType.WALLPAPER_HOME_VIDEO
                )
            }
            val instanceWallpaper = WallpaperController.getInstance(context)
            // The lock screen asks for the origin path with WallpaperWhich.LockWhich, while the
            // home screen reads a dedicated property; the file at that path is copied unchanged to
            // the video backup path.
            val videoWallpaperOriginPath = if (isLock) {
                instanceWallpaper.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich)
            } else {
                instanceWallpaper.homeVideoWallpaperOriginPath
            }
            Log.i(
                TAG,
                "VideoWallpaperBackup::backup: backup video wallpaper," +
                        "path is $videoWallpaperOriginPath" +
                        ",videoWallpaperBackupPath is $videoWallpaperBackupPath,isLock is $isLock"
            )
            FileUtil.copyFile(videoWallpaperOriginPath, videoWallpaperBackupPath)
        } ?: Log.w(TAG, "VideoWallpaperBackup::backup: backup wallpaper is null,isLock is $isLock")
    }

    companion object {
        private const val TAG = "Keyguard-Editor-BackupManager"
    }
}
