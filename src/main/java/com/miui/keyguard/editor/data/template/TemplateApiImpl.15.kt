package com.miui.keyguard.editor.data.template

import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.db.TemplateHistoryDao
import java.io.File

class TemplateApiImpl(private val templateDao: TemplateHistoryDao) : TemplateApi {

    private val defaultValue = "UNDEFINE"

    /**当前壁纸颜色模式，暗色模式true,亮色模式false*/
    private var isDarkWallpaper: Boolean = false

    /**当前模板的加载颜色*/
    private var currentTemplateLoadingColor: Int = 0

    // Files larger than 50 MB count as large.
    private fun isLargeFile(wallPath: String?): Boolean {
        // A null path, missing file or directory is never large.
        if (wallPath != null && File(wallPath).exists() && File(wallPath).isFile) {
            val maxSize = 50L
            // Whole megabytes, rounded down: 52,428,800 bytes gives 50, so a file counts as large
            // only from 51 MB.
            val size = File(wallPath).length() / (1024 * 1024)
            Log.i(TAG, "isLargeFile: $size")
            return size > maxSize
        }
        return false
    }

    private fun updateCurrentHistory(config: CommonConfig) {
        // Fields with no config value get the "UNDEFINE" placeholder; a missing wallpaper falls
        // back to type "image" and magic type 0.
        val originCurrent = TemplateHistoryConfig(
            config.lockscreenInfo.clockInfo.templateId,
            defaultValue,
            currentTemplateLoadingColor,
            defaultValue,
            defaultValue,
            defaultValue,
            defaultValue,
            defaultValue,
            defaultValue,
            false,
            false,
            config.lockscreenInfo.wallpaperInfo?.resourceType ?: "image",
            config.lockscreenInfo.wallpaperInfo?.originResourcePath,
            System.currentTimeMillis(),
            config.lockscreenInfo.templateName,
            1,
            config.lockscreenInfo.hideFlag,
            config.lockscreenInfo.wallpaperInfo?.magicType ?: 0,
            if (isDarkWallpaper) 1 else 0,
            config.lockscreenInfo.wallpaperInfo?.isAiGenerated ?: false
        )
        // Any DAO exception is caught here and never reaches the caller; on success the log shows
        // "null".
        val error = runCatching {
            templateDao.deleteAndUpdate(originCurrent)
        }.exceptionOrNull()
        Log.i(TAG, "updateCurrentHistory: ${error?.message}")
    }
}
