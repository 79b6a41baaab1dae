package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.createScreenHierarchyEnable
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.CROPPED_FRONT_BACK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.FRONT_BACK
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SUBJECT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
import com.miui.keyguard.editor.edit.base.WallpaperEditor
import com.miui.keyguard.editor.edit.color.RandomColorUtil
import com.miui.keyguard.editor.edit.wallpaper.GLRenderHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.segment.waitingFinish
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Applies a template built in the edit page. The mutex lets only one apply run at a time, because
 * every apply rewrites the same current-template files.
 */
class TemplateApiImpl(private val context: Context) : TemplateApi {

    companion object {
        const val TAG = "Keyguard-Editor-TemplateApiImpl"        
    }

    private val mutex = Mutex()
    private val filePathGenerator = TemplateFilePathGenerator(context)

    override suspend fun applyEditPageTemplate(
        config: CommonConfig,
        screenshotSource: ScreenshotSource,
        fullLockscreenWallpaperBitmap: Bitmap,
        fullHomeWallpaperBitmap: Bitmap,
        originSubject: Bitmap?,
        templateSrc: Long,
        addHistory: Boolean,
        applyAllInLockScreen: Boolean,
        applyAllInHome: Boolean,
        enableWallpaperBlur: Boolean,
        isHomeWallpaperEnable: Boolean
    ): Boolean = mutex.withLock {
        val startTime = System.currentTimeMillis()
        Log.i(TAG, "applyTemplate: apply template from edit page, applyToAll=$applyAllInLockScreen shouldAddHistory=$addHistory templateSource=$templateSrc")

        val isThirdWallpaper = config.lockscreenInfo.isThirdPartyWallpaper()
        // Read before makeCurrentTemplateToHistory changes the history. The value is passed to
        // tryDeleteHistoryTemplateFiles only at the very end, after the new template is saved.
        val historyLastModifiedTime = getHistoryTemplate(templateSrc)?.lastModifiedTime

        // 不支持分层的设备上，分层类型回退为 0
        val magicType = config.lockscreenInfo.wallpaperInfo?.magicType
        var curMagicType = MagicType.makeTypeValid(magicType)
        if (curMagicType == 20000 && !DeviceUtil.isSupportHierarchyDevices()) {
            curMagicType = 0
        }
        // Writes the normalized type back only when it differs. Later checks such as isFrontBack
        // and isDepthVideo read wallpaperInfo.magicType, so they see the fallback value.
        if (config.lockscreenInfo.wallpaperInfo?.magicType != curMagicType) {
            config.lockscreenInfo.wallpaperInfo?.updateMagicType(curMagicType)
        }

        try {
            // If saving history throws, the apply stops here, before any wallpaper or template
            // file is touched.
            if (TemplateSource.isFromCurrentTemplate(templateSrc) && !addHistory) {
                Log.i(TAG, "applyTemplate: apply current template from edit")
            } else {
                //不是选择当前模板或者需要保存成历史模板
                makeCurrentTemplateToHistory(templateSrc)
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyTemplate error : " + e.message)
            return@withLock false
        }

        closeFashionGalleryIfNeeded(context,
            config.lockscreenInfo.wallpaperInfo?.resourceType,
            config.homeInfo.wallpaperInfo?.resourceType)

        // Follow status 1 and 2 both count as the home screen following the lock screen.
        val isFollowingHome = config.homeInfo.followStatus == 2
                || config.homeInfo.followStatus == 1

        Log.i(TAG, "applyTemplate: isThirdPartyWallpaper=$isThirdWallpaper")
        var waitLockScreenChange: WallpaperChangedListener? = null
        var waitHomeChanged: HomeWallpaperChangedListener? = null
        // Only the third-party case leaves this block with false. Every other failure returns from
        // withLock directly. In the third-party case no listener is registered, and the code still
        // goes on to update the current template and return true.
        val applyResult = run {
            if (isThirdWallpaper) {
                showCantApplyThirdPartyWallpaperToast()
                return@run false
            }
            val wallpaperInfo = config.lockscreenInfo.wallpaperInfo
            val homeWallpaperInfo = config.homeInfo.wallpaperInfo
            val cropLockscreenRegionF = wallpaperInfo?.positionInfo
            val cropHomeRegionF = homeWallpaperInfo?.positionInfo

            if (wallpaperInfo == null) {
                Log.w(TAG, "applyTemplate: wallpaper info invalid! wallpaperInfo=$wallpaperInfo")
                return@withLock false
            }

            // A resource type that can be scaled must carry positionInfo. Without it the crop
            // region is unknown, so the apply stops.
            if (cropLockscreenRegionF == null && WallpaperEditor.canScale(wallpaperInfo.resourceType)) {
                //对于大小可调节的wallpaper，PositionInfo 一定不为 null
                Log.w(TAG, "applyTemplate: wallpaper info invalid! wallpaperInfo=$wallpaperInfo")
                return@withLock false
            }

            val listDefer = mutableListOf<Deferred<*>>()

            var newWallpaperBitmap: Bitmap? = null
            // The job is kept so the copy task below can wait for the crop. It then reads the
            // cropped bitmap, not null.
            var cropLockscreenWallpaperJob: Deferred<*>? = null
            // Only "image" and "gallery" wallpapers are cropped. Any other type, or a missing
            // region, uses the full bitmap as is.
            if (cropLockscreenRegionF != null && (wallpaperInfo.resourceType == "image"
                        || wallpaperInfo.resourceType == "gallery")
            ) {
                listDefer.add(
                    runAsync {
                        // 启动协程进行裁剪
                        newWallpaperBitmap = cropBitmap(fullLockscreenWallpaperBitmap, cropLockscreenRegionF, false)
                    }.also { cropLockscreenWallpaperJob = it }
                )
            } else {
                newWallpaperBitmap = fullLockscreenWallpaperBitmap
            }

            var newWallpaperBitmapHome: Bitmap? = null
            var cropHomeWallpaperJob: Deferred<*>? = null
            if (cropHomeRegionF != null && (homeWallpaperInfo?.resourceType == "image"
                        || homeWallpaperInfo?.resourceType == "gallery")
            ) {
                listDefer.add(
                    runAsync {
                        newWallpaperBitmapHome = cropBitmap(fullHomeWallpaperBitmap, cropHomeRegionF, false)
                    }.also { cropHomeWallpaperJob = it }
                )
            } else {
                newWallpaperBitmapHome = fullHomeWallpaperBitmap
            }

            //这里在拷贝前景和剪切前景裁剪图，可以不放到协程操作
            val frontBackBitmap: Bitmap? = run {
                if (cropLockscreenRegionF != null &&
                    MagicType.isFrontBack(wallpaperInfo.magicType) && wallpaperInfo.frontBackBitmap != null
                ) {
                    val frontBackBitmap2Crop = wallpaperInfo.frontBackBitmap!!
                    val cropFrontBack = cropBitmap(
                        frontBackBitmap2Crop,
                        cropLockscreenRegionF, true
                    )
                    cropFrontBack
                } else {
                    null
                }
            }
            val perDir = filePathGenerator.generateCurrentTemplateFilePath(FRONT_BACK)

            // Clears the front-back folder before saving. Files from an earlier apply cannot
            // survive when this template has no front-back layer, and both paths then stay null.
            FileUtil.delete(perDir);

            val croppedFrontBackPath = frontBackBitmap?.let {
                GLRenderHelper.saveAlphaBitmap(
                    it, perDir,
                    true, CROPPED_FRONT_BACK.fileName
                )
            }

            // Saves the uncropped front-back layer next to the cropped one in the same folder.
            val frontBackPath = if (MagicType.isFrontBack(wallpaperInfo.magicType) && wallpaperInfo.frontBackBitmap != null) {
                GLRenderHelper.saveAlphaBitmap(
                    wallpaperInfo.frontBackBitmap, perDir, true, FRONT_BACK
                        .fileName
                )
            } else {
                null
            }

            var newWallpaperPath: String? = null
            listDefer.add(
                runAsync {
                    // Waits for the lockscreen crop job, if any, so newWallpaperBitmap is set
                    // before it is copied.
                    cropLockscreenWallpaperJob?.waitingFinish()
                    newWallpaperPath = copySourceWallpaper(
                        context, config, fullLockscreenWallpaperBitmap, wallpaperInfo, newWallpaperBitmap
                    )
                }
            )

            var newWallpaperPathHome: String? = null
            listDefer.add(
                runAsync {
                    // Same wait for the home crop, so newWallpaperBitmapHome is ready.
                    cropHomeWallpaperJob?.waitingFinish()
                    newWallpaperPathHome = copyHomeSourceWallpaper(
                        context, config, fullHomeWallpaperBitmap, isFollowingHome, wallpaperInfo,
                        newWallpaperBitmapHome
                    )
                }
            )

            var newSmallScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newSmallScreenshotPath = copySmallScreenshot(screenshotSource, context)
                }
            )

            var newSmallWallpaperScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newSmallWallpaperScreenshotPath = copySmallWallpaperScreenshot(screenshotSource, context)
                }
            )

            var newLargePortraitScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargePortraitScreenshotPath = copyLargePortraitScreenshot(screenshotSource, context)
                }
            )
            var newLargePortraitWallpaperScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargePortraitWallpaperScreenshotPath = copyLargePortraitWallpaperScreenshot(
                        screenshotSource, context
                    )
                }
            )
            var newLargeLandscapeScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargeLandscapeScreenshotPath = copyLargeLandscapeScreenshot(screenshotSource, context)
                }
            )

            var newLargeLandscapeWallpaperScreenshotPath: String? = null
            listDefer.add(
                runAsync {
                    newLargeLandscapeWallpaperScreenshotPath = copyLargeLandscapeWallpaperScreenshot(
                        screenshotSource,
                        context
                    )
                }
            )
            listDefer.add(runAsync { prepareWallpaperFiles(wallpaperInfo) })
            val originSubjectFilePath = filePathGenerator.generateCurrentTemplateFilePath(CROP_SUBJECT)
            val originalSubjectMaskPath = filePathGenerator.generateCurrentTemplateFilePath(SUBJECT_MASK)

            var refCropSubject: Bitmap? = null
            // Depth video takes its subject from wallpaperInfo and ignores originSubject.
            if (MagicType.isDepthVideo(wallpaperInfo.magicType)) {
                Log.d(TAG, "cropSubject magicType depthVideo")
                val videoSubjectBitmap = wallpaperInfo.videoSubjectBitmap
                listDefer.add(
                    runAsync {
                        copyVideoSubject(context, videoSubjectBitmap, originSubjectFilePath, wallpaperInfo, originalSubjectMaskPath)
                    }
                )
            } else if (originSubject != null) {
                Log.d(TAG, "cropSubject magicType:${wallpaperInfo.magicType}")
                val originSubjectBitmap = originSubject

                listDefer.add(
                    runAsync {
                        copySubjectAndMask(originSubjectBitmap, originalSubjectMaskPath, wallpaperInfo)
                    }
                )
                // Runs alongside the mask copy. refCropSubject is read only after every deferred
                // has finished.
                listDefer.add(
                    runAsync {
                        refCropSubject = cropSubject(
                            cropLockscreenRegionF,
                            wallpaperInfo,
                            context,
                            originSubjectBitmap,
                            config,
                            originSubjectFilePath
                        )
                    }
                )

                Log.i(TAG, "applyTemplate: subject file copy completed")
            } else {
                // With no subject, the old subject, its mask and the depth-video folder are
                // deleted, so an earlier template's subject is not reused.
                FileUtil.delete(originSubjectFilePath)
                FileUtil.delete(originalSubjectMaskPath)
                FileUtil.delete(TemplateFilePathGenerator.depthVideoWallpaperDirPath)
                Log.i(TAG, "applyTemplate: subject == null")
            }
            listDefer.add(runAsync { sycTemplateList(context, config) })
            // Every path and bitmap variable above is written inside async blocks. They are safe
            // to read only after this loop has waited for all of them.
            listDefer.forEach {
                it.waitingFinish()
            }
            // 更新大屏分层开启状态
            config.lockscreenInfo.wallpaperInfo?.setLargeScreenHierarchyEnable(createScreenHierarchyEnable(screenshotSource))
            // 校验在大屏分层场景下的截图及写文件是否正常
            val smallScreenshotCopyError = isScreenshotCopyError(newSmallScreenshotPath, newLargePortraitScreenshotPath,
                newLargeLandscapeScreenshotPath)
            // 校验在大屏分层场景下的壁纸截图及写文件是否正常
            val smallWallpaperScreenshotCopyError = isScreenshotCopyError(newSmallWallpaperScreenshotPath,
                newLargePortraitWallpaperScreenshotPath, newLargeLandscapeWallpaperScreenshotPath)
            // Success depends on the lockscreen wallpaper path and both screenshot sets. The home
            // path is not checked here; it is cast to non-null below.
            val success = newWallpaperPath != null && !smallScreenshotCopyError && !smallWallpaperScreenshotCopyError
            if (success) {
                // The SUBJECT file is deleted only once the apply is known to go ahead.
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(SUBJECT))

                val wallpaperInfo1 = wallpaperInfo
                wallpaperInfo1.source = newWallpaperPath as String
                wallpaperInfo1.croppedFrontBack = croppedFrontBackPath
                wallpaperInfo1.frontBack = frontBackPath

                val wallpaperInfoHome = homeWallpaperInfo
                wallpaperInfoHome!!.source = newWallpaperPathHome as String

                val lockscreenWallpaperInfo = config.lockscreenInfo
                setOwnerInfo(lockscreenWallpaperInfo)

                // 清理 depthVideo 数据
                clearDepthVideoData(config)

                RandomColorUtil.updateCurrentRandomColorType(context, config.lockscreenInfo)

                // Listeners are registered before applyWallpaperWithConfig runs, so the waits at
                // the end cover the change it triggers. The home listener is registered only when
                // home is enabled and needApplyAll is false.
                waitLockScreenChange = registerWallpaperChangedListener(applyAllInHome, config)
                waitHomeChanged = if (isHomeWallpaperEnable && !needApplyAll(refCropSubject, config)) HomeWallpaperChangedListener.registerHome(context) else null

                // Holds the cropped front-back layer, passed as both a path and a bitmap, along
                // with the lock and home magic types.
                val param = WallpaperApplyParam(
                    croppedWallpaperPath = croppedFrontBackPath,
                    croppedWallpaper = frontBackBitmap,
                    magicType = wallpaperInfo.magicType,
                    magicTypeHome = wallpaperInfo.magicTypeHome,
                    enableBlur = wallpaperInfo.enableBlurHome
                )
                applyWallpaperWithConfig(
                    config,
                    newWallpaperBitmap as Bitmap,
                    newWallpaperBitmapHome as Bitmap,
                    applyAllInLockScreen,
                    newWallpaperPath as String,
                    newWallpaperPathHome as String,
                    refCropSubject,
                    enableWallpaperBlur,
                    WallpaperController.getPickWallpaperColorInfo(
                        config.lockscreenInfo.clockInfo.templateId,
                        config.lockscreenInfo.clockInfo.style,
                        config.lockscreenInfo.signatureInfo?.alignment
                    ),
                    fullLockscreenWallpaperBitmap.width to fullLockscreenWallpaperBitmap.height,
                    fullHomeWallpaperBitmap.width to fullHomeWallpaperBitmap.height,
                    param,
                    isHomeWallpaperEnable
                )
            } else {
                Log.w(
                    TAG,
                    "applyTemplate: newWallpaperPath=$newWallpaperPath, " +
                            "newSmallScreenshotPath=$newSmallScreenshotPath, " +
                            "newLargePortraitScreenshotPath=$newLargePortraitScreenshotPath, " +
                            "newLargeLandscapeScreenshotPath=$newLargeLandscapeScreenshotPath" +
                            " newSmallWallpaperScreenshotPath=$newSmallWallpaperScreenshotPath" +
                            " newLargePortraitWallpaperScreenshotPath=$newLargePortraitWallpaperScreenshotPath" +
                            " newLargeLandscapeWallpaperScreenshotPath=$newLargeLandscapeWallpaperScreenshotPath"
                )
                return@withLock false
            }
        }

        // Runs after the wallpaper is applied but before the current template is saved, so only
        // the saved matrix carries the offset. For example, MTRANS_X 10 with offset[0] 5 is stored
        // as 15.
        config.lockscreenInfo.wallpaperInfo.let { wallpaperInfo ->
            wallpaperInfo?.positionInfo?.apply {
                // 将 MTRANS_X、MTRANS_Y 加上偏移量
                offset?.let {
                    // The offset must have exactly 4 values. Only the first two are used, as x and
                    // y translation.
                    if (it.size == 4 && matrixArr != null) {
                        matrixArr!![Matrix.MTRANS_X] = matrixArr!![Matrix.MTRANS_X] + it[0]
                        matrixArr!![Matrix.MTRANS_Y] = matrixArr!![Matrix.MTRANS_Y] + it[1]
                    }
                }
            }
        }
        updateCurrentTemplate(config, "apply from edit")
        updateCurrentHistory(config)
        notifyAppsOnApplyStateChanged()
        // Waits for the system's wallpaper-changed callbacks. Each listener is null, and so
        // skipped, when it was not registered.
        waitLockScreenChange?.waitWallpaperChanged(context, applyResult)
        waitHomeChanged?.waitWallpaperChanged(context, applyResult)
        // Uses the time captured before the history was rewritten, to find which history template
        // files to delete.
        tryDeleteHistoryTemplateFiles(historyLastModifiedTime)
        Log.w(
            TAG, "applyEditPageTemplate: complete from edit 。cost " +
                    "${System.currentTimeMillis() - startTime}ms"
        )
        return@withLock true
    }

}
