package com.miui.keyguard.editor.data.template

import android.app.KeyguardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.task.Task
import java.util.concurrent.CountDownLatch

class TemplateApiImpl(
    private val context: Context,
    private val filePathGenerator: TemplateFilePathGenerator
) : TemplateApi {

    companion object {
        private const val TAG = "Keyguard-Editor-TemplateApiImpl"
    }

    /**
     * Holds the lock bitmap only while a third-party wallpaper is active, and is null otherwise.
     */
    private var thirdPartyWallpaperServicePreview: Bitmap? = null

    /**
     * Loads the lock and home wallpapers in parallel, handles depth video and sensor
     * wallpapers, and caches the results as files of the current template.
     */
    override fun requireLockScreenWallpaper(
        currentTemplate: CommonConfig?,
        deleteType: Int
    ): WallpaperSource? {
        return try {
            // Cleared first so that a failure later in this call leaves no preview from an earlier
            // call.
            thirdPartyWallpaperServicePreview = null
            val isMagicVideo = MagicType.isDepthVideo(currentTemplate?.lockscreenInfo?.wallpaperInfo?.magicType)
            val start = System.currentTimeMillis()
            val isLockScreenVideoWallpaper = currentTemplate?.lockscreenInfo?.wallpaperInfo?.resourceType == "video"
            val isHomeScreenVideoWallpaper = currentTemplate?.homeInfo?.wallpaperInfo?.resourceType == "video"
            val isLockSensorWallpaper =
                DeviceUtil.isFold() && Wallpaper.isSensorWallpaper(currentTemplate?.lockscreenInfo?.wallpaperInfo?.resourceType)
            val isHomeSensorWallpaper =
                DeviceUtil.isFold() && Wallpaper.isSensorWallpaper(currentTemplate?.homeInfo?.wallpaperInfo?.resourceType)
            val needSensorWallpaper = isLockSensorWallpaper || isHomeSensorWallpaper
            // A sensor wallpaper needs one more task for the other screen's preview
            val count = if (needSensorWallpaper) {
                3
            } else {
                2
            }
            // The latch count must equal the number of tasks started below that count down: three
            // when the other screen's sensor preview is also fetched, otherwise two. If the count
            // is higher than the tasks started, await never returns.
            val countDownLatch = CountDownLatch(count)
            var wallpaperFromWMS: Bitmap? = null
            var wallpaperFromMiuiWMS: Bitmap? = null
            var subjectBitmap: Bitmap? = null
            val isLargeScreen = DeviceUtil.isFoldLargeScreen(context)
            var anotherScreenSensorWallpaper: Bitmap? = null
            if (count == 3) {
                Task.run {
                    val time = SystemClock.uptimeMillis()
                    anotherScreenSensorWallpaper = if (isLargeScreen) {
                        WallpaperController.getInstance(context)
                            .getWallpaperPreview(if (isLockSensorWallpaper) WallpaperWhich.SmallLock else WallpaperWhich.SmallHome)
                    } else {
                        WallpaperController.getInstance(context)
                            .getWallpaperPreview(if (isLockSensorWallpaper) WallpaperWhich.LockWhich else WallpaperWhich.HomeWhich)
                    }
                    Log.i(TAG, "get another sensor cost ${SystemClock.uptimeMillis() - time}")
                    countDownLatch.countDown()
                }
            }
            Task.run {
                // 从WMS（WallpaperManagerService）拿壁纸
                val time = SystemClock.uptimeMillis()
                wallpaperFromWMS = getCurrentLockWallpaperAsBitmap()
                Log.i(TAG, "getCurrentLockWallpaperAsBitmap cost ${SystemClock.uptimeMillis() - time}")
                countDownLatch.countDown()
            }
            Task.run {
                // 从MIUI-WMS拿壁纸
                val time = SystemClock.uptimeMillis()
                wallpaperFromMiuiWMS = getCurrentWallpaper(currentTemplate?.lockscreenInfo?.wallpaperInfo)
                Log.i(TAG, "getCurrentWallpaper cost ${SystemClock.uptimeMillis() - time}")
                countDownLatch.countDown()
            }
            var homeWallpaperFromMiuiWMS: Bitmap? =
                getCurrentWallpaper(currentTemplate?.homeInfo?.wallpaperInfo)
            // The home wallpaper above was fetched on this thread while the tasks ran. The await
            // also ensures that the values written inside the tasks are visible here.
            countDownLatch.await()
            Log.i(TAG, "get wallpaper cost ${System.currentTimeMillis() - start}")
            // Snapshot into a val so that later checks and task lambdas all use one fixed value.
            val lockWallpaperFromMiuiWMS = wallpaperFromMiuiWMS

            // Locked gives true and unlocked gives false. If the service is not a KeyguardManager
            // the result is null, which matches neither branch below, so depth video handling is
            // skipped.
            val callingSystemUI = context.getSystemService(Context.KEYGUARD_SERVICE).let {
                if (it is KeyguardManager) {
                    it.isKeyguardLocked
                } else {
                    null
                }
            }
            Log.d(
                TAG,
                "getCurrentMagicType: ${
                    WallpaperController.getInstance(context)
                        .getCurrentMagicType(WallpaperWhich.LockWhich.which)
                } callingSystemUI is $callingSystemUI"
            )
            // While locked, the depth work runs on a task but is awaited at once, so this branch
            // is effectively synchronous. The finally block counts down even if loading throws, so
            // the await cannot hang.
            if (callingSystemUI == true && isMagicVideo &&
                WallpaperController.getInstance(context).lockWallpaperType != "linkage_video"
            ) {
                val vedioDepthCountDownLatch = CountDownLatch(1)
                Task.run {
                    try {
                        val start = System.currentTimeMillis()
                        var videoDeepSourceList =
                            WallpaperController.getInstance(context).videoDepthBitmap
                        // A usable list holds the subject at index 0 and the background screenshot
                        // at index 1. If the controller has fewer than two entries, the list is
                        // rebuilt from the template's subject and a fresh screenshot.
                        if (videoDeepSourceList == null || videoDeepSourceList.size < 2) {
                            val videoDepthScreenshot =
                                requireVideoDepthScreenshotWallpaper(currentTemplate)
                            val videoDeepSubject =
                                currentTemplate?.lockscreenInfo?.wallpaperInfo?.subjectBitmap
                            if (videoDepthScreenshot != null && videoDeepSubject != null) {
                                videoDeepSourceList = mutableListOf(videoDeepSubject, videoDepthScreenshot)
                            }
                        }
                        videoDeepSourceList?.let {
                            Log.i(
                                TAG,
                                " VideoDeep LockScreenWallpaper it.size " + videoDeepSourceList.size + ",it[1]:" + videoDeepSourceList[1] + ",it[0]:" + videoDeepSourceList[0],
                            )
                            wallpaperFromWMS = videoDeepSourceList[1]
                            subjectBitmap = videoDeepSourceList[0]
                        }
                        Log.i(TAG, " VideoDeep LockScreenWallpaper time ${System.currentTimeMillis() - start}")
                    } catch (e: Exception) {
                        Log.e(TAG, "VideoDeep error: $e")
                    } finally {
                        vedioDepthCountDownLatch.countDown()
                    }
                }
                vedioDepthCountDownLatch.await()
            } else if (callingSystemUI == false && isMagicVideo &&
                WallpaperController.getInstance(context).lockWallpaperType != "linkage_video"
            ) {
                // When unlocked, only the screenshot replaces the WMS bitmap, so subjectBitmap
                // stays null.
                wallpaperFromWMS = requireVideoDepthScreenshotWallpaper(currentTemplate)
            }
            Log.w(
                TAG,
                "require VideoDeep LockScreenWallpaper lockWallpaperFromWMS:${wallpaperFromWMS != null} homeWallpaperFromMiuiWMS=${homeWallpaperFromMiuiWMS != null}" +
                        " lockWallpaperFromMiuiWMS=${lockWallpaperFromMiuiWMS != null} isThirdPartyTheme()=${isThirdPartyTheme()}"
            )
            // The WMS bitmap is used unless a third-party theme is active, but a depth video
            // overrides that theme check. Otherwise the MIUI bitmap fills both lock slots.
            val wallpaper =
                if (wallpaperFromWMS != null && (!isThirdPartyTheme() || isMagicVideo)) {
                    WallpaperSource(
                        wallpaperFromWMS!!,
                        homeWallpaperFromMiuiWMS,
                        lockWallpaperFromMiuiWMS,
                        LockWallpaperSource.WALLPAPER_MANAGER
                    )
                } else {
                    WallpaperSource(
                        lockWallpaperFromMiuiWMS,
                        homeWallpaperFromMiuiWMS,
                        lockWallpaperFromMiuiWMS,
                        LockWallpaperSource.MIUI_WALLPAPER_MANAGER
                    )
                }
            // This checks the controller's current lock magic type, not the template's, so the
            // subject is attached only when both agree on depth video.
            if (MagicType.isDepthVideo(WallpaperController.getInstance(context).getCurrentMagicType(WallpaperWhich.LockWhich.which))) {
                wallpaper.videoDeepSubject = subjectBitmap
            }
            Log.i(TAG, "requireLockScreenWallpaper -> wallpaper = $wallpaper")

            pickWallpaperLoadingColor(
                wallpaper.wallpaperForPickColor,
                WallpaperController.getCurrentWallpaperWhich(context)
            )

            if (isMagicVideo) {
                val depthVideoWallpaperFilePath =
                    filePathGenerator.generateDepthVideoWallpaperFilePath(TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK)
                // The depth screenshot is written only once and is never overwritten here. 0x1FF
                // is octal 777, which gives read, write and execute permission to everyone.
                if (!FileUtil.isFileExist(depthVideoWallpaperFilePath) && lockWallpaperFromMiuiWMS != null) {
                    val saveResult =
                        BitmapUtil.toWebp(lockWallpaperFromMiuiWMS, depthVideoWallpaperFilePath)
                    FileUtil.chmod(TemplateFilePathGenerator.getDepthVideoWallpaperDirPath(), 0x1FF)
                    FileUtil.chmod(depthVideoWallpaperFilePath, 0x1FF)

                    Log.i(TAG, "requireLockScreenWallpaper: save depth lock result: $saveResult")
                }
            }

            val currentLockWallpaperSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER)
            val currentHomeWallpaperSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_HOME)
            val sensorWallpaperSourcePathForLarge =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW)
            val sensorWallpaperSourcePathForSmall =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN)
            val videoWallpaperSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER)
            val videoWallpaperHomeSourcePath =
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME)

            // For a third-party wallpaper, the cached lock and home files are deleted before the
            // existence checks below. That makes them read as missing, so they are re-saved from
            // the fresh bitmaps.
            if (isThirdPartyWallpaper()) {
                thirdPartyWallpaperServicePreview = wallpaper.lockWallpaper
                FileUtil.delete(currentLockWallpaperSourcePath)
                FileUtil.delete(currentHomeWallpaperSourcePath)
            } else {
                thirdPartyWallpaperServicePreview = null
            }
            val currentLockWallpaperSourceExist = FileUtil.isFileExist(currentLockWallpaperSourcePath)
            val currentHomeWallpaperSourceExist = FileUtil.isFileExist(currentHomeWallpaperSourcePath)
            val sensorLargeWallpaperSourceExist = FileUtil.isFileExist(sensorWallpaperSourcePathForLarge)
            val sensorSmallWallpaperSourceExist = FileUtil.isFileExist(sensorWallpaperSourcePathForSmall)
            val videoWallpaperSourceExist = FileUtil.isFileExist(videoWallpaperSourcePath)
            val videoWallpaperHomeSourceExist = FileUtil.isFileExist(videoWallpaperHomeSourcePath)
            Log.i(
                TAG,
                "requireLockScreenWallpaper: " +
                        "currentLockWallpaperSourceExist=$currentLockWallpaperSourceExist " +
                        "currentHomeWallpaperSourceExist=$currentHomeWallpaperSourceExist " +
                        "currentWallpaper=${lockWallpaperFromMiuiWMS != null} deleteType=$deleteType"
            )
            val instance = WallpaperController.getInstance()
            // The video is copied only in the keyguard editor process and only when no copy exists
            // yet. On success, the template's originResourcePath is pointed at the copy.
            if (isLockScreenVideoWallpaper && !videoWallpaperSourceExist && Process.isKeyguardeditorProcess()) {
                copyFile(
                    instance?.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich),
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER),
                    videoMaxSize = if (isLargeFile(instance?.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich))) 1500L else -1L
                )?.let { path ->
                    currentTemplate?.lockscreenInfo?.wallpaperInfo?.originResourcePath = path
                }
            }
            if (isHomeScreenVideoWallpaper && !videoWallpaperHomeSourceExist && Process.isKeyguardeditorProcess()) {
                copyFile(
                    instance?.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich),
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME),
                    videoMaxSize = if (isLargeFile(instance?.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich))) 1500L else -1L
                )?.let { path ->
                    currentTemplate?.homeInfo?.wallpaperInfo?.originResourcePath = path
                }
            }

            // deleteType forces a re-save even when the cached file exists: 3 rewrites both
            // screens, 2 the lock screen, 1 the home screen. For example, with both files present
            // and deleteType 2, only this lock save runs. A missing file is always saved if a
            // bitmap is available.
            if (!(currentLockWallpaperSourceExist && deleteType != 3 && deleteType != 2) && lockWallpaperFromMiuiWMS != null) {
                // Values are copied into vals so the task captures fixed values. The home bitmap
                // and its existence flag are passed along with the lock save.
                val currentHome = homeWallpaperFromMiuiWMS
                val isHomeExist = currentHomeWallpaperSourceExist
                // The save is handed to Task.run and not awaited, so the files may not exist yet
                // when this method returns.
                Task.run {
                    val currentWallpaperWhich =
                        WallpaperController.getCurrentWallpaperWhich(context)
                    // The wallpaper counts as AI if either the template or the controller's
                    // current magic type says so.
                    val isAIWallpaper =
                        (currentTemplate?.lockscreenInfo?.wallpaperInfo?.magicType == MagicType.AI_WALLPAPER
                                || WallpaperController.getInstance(context)
                            .getCurrentMagicType(currentWallpaperWhich.which) == MagicType.AI_WALLPAPER)
                    val lockscreenStyle =
                        if (isAIWallpaper) LockscreenStyle.AI_WALLPAPER else LockscreenStyle.WALLPAPER
                    val homeScreenStyle =
                        if (isAIWallpaper) HomescreenStyle.AI_WALLPAPER else HomescreenStyle.DEFAULT
                    saveWallpaper(
                        lockWallpaperFromMiuiWMS,
                        currentLockWallpaperSourcePath,
                        currentHome,
                        isHomeExist,
                        currentTemplate,
                        currentHomeWallpaperSourcePath,
                        lockscreenStyle,
                        homeScreenStyle
                    )
                }
            }

            if (!(currentHomeWallpaperSourceExist && deleteType != 3 && deleteType != 1) && homeWallpaperFromMiuiWMS != null) {
                val currentWallpaper = homeWallpaperFromMiuiWMS
                val isLockExist = currentLockWallpaperSourceExist
                Task.run {
                    val currentWallpaperWhich =
                        WallpaperController.getCurrentWallpaperWhich(context)
                    val isAIWallpaper =
                        (currentTemplate?.homeInfo?.wallpaperInfo?.magicType == MagicType.AI_WALLPAPER
                                || WallpaperController.getInstance(context)
                            .getCurrentMagicType(currentWallpaperWhich.which) == MagicType.AI_WALLPAPER)
                    val homeScreenStyle =
                        if (isAIWallpaper) HomescreenStyle.AI_WALLPAPER else HomescreenStyle.DEFAULT
                    val lockscreenStyle =
                        if (isAIWallpaper) LockscreenStyle.AI_WALLPAPER else LockscreenStyle.WALLPAPER
                    // This is the same call as the lock save, with the lock and home roles
                    // swapped.
                    saveWallpaper(
                        currentWallpaper,
                        currentHomeWallpaperSourcePath,
                        lockWallpaperFromMiuiWMS,
                        isLockExist,
                        currentTemplate,
                        currentLockWallpaperSourcePath,
                        lockscreenStyle,
                        homeScreenStyle
                    )
                }
            }
            if (needSensorWallpaper) {
                // On the large screen, the sensor screen's own bitmap is the large preview, and
                // the task's preview of the other screen is the small one. On the small screen the
                // roles are reversed. For the lock screen on a large screen, the WMS bitmap is
                // preferred, with the MIUI bitmap as a fallback.
                if (isLargeScreen) {
                    wallpaper.sensorLargeWallpaper =
                        if (isLockSensorWallpaper) wallpaperFromWMS
                            ?: wallpaperFromMiuiWMS else homeWallpaperFromMiuiWMS
                    wallpaper.sensorSmallWallpaper = anotherScreenSensorWallpaper
                } else {
                    wallpaper.sensorLargeWallpaper = anotherScreenSensorWallpaper
                    wallpaper.sensorSmallWallpaper =
                        if (isLockSensorWallpaper) lockWallpaperFromMiuiWMS else homeWallpaperFromMiuiWMS
                }

                // Sensor previews are written only when no file exists, and they are never
                // overwritten here.
                if (!sensorLargeWallpaperSourceExist && wallpaper.sensorLargeWallpaper != null) {
                    Task.run {
                        val sensorLargeWallpaper = wallpaper.sensorLargeWallpaper!!
                        Log.i(
                            TAG,
                            "save sensor large result: ${BitmapUtil.toWebp(
                                sensorLargeWallpaper,
                                sensorWallpaperSourcePathForLarge
                            )}"
                        )
                    }
                }

                if (!sensorSmallWallpaperSourceExist && wallpaper.sensorSmallWallpaper != null) {
                    Task.run {
                        val sensorSmallWallpaper = wallpaper.sensorSmallWallpaper!!
                        Log.i(
                            TAG,
                            "save sensor small result: ${BitmapUtil.toWebp(
                                sensorSmallWallpaper,
                                sensorWallpaperSourcePathForSmall
                            )}"
                        )
                    }
                }
            }
            wallpaper
        } catch (e: Exception) {
            Log.e(TAG, "requireLockScreenWallpaper failed: $e")
            null
        }
    }

}
