package com.miui.keyguard.editor.data.template

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.db.TemplateHistoryDao
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.Wallpaper

class TemplateApiImpl : TemplateApi {
    private lateinit var context: Context
    private lateinit var filePathGenerator: TemplateFilePathGenerator
    private lateinit var templateDao: TemplateHistoryDao

    private var currentTemplateDualClock: Boolean = false
    private var currentTemplateLoadingColor = 0
    private var isDarkWallpaper = false

    companion object {
        private const val TAG: String = "Keyguard-Editor-TemplateApiImpl"
    }

    private fun makeCurrentTemplateToHistory(historyId: Long) {
        val currentConfig = getCurrentTemplateInternal(withWallpaperInfo = true, fromApply = false) ?: run {
            Log.w(TAG, "makeCurrentTemplateToHistory: currentConfig == null")
            return
        }

        val lockWallpaperInfo = currentConfig.lockscreenInfo.wallpaperInfo
        val homeWallpaperInfo = currentConfig.homeInfo.wallpaperInfo
        val currentSmallScreenshotPath =
            getCurrentWallpaperPathSafely(
                lockWallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT
            )
        val currentLargePortraitScreenshotPath =
            getCurrentWallpaperPathSafely(
                lockWallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            )
        val currentLargeLandscapeScreenshotPath =
            getCurrentWallpaperPathSafely(
                lockWallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            )

        // These early returns happen before any file is copied or deleted, so the current template
        // is left untouched.
        if (!isScreenshotFilesExist(
				currentSmallScreenshotPath,
				currentLargePortraitScreenshotPath,
				currentLargeLandscapeScreenshotPath
			)
		) {
            Log.e(TAG, "makeCurrentTemplateToHistory: screenshot files not exist")
            return
        }
        if (Wallpaper.unSupportToHistory(lockWallpaperInfo?.resourceType, homeWallpaperInfo?.resourceType)) {
            Log.w(
                TAG, "makeCurrentTemplateToHistory: " +
                        "wallpaper not support to history, delete " +
                        "!lock = ${lockWallpaperInfo?.resourceType}, home = ${homeWallpaperInfo?.resourceType}"
            )
            // Before returning for an unsupported wallpaper, the existing history row is removed
            // when the save came from a history entry. A failed delete is only logged.
            try {
                if (TemplateSource.isFromHistoryTemplate(historyId)) templateDao.delete(historyId)
            } catch (e: Exception) {
                Log.w(TAG, "makeCurrentTemplateToHistory: ", e)
            }
            return
        }

        val currentFolder = filePathGenerator.generateCurrentTemplateFolder()
        if (!FileUtil.isFileExist(currentFolder)) {
            Log.w(TAG, "makeCurrentTemplateToHistory current not exist,not need save to history")
            return
        }

        // One timestamp keys every history file of this entry and is also stored in the history
        // record. All files of one save must use this same value.
        val timestamp = System.currentTimeMillis()
        val currentWallpaperScreenshotSmallPath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT)
        val currentWallpaperScreenshotLargePortraitPath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT)
        val currentWallpaperScreenshotLargeLandscapePath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT)
        val currentWallpaperPathLock = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.WALLPAPER
        )
        val currentWallpaperPathHome = getCurrentWallpaperPathSafely(
            currentConfig.homeInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
        )
        val currentCropSubjectPath = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
        )
        val currentFrontBackPath = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.FRONT_BACK
        )
        val currentCroppedFrontBackPath = getCurrentWallpaperPathSafely(
            currentConfig.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.CROPPED_FRONT_BACK
        )
        val currentDepthVideoScreenshotPath =
            filePathGenerator.generateDepthVideoWallpaperFilePath(
                TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK
            )
        // Every copy uses a one-second timeout and a size check. A null result is treated as a
        // failed copy.
        val smallScreenshotUri = copyFile(
            currentSmallScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val largePortraitPathUri = copyFile(
            currentLargePortraitScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val largeLandscapeScreenshotUri = copyFile(
            currentLargeLandscapeScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val smallScreenshotWallpaperUri = copyFile(
            currentWallpaperScreenshotSmallPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val largePortraitScreenshotWallpaperUri = copyFile(
            currentWallpaperScreenshotLargePortraitPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val largeLandscapeScreenshotWallpaperUri = copyFile(
            currentWallpaperScreenshotLargeLandscapePath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val wallpaperUri = copyFile(
            currentWallpaperPathLock,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.WALLPAPER
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val wallpaperHomeUri = copyFile(
            currentWallpaperPathHome,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
            ), timeoutMillis = 1_000L, checkSize = true
        )

        val subjectUri =
            makeCurrentSubjectToHistoryCompat(currentConfig, timestamp)

        val cropSubjectUri = copyFile(
            currentCropSubjectPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val frontBackUri = copyFile(
            currentFrontBackPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.FRONT_BACK
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val croppedFrontBackUri = copyFile(
            currentCroppedFrontBackPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.CROPPED_FRONT_BACK
            ), timeoutMillis = 1_000L, checkSize = true
        )
        val depthVideoScreenshotUri = copyFile(
            currentDepthVideoScreenshotPath,
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK
            ), timeoutMillis = 1_000L, checkSize = true
        )
        if (Wallpaper.isLivePhotoResource(currentConfig.lockscreenInfo.wallpaperInfoForVideo?.videoType)) {
            val videoPath = copyFile(
                currentConfig.lockscreenInfo.wallpaperInfoForVideo?.originResourcePath,
                filePathGenerator.generateHistoryTemplateFilePath(
                    timestamp,
                    TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER
                ),
                timeoutMillis = 1_000L,
                checkSize = true
            )
            // The config's video path is pointed at the history copy, because the current folder
            // is deleted before the config is saved. If the copy fails, the path becomes null and
            // only a debug line is logged.
            currentConfig.lockscreenInfo.wallpaperInfoForVideo?.originResourcePath =
                videoPath
            if (videoPath == null) {
                Log.d(
                    TAG,
                    "makeCurrentTemplateToHistory: save lock livePhoto video failed"
                )
            }
        }
        // For the home screen, the live-photo check reads wallpaperInfo's videoType, but the copy
        // reads from wallpaperInfoForVideo.
        if (Wallpaper.isLivePhotoResource(currentConfig.homeInfo.wallpaperInfo?.videoType)) {
            val videoPath = copyFile(
                currentConfig.homeInfo.wallpaperInfoForVideo?.originResourcePath,
                filePathGenerator.generateHistoryTemplateFilePath(
                    timestamp,
                    TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER_HOME
                ),
                timeoutMillis = 1_000L,
                checkSize = true
            )
            currentConfig.homeInfo.wallpaperInfoForVideo?.originResourcePath =
                videoPath
            if (videoPath == null) {
                Log.d(
                    TAG,
                    "makeCurrentTemplateToHistory: save home livePhoto video failed"
                )
            }
        }

        Log.i(TAG, "makeCurrentTemplateToHistory: wallpaperInfo=$lockWallpaperInfo")
        // Copies the wallpaper's own resources into the history folder and returns the path to record for it
        val getOriginWallpaperPath: (WallpaperInfo) -> String? = { info ->
            when (info.resourceType) {
                "video" -> {
                    val videoWallpaperPath = copyFile(
                        info.originResourcePath,
                        filePathGenerator.generateHistoryTemplateFilePath(
                            timestamp,
                            info.videoWallpaperFileType
                        ),
                        timeoutMillis = 1_000L,
                        checkSize = true
                    )
                    // For depth videos, depthVideo and originResourcePath both end up pointing at
                    // the same copied file.
                    if (MagicType.isDepthVideo(info.magicType) || info.isDepthVideo) {
                        info.depthVideo = videoWallpaperPath
                    }
                    info.originResourcePath = videoWallpaperPath
                    videoWallpaperPath
                }

                "super_wallpaper" -> {
                    // Only the name is returned; no file is copied and originResourcePath is left
                    // unchanged.
                    getSuperWallpaperName()
                }

                "sensor" -> {
                    val sensorParams = info.sensorWallpaperPrams
                    sensorParams?.apply {
                        this.thumbnailPath = copyFile(
                            this.thumbnailPath,
                            filePathGenerator.generateHistoryTemplateFilePath(
                                timestamp,
                                TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW
                            ),
                            timeoutMillis = 1_000L,
                            checkSize = true
                        )
                    }
                    sensorParams?.apply {
                        this.smallThumbnailPath = copyFile(
                            this.smallThumbnailPath,
                            filePathGenerator.generateHistoryTemplateFilePath(
                                timestamp,
                                TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN
                            ),
                            timeoutMillis = 1_000L,
                            checkSize = true
                        )
                    }
                    info.originResourcePath = copyFile(
                        info.originResourcePath,
                        filePathGenerator.generateHistoryTemplateFilePath(
                            timestamp,
                            info.videoWallpaperFileType
                        ),
                        timeoutMillis = 1_000L,
                        checkSize = true
                    )
                    // For sensor wallpapers, the recorded path is the copied lock or home image,
                    // not the copied sensor resource.
                    if (info.infoType == WallpaperInfoType.LOCK_WALLPAPER) {
                        wallpaperUri
                    } else wallpaperHomeUri
                }

                else -> {
                    info.originResourcePath =
                        if (info.infoType == WallpaperInfoType.LOCK_WALLPAPER) wallpaperUri else wallpaperHomeUri
                    info.originResourcePath
                }
            }
        }
        // The lambda rewrites each info's paths to the history copies, and those paths are saved
        // in the config below. Only the lock result is recorded as wallpaperPath; the home call is
        // kept for that side effect. Both infos must be non-null here, or !! throws.
        val wallpaperPath = getOriginWallpaperPath(lockWallpaperInfo!!)
        getOriginWallpaperPath(homeWallpaperInfo!!)

        val isScreenshotError = isScreenshotCopyErrorHistory(
            smallScreenshotUri, largePortraitPathUri,
            largeLandscapeScreenshotUri
        )
        // Only the device-dependent screenshots and both wallpaper copies are required. Subject,
        // crop subject, front-back, depth-video screenshot and live-photo video copies may come
        // back null without stopping the save.
        if (isScreenshotError || wallpaperUri == null || wallpaperHomeUri == null) {
            Log.w(
                TAG, "applyTemplate: copy image error ! " +
                        "smallScreenshotActually=$smallScreenshotUri, " +
                        "largePortraitScreenshotActually = $largePortraitPathUri, " +
                        "largeLandscapeScreenshotActually = $largeLandscapeScreenshotUri, " +
                        "lockWallpaperPathActually=$wallpaperUri, " +
                        "homeWallpaperPathActually=$wallpaperHomeUri, " +
                        "cropSubjectPathActually=$cropSubjectUri, " +
                        "isScreenshotCopyError=$isScreenshotError"
            )
            throw NullPointerException("screenshotPathActually or wallpaperPathActually is null !")
        }

        // The current template files are deleted only after every required copy has been checked.
        // A failed copy throws above, so the current files are still there and nothing is lost. Do
        // not move this before the check.
        deleteCurrentTemplateFiles()

        lockWallpaperInfo.source = wallpaperUri
        lockWallpaperInfo.subject = subjectUri
        lockWallpaperInfo.cropSubject = cropSubjectUri
        lockWallpaperInfo.frontBack = frontBackUri
        lockWallpaperInfo.croppedFrontBack = croppedFrontBackUri
        lockWallpaperInfo.depthVideoScreenShot = depthVideoScreenshotUri
        homeWallpaperInfo.source = wallpaperHomeUri
        Log.i(TAG, "applyTemplate: subjectPathActually=$subjectUri")

        // The saved history config never keeps a loopType for either screen.
        lockWallpaperInfo.extraInfo?.loopType = null
        homeWallpaperInfo.extraInfo?.loopType = null

        val configUri = filePathGenerator.generateHistoryTemplateFilePath(
            timestamp,
            TemplateFilePathGenerator.TemplateFileType.CONFIG
        )
        // A config that cannot be saved throws, so no history row is inserted for it.
        if (!saveTemplateConfig(currentConfig, configUri)) throw RuntimeException("save current config error !")
        Log.i(
            TAG,
            "applyTemplate: smallScreenshotUri=$smallScreenshotUri, largePortraitScreenshotUri = $largePortraitPathUri, " +
                    "largeLandscapeScreenshotUri = $largeLandscapeScreenshotUri, wallpaperUri=$wallpaperUri," +
                    "subjectUri=$subjectUri,configUri=$configUri"
        )

        currentTemplateDualClock = isDualClock()
        Log.i(
            TAG, "makeCurrentTemplateToHistory: currentTemplateDualClock=$currentTemplateDualClock " +
                    "lockWallpaperInfo=$lockWallpaperInfo homeWallpaperInfo=$homeWallpaperInfo"
        )
        val currentWallpaper = getCurrentWallpaper(currentConfig.homeInfo.wallpaperInfo)
        // isDarkWallpaper is rewritten on every save and feeds the fravorite value below.
        isDarkWallpaper = CommonUtils.isDarkWallpaper(currentWallpaper)
        val thirdPartyApplied = isThirdPartyWallpaper()

        // resourceType falls back to "image" when null. The fravorite argument carries the
        // dark-wallpaper flag: 1 when the home wallpaper is dark, 0 otherwise.
        val historyConfig = TemplateHistoryConfig(
            currentConfig.lockscreenInfo.clockInfo.templateId,
            configUri,
            currentTemplateLoadingColor,
            smallScreenshotUri,
            largePortraitPathUri,
            largeLandscapeScreenshotUri,
            smallScreenshotWallpaperUri,
            largePortraitScreenshotWallpaperUri,
            largeLandscapeScreenshotWallpaperUri,
            currentTemplateDualClock,
            thirdPartyApplied,
            lockWallpaperInfo.resourceType ?: "image",
            wallpaperPath,
            timestamp,
            currentConfig.lockscreenInfo.templateName,
            0,
            hideFlag = currentConfig.lockscreenInfo.hideFlag,
            magicType = lockWallpaperInfo.magicType,
            fravorite = if (isDarkWallpaper) 1 else 0,
            isAiGenerated = lockWallpaperInfo.isAiGenerated
        )
        // Only saves that come from a history entry carry that entry's id. Other sources keep the
        // default id of TemplateHistoryConfig.
        if (TemplateSource.isFromHistoryTemplate(historyId)) {
            historyConfig.id = historyId
        }
        insertHistoryConfig(historyConfig)
    }

    /**
     * The SUBJECT file in the current template folder is tried first. If that copy gives null, the
     * SUBJECT_MASK path from the lock wallpaper info is copied instead. The result is null only
     * when both copies fail.
     */
    private fun makeCurrentSubjectToHistoryCompat(
        currentConfig: CommonConfig?,
        timestamp: Long
    ): String? {
        // This copy passes no timeoutMillis or checkSize, unlike the other copies in this file.
        return copyFile(
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SUBJECT),
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SUBJECT
            )
        ) ?: copyFile(
            getCurrentWallpaperPathSafely(
                currentConfig?.lockscreenInfo?.wallpaperInfo,
                TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
            ),
            filePathGenerator.generateHistoryTemplateFilePath(
                timestamp,
                TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
            )
        )
    }

    /**
     * The crop subject file is deleted on its own, in addition to the current template folder.
     */
    private fun deleteCurrentTemplateFiles() {
        Log.i(TAG, "deleteCurrentFolder: ")
        val currentTemplatePatch = filePathGenerator.generateCurrentTemplateFolder()
        FileUtil.deleteFolder(currentTemplatePatch)
        val currentTemplateCropSubjectPatch =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT)
        FileUtil.delete(currentTemplateCropSubjectPatch)
    }

    // True when the screenshot needed for the current device form and screen status is missing
    private fun isScreenshotCopyError(
        smallScreenshotUri: String?,
        largePortraitPathUri: String?,
        largeLandscapeScreenshotUri: String?
    ): Boolean {
        // On phones only the small screenshot counts. On J18 both small and large portrait are
        // needed. On fold and pad, the screen status picks one screenshot: 2 needs large portrait,
        // 3 needs large landscape, and any other value needs small. Every other device never
        // reports an error.
        return if (DeviceUtil.isPhone) {
            smallScreenshotUri == null
        } else if (DeviceUtil.isJ18()) {
            !(smallScreenshotUri != null && largePortraitPathUri != null)
        } else if (DeviceUtil.isFold() || DeviceUtil.isPad()) {
            when (DeviceUtil.getScreenStatus(context)) {
                2 -> largePortraitPathUri == null
                3 -> largeLandscapeScreenshotUri == null
                else -> smallScreenshotUri == null
            }
        } else {
            false
        }
    }

}
