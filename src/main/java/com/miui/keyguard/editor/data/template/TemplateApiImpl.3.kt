package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.LargeScreenHierarchyEnable
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.createScreenHierarchyEnable
import com.miui.keyguard.editor.data.bean.presetAvoidResult
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.edit.base.DepthPresetDownloadManager
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.ThemeUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Every template apply runs under the injected mutex, so applies that share the mutex never
 * interleave their file copies or config writes.
 */
class TemplateApiImpl(
    internal val context: Context,
    internal val filePathGenerator: TemplateFilePathGenerator,
    private val mutex: Mutex
) : TemplateApi {

    companion object {
        const val WALLPAPER_CHANGED_TIME_OUT = 1000L
        const val TAG = "Keyguard-Editor-TemplateApiImpl"
    }


    /**
     * Written by this class around the two separate wallpaper applies and marked volatile so reads
     * on other threads see the latest value.
     */
    @Volatile
    private var canDeleteWhenApplying = false

    /**
     * Returns true on success, when the template is already current, or when a third-party
     * wallpaper only triggers the toast. Apply status goes to 1 on entry and to 2 on every exit
     * path.
     */
    override suspend fun applyHomePageTemplate(
        configFilePath: String?,
        isPresetTemplate: Boolean,
        source: ScreenshotSource,
        templateId: Long,
        fromMain: Boolean,
        waitResult: Boolean,
        delayRefreshTime: Int,
        configCacheData: CommonConfig?,
        configCacheType: Int,
    ): Boolean = mutex.withLock {
        EditorActivityViewModel.updateApplyStatusClone(1)
        Log.i(
            TAG,
            "applyTemplate: apply template from main $fromMain"
        )
        // The current template is already applied, so nothing is copied or rewritten.
        if (TemplateSource.isFromCurrentTemplate(templateId)) {
            Log.i(
                TAG,
                "applyTemplate: apply current template form main"
            )
            EditorActivityViewModel.updateApplyStatusClone(2)
            return@withLock true
        }
        // The history entry and its timestamp are read before makeCurrentTemplateToHistory runs.
        // The timestamp is only used at the end, by tryDeleteHistoryTemplateFiles.
        val previewHistoryTemplate = getHistoryTemplate(templateId)
        val historyLastModifiedTime = previewHistoryTemplate?.lastModifiedTime
        // A failure here aborts before any wallpaper or screenshot file is copied.
        try {
            makeCurrentTemplateToHistory(templateId)
        } catch (e: Exception) {
            Log.e(
                TAG,
                "applyTemplate error : " + e.message
            )
            EditorActivityViewModel.updateApplyStatusClone(2)
            return@withLock false
        }
        val config: CommonConfig
        // A cached config wins over configFilePath. It is the same object the caller passed in, so
        // every mutation below also changes the caller's instance.
        if (configCacheData == null) {
            Log.d(
                TAG,
                "applyHomePageTemplate: use configUri"
            )
            val configResult =
                TemplateDataUtil.getTemplateConfig(
                    context,
                    configFilePath,
                    isPresetTemplate,
                    configCacheType
                )
            if (configResult == null) {
                Log.w(
                    TAG,
                    "applyTemplate: applyConfig is null"
                )
                EditorActivityViewModel.updateApplyStatusClone(2)
                return@withLock false
            }
            config = configResult
        } else {
            Log.d(
                TAG,
                "applyHomePageTemplate: use cache config"
            )
            config = configCacheData
        }

        imageToVideoIfPresetDepthVideo(config, isPresetTemplate)

        val lockWallpaperType = config.lockscreenInfo.wallpaperInfo?.resourceType
        val homeWallpaperType = config.homeInfo.wallpaperInfo?.resourceType
        closeFashionGalleryIfNeeded(context, lockWallpaperType, homeWallpaperType)
        // Magic type 20000 is downgraded to 0 on devices without hierarchy support.
        var magicType = MagicType.makeTypeValid(config.lockscreenInfo.wallpaperInfo?.magicType)
        if (magicType == 20000
            && !DeviceUtil.isSupportHierarchyDevices()
        ) {
            magicType = 0
        }
        // 更新类型为真实类型
        if (magicType != config.lockscreenInfo.wallpaperInfo?.magicType) {
            config.lockscreenInfo.wallpaperInfo?.updateMagicType(magicType)
        }

        // Phones only, preset templates only, and only when the home wallpaper is an image.
        if (!DeviceUtil.isPad() && isPresetTemplate && config.homeInfo.wallpaperInfo?.resourceType == "image") {
            config.homeInfo.wallpaperInfo?.magicType = 30000
        }
        var callback: WallpaperChangedListener? = null
        // With a third-party wallpaper nothing is copied or applied. The config is still saved as
        // the current template below, and the method returns true.
        if (previewHistoryTemplate?.isThirdPartyWallpaper == true) {
            showCantApplyThirdPartyWallpaperToast()
        } else {
            val applyLockWallpaper = config.lockscreenInfo.wallpaperInfo
            val applyHomeWallpaper = config.homeInfo.wallpaperInfo
            // Both wallpaper infos are required. A null one aborts before any copy.
            if (applyLockWallpaper == null || applyHomeWallpaper == null) {
                Log.w(
                    TAG,
                    "applyTemplate: applyLockWallpaperInfo:" + (applyLockWallpaper == null) + " applyHomeWallpaperInfo:" + (applyHomeWallpaper == null)
                )
                EditorActivityViewModel.updateApplyStatusClone(2)
                return@withLock false
            }

            // 循环壁纸不保留景深类型
            if (FashionGalleryHelper.isLoop(context, true, applyLockWallpaper.extraInfo?.loopType)) {
                if (MagicType.isDepth(applyLockWallpaper.magicType)) {
                    applyLockWallpaper.resetMagicType("Gallery Installed")
                }
            }

            val isPresetDepthVideo =
                DepthPresetDownloadManager.isPresetDepthVideo(
                    config.lockscreenInfo.wallpaperInfo,
                    isPresetTemplate
                )
            // 预置壁纸处理
            if (isPresetTemplate && !isPresetDepthVideo) {
                // For presets other than depth video, source must be non-null, or the assertion
                // throws inside the lock.
                applyLockWallpaper.originResourcePath =
                    TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(applyLockWallpaper.source!!)
            }

            // copyFile returns null on failure. The nulls are checked only after all copies and
            // screenshots are done.
            val newLockWallpaperPath = copyFile(
                applyLockWallpaper.source,
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER),
                isPresetTemplate,
                WALLPAPER_CHANGED_TIME_OUT, true
            )
            val newHomeWallpaperPath = copyFile(
                applyHomeWallpaper.source,
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_HOME),
                isPresetTemplate,
                WALLPAPER_CHANGED_TIME_OUT, true
            )

            val newSmallScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.smallScreenshot,
                fallbackRelPath = source.historySmallScreenshotUri,
                filename = TemplateFileType.SMALL_SCREENSHOT
            )
            // Wallpaper screenshots fall back to the preset path for presets and to the history
            // path otherwise. They also get the new home wallpaper path and its position info.
            val newSmallWallpaperScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.smallWallpaperScreenshot,
                fallbackRelPath = if (isPresetTemplate) source.presetSmallWallpaperScreenshot else source.historySmallWallpaperScreenshotUri,
                filename = TemplateFileType.SMALL_WALLPAPER_SCREENSHOT,
                wallPaperPath = newHomeWallpaperPath,
                positionInfo = applyHomeWallpaper.positionInfo
            )
            val newLargePortraitScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largePortraitScreenshot,
                fallbackRelPath = source.historyLargePortraitScreenshotUri,
                filename = TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            )
            val newLargePortraitWallpaperScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largePortWallpaperScreenshot,
                fallbackRelPath = if (isPresetTemplate) source.presetLargePortWallpaperScreenshot else source.historyLargePortWallpaperScreenshotUri,
                filename = TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT,
                wallPaperPath = newHomeWallpaperPath,
                positionInfo = applyHomeWallpaper.positionInfo
            )
            val newLargeLandscapeScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largeLandscapeScreenshot,
                fallbackRelPath = source.historyLargeLandscapeScreenshotUri,
                filename = TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            )
            val newLargeLandscapeWallpaperScreenshotPath = saveScreenshotToCurrentDir(
                srcPath = source.largeLandWallpaperScreenshot,
                fallbackRelPath = if (isPresetTemplate) source.presetLargeLandWallpaperScreenshot else source.historyLargeLandWallpaperScreenshotUri,
                filename = TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT,
                wallPaperPath = newHomeWallpaperPath,
                positionInfo = applyHomeWallpaper.positionInfo
            )

            // 将深度视频截图的壁纸拷贝到当前模板目录
            val newVideoDepthScreenShotPath = copyFile(
                if (isPresetDepthVideo) applyLockWallpaper.source else applyLockWallpaper.depthVideoScreenShot,
                filePathGenerator.generateDepthVideoWallpaperFilePath(TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK),
                isPresetTemplate,
                WALLPAPER_CHANGED_TIME_OUT, true
            )?.also {
                // 增加创建文件的权限
                FileUtil.chmod(
                    TemplateFilePathGenerator.depthVideoWallpaperDirPath,
                    511
                )
                // 511 is 0777 in octal, meaning read, write and execute for everyone, on both the
                // directory and the file.
                FileUtil.chmod(
                    it,
                    511
                )
            }

            copyVideoForLivePhotoResource(config)

            // Precedence is the existing value, then one built from source, then a default.
            // presetAvoidResult is then always merged in.
            config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable =
                config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable
                    ?: createScreenHierarchyEnable(source)
            if (config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable == null) {
                config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable =
                    LargeScreenHierarchyEnable()
            }
            config.lockscreenInfo.wallpaperInfo?.largeScreenHierarchyEnable?.updateFrom(
                presetAvoidResult
            )

            // Each check covers the small, large portrait and large landscape variants. An error
            // in any of them aborts the apply.
            val smallScreenShotStatus = isScreenshotCopyError(newSmallScreenshotPath, newLargePortraitScreenshotPath, newLargeLandscapeScreenshotPath)
            val smallWallPaperScreenShotStatus = isScreenshotCopyError(newSmallWallpaperScreenshotPath,
                newLargePortraitWallpaperScreenshotPath, newLargeLandscapeWallpaperScreenshotPath)
            // The depth video screenshot is only logged here and never makes the apply fail.
            if (newLockWallpaperPath == null ||
                smallScreenShotStatus ||
                smallWallPaperScreenShotStatus
                || newHomeWallpaperPath == null
            ) {
                Log.w(
                    TAG,
                    "applyTemplate: " + "newHomeWallpaperPath=" + newHomeWallpaperPath
                            + " newLockWallpaperPath=" + newLockWallpaperPath
                            + ", newSmallScreenshotPath=" + newSmallScreenshotPath
                            + ",  newLargePortraitScreenshotPath=" + newLargePortraitScreenshotPath
                            + ",  newLargeLandscapeScreenshotPath=" + newLargeLandscapeScreenshotPath
                            + "  newSmallWallpaperScreenshotPath=" + newSmallWallpaperScreenshotPath
                            + ",  newLargePortraitWallpaperScreenshotPath=" + newLargePortraitWallpaperScreenshotPath
                            + ",  newLargeLandscapeWallpaperScreenshotPath=" + newLargeLandscapeWallpaperScreenshotPath
                            + " newVideoDepthScreenShotPath=" + newVideoDepthScreenShotPath
                )
                EditorActivityViewModel.updateApplyStatusClone(2)
                return@withLock false
            }
            val subjectMaskPath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT_MASK)
            val cropSubjectFilePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.CROP_SUBJECT)
            // 传给壁纸应用的主体图
            val composedSubjectBitmap: Bitmap?
            if (isPresetTemplate) {
                Log.i(
                    TAG,
                    "applyTemplate: compose preset subject files"
                )
                var cropSubjectBitmap = applyLockWallpaper.subjectBitmap
                // A cached subject bitmap is reused. Otherwise one is composed from the lock
                // wallpaper.
                if (cropSubjectBitmap == null) {
                    Log.d(
                        TAG,
                        "applyHomePageTemplate: use compose subject"
                    )
                    cropSubjectBitmap = TemplatePreviewImageComposer.composeSubjectImage(applyLockWallpaper, true)
                } else {
                    Log.d(
                        TAG,
                        "applyHomePageTemplate: use cache subject"
                    )
                }
                val mask = applyLockWallpaper.mask
                // For a preset depth video the subject is recomposed and saved as webp. The mask
                // file is removed and no composed bitmap goes to the wallpaper apply.
                if (isPresetDepthVideo) {
                    applyLockWallpaper.subjectBitmap = TemplatePreviewImageComposer.composeSubjectImage(applyLockWallpaper)
                    val corpSubject = copyBitmap(
                        applyLockWallpaper.subjectBitmap, cropSubjectFilePath,
                        isWebp = true, isDelete = true
                    )
                    Log.i(
                        TAG,
                        "applyTemplate: depthVideo corpSubject=$corpSubject"
                    )

                    // 增加创建文件的权限
                    FileUtil.chmod(
                        corpSubject,
                        511
                    )
                    applyLockWallpaper.cropSubject = corpSubject
                    FileUtil.delete(subjectMaskPath)
                    composedSubjectBitmap = null
                } else if (cropSubjectBitmap != null && mask != null) {
                    composedSubjectBitmap = tryComposeSubjectWithBackgroundColor(config, cropSubjectBitmap)
                    Log.i(
                        TAG,
                        "applyTemplate: save preset subject"
                    )
                    copyFile(
                        TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(mask), subjectMaskPath,
                        timeOut = WALLPAPER_CHANGED_TIME_OUT, needChmod = true
                    )
                    val saveResult = BitmapUtil.toWebp(
                        cropSubjectBitmap,
                        cropSubjectFilePath,
                        true
                    )
                    Log.i(
                        TAG,
                        "applyTemplate: save subject result $saveResult"
                    )

                    // 增加创建文件的权限
                    FileUtil.chmod(
                        cropSubjectFilePath,
                        511
                    )
                    applyLockWallpaper.subject = subjectMaskPath
                    applyLockWallpaper.cropSubject = cropSubjectFilePath
                } else {
                    Log.i(
                        TAG,
                        "applyTemplate: subject is null"
                    )
                    composedSubjectBitmap = null
                }
            } else {
                Log.i(
                    TAG,
                    "applyTemplate: copy history subject files"
                )
                // History templates copy their existing subject files instead of composing new
                // ones.
                val newSubjectPath =
                    copySubjectFromHistoryCompact(applyLockWallpaper.subject)
                val cropSubjectPath =
                    copyFile(
                        applyLockWallpaper.cropSubject,
                        cropSubjectFilePath,
                        timeOut = WALLPAPER_CHANGED_TIME_OUT, needChmod = true, isDelete = true
                    )
                composedSubjectBitmap = tryComposeSubjectWithBackgroundColor(config, cropSubjectPath)
                Log.i(
                    TAG,
                    "applyTemplate: newSubjectPath=$newSubjectPath,newCropSubjectPath=$cropSubjectPath"
                )

                // 增加创建文件的权限
                FileUtil.chmod(cropSubjectPath, 511)
                applyLockWallpaper.subject = newSubjectPath
                applyLockWallpaper.cropSubject = cropSubjectPath
            }
            // Sources are switched to the copied paths only here, because the copies above still
            // read the original lock source.
            applyLockWallpaper.source = newLockWallpaperPath
            applyHomeWallpaper.source = newHomeWallpaperPath

            setOwnerInfo(config.lockscreenInfo)
            clearDepthVideoData(config)
            // Registered before either wallpaper is applied and awaited near the end, after the
            // template state is saved.
            callback = registerWallpaperChangedListener(waitResult, config)

            val param = WallpaperApplyParam(
                null,
                null,
                null,
                -1,
                applyLockWallpaper.magicTypeHome,
                applyLockWallpaper.enableBlurHome
            )
            ThemeUtil.addHistoryWallpaper(
                context,
                applyLockWallpaper
            )
            // The home wallpaper joins the history only for non-preset templates whose
            // followStatus is 0.
            if (!isPresetTemplate && config.homeInfo.followStatus == 0) {
                ThemeUtil.addHistoryWallpaper(
                    context,
                    applyHomeWallpaper
                )
            }
            // Preset depth video always takes the single-apply path that sets the lock wallpaper
            // on both screens.
            if (!needApplyAll(composedSubjectBitmap, config) && !(isPresetTemplate && MagicType.isDepthVideo(applyLockWallpaper.magicType))) {
                // 桌面和锁屏分别设置壁纸
                canDeleteWhenApplying = false
                applyWallpaperWithInfo(
                    applyHomeWallpaper,
                    newHomeWallpaperPath,
                    false,
                    null,
                    null,
                    WallpaperApplyParam.defaultInstance(),
                    false
                )
                canDeleteWhenApplying = true
                applyWallpaperWithInfo(
                    applyLockWallpaper,
                    newLockWallpaperPath,
                    true,
                    composedSubjectBitmap,
                    WallpaperController.getPickWallpaperColorInfo(
                        config.lockscreenInfo.clockInfo.templateId,
                        config.lockscreenInfo.clockInfo.style,
                        config.lockscreenInfo.signatureInfo?.alignment
                    ),
                    param,
                    false
                )
            } else {
                // 锁屏壁纸同时应用到桌面
                applyWallpaperWithInfo(
                    applyLockWallpaper,
                    newLockWallpaperPath,
                    true,
                    composedSubjectBitmap,
                    WallpaperController.getPickWallpaperColorInfo(
                        config.lockscreenInfo.clockInfo.templateId,
                        config.lockscreenInfo.clockInfo.style,
                        config.lockscreenInfo.signatureInfo?.alignment
                    ),
                    param,
                    true
                )
                if (applyHomeWallpaper.resourceType == "video") {
                        // Copies the lock video for the home screen. If the copy fails, home keeps
                        // pointing at the lock's original resource.
                        val homePath = copyFile(
                            applyLockWallpaper.originResourcePath,
                            filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME),
                            timeOut = WALLPAPER_CHANGED_TIME_OUT, needChmod = true
                        )
                        applyHomeWallpaper.originResourcePath = homePath ?: applyLockWallpaper.originResourcePath
                } else {
                    applyHomeWallpaper.originResourcePath = applyLockWallpaper.originResourcePath
                }
                applyHomeWallpaper.sensorWallpaperPrams = applyLockWallpaper.sensorWallpaperPrams
                notifyGalleryOnApply(
                    false, applyHomeWallpaper.resourceType ?: "image", config.homeInfo.wallpaperInfo?.extraInfo?.loopType
                )
            }
        }
        // 将偏移量叠加到矩阵的平移分量上
        config.lockscreenInfo.wallpaperInfo?.positionInfo?.offset?.let { offset ->
            if (offset.size != 4) {
                return@let
            }
            // Only a 4-element offset is used, and only its first two values. Indices 2 and 5 of a
            // row-major 3x3 matrix are the X and Y translation. Offset [10, -4, a, b] adds 10 to
            // matrixArr[2] and -4 to matrixArr[5]. This runs after the wallpapers are applied, so
            // it only affects the saved config.
            config.lockscreenInfo.wallpaperInfo?.positionInfo?.matrixArr?.let {
                it[2] += offset[0]
                it[5] += offset[1]
            }
        }
        // The order is save template, update history, notify apps, wait for the wallpaper change,
        // and then delete old history files.
        updateCurrentTemplate(config, "apply from home")
        updateCurrentHistory(config)
        notifyAppsOnApplyStateChanged()
        // 等待壁纸切换完成
        callback?.waitWallpaperChanged(context)
        // Old history files are deleted only after the wallpaper change wait, using the timestamp
        // read before the current template moved to history.
        tryDeleteHistoryTemplateFiles(historyLastModifiedTime)
        Log.w(
            TAG,
            "applyHomePageTemplate: complete from main"
        )
        EditorActivityViewModel.updateApplyStatusClone(2)
        true
    }

}
