package com.miui.keyguard.editor.data.template

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.CROPPED_FRONT_BACK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.FRONT_BACK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SUBJECT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.WALLPAPER
import com.miui.keyguard.editor.edit.wallpaper.GLRenderHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.segment.getDefaultCoroutineScope
import com.miui.keyguard.editor.utils.segment.runSyncWithTimeOut
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class TemplateApiImpl(
    private val context: Context,
    private val filePathGenerator: TemplateFilePathGenerator
) : TemplateApi {

    private companion object {
        const val TAG: String = "Keyguard-Editor-TemplateApiImpl"
    }

    private fun isScreenshotFilesExist(
        first: String?,
        second: String?,
        third: String?
    ): Boolean = when {
        // The branch order matters because the first matching device check wins. Each device type
        // needs a different set of screenshot files; for example, a pad needs only the second and
        // third.
        DeviceUtil.isPhone() -> FileUtil.isFileExist(first)
        DeviceUtil.isJ18() -> FileUtil.isFileExist(first) && FileUtil.isFileExist(second)
        DeviceUtil.isFold() -> FileUtil.isFileExist(first) && FileUtil.isFileExist(second) && FileUtil.isFileExist(third)
        DeviceUtil.isPad() -> FileUtil.isFileExist(second) && FileUtil.isFileExist(third)
        else -> FileUtil.isFileExist(first)
    }

    private fun isScreenshotCopyErrorHistory(
        foldFullScreenBitmapPath: String?,
        foldLeftSmallBitmapPath: String?,
        foldRightSmallBitmapPath: String?
    ): Boolean = when {
        // This uses the same per-device slots as isScreenshotFilesExist, but it checks for null
        // paths instead of missing files. Unknown device types never report an error.
        DeviceUtil.isPhone() -> foldFullScreenBitmapPath == null
        DeviceUtil.isJ18() -> foldFullScreenBitmapPath == null || foldLeftSmallBitmapPath == null
        DeviceUtil.isFold() -> foldFullScreenBitmapPath == null || foldLeftSmallBitmapPath == null || foldRightSmallBitmapPath == null
        DeviceUtil.isPad() -> foldLeftSmallBitmapPath == null || foldRightSmallBitmapPath == null
        else -> false
    }

    private fun getSuperWallpaperName(): String? {
        val info = WallpaperManager.getInstance(context).wallpaperInfo
        val packageName = info?.packageName
        // Returns null when there is no live wallpaper or its package is not a known super
        // wallpaper.
        if (!TextUtils.isEmpty(packageName)) {
            if (Wallpaper.superWallpaperPackageHashMap.containsKey(packageName)) {
                return Wallpaper.superWallpaperPackageHashMap[packageName]
            }
        }
        Log.w(TAG, "getSuperWallpaperName: wallpaper pkg $packageName is not in wallpapers")
        return null
    }

    private fun saveTemplateConfig(config: CommonConfig, targetFile: String): Boolean {
        return FileUtil.saveFile(targetFile, GSON_SINGLETON.toJson(config))
    }

    @Throws(IOException::class)
    private fun tryLoadDepthWallpaper(config: CommonConfig) {
        if (MagicType.isFrontBack(config.lockscreenInfo.wallpaperInfo?.magicType)) {
            // A front-back type with no path cannot be rendered, so the magic type is reset
            // instead.
            if (config.lockscreenInfo.wallpaperInfo?.frontBack.isNullOrEmpty()) {
                config.lockscreenInfo.wallpaperInfo?.resetMagicType("null path")
            } else {
                config.lockscreenInfo.wallpaperInfo?.frontBack?.let {
                    config.lockscreenInfo.wallpaperInfo?.frontBackBitmap = GLRenderHelper.getCachedAlphaDepth(
                        it, fileName = FRONT_BACK.fileName
                    )
                    // A failed load downgrades the wallpaper to a plain type so later code never
                    // sees a front-back type without its bitmap.
                    if (config.lockscreenInfo.wallpaperInfo?.frontBackBitmap == null) {
                        config.lockscreenInfo.wallpaperInfo?.resetMagicType("load failed")
                    }
                }
                // The cropped bitmap is loaded even if the full front-back load just failed, and a
                // null result here does not reset the magic type.
                config.lockscreenInfo.wallpaperInfo?.croppedFrontBack?.let {
                    config.lockscreenInfo.wallpaperInfo?.croppedFrontBackBitmap =
                        GLRenderHelper.getCachedAlphaDepth(it, fileName = CROPPED_FRONT_BACK.fileName)
                }
            }
        }
    }

    private fun tryLoadSubjectBitmap(
        config: CommonConfig,
        isCurrentTemplate: Boolean,
        isPresetTemplate: Boolean,
        isCorpTemplate: Boolean = false
    ) {
        Log.d(TAG, "tryLoadSubjectBitmap: config=$config")
        val wallpaperInfo = config.lockscreenInfo.wallpaperInfo
        if (wallpaperInfo == null) {
            Log.w(TAG, "tryLoadSubjectBitmap: wallpaper info == null")
            return
        }
        Log.d(
            TAG,
            "tryLoadSubjectBitmap: current=$isCurrentTemplate,isPreset=$isPresetTemplate,corp=$isCorpTemplate,thirdPartyTheme=${config.lockscreenInfo.isThirdPartyTheme}," +
                "depthVideo=${MagicType.isDepthVideo(wallpaperInfo.magicType)}"
        )
        // Precedence is preset, then current, then history, so a preset flag wins even when the
        // template is also current.
        wallpaperInfo.subjectBitmap = when {
            isPresetTemplate -> TemplatePreviewImageComposer.composeSubjectImage(wallpaperInfo)
            isCurrentTemplate -> {
                // A linkage video lock wallpaper always gets a null subject.
                if (WallpaperController.getInstance(context).lockWallpaperType == "linkage_video") {
                    null
                } else {
                    if (isCorpTemplate) {
                        BitmapUtil.fromFile(
                            getCurrentWallpaperPathSafely(
                                config.lockscreenInfo.wallpaperInfo,
                                CROP_SUBJECT
                            ), context = context
                        )
                    } else {
                        loadCurrentTemplateSubjectCompat(config)
                    }
                }
            }
            else -> {
                loadHistoryTemplateSubjectCompat(wallpaperInfo)
            }
        }
    }

    /*
     * @param config 最新的CommonConfig相关的数据
     * */
    private fun loadCurrentTemplateSubjectCompat(config: CommonConfig?): Bitmap? {
        Log.i(TAG, "loadCurrentTemplateSubjectCompat: ")
        // The saved SUBJECT file is only used when the editor itself set the lock wallpaper;
        // otherwise that file may not match the current wallpaper.
        val currentSubjectPath = if (isEditorSetLockWallpaper()) {
            filePathGenerator.generateCurrentTemplateFilePath(SUBJECT)
        } else null
        var subjectBitmap =
            if (currentSubjectPath == null) null
            else if (Process.isKeyguardeditorProcess()) {
                Log.i(TAG, "loadCurrentTemplateSubjectCompat: subject exists, load it from aod")
                BitmapUtil.fromFile(currentSubjectPath)
            } else {
                Log.i(
                    TAG,
                    "loadCurrentTemplateSubjectCompat: subject exists, load it from provider"
                )
                TemplateDataUtil.getTemplateBitmapByProvider(context, currentSubjectPath)
            }
        if (subjectBitmap == null) {
            Log.i(TAG, "loadCurrentTemplateSubjectCompat: load from mask")
            subjectBitmap = if (Process.isKeyguardeditorProcess()) {
                val subjectExists = FileUtil.isFileExist(config?.lockscreenInfo?.wallpaperInfo?.subject)
                // Composing needs the subject file, and is skipped for gallery-set wallpapers and
                // depth videos, which leave the subject as null.
                if (subjectExists && !isGallerySetLockWallpaper() && !MagicType.isDepthVideo(config?.lockscreenInfo?.wallpaperInfo?.magicType)) {
                    TemplatePreviewImageComposer.composeSubjectImage(
                        getCurrentWallpaperPathSafely(
                            config?.lockscreenInfo?.wallpaperInfo,
                            WALLPAPER
                        ),
                        getCurrentWallpaperPathSafely(
                            config?.lockscreenInfo?.wallpaperInfo,
                            SUBJECT_MASK
                        ),
                        false
                    )
                } else {
                    Log.w(
                        TAG,
                        "loadCurrentTemplateSubjectCompat: third part set wallpaper and no mask"
                    )
                    null
                }
            } else {
                // Outside the editor process both the subject mask and the source path are
                // required; if either is null, no subject is returned.
                val subjectPath = config?.lockscreenInfo?.wallpaperInfo?.subject ?: return null
                val wallpaperPath = config?.lockscreenInfo?.wallpaperInfo?.source ?: return null
                val subjectMaskBitmap = TemplateDataUtil.getTemplateBitmapByProvider(context, subjectPath)
                val wallpaperBitmap = TemplateDataUtil.getTemplateBitmapByProvider(context, wallpaperPath)
                // Both bitmaps must load; one alone cannot produce a subject.
                if (subjectMaskBitmap == null || wallpaperBitmap == null) {
                    Log.w(
                        TAG,
                        "loadCurrentTemplateSubjectCompat: wallpaper is ${wallpaperBitmap != null},subjectMask is ${subjectMaskBitmap != null}"
                    )
                    null
                } else {
                    TemplatePreviewImageComposer.composeSubjectImage(
                        wallpaperBitmap,
                        subjectMaskBitmap
                    ).also {
                        Log.i(TAG, "loadCurrentTemplateSubjectCompat: load from provider bitmap = ${(it != null)}")
                    }
                }
            }
        }
        return subjectBitmap
    }

    /*
     * @param wallpaperInfo 用于读取备份的 subject
     * @return subject bitmap
     *
     * 需要兼容历史上保存为 subject_mask 的数据结构，这里统一处理了
     *
     * */
    private fun loadHistoryTemplateSubjectCompat(wallpaperInfo: WallpaperInfo): Bitmap? {
        Log.i(TAG, "loadHistoryTemplateSubjectCompat: wallpaperInfo=$wallpaperInfo")
        val subjectPath = wallpaperInfo.subject ?: return null
        // A non-null subject with a null source throws NullPointerException here, before any file
        // is read.
        val sourcePath = wallpaperInfo.source!!
        // A path ending in the SUBJECT file name is an already-cut subject; any other path is
        // treated as an older mask and composed over the source.
        val subject: Bitmap? = if (subjectPath.endsWith(SUBJECT.fileName)) {
            Log.i(TAG, "loadHistoryTemplateSubjectCompat: load from subject")
            BitmapUtil.fromFile(subjectPath)
        } else {
            Log.i(TAG, "loadHistoryTemplateSubjectCompat: load from mask")
            TemplatePreviewImageComposer.composeSubjectImage(
                sourcePath,
                subjectPath,
                false
            )
        }
        return subject
    }

    /*
     * 同步方法，不建议直接使用
     * @param source 源文件路径
     * @param target 目标文件路径
     * */
    private fun copyFile(
        source: String?,
        target: String?,
        isSuperWallpaper: Boolean = false,
        timeOut: Long = -1,
        exitWhenTimeOut: Boolean = true,
        overwrite: Boolean = false
    ): String? {
        if (source.isNullOrEmpty() || target.isNullOrEmpty()) {
            Log.w(
                TAG,
                "copyFile failed: source or target is empty. source=$source,target=$target"
            )
            return null
        }
        Log.i(TAG, "copyFile: start copy file to $target")
        // Super wallpaper sources are resolved to a preset path and are not checked for existence.
        val sourcePath: String = if (isSuperWallpaper) {
            TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(source)
        } else {
            if (!File(source).exists()) {
                Log.w(TAG, "copyFile failed: source file not exists. source = $source")
                return null
            }
            source
        }
        // Any positive timeout runs the copy on IO with a fixed 1s limit
        val copyResult = if (timeOut > 0) {
            runSyncWithTimeOut(Dispatchers.IO, 1000L, exitWhenTimeOut) {
                FileUtil.copyFile(
                    sourcePath, target, overwrite
                )
            }
        } else {
            FileUtil.copyFile(sourcePath, target)
        }
        Log.i(
            TAG,
            "copyFile: copy file from $source to $target completed, result $copyResult"
        )
        // A null result, as from a timeout, and a false result both map to null, so callers only
        // get the target back on success.
        return if (copyResult == true) target else null
    }

    /**
     * An exception in the block becomes a null result, so callers can tell "threw" (null) apart
     * from "returned false".
     */
    private fun runAsync(block: () -> Boolean): Deferred<Boolean?> {
        return getDefaultCoroutineScope().async(Dispatchers.IO) {
            runCatching {
                block()
            }.getOrElse {
                Log.w(TAG, "runAsync failed: ", it)
                null
            }
        }
    }

    /*
     * 同步方法，不建议直接使用
     * @param bitmap 待打印截图
     * @param path 打印地址
     * */
    private fun copyBitmap(
        bitmap: Bitmap?,
        path: String?,
        isNeedCompress: Boolean = false,
        timeOutMillis: Long = 0,
        exitWhenTimeOut: Boolean = false,
        overwrite: Boolean = false
    ): String? {
        // A null path or bitmap returns null without writing anything.
        if (path == null || bitmap == null) return null
        val result = runSyncWithTimeOut(
            Dispatchers.IO,
            timeOutMillis,
            true
        ) {
            BitmapUtil.saveBitmap(bitmap, path, isNeedCompress, overwrite, exitWhenTimeOut)
        }
        // Only an explicit true counts as success; anything else yields null.
        return if (result == true) path else null
    }

    override fun cropBitmap(bitmap: Bitmap, positionInfo: WallpaperPositionInfo, isWallpaper: Boolean): Bitmap {
        // The arguments are passed as left, right, top, bottom. toInt truncates toward zero, so
        // 10.9 becomes 10.
        return BitmapUtil.cropBitmap(
            bitmap,
            positionInfo.left.toInt(),
            positionInfo.right.toInt(),
            positionInfo.top.toInt(),
            positionInfo.bottom.toInt()
        ) ?: throw NullPointerException("crop ${if (isWallpaper) "wallpaper" else "subject"} is null !")
    }

}
