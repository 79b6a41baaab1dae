package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.db.TemplateHistoryDao
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.LockPatternUtils
import com.miui.keyguard.editor.utils.PickWallpaperColorInfo
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.WideColorGamutManager
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

class TemplateApiImpl(
    private val context: Context,
    private val templateDao: TemplateHistoryDao,
    private val filePathGenerator: TemplateFilePathGenerator
) : TemplateApi {

    // 是否含有双时钟
    private var currentTemplateDualClock = false

    /**
     * This stays 0 until a pick succeeds.
     */
    private var currentTemplateLoadingColor = 0

    private fun clearDepthVideoData(
        commonConfig: CommonConfig?
    ) {
        // Only entries whose videoType is not 2 lose their download URL and video info. Their
        // depthVideo is blanked only when neither the magic type nor isDepthVideo marks them as
        // depth video.
        if (commonConfig?.lockscreenInfo?.wallpaperInfo?.videoType != 2) {
            commonConfig?.lockscreenInfo?.apply {
                wallpaperInfo?.downloadUrl = null
                wallpaperInfoForVideo = null
                if (!MagicType.isDepthVideo(wallpaperInfo?.magicType) && wallpaperInfo?.isDepthVideo() != true
                ) {
                    wallpaperInfo?.depthVideo = ""
                }
            }
        }

        if (commonConfig?.homeInfo?.wallpaperInfo?.videoType != 2) {
            commonConfig?.homeInfo?.apply {
                wallpaperInfo?.downloadUrl = null
                wallpaperInfoForVideo = null
                if (!MagicType.isDepthVideo(wallpaperInfo?.magicType) && wallpaperInfo?.isDepthVideo() != true
                ) {
                    wallpaperInfo?.depthVideo = ""
                }
            }
        }

        // 锁屏不是景深视频时，删除景深视频锁屏截图
        if (!MagicType.isDepthVideo(commonConfig?.lockscreenInfo?.wallpaperInfo?.magicType)) {
            // Only the lock screen's magic type is checked here, so the lock depth-video
            // screenshot is deleted whenever the lock wallpaper is not depth video, whatever the
            // home wallpaper is.
            FileUtil.delete(
                filePathGenerator.generateDepthVideoWallpaperFilePath(
                    TemplateFilePathGenerator.TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK
                )
            )
        }
    }



    private fun copySubjectFromHistoryCompact(subjectPath: String?): String? {
        Log.i(TAG, "copySubjectFromHistoryCompact: subjectPath=$subjectPath")
        subjectPath ?: return null

        // A path ending in SUBJECT's file name is copied as SUBJECT. Any other path is treated as
        // SUBJECT_MASK.
        val fileType = TemplateFilePathGenerator.TemplateFileType.SUBJECT.takeIf {
            subjectPath.endsWith(it.fileName)
        } ?: TemplateFilePathGenerator.TemplateFileType.SUBJECT_MASK
        val currentPath = filePathGenerator.generateCurrentTemplateFilePath(fileType)
        return copyFile(subjectPath, currentPath)
    }

    private fun showCantApplyThirdPartyWallpaperToast() {
        Task.create {}.post {
            ToastUtil.showText(context, R.string.kg_tip_cant_get_third_party_wallpaper)
        }
    }

    override fun tryComposeSubjectWithBackgroundColor(
        config: CommonConfig,
        subjectPath: String?
    ): Bitmap? {
        if (subjectPath.isNullOrEmpty() || !shouldSubjectWithBackgroundColor(config)) {
            return null
        }

        // The bitmap comes from the current CROP_SUBJECT file. subjectPath only decides whether
        // this runs.
        val subjectFilePath = getCurrentWallpaperPathSafely(
            config.lockscreenInfo.wallpaperInfo,
            TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
        )
        val subjectBitmap = BitmapUtil.fromFile(subjectFilePath) ?: return null
        return tryComposeSubjectWithBackgroundColor(config, subjectBitmap)
    }

    fun shouldSubjectWithBackgroundColor(config: CommonConfig): Boolean {
        return "doodle" == config.lockscreenInfo.clockInfo.templateId &&
            MagicType.isDepth(config.lockscreenInfo.wallpaperInfo?.magicType)
    }

    override fun tryComposeSubjectWithBackgroundColor(
        config: CommonConfig,
        subject: Bitmap
    ): Bitmap? {
        if (!shouldSubjectWithBackgroundColor(config)) {
            return null
        }
        // With no doodle solid colour, the background falls back to white.
        val bgColor = config.lockscreenInfo.doodle?.solidColor ?: Color.WHITE
        val width = subject.width
        val height = subject.height
        // The result is wide colour only when the subject bitmap is wide colour and the lock
        // wallpaper reports a wide colour gamut. Otherwise it is created without wide colour.
        val composeBitmap = BitmapCreator.createBitmap(
            width, height, Bitmap.Config.ARGB_8888, 
            if(WideColorGamutManager.isWideColorBitmap(subject)) {
                config.lockscreenInfo.wallpaperInfo?.isWideColorGamut() == true
            }else{
                false
            })

        val canvas = Canvas(composeBitmap).apply {
            // The colour is filled first so transparent parts of the subject show it. The subject
            // is drawn at the origin on a canvas of its own size.
            drawColor(bgColor)
            drawBitmap(subject, 0f, 0f, Paint())
        }
        return composeBitmap
    }

    override fun getHistoryTemplate(id: Long): TemplateHistoryConfig? {
        // Ids that are not history template ids return null without a database query. A query
        // exception is logged and also yields null.
        if (!TemplateSource.isFromHistoryTemplate(id)) return null
        try {
            return templateDao.query(id)
        } catch (e: Exception) {
            Log.e(TAG, "getHistoryTemplate: ", e)
        }
        return null
    }

    fun tryDeleteHistoryTemplateFiles(lastModifyTime: Long?) {
        if (lastModifyTime != null) {
            FileUtil.deleteFolder(filePathGenerator.generateHistoryTemplateDir(lastModifyTime))
            Log.i(TAG, "clearTemplateFilesByLastModifyTime: delete folder lastModifyTime")
        }
    }

    private fun saveScreenshotToCurrentDir(
        screenshotBitmap: Bitmap?,
        historyScreenshotUri: String?,
        screenshotType: TemplateFilePathGenerator.TemplateFileType,
        fallbackWallpaperPath: String? = null,
        positionInfo: WallpaperPositionInfo? = null
    ): String? {
        // Order of sources: a fresh bitmap first, then a copy of the history file, then the
        // wallpaper file, and that last one only for the three wallpaper screenshot types. If
        // writing a fresh bitmap fails, this returns null without trying the other sources.
        val currentScreenshotPath = filePathGenerator.generateCurrentTemplateFilePath(screenshotType);
        Log.w(TAG, "saveScreenshotToCurrent: currentScreenshotPath = $currentScreenshotPath");
        if (screenshotBitmap != null) {
            val result = BitmapUtil.toJPEG(screenshotBitmap, currentScreenshotPath)
            if (!result) {
                Log.w(TAG, "saveScreenshotToCurrent: save screenshot to current error! screenshotType = $screenshotType");
                return null
            }
            Log.d(TAG, "saveScreenshotToCurrentDir: return currentScreenshotPath")
            return currentScreenshotPath
        }
        else if (historyScreenshotUri != null) {
            Log.d(TAG, "saveScreenshotToCurrentDir: historyScreenshotUri != null")
            return copyFile(historyScreenshotUri, currentScreenshotPath);
        }
        else if (
            screenshotType == TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT ||
            screenshotType == TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT ||
            screenshotType == TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
        ) {
            // 历史截图和新建截图都为空时，使用壁纸文件作为兜底截图
            if (fallbackWallpaperPath.isNullOrEmpty() || !FileUtil.isFileExist(fallbackWallpaperPath)) {
                Log.w(
                    TAG,
                    "saveScreenshotToCurrentDir: fallback wallpaper path invalid, type=$screenshotType path=$fallbackWallpaperPath"
                )
                return null
            }

            var fallbackBitmap = BitmapUtil.fromFile(fallbackWallpaperPath)
            // The fallback is cropped only when positionInfo has positive width and height, for
            // example left 0, right 1080, top 0, bottom 2400. Otherwise the whole wallpaper is
            // saved.
            if (fallbackBitmap != null
                && positionInfo != null
                && positionInfo.right > positionInfo.left
                && positionInfo.bottom > positionInfo.top
            ) {
                fallbackBitmap = cropBitmap(fallbackBitmap, positionInfo, true)
            }
            if (fallbackBitmap != null && BitmapUtil.toJPEG(fallbackBitmap, currentScreenshotPath)) {
                Log.w(TAG, "saveScreenshotToCurrentDir: create fallback screenshot success, type=$screenshotType")
                return currentScreenshotPath
            }
            Log.w(TAG, "saveScreenshotToCurrentDir: create fallback screenshot failed, type=$screenshotType")
        }

        return null;
    }

    private fun setOwnerInfo(commonConfig: TemplateConfig?) {
        val templateId = commonConfig?.clockInfo?.templateId
        // Owner info is written only for the classic, classic_plus and classic_max clocks. A
        // missing signature writes an empty string.
        if (TextUtils.equals(templateId, "classic") ||
            TextUtils.equals(templateId, "classic_plus") ||
            TextUtils.equals(templateId, "classic_max")
        ) {
            val classicSignature = commonConfig?.clockInfo?.classicSignature ?: ""
            Log.i(TAG, "classicSignature:=$classicSignature")
            LockPatternUtils.setOwnerInfo(context, classicSignature)
        }
    }

    private fun getOwnerInfo(): String? {
        return LockPatternUtils.getOwnerInfo(context)
    }

    private fun closeFashionGalleryIfNeeded(
        context: Context,
        lockWallpaperType: String?,
        homeWallpaperType: String?
    ) {
        Log.d(TAG, "closeFashionGalleryIfNeeded : $lockWallpaperType, $homeWallpaperType")
        fun closeIfNeeded(type: String?, isLock: Boolean) {
            // Only the sensor, video and super_wallpaper types act here. On international builds
            // only the lock side closes the magazine, and only when the gallery is installed and
            // open. Other builds notify the gallery with -1 for both sides.
            when (type) {
                "sensor",
                "video",
                "super_wallpaper" -> {
                    if (DeviceUtil.isInternationalBuild()) {
                        // 国际版只关闭锁屏画报
                        if (isLock && FashionGalleryHelper.isGalleryInstalledAndOpen(context)) {
                            FashionGalleryHelper.closeLockscreenMagazine(context, type)
                        }
                    }else{
                        notifyGalleryOnApply(isLock, type, -1)
                    }
                }
            }
        }

        closeIfNeeded(lockWallpaperType, true)
        closeIfNeeded(homeWallpaperType, false)
    }

    // 从壁纸中取加载颜色
    private fun pickWallpaperLoadingColor(
        bitmap: Bitmap?,
        wallpaperType: WallpaperWhich
    ) {
        try {
            if (bitmap == null) {
                Log.w(TAG, "pickWallpaperLoadingColor: wallpaper == null")
                return
            }
            val wallpaperColors = WallpaperController.getInstance(context).getDynamicColor(
                context, bitmap, null, null, -1, -1, null, wallpaperType
            )
            // Only an Int under "secondary70" replaces the loading colour. A missing value, a
            // non-Int value or an exception keeps the previous colour, which starts at 0.
            val color = wallpaperColors?.get("secondary70") as? Int
            if (color != null) {
                currentTemplateLoadingColor = color
            }
            Log.i(TAG, "pickWallpaperSolidColor: $color")
        } catch (e: Exception) {
            Log.e(TAG, "pickWallpaperSolidColor: ", e)
        }
    }

    private fun registerWallpaperChangedListener(
        supportSuperWallpaper: Boolean,
        commonConfig: CommonConfig
    ): WallpaperChangedListener {
        // Template data is sent before the listener is registered and returned. The caller is
        // expected to wait on the returned listener.
        if (supportSuperWallpaper) {
            EditorServiceManager.getInstance().sendTemplateData(commonConfig.lockscreenInfo)
        }
        return WallpaperChangedListener.register(
            context,
            commonConfig.lockscreenInfo.wallpaperInfo?.magicType ?: 0,
            commonConfig.lockscreenInfo.wallpaperInfo?.resourceType
        )
    }

    override fun reapplyCurrentWallpaper(
        wallpaperInfo: WallpaperInfo?,
        homeWallpaperInfo: WallpaperInfo?,
        pickWallpaperColorInfo: PickWallpaperColorInfo
    ) {
        Log.i(TAG, "applyWallpaperInThirdPartyTheme")
        if (wallpaperInfo == null) {
            Log.w(TAG, "applyWallpaperInThirdPartyTheme: wallpaperInfo is null")
            return
        }
        if (homeWallpaperInfo == null) {
            Log.w(TAG, "applyWallpaperInThirdPartyTheme: homeWallpaperInfo is null")
            return
        }
        // Status 1 is set before applying. Status 2 is set only after the wallpaper change has
        // been observed.
        EditorActivityViewModel.updateApplyStatusClone(1)
        // The listener is registered before either apply call, so the wait below can cover changes
        // those calls cause. It is keyed on the lock wallpaper's magic and resource type.
        val wallpaperListener = WallpaperChangedListener.register(
            context,
            wallpaperInfo.magicType,
            wallpaperInfo.resourceType
        )

        val wallpaperApplyParam = WallpaperApplyParam.defaultInstance()
        // Home is applied first with a fresh default param and no colour info. Lock goes second,
        // using the shared param and the picked colour info. A null source on either info throws
        // here.
        applyWallpaperWithInfo(
            homeWallpaperInfo,
            homeWallpaperInfo.source!!,
            false,
            null,
            null,
            WallpaperApplyParam.defaultInstance(),
            false
        )
        applyWallpaperWithInfo(
            wallpaperInfo,
            wallpaperInfo.source!!,
            wallpaperInfo.infoType == WallpaperInfoType.LOCK_WALLPAPER,
            null,
            pickWallpaperColorInfo,
            wallpaperApplyParam,
            false
        )
        // This blocks the calling thread until the listener reports the change.
        wallpaperListener.waitWallpaperChanged(context)
        EditorActivityViewModel.updateApplyStatusClone(2)
    }

    override fun clearHistoryTemplate() {
        templateDao.clear()
    }

    override fun saveCurrentTemplateScreenshot(screenshotSource: ScreenshotSource) {
        // The dual clock flag is updated before any screenshot is written. Each null screenshot in
        // the source is skipped, and no file for its type is written in this call.
        currentTemplateDualClock = isDualClock() //标记当前模板是否含有双时钟
        Log.i(TAG, "saveCurrentTemplateScreenshot: currentTemplateDualClock=$currentTemplateDualClock")

        screenshotSource.smallScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT
            )
        }
        screenshotSource.largePortraitScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
            )
        }
        screenshotSource.largeLandscapeScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
            )
        }
        screenshotSource.smallWallpaperScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT
            )
        }
        screenshotSource.largePortWallpaperScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT
            )
        }
        screenshotSource.largeLandWallpaperScreenshot?.let {
            saveCurrentTemplateScreenshotForScreenshotType(
                it, TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
            )
        }
    }

    companion object {
        private const val TAG = "Keyguard-Editor-TemplateApiImpl"
    }

}
