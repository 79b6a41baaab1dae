package com.miui.keyguard.editor.data.template

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.SensorWallpaperPrams
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.THIRD_PARTY_THEME_PREVIEW
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER_HOME
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.WALLPAPER
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.guidance.UserGuidance
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.Wallpaper

/**
 * Maintains the current template's wallpaper infos, using file paths from filePathGenerator.
 */
class TemplateApiImpl(
    private val context: Context,
    private val filePathGenerator: TemplateFilePathGenerator
) : TemplateApi {
    /**
     * Rebuilds the lock and home wallpaper infos of the given config from the wallpapers currently
     * set, copying resources into the current template when needed, and saves the config.
     */
    fun updateCurrentTemplateWallpaperInfo(
        config: CommonConfig
    ) {
        Log.d(TAG, "updateCurrentTemplateWallpaperInfo: isKeyguardeditorProcess = " + Process.isKeyguardeditorProcess + ",config = " + config)
        // Outside the keyguard editor process the config is returned untouched.
        if (!Process.isKeyguardeditorProcess) {
            return
        }
        val isLockThirdPartyWallpaper = isThirdPartyWallpaper(WallpaperWhich.LockWhich)
        val isHomeThirdPartyWallpaper = isThirdPartyWallpaper(WallpaperWhich.HomeWhich)
        config.lockscreenInfo.setThirdPartyWallpaper(isLockThirdPartyWallpaper)
        config.homeInfo.setThirdPartyWallpaper(isHomeThirdPartyWallpaper)
        val impl = WallpaperController.getInstance(context)
        // Reverse-playback support is read once and passed to the infos of both branches.
        val lockReverse = impl.supportReversePlayback(WallpaperWhich.LockWhich.which)
        val homeReverse = impl.supportReversePlayback(WallpaperWhich.HomeWhich.which)
        Log.d(TAG, "updateCurrentTemplateWallpaperInfo: isLockThirdPartyWallpaper=" + isLockThirdPartyWallpaper + " isHomeThirdPartyWallpaper=" + isHomeThirdPartyWallpaper + ",config = " + config)
        var originHomeResourcePath: String? = ""
        // A third-party wallpaper on the lock side rebuilds both infos as "image", pointing at the
        // current template wallpaper files.
        if (isLockThirdPartyWallpaper) {
            val targetLockResourcePath = getCurrentWallpaperPathSafely(
                config.lockscreenInfo.wallpaperInfo,
                TemplateFileType.WALLPAPER
            )
            config.lockscreenInfo.wallpaperInfo = WallpaperInfo(
                targetLockResourcePath,
                null,
                null,
                null,
                null,
                config.lockscreenInfo.wallpaperInfo?.magicType ?: getCurrentMagicType(WallpaperWhich.LockWhich.which),
                null,
                null,
                "image",
                targetLockResourcePath,
                false,
                null,
                false,
                null,
                false,
                null,
                impl.isSupportLoop(WallpaperWhich.LockWhich.which),
                false,
                null, null, null, null, null,
                config.lockscreenInfo.wallpaperInfo?.magicTypeHome ?: 0,
                config.lockscreenInfo.wallpaperInfo?.enableBlurHome ?: false,
                0,
                0,
                null,
                false,
                lockReverse
            )
            val originLockResourcePath = getCurrentWallpaperPathSafely(
                config.homeInfo.wallpaperInfo,
                TemplateFileType.WALLPAPER_HOME
            )
            config.homeInfo.wallpaperInfo = WallpaperInfo(
                originLockResourcePath,
                null,
                null,
                null,
                null,
                config.homeInfo.wallpaperInfo?.magicType ?: getCurrentMagicType(WallpaperWhich.LockWhich.which),
                null,
                null,
                "image",
                targetLockResourcePath,
                false,
                null,
                false,
                null,
                false,
                null,
                impl.isSupportLoop(WallpaperWhich.HomeWhich.which),
                false,
                null, null, null, null, null,
                config.lockscreenInfo.wallpaperInfo?.magicTypeHome ?: 0,
                config.lockscreenInfo.wallpaperInfo?.enableBlurHome ?: false,
                0,
                0,
                null,
                false,
                homeReverse
            ).apply { infoType = WallpaperInfoType.HOME_WALLPAPER }
            Log.i(TAG, "updateCurrentTemplateWallpaperInfo: isThirdPartyWallpaper: " + config.lockscreenInfo.wallpaperInfo)
        } else {
            val controller = WallpaperController.getInstance(context)
            val lockType = controller.lockWallpaperType ?: "image"
            val homeType = controller.homeWallpaperType ?: "image"
            // Runs before the checks below, so they see the config as this call leaves it.
            val hasDelete = deleteCurrentIfDefault(config)
            // A lastUpdate equal to LAST_UPDATE_FLAG_COMMON_CONFIG forces a lock rebuild even when
            // the other checks find nothing to do. The flag is cleared at the end of the lock
            // rebuild, so it forces only one rebuild.
            val commonConfigLockLastUpdate = config.lockscreenInfo.lastUpdate == LAST_UPDATE_FLAG_COMMON_CONFIG
            Log.d(
                TAG,
                "updateCurrentTemplateWallpaperInfo: oldDeviceThemeApply = $commonConfigLockLastUpdate" +
                    ",config.lockscreenInfo.lastUpdate = ${config.lockscreenInfo.lastUpdate}"
            )
            val needUpdate = needUpdateConfig(config, lockType)
            val isInvalidConfig = isInvalidConfig(config)
            val needUpdateHome = needUpdateHome(config, homeType)
            // Saves the config after a deletion when no lock rebuild will follow, and not for a
            // new user. If the home side or an invalid config still triggers the block below, the
            // config is saved a second time at the end.
            if (hasDelete && !needUpdate && !UserGuidance.isNewUser(context)) {
                updateCurrentTemplate(config, "has delete")
            }
            Log.i(TAG, "updateCurrentTemplateWallpaperInfo: needUpdate = $needUpdate,isInvalidConfig = $isInvalidConfig,hasDelete = $hasDelete,needUpdateHome = $needUpdateHome")
            if (needUpdate || isInvalidConfig || needUpdateHome || commonConfigLockLastUpdate) {
                Log.i(TAG, "updateCurrentTemplateWallpaperInfo begin")
                var originLockResourcePath: String? = ""
                // A MaML lock wallpaper that already has a resource type and a source, while a
                // third-party theme preview file exists, ends the call here. Neither side is
                // rebuilt, nothing is saved and the new-user mark is left as it is.
                if (lockType == "maml" && config.lockscreenInfo.wallpaperInfo?.resourceType != null && config.lockscreenInfo.wallpaperInfo?.source?.isNotEmpty() == true && FileUtil.isFileExist(filePathGenerator.generateFilePath(THIRD_PARTY_THEME_PREVIEW))) {
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo: skip MaMl")
                    return
                }
                var sensorPrams: SensorWallpaperPrams? = null
                var newLockResourcePath: String? = null
                var newHomeResourcePath: String? = null
                // Resolve the origin resource path of each side, copying files into the current template
                Log.d(TAG, "getOriginPathByType: resourceType=$lockType isLock=true")
                when (lockType) {
                    "super_wallpaper" -> {
                        originLockResourcePath = getSuperWallpaperName()
                    }
                    "video" -> {
                        // Videos that isLargeFile reports as large pass 1500L to copyFile; all
                        // others pass -1L.
                        val lockTime = if (isLargeFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich))) 1500L else -1L
                        // Set to an empty string, not null, so the "?:" chain that builds the lock
                        // source stops here and the source stays empty instead of falling back to
                        // the copied video path.
                        newLockResourcePath = ""
                        originLockResourcePath = copyFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.LockWhich), filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER), false, lockTime)
                    }
                    "maml" -> {
                        Log.i(TAG, "updateCurrentTemplateWallpaperInfo: MaMl Wallpaper")
                        originLockResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                    }
                    "sensor" -> {
                        val sensorPair = controller.getSensorPrams(context.applicationContext, true)
                        sensorPrams = sensorPair?.second
                        Log.d(TAG, "getOriginPathByType: sensor wallpaper path=" + sensorPrams?.thumbnailPath)
                        sensorPrams?.let { it.thumbnailPath = copyFile(it.thumbnailPath, filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW), false, 5000L, true) }
                        // An existing lock source file wins over the freshly copied sensor
                        // thumbnail.
                        newLockResourcePath = if (FileUtil.isFileExist(config.lockscreenInfo.wallpaperInfo?.source)) config.lockscreenInfo.wallpaperInfo?.source else sensorPrams?.thumbnailPath
                        Log.d(TAG, "getOriginPathByType: smallThumbnailPath=" + sensorPrams?.smallThumbnailPath)
                        sensorPrams?.let {
                            it.smallThumbnailPath = copyFile(
                                it.smallThumbnailPath,
                                filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN),
                                false,
                                5000L,
                                true
                            )
                        }
                        originLockResourcePath = copyFile(sensorPair?.first, filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER), false, 5000L, true)
                    }
                    else -> {
                        originLockResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                    }
                }
                Log.d(TAG, "getOriginPathByType: resourceType=$homeType isLock=false")
                when (homeType) {
                    "super_wallpaper" -> {
                        originHomeResourcePath = getSuperWallpaperName()
                    }
                    "video" -> {
                        val isLargeFile = isLargeFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich))
                        val homeTime = if (isLargeFile) 1500L else -1L
                        // Set to an empty string, not null, so the home source stays empty instead
                        // of falling back to the copied video path.
                        newHomeResourcePath = ""
                        originHomeResourcePath = copyFile(controller.getVideoWallpaperOriginPath(WallpaperWhich.HomeWhich), filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER_HOME), false, homeTime)
                    }
                    "maml" -> {
                        Log.i(TAG, "updateCurrentTemplateWallpaperInfo: MaMl Wallpaper")
                        originHomeResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                    }
                    "sensor" -> {
                        val sensorPair = controller.getSensorPrams(context.applicationContext, false)
                        // sensorPrams is shared by both sides. When lock and home are both
                        // "sensor", this value replaces the one from the lock branch, and both
                        // rebuilt infos carry it.
                        sensorPrams = sensorPair?.second
                        Log.d(TAG, "getOriginPathByType: sensor wallpaper path=" + sensorPrams?.thumbnailPath)
                        sensorPrams?.let { it.thumbnailPath = copyFile(it.thumbnailPath, filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW), false, 5000L, true) }
                        newHomeResourcePath = if (FileUtil.isFileExist(config.homeInfo.wallpaperInfo?.source)) config.homeInfo.wallpaperInfo?.source else sensorPrams?.thumbnailPath
                        Log.d(TAG, "getOriginPathByType: smallThumbnailPath=" + sensorPrams?.smallThumbnailPath)
                        sensorPrams?.let {
                            it.smallThumbnailPath = copyFile(
                                it.smallThumbnailPath,
                                filePathGenerator.generateCurrentTemplateFilePath(SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN),
                                false,
                                5000L,
                                true
                            )
                        }
                        originHomeResourcePath = copyFile(sensorPair?.first, filePathGenerator.generateCurrentTemplateFilePath(VIDEO_WALLPAPER_HOME), false, 5000L, true)
                    }
                    else -> {
                        originHomeResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                    }
                }
                Log.d(TAG, "updateCurrentTemplateWallpaperInfo: originLockResourcePath = $originLockResourcePath,originHomeResourcePath = $originHomeResourcePath")
                val galleryContent = config.lockscreenInfo.wallpaperInfo?.galleryContent
                // With no lock info yet, subject support defaults to true.
                val supportSubject = config.lockscreenInfo.wallpaperInfo?.supportSubject ?: true
                var magicType = getCurrentMagicType(WallpaperWhich.LockWhich.which)
                val magicTypeHome = getCurrentMagicType(WallpaperWhich.HomeWhich.which)
                // Blur follows the controller's current status only when the lock type supports
                // blur for this magic type; otherwise it is off.
                var needBlurEffect = if (Wallpaper.isSupportBlurWallpaperType(lockType, magicType)) {
                    controller.curBlurStatus
                } else {
                    false
                }
                var cropSubject: String? = null
                var depthCustomWhich: String? = null
                // A depth magic type is reset to 0, with blur turned off, only when the lock info
                // is being rebuilt. Without needUpdate the depth type is kept.
                if (MagicType.isDepth(magicType) && needUpdate) {
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo: isDepth")
                    config.lockscreenInfo.wallpaperInfo?.resetMagicType("for not support pkg")
                    magicType = 0
                    needBlurEffect = false
                } else if (MagicType.isDepthVideo(magicType)) {
                    // Depth video overrides the sources chosen above. A default wallpaper points
                    // both sides at the template files and takes its subject from the default
                    // wallpaper. A custom one keeps the existing sources, and home falls back to
                    // the template home file when it has no source.
                    val lockIsDefaultConfig = controller.isMiuiDefaultWallpaper
                    Log.d(TAG, "updateCurrentTemplateWallpaperInfo: isDefaultConfig = " + lockIsDefaultConfig + " , other isDefaultConfig = " + controller.isMiuiDefaultWallpaper)
                    if (lockIsDefaultConfig) {
                        newLockResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                        newHomeResourcePath = filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                        val cropSubject1 = controller.getDefaultVideoDepthSubject(WallpaperWhich.LockWhich)
                        cropSubject = cropSubject1
                        depthCustomWhich = cropSubject1
                    } else {
                        newLockResourcePath = config.lockscreenInfo.wallpaperInfo?.source
                        newHomeResourcePath = config.homeInfo.wallpaperInfo?.source ?: filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER_HOME)
                        cropSubject = config.lockscreenInfo.wallpaperInfo?.cropSubject
                    }
                    Log.d(TAG, "updateCurrentTemplateWallpaperInfo: lockSource = $newLockResourcePath,homeSource = $newHomeResourcePath,cropSubject = $cropSubject")
                }
                // isInvalidConfig alone rebuilds neither side; it only leads to the save at the
                // end of the block.
                if (needUpdate || commonConfigLockLastUpdate) {
                    config.lockscreenInfo.wallpaperInfo = WallpaperInfo(
                        newLockResourcePath ?: originLockResourcePath ?: "", depthCustomWhich, null, null, null,
                        magicType, cropSubject, null, lockType, originLockResourcePath,
                        supportSubject, sensorPrams, false, galleryContent, needBlurEffect, null,
                        impl.isSupportLoop(WallpaperWhich.LockWhich.which),
                        false, null, null, null, null, null,
                        config.lockscreenInfo.wallpaperInfo?.magicTypeHome ?: 0,
                        config.lockscreenInfo.wallpaperInfo?.enableBlurHome ?: false,
                        config.lockscreenInfo.wallpaperInfo?.enableDoodle ?: 0,
                        0,
                        config.lockscreenInfo.wallpaperInfo?.extraInfo,
                        false,
                        lockReverse
                    ).apply {
                        infoType = WallpaperInfoType.LOCK_WALLPAPER
                        // Keep the matting mode of the info being replaced
                        mattingMode = config.lockscreenInfo.wallpaperInfo?.mattingMode ?: 0
                    }
                    if (MagicType.isDepthVideo(magicType)) {
                        config.lockscreenInfo.wallpaperInfo?.setDepthVideo(config.lockscreenInfo.wallpaperInfo?.originResourcePath)
                        config.lockscreenInfo.wallpaperInfo?.setDepthVideo(true)
                        config.lockscreenInfo.wallpaperInfo?.videoType = 1
                    }
                    // Image and gallery wallpapers with no origin path fetch one from the
                    // controller. The lock side passes 2 here and the home side passes 1.
                    if (TextUtils.isEmpty(config.lockscreenInfo.wallpaperInfo?.originResourcePath) && (lockType == "image" || lockType == "gallery")) {
                        config.lockscreenInfo.wallpaperInfo?.originResourcePath = WallpaperController.getInstance(context)
                            .getWallpaperPath(lockType, 2, false, false)
                    }
                    // The lock info was replaced just above, so the else branch reads the flag of
                    // the new info, not the old one. For dark-capable types it is true only if the
                    // current wallpaper supports dark and is not a system wallpaper.
                    config.lockscreenInfo.wallpaperInfo?.isNeedDark = if (Wallpaper.isSupportDarkWallpaperType(lockType)) {
                        controller.curWallpaperIsSupportDark(WallpaperWhich.LockWhich.which) && !Wallpaper.isSystemWallpaper(originLockResourcePath)
                    } else {
                        config.lockscreenInfo.wallpaperInfo?.isNeedDark ?: false
                    }
                    // Clearing the flag stops the next call from forcing another rebuild. The lock
                    // preview, when there is one, is written as WebP to the template wallpaper
                    // path.
                    if (commonConfigLockLastUpdate) {
                        config.lockscreenInfo.lastUpdate = ""
                        controller.lockWallpaperPreview?.let {
                            BitmapUtil.toWebp(
                                it,
                                filePathGenerator.generateCurrentTemplateFilePath(WALLPAPER)
                            )
                        }
                    }
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo - lock : " + config.lockscreenInfo.wallpaperInfo)
                }
                // The home info is rebuilt only when needUpdateHome is set. It never gets blur, a
                // crop subject or subject support, but it shares depthCustomWhich with the lock
                // side.
                if (needUpdateHome) {
                    config.homeInfo.wallpaperInfo = WallpaperInfo(
                        newHomeResourcePath ?: originHomeResourcePath ?: "", depthCustomWhich, null, null, null,
                        magicTypeHome, null, null, homeType,
                        originHomeResourcePath, false, sensorPrams, false,
                        config.homeInfo.wallpaperInfo?.galleryContent,
                        false, null, impl.isSupportLoop(WallpaperWhich.HomeWhich.which),
                        false, null, null, null, null, null,
                        config.homeInfo.wallpaperInfo?.magicTypeHome ?: 0,
                        config.homeInfo.wallpaperInfo?.enableBlurHome ?: false,
                        config.homeInfo.wallpaperInfo?.enableDoodle ?: 0,
                        0,
                        config.homeInfo.wallpaperInfo?.extraInfo,
                        false,
                        homeReverse
                    ).apply { infoType = WallpaperInfoType.HOME_WALLPAPER }
                    if (MagicType.isDepthVideo(magicTypeHome)) {
                        config.homeInfo.wallpaperInfo?.setDepthVideo(config.homeInfo.wallpaperInfo?.originResourcePath)
                        config.homeInfo.wallpaperInfo?.setDepthVideo(true)
                        config.homeInfo.wallpaperInfo?.videoType = 1
                    }
                    if (TextUtils.isEmpty(config.homeInfo.wallpaperInfo?.originResourcePath) && (homeType == "image" || homeType == "gallery")) {
                        config.homeInfo.wallpaperInfo?.originResourcePath = WallpaperController.getInstance(context)
                            .getWallpaperPath(homeType, 1, false, false)
                    }
                    config.homeInfo.wallpaperInfo?.isNeedDark = if (Wallpaper.isSupportDarkWallpaperType(homeType)) {
                        controller.curWallpaperIsSupportDark(WallpaperWhich.HomeWhich.which) && !Wallpaper.isSystemWallpaper(originHomeResourcePath)
                    } else {
                        config.homeInfo.wallpaperInfo?.isNeedDark ?: false
                    }
                    Log.i(TAG, "updateCurrentTemplateWallpaperInfo - home:" + config.homeInfo.wallpaperInfo)
                }
                // Saves once, after both sides are rebuilt. A new user is then marked as not new.
                updateCurrentTemplate(config, "update wallpaper info")
                if (Process.isKeyguardeditorProcess && UserGuidance.isNewUser(context)) {
                    Log.d(TAG, "mark new user")
                    UserGuidance.markNotNewUser(context)
                }
            } else if (Process.isKeyguardeditorProcess && UserGuidance.isNewUser(context)) {
                Log.i(TAG, "updateCurrentTemplateWallpaperInfo: new user, clear positionInfo")
                UserGuidance.markNotNewUser(context)
                config.lockscreenInfo.wallpaperInfo?.positionInfo = null
                config.homeInfo.wallpaperInfo?.positionInfo = null
                reloadDataIfClearData(config.lockscreenInfo.wallpaperInfo)
                updateCurrentTemplate(config, "new user")
            }
        }
    }

    companion object {
        private const val TAG = "Keyguard-Editor-TemplateApiImpl"
        /**
         * Compared with lockscreenInfo.lastUpdate to detect a lock info last written under this
         * package name.
         */
        private const val LAST_UPDATE_FLAG_COMMON_CONFIG = "com.android.thememanager"
    }
}
