package com.miui.keyguard.editor.data.template

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.edit.color.RandomColorUtil
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.PickWallpaperColorInfo
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.Wallpaper
import kotlin.jvm.Volatile
import kotlin.text.contains

/**
 * 模板相关接口实现
 */
class TemplateApiImpl(
    private val context: Context,
    private val filePathGenerator: TemplateFilePathGenerator
) : TemplateApi {
    companion object {
        private const val TAG = "Keyguard-Editor-TemplateApiImpl"

        /**
         * 为true时，updateCurrentTemplate 只将配置暂存到 configJsonForFlush，不直接写入系统Setting
         */
        @Volatile
        var waitFlushConfigForLockTransform = false

        /**
         * 暂存的待写入配置JSON，不为null时 readTemplateInfo 优先返回它
         */
        @Volatile
        var configJsonForFlush: String? = null
    }

    /**
     * 为false时，tryClearLocalInvalidWallpaper 不做任何清理
     */
    @Volatile
    private var canDeleteWhenApplying = false

    private fun saveCurrentTemplateScreenshotForScreenshotType(bitmap: Bitmap?, type: TemplateFileType) {
        if (bitmap != null) {
            // Outside the editor process the file is reached through the provider; inside it, the
            // file is written directly to the generated path.
            val result = if (!Process.isKeyguardeditorProcess()) {
                // 非编辑器进程通过 Provider 获取文件描述符写入
                saveCurrentTemplateScreenshotByProvider(bitmap, type.fileName)
            } else {
                BitmapUtil.toJPEG(bitmap, filePathGenerator.generateCurrentTemplateFilePath(type))
            }
            Log.i(TAG, "saveCurrentTemplateScreenshotForScreenshotType -> save result: $result, screenshotType = $type")
        } else {
            Log.w(
                TAG,
                "saveCurrentTemplateScreenshotForScreenshotType -> save failed: screenshotBitmap = null. screenshotType = $type"
            )
        }
    }

    /**
     * Returns false on any exception. The descriptor is closed in finally on both success and
     * failure.
     */
    private fun saveCurrentTemplateScreenshotByProvider(bitmap: Bitmap, fileName: String): Boolean {
        var descriptor: ParcelFileDescriptor? = null
        try {
            val bundle = Bundle()
            bundle.putInt("file_type", 1)
            bundle.putString("file_mode", "w")
            val result = context.contentResolver.call(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                "callGetFileDescriptorByFileName",
                fileName,
                bundle
            )
            // If the provider returns no Bundle, a null descriptor is passed to toJPEG.
            descriptor = result?.getParcelable<ParcelFileDescriptor>("parcelFileDescriptor")
            return BitmapUtil.toJPEG(bitmap, descriptor)
        } catch (e: Exception) {
            Log.e(TAG, "saveCurrentTemplateScreenshotByProvider: $e")
            return false
        } finally {
            descriptor?.close()
        }
    }

    override fun getLosslessTemplateBitmap(path: String?, enableRecycle: Boolean, downSample: Int, position: Int): Bitmap? {
        return TemplateDataUtil.getTemplateBitmap(path, enableRecycle, downSample, position, true)
    }

    fun isDualClock(): Boolean {
        return DualClockManager.isDualClockAvailable(context)
    }

    /**
     * Only thememanager, the keyguard editor process and the AOD process may pass; any other
     * process gets IllegalStateException carrying its name.
     */
    private fun checkProcess() {
        val processName = Application.getProcessName()
        if ("com.android.thememanager" != processName &&
            !Process.isKeyguardeditorProcess() &&
            !Process.isAodProcess()
        ) {
            throw IllegalStateException("error process, $processName")
        }
    }

    /**
     * Callers outside the thememanager, keyguard editor and AOD processes must pass
     * needCheckProcess = false, or checkProcess throws before anything is written.
     */
    override fun updateCurrentTemplate(config: CommonConfig, tag: String, needTrack: Boolean, needCheckProcess: Boolean) {
        val timeStamp = System.currentTimeMillis()
        Log.d(TAG, "updateCurrentTemplate: tag=$tag timeStamp=$timeStamp $config")
        if (needCheckProcess) {
            checkProcess()
        }
        // Both version fields are stamped with 3 before serialization, so every JSON this method
        // produces carries them.
        config.version = 3
        config.lockscreenInfo.version = 3
        config.updateTemplate = timeStamp
        config.lastUpdate = Application.getProcessName()
        // Must run before toJson so that the adjusted classicLine5 is part of the stored JSON.
        setClassicSignatureClassLine(config)
        val json = GSON_SINGLETON.toJson(config)
        // While the flag is set, the JSON is only stashed: Settings is not written and no change
        // is notified, and a later call replaces the stash. The random color type and tracking
        // below still run either way.
        if (waitFlushConfigForLockTransform) {
            configJsonForFlush = json
        } else {
            writeTemplateInfo(json, "update template")
        }
        RandomColorUtil.updateCurrentRandomColorType(
            context,
            config.lockscreenInfo
        )
        if (needTrack) {
            TrackHelper.trackCurrentTemplate(context, config)
        }
    }

    override fun writeTemplateInfo(jsonStr: String, tag: String) {
        Log.d(TAG, "writeTemplateInfo: tag=$tag")
        // Writing a Secure setting needs WRITE_SECURE_SETTINGS, so this only succeeds in processes
        // that hold it.
        Settings.Secure.putString(context.contentResolver, "constant_template_editor_info", jsonStr)
        // The explicit notify tells observers of this key about the new JSON.
        context.contentResolver.notifyChange(
            Settings.Secure.getUriFor("constant_template_editor_info"),
            null,
            // 1 << 15: ContentResolver.NOTIFY_NO_DELAY (hidden API)
            32768
        )
    }

    /**
     * 读取配置文件字符串
     *
     * 有暂存的待写入配置时直接返回它，否则从系统Setting读取
     */
    fun readTemplateInfo(): String? {
        return configJsonForFlush
            ?: Settings.Secure.getString(context.contentResolver, "constant_template_editor_info")
    }

    private fun setClassicSignatureClassLine(templateConfig: CommonConfig) {
        val clockInfo = templateConfig.lockscreenInfo.clockInfo
        // Applies only to templates whose id contains "classic" while the fashion gallery is
        // opened. A null clockInfo skips it.
        if (clockInfo?.templateId?.contains("classic") == true &&
            FashionGalleryHelper.obtainFashionGalleryOpened(context)
        ) {
            // classicLine5 becomes 0 only when both the owner info and the signature are empty.
            // Otherwise it is 12.
            val value = TextUtils.isEmpty(getOwnerInfo()) && TextUtils.isEmpty(clockInfo.classicSignature)
            clockInfo.classicLine5 = if (value) {
                0
            } else {
                12
            }
            Log.i(TAG, "setClassicSignatureClassLine classicLine5 = ${clockInfo.classicLine5}")
        }
    }

    /**
     * Returns a bit set: home invalid = 1, lock invalid = 2, both = 1 | 2 = 3, neither = 0.
     */
    override fun tryClearLocalInvalidWallpaper(): Int {
        if (!Process.isKeyguardeditorProcess()) {
            return 0
        }
        // Without both the editor process and canDeleteWhenApplying, nothing is deleted and 0 is
        // returned.
        if (!canDeleteWhenApplying) {
            return 0
        }
        val wallpaperController = WallpaperController.getInstance(context, false)
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        val homeWallpaperSetPkg = homeWallpaperSetPkg
        val isLockSuperSavePower = "super_save_power" == wallpaperController.lockWallpaperType
        val isHomeSuperSavePower = "super_save_power" == wallpaperController.homeWallpaperType
        // A super-save-power wallpaper on either screen, or a third-party theme, blocks every
        // deletion below.
        val isAnySuperSavePower = isLockSuperSavePower || isHomeSuperSavePower
        Log.i(
            TAG,
            "lockWallpaperSetPkg = $lockWallpaperSetPkg homeWallpaperSetPkg = $homeWallpaperSetPkg " +
                "isLockSuperSavePower=$isLockSuperSavePower isHomeSuperSavePower=$isHomeSuperSavePower"
        )
        // When thememanager set the lock wallpaper, only the subject mask is removed here.
        if (!isAnySuperSavePower && !isThirdPartyTheme &&
            lockWallpaperSetPkg != null &&
            this.lockWallpaperSetPkg == "com.android.thememanager"
        ) {
            FileUtil.delete(
                filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT_MASK)
            )
        }
        // A home wallpaper counts as invalid when some package set it and that package is not
        // "com.miui.aod". A null setter means no record, and nothing is cleared.
        val homeWallpaperInvalid = !isAnySuperSavePower &&
            !isThirdPartyTheme &&
            homeWallpaperSetPkg != null &&
            !isHomeSetPkgSupportDepth()
        // A delete failure is only logged; the home bit is still reported in the result.
        if (homeWallpaperInvalid) {
            // clear invalid home wallpaper
            try {
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER_HOME)
                )
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER_HOME)
                )
            } catch (e: Exception) {
                Log.e(TAG, "tryClearLocalInvalidWallpaper: $e")
            }
        }
        val lockWallpaperInvalid = !isAnySuperSavePower &&
            !isThirdPartyTheme &&
            lockWallpaperSetPkg != null &&
            !isLockSetPkgSupportDepth()
        if (lockWallpaperInvalid) {
            Log.i(TAG, "deleteOriginalLockWallpaper")
            try {
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.VIDEO_WALLPAPER))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SUBJECT_MASK))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW))
                FileUtil.delete(filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN))
                FileUtil.delete(filePathGenerator.generateDepthVideoWallpaperFilePath(TemplateFileType.DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK))
                // After the lock files are gone, the current config is written again through
                // updateCurrentTemplate without tracking. This refreshes its timestamp and writer
                // process. A null config skips that step.
                val templateConfig = getCurrentTemplateConfigInternal()
                templateConfig?.let {
                    val wallpaperInfo = templateConfig.lockscreenInfo.wallpaperInfo
                    wallpaperInfo?.magicType
                    updateCurrentTemplate(templateConfig, "clearInvalidWallpaper", false)
                }
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.CROP_SUBJECT)
                )
            } catch (e: Exception) {
                Log.e(TAG, "tryClearLocalInvalidWallpaper: $e")
            }
        }
        // Worked example: home invalid and lock valid gives 1.
        return if (homeWallpaperInvalid && lockWallpaperInvalid) {
            3
        } else if (homeWallpaperInvalid) {
            1
        } else if (lockWallpaperInvalid) {
            2
        } else {
            0
        }
    }

    override fun getCurrentTemplateWallpaperPath(): String {
        return filePathGenerator.generateCurrentTemplateFilePath(TemplateFileType.WALLPAPER)
    }

    override fun isMiuiSetLockWallpaper(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isMiuiSetLockWallpaper: setLockWallpaperPkg=$lockWallpaperSetPkg")
        // True for the fashion gallery package, "com.miui.aod" or thememanager. A null setter
        // gives false unless getFashionGalleryPackage also returns null.
        return lockWallpaperSetPkg == FashionGalleryHelper.getFashionGalleryPackage() ||
            lockWallpaperSetPkg == "com.miui.aod" ||
            lockWallpaperSetPkg == "com.android.thememanager"
    }

    override fun currentWallPaperPath(wallpaperInfo: WallpaperInfo?): String? {
        // A gallery wallpaper that the fashion gallery set on lock uses the generated template
        // path directly. Every other case goes through getCurrentWallpaperPathSafely.
        val path = if (wallpaperInfo != null && "gallery" == wallpaperInfo.resourceType &&
            lockWallpaperSetPkg == FashionGalleryHelper.getFashionGalleryPackage()
        ) {
            filePathGenerator.generateCurrentTemplateFilePath(wallpaperInfo.wallpaperFileType)
        } else {
            getCurrentWallpaperPathSafely(
                wallpaperInfo,
                wallpaperInfo?.wallpaperFileType ?: TemplateFileType.WALLPAPER
            )
        }
        Log.i(
            TAG,
            "getCurrentOriginalWallpaper: $path, wallpaperInfo?.resourceType=${wallpaperInfo?.resourceType}"
        )
        return path
    }

    private fun isGallerySetLockWallpaper(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isGallerySetLockWallpaper: setLockWallpaperPkg=$lockWallpaperSetPkg")
        return lockWallpaperSetPkg == FashionGalleryHelper.getFashionGalleryPackage()
    }

    private fun isEditorSetLockWallpaper(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isEditorSetLockWallpaper: setLockWallpaperPkg=$lockWallpaperSetPkg")
        return lockWallpaperSetPkg == context.packageName
    }

    override fun isLockSetPkgSupportDepth(): Boolean {
        val lockWallpaperSetPkg = lockWallpaperSetPkg
        Log.d(TAG, "isLockSetPkgSupportDepth: setLockWallpaperPkg=$lockWallpaperSetPkg")
        return lockWallpaperSetPkg == "com.miui.aod"
    }

    override fun isHomeSetPkgSupportDepth(): Boolean {
        val homeWallpaperSetPkg = homeWallpaperSetPkg
        Log.d(
            TAG,
            "isHomeSetPkgSupportDepth: homeWallpaperSetPkg=$homeWallpaperSetPkg"
        )
        return homeWallpaperSetPkg == "com.miui.aod"
    }

    /**
     * Each access reads Settings again, so two reads in one method can see different values.
     */
    private val lockWallpaperSetPkg: String?
        get() = Settings.Secure.getString(context.contentResolver, "wallpaper_changed_2")

    /**
     * Home counterpart of lockWallpaperSetPkg, read from "wallpaper_changed_1".
     */
    private val homeWallpaperSetPkg: String?
        get() = Settings.Secure.getString(context.contentResolver, "wallpaper_changed_1")

    private fun applyWallpaperWithInfo(
        wallpaperInfo: WallpaperInfo,
        newWallpaperPath: String?,
        isLock: Boolean, inputWallpaper: Bitmap? = null,
        pickWallpaperColorInfo: PickWallpaperColorInfo?,
        param: WallpaperApplyParam,
        applyAll: Boolean
    ) {
        Log.i(TAG, "applyWallpaper: $wallpaperInfo, isLock=$isLock")
        // Any exception while applying is logged and swallowed; the caller gets no failure signal.
        try {
            val wallpaperController = WallpaperController.getInstance(context)
            wallpaperController.setPickWallpaperColorInfo(pickWallpaperColorInfo)
            val isBlur =
                Wallpaper.isSupportBlurWallpaperType(wallpaperInfo.resourceType, wallpaperInfo.magicType) && wallpaperInfo.enableBlur
            // When looping is on, the enableDoodle argument of the video call is forced to 1.
            val isLoop = FashionGalleryHelper.isLoop(context, isLock, wallpaperInfo.extraInfo?.loopType)
            when (wallpaperInfo.resourceType) {
                "sensor" -> {
                    applySensorWallpaper(wallpaperInfo, true, isBlur, applyAll, isLock)
                }
                "video" -> {
                    // The video is first copied to the template path for lock or home.
                    // originResourcePath is then replaced by the copy, so later steps use that
                    // copy.
                    wallpaperInfo.originResourcePath = copyFile(
                        wallpaperInfo.originResourcePath, filePathGenerator.generateCurrentTemplateFilePath(
                            if (isLock) TemplateFileType.VIDEO_WALLPAPER else TemplateFileType.VIDEO_WALLPAPER_HOME
                        ),
                        false,
                        1000L,
                        true,
                        false
                    )
                    // A depth video points depthVideo at the copied file and not at the source.
                    if (MagicType.isDepthVideo(wallpaperInfo.magicType) || wallpaperInfo.isDepthVideo) {
                        wallpaperInfo.depthVideo = wallpaperInfo.originResourcePath
                    }
                    val previewDrawable = BitmapUtil.fromFile(newWallpaperPath)
                    wallpaperController.applyVideoWallpaper(
                        wallpaperInfo.originResourcePath, previewDrawable,
                        wallpaperInfo.magicType, wallpaperInfo.isSupportLoop, isLock,
                        true, isBlur, applyAll, if (isLoop) 1 else wallpaperInfo.enableDoodle,
                        wallpaperInfo.isSupportFullScreenAod
                    )
                }
                "super_wallpaper" -> {
                    wallpaperController.applySuperWallpaper(
                        wallpaperInfo.originResourcePath,
                        context
                    )
                }
                "gallery" -> {
                    Log.i(TAG, "applyWallpaper: RESOURCE_TYPE_GALLERY -> isLoop = $isLoop")
                    if (isLoop) {
                        // This overload's applyAll parameter receives the caller's isLock.
                        applyGalleryWallpaper(wallpaperInfo, newWallpaperPath, isLock, isBlur)
                    } else {
                        // The non-looping gallery path passes isFashion = false. The fourth
                        // argument is isLock and the last is applyAll, matching the log labels in
                        // applyImageWallpaper.
                        applyImageWallpaper(wallpaperInfo, newWallpaperPath, false, isLock, isBlur, inputWallpaper, param, applyAll)
                    }
                }
                else -> {
                    Log.i(TAG, "applyWallpaper: RESOURCE_TYPE_IMAGE -> isLoop = $isLoop")
                    // For image types, isLoop is passed as isFashion.
                    applyImageWallpaper(wallpaperInfo, newWallpaperPath, isLoop, isLock, isBlur, inputWallpaper, param, applyAll)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "applyWallpaper: $e")
        }
    }

    private fun applyGalleryWallpaper(wallpaperInfo: WallpaperInfo, wallpaperPath: String?, applyAll: Boolean, isBlur: Boolean) {
        Log.i(
            TAG,
            "applyGalleryWallpaper -> wallpaperInfo: $wallpaperInfo,  wallpaperPath: $wallpaperPath"
        )
        // An undecodable file is only logged and nothing is applied.
        val bitmap = BitmapCreator.decodeFile(wallpaperPath)
        val positionInfo = wallpaperInfo.positionInfo
        if (bitmap != null) {
            // The bitmap is cropped to positionInfo when present; otherwise the full decode is
            // used.
            val canvasBitmap =
                if (positionInfo != null) cropBitmap(bitmap, positionInfo, true) else bitmap
            applyGalleryWallpaper(
                canvasBitmap,
                true,
                wallpaperInfo,
                wallpaperPath,
                applyAll,
                isBlur
            )
        } else {
            Log.w(TAG, "applyGalleryWallpaper: wallpaper == null")
        }
    }

    private fun applyImageWallpaper(
        wallpaperInfo: WallpaperInfo,
        wallpaperPath: String?,
        isFashion: Boolean,
        applyAll: Boolean,
        isBlur: Boolean,
        inputWallpaper: Bitmap?,
        param: WallpaperApplyParam,
        lockApplied: Boolean
    ) {
        Log.i(
            TAG,
            "applyImageWallpaper -> isLock=$applyAll isGalleryOpened: $isFashion, wallpaperPath: $wallpaperPath" +
                " applyAll=$lockApplied, wallpaperInfo: $wallpaperInfo"
        )
        // A bitmap already supplied in param is used in place of decoding the file.
        val wallpaper: Bitmap? = param.sourceWallpaper ?: BitmapCreator.decodeFile(wallpaperPath)
        val positionInfo = wallpaperInfo.positionInfo
        if (wallpaper != null) {
            val canvasBitmap =
                if (positionInfo != null) cropBitmap(wallpaper, positionInfo, true) else wallpaper
            applyImageWallpaper(
                canvasBitmap, true, wallpaperPath,
                wallpaperInfo, isFashion, applyAll, isBlur, inputWallpaper, Pair(wallpaper.width, wallpaper.height),
                param, lockApplied
            )
        } else {
            Log.w(TAG, "applyImageWallpaper: wallpaper == null")
        }
    }

    private fun addWallpaperToGallery(
        canvasBitmap: Bitmap,
        wallpaperPath: String,
        thumbnail: String,
        galleryId: String,
        isLock: Boolean,
        owner: String?,
        canvasOfKgWidget: Boolean,
        cropMode: Int?
    ) {
        try {
            // The origin is copied first because the cropped copy needs its path. Any failure here
            // is logged and the gallery is not updated.
            val originWallpaperPath = copyOriginWallpaper(wallpaperPath, thumbnail)
            val croppedWallpaperPath = copyCroppedWallpaper(
                isLock,
                canvasBitmap,
                originWallpaperPath
            )
            FashionGalleryHelper.addWallpaperFromEditorAsync(
                context,
                galleryId,
                croppedWallpaperPath,
                originWallpaperPath,
                isLock,
                owner,
                canvasOfKgWidget,
                cropMode
            )
        } catch (e: Exception) {
            Log.e(TAG, "addWallpaperToGallery error", e)
        }
    }

}
