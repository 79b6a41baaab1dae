package com.miui.keyguard.editor.data.template

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ExtraInfo
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.edit.color.RandomColorUtil
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.canUseBlur

import java.io.File

class TemplateApiImpl(private val context: Context) : TemplateApi {
    companion object {
        private const val TAG = "Keyguard-Editor-TemplateApiImpl"

        private const val SECURE_CONSTANT_LOCKSCREEN_INFO = "constant_lockscreen_info"
    }

    private fun getCurrentMagicType(which: Int): Int {
        val magicType = WallpaperController.getInstance(context).getCurrentMagicType(which)
        Log.i(TAG, "getCurrentMagicType: which=$which $magicType")
        return magicType
    }

    override fun getCurrentTemplateConfigInternal(requestGalleryContent: Boolean): CommonConfig? {

        Log.i(TAG, "getCurrentTemplateConfigInternal: requestGalleryContent = $requestGalleryContent")
        var template: String? = readTemplateInfo()
        val otaTemplate = Settings.Secure.getString(
            context.contentResolver,
            SECURE_CONSTANT_LOCKSCREEN_INFO
        )
        var config: CommonConfig? = null
        var defaultGalleryJson = ""


        // With neither a stored template nor an OTA value, a built-in version 3 lock screen
        // template is parsed instead. Because its version is 3, it is not persisted again and its
        // clock fields are not rewritten later.
        if (template.isNullOrEmpty() && otaTemplate.isNullOrEmpty()) {
            Log.d(TAG, "use default setting")
            template =
                "{\"lockscreenInfo\":{\"clockInfo\":{\"blendColor\":0,\"classicLine1\":100,\"classicLine2\":71,\"classicLine3\":101,\"classicLine4\":0,\"classicLine5\":0,\"clockEffect\":1,\"clockWeight\":0,\"disableContainerPassBlur\":false,\"enableDiffusion\":false,\"extraFlag\":0,\"infoAreaColor\":0,\"isAutoPrimaryColor\":true,\"isAutoSecondaryColor\":true,\"isDiffHourMinuteColor\":false,\"mSupportMultiWindowBlur\":false,\"primaryColor\":0,\"secondaryBlendColor\":0,\"secondaryColor\":0,\"style\":21,\"templateId\":\"classic_max\",\"unablePresetData\":false},\"version\":3,\"wallpaperInfo\":{\"magicType\":0,\"supportSubject\":false}}}"
        }
        // A stored template takes priority over the OTA value. The OTA string is still handed to
        // fromJson along with it.
        if (!template.isNullOrEmpty()) {
            try {
                config = CommonConfig.fromJson(template, otaTemplate)
                Log.d(
                    TAG,
                    "locktype=${config.lockscreenInfo.wallpaperInfo?.resourceType}\ndesktype=${config.homeInfo.wallpaperInfo?.resourceType}"
                )
                Log.d(
                    TAG,
                    "positionInfo home: ${config.homeInfo.wallpaperInfo?.positionInfo}  lock:\$${config.lockscreenInfo.wallpaperInfo?.positionInfo}"
                )
                val thirdPartyTheme = isThirdPartyTheme()
                config.lockscreenInfo.isThirdPartyTheme = thirdPartyTheme
                if (WallpaperController.getInstance(context).isMiuiDefaultWallpaper()) {
                    config.lockscreenInfo.wallpaperInfo?.supportSubject = false
                }
                if (!thirdPartyTheme) {
                    val lockWallpaperType = WallpaperController.getInstance(context).lockWallpaperType
                    val homeWallpaperType = WallpaperController.getInstance(context).homeWallpaperType
                    // Super-save-power types are not copied in, so the stored resourceType is kept
                    // while that mode is active.
                    if (!Wallpaper.isSuperSavePowerWallpaper(lockWallpaperType)) {
                        config.lockscreenInfo.wallpaperInfo?.resourceType = lockWallpaperType
                    }
                    if (!Wallpaper.isSuperSavePowerWallpaper(homeWallpaperType)) {
                        config.homeInfo.wallpaperInfo?.resourceType = homeWallpaperType
                    }
                    // Loop types are refreshed only for non third-party themes on this path.
                    setLoopTypeForCurrentTemplate(config.lockscreenInfo.wallpaperInfo)
                    setLoopTypeForCurrentTemplate(config.homeInfo.wallpaperInfo)
                } else if (config.lockscreenInfo.wallpaperInfo?.resourceType == null) {
                    config.lockscreenInfo.wallpaperInfo?.resourceType = "image"
                    config.homeInfo.wallpaperInfo?.resourceType = "image"
                }
                if (requestGalleryContent) {
                    val lockGalleryJson = FashionGalleryHelper.getLockGalleryJson(
                        context.applicationContext,
                        config.lockscreenInfo.wallpaperInfo?.resourceType,
                        config.lockscreenInfo.wallpaperInfo?.extraInfo?.loopType
                    ) ?: ""
                    // Both gallery lookups fall back on null, so galleryContent is always assigned
                    // a non-null value here.
                    val deskGalleryJson = FashionGalleryHelper.getDeskGalleryJson(
                        context.applicationContext,
                        config.homeInfo.wallpaperInfo?.resourceType,
                        config.homeInfo.wallpaperInfo?.extraInfo?.loopType
                    ) ?: defaultGalleryJson
                    Log.d(
                        TAG,
                        "lockGalleryJson = $lockGalleryJson\n deskGalleryJson = $deskGalleryJson"
                    )
                    config.lockscreenInfo.wallpaperInfo?.galleryContent = lockGalleryJson
                    config.homeInfo.wallpaperInfo?.galleryContent = deskGalleryJson
                }
                // Configs older than version 3 are persisted again. updateConfigForOTA below still
                // adjusts this same object afterwards.
                if (config.version < 3) {
                    updateCurrentTemplate(config, "ota flush")
                }
            } catch (e: Exception) {
                Log.w(TAG, "getCurrentTemplateConfigInternal: $e")
                config = null
            }
        } else if (!otaTemplate.isNullOrEmpty()) {
            try {
                val otaConfig = GSON_SINGLETON.fromJson(
                    otaTemplate,
                    TemplateConfig::class.java
                )
                val thirdPartyTheme = isThirdPartyTheme()
                otaConfig.isThirdPartyTheme = thirdPartyTheme
                if (WallpaperController.getInstance(context).isMiuiDefaultWallpaper()) {
                    otaConfig.wallpaperInfo?.supportSubject = false
                }
                // Unlike the stored-template path, the live lock type is copied here without the
                // super-save-power check.
                if (!thirdPartyTheme) {
                    otaConfig.wallpaperInfo?.resourceType =
                        WallpaperController.getInstance(context).lockWallpaperType
                } else if (otaConfig.wallpaperInfo?.resourceType == null) {
                    otaConfig.wallpaperInfo?.resourceType = "image"
                }
                // On this path the loop type is set whether or not a third-party theme is active.
                setLoopTypeForCurrentTemplate(otaConfig.wallpaperInfo)
                config = CommonConfig.fromOTA(otaConfig)
                if (requestGalleryContent) {
                    val galleryContent = FashionGalleryHelper.getLockGalleryJson(
                        context.applicationContext,
                        config.lockscreenInfo.wallpaperInfo?.resourceType,
                        config.lockscreenInfo.wallpaperInfo?.extraInfo?.loopType
                    )
                    config.lockscreenInfo.wallpaperInfo?.galleryContent =
                        galleryContent ?: defaultGalleryJson
                    config.homeInfo.wallpaperInfo?.galleryContent =
                        FashionGalleryHelper.getDeskGalleryJson(
                            context.applicationContext,
                            config.homeInfo.wallpaperInfo?.resourceType,
                            config.homeInfo.wallpaperInfo?.extraInfo?.loopType
                        )
                    Log.d(
                        TAG,
                        "lockGalleryJson = ${config.lockscreenInfo.wallpaperInfo?.galleryContent}\n deskGalleryJson = ${config.homeInfo.wallpaperInfo?.galleryContent}"
                    )
                }
                updateCurrentTemplate(config, "OTA", false, false)
            } catch (e: Exception) {
                Log.w(TAG, "getCurrentTemplateConfigInternal: ota error:$e")
                config = null
            }
        }


        // This runs on both paths and does nothing for null or version 3 and later.
        updateConfigForOTA(config)

        // The random color type is refreshed even when a theme is third-party.
        config?.lockscreenInfo?.randomColorType =
            RandomColorUtil.getCurrentRandomColorType(context)
        // Live magic types replace the parsed ones only when the theme is not third-party.
        if (config?.lockscreenInfo?.isThirdPartyTheme != true) {
            config?.lockscreenInfo?.wallpaperInfo?.updateMagicType(getCurrentMagicType(WallpaperWhich.LockWhich.which))
            config?.homeInfo?.wallpaperInfo?.updateMagicType(getCurrentMagicType(WallpaperWhich.HomeWhich.which))
        } else {
            Log.i(TAG, "getCurrentTemplateConfigInternal: isThirdPartyTheme = false")
        }
        // With blur unavailable, clock info is adjusted after all other fields are final.
        if (!canUseBlur(context) && config != null) {
            DataUtil.updateClockInfoWhenBlurOff(config.lockscreenInfo)
        }
        Log.i(
            TAG, "getCurrentTemplateConfigInternal: " +
                    "randomColorType=${config?.lockscreenInfo?.randomColorType}" +
                    "magicType=${config?.lockscreenInfo?.wallpaperInfo?.magicType}"
        )
        return config
    }

    private fun setLoopTypeForCurrentTemplate(wallpaperInfo: WallpaperInfo?) {
        if (wallpaperInfo == null) {
            return
        }
        val galleryStatusBean = FashionGalleryHelper.getGalleryStatus(context, true)
        Log.d(TAG, "setLoopTypeForCurrentTemplate: galleryStatusBean=$galleryStatusBean")
        if (wallpaperInfo.extraInfo == null) {
            wallpaperInfo.extraInfo = ExtraInfo()
        }
        // ExtraInfo is created on demand, so the loop type is always written. A missing gallery
        // loop type is stored as -1.
        wallpaperInfo.extraInfo!!.loopType = galleryStatusBean.loopType ?: -1
    }

    /*
     * 如果两端数据都清除
     * 需要重新创建正确的录像根据壁纸类型
     */
    private fun reloadDataIfClearData(info: WallpaperInfo?) {
        // Only "video" wallpapers are checked. Depth videos are validated through depthVideo, and
        // others through originResourcePath.
        if (TextUtils.equals(info?.resourceType, "video")) {
            if (MagicType.isDepthVideo(info?.magicType)) {
                updateVideoPath(info, info?.depthVideo)
            } else {
                updateVideoPath(info, info?.originResourcePath)
            }
        }
    }

    private fun updateVideoPath(info: WallpaperInfo?, path: String?) {
        val wallpaperController = WallpaperController.getInstance(context)
        // A null, empty or non-existent path triggers a rebuild. An existing file leaves info
        // untouched.
        if (TextUtils.isEmpty(path)) {
            updateVideoPath(wallpaperController, info)
        } else {
            val file = path?.let { File(it) }
            if (file == null || !file.exists()) {
                updateVideoPath(wallpaperController, info)
            }
        }
    }

    /**
     * This adopts the controller's origin video when that file exists and also points depthVideo
     * at it for depth videos. Otherwise it falls back to an image: the magic type is reset,
     * originResourcePath becomes source, and depth data is cleared.
     */
    private fun updateVideoPath(
        wallpaperController: WallpaperController,
        info: WallpaperInfo?
    ) {
        // 录像路径为空，需要重新构建录像数据
        val originPath = wallpaperController.getVideoWallpaperOriginPath()
        val originResource = if (originPath != null) {
            File(originPath)
        } else {
            null
        }
        if (originResource?.exists() == true) {
            info?.originResourcePath = originPath
            if (info?.isDepthVideo == true) {
                info.depthVideo = originPath
            }
        } else {
            info?.resetMagicType("for file not exists")
            info?.resourceType = "image"
            info?.originResourcePath = info?.source
            info?.depthVideo = ""
            info?.isDepthVideo = false
        }
    }


    /**
     * 旧版本配置：根据是否自动主色补全时钟效果与字体颜色面板
     */
    private fun updateConfigForOTA(newConfig: CommonConfig?) {
        if (newConfig != null) {
            // Pre-version-3 configs lack these fields. Auto primary color maps to clockEffect 1
            // with panel 0, and otherwise to clockEffect 0 with panel 13, for both font color
            // panels.
            if (newConfig.version < 3) {
                if (newConfig.lockscreenInfo.clockInfo.isAutoPrimaryColor) {
                    newConfig.lockscreenInfo.clockInfo.clockEffect = 1
                    newConfig.lockscreenInfo.clockInfo.primaryFontColorPanelId = 0
                    newConfig.lockscreenInfo.clockInfo.secondaryFontColorPanelId = 0
                } else {
                    newConfig.lockscreenInfo.clockInfo.clockEffect = 0
                    newConfig.lockscreenInfo.clockInfo.primaryFontColorPanelId = 13
                    newConfig.lockscreenInfo.clockInfo.secondaryFontColorPanelId = 13
                }
                Log.w(TAG, "updateConfigForOTA: newConfig=$newConfig")
            }
        }
    }

    private fun needUpdateConfig(config: CommonConfig, sourceType: String?): Boolean {
        Log.i(
            TAG, "needUpdateConfig: $sourceType " +
                    "lockWallpaperInfo=${config.lockscreenInfo.wallpaperInfo} " +
                    "homeWallpaperInfo=${config.homeInfo.wallpaperInfo}"
        )
        // An update is needed when any one of these holds: lock wallpaper info is missing, the
        // config is default, the setting package lacks depth support and sourceType is not
        // super-save-power, or a fold device has a "sensor" source set by the theme manager.
        return (config.lockscreenInfo.wallpaperInfo == null || isDefaultConfig(config)
                || (!isLockSetPkgSupportDepth() && !Wallpaper.isSuperSavePowerWallpaper(sourceType))
                || (DeviceUtil.isFold() && "com.android.thememanager" == getLockWallpaperSetPkg() && "sensor" == sourceType))
    }

    private fun needUpdateHome(config: CommonConfig, sourceType: String?): Boolean {
        // isDefaultConfig inspects only the lock screen info, so a default lock config forces the
        // home update as well.
        return (config.homeInfo.wallpaperInfo == null || isDefaultConfig(config)
                || (!isHomeSetPkgSupportDepth() && !Wallpaper.isSuperSavePowerWallpaper(sourceType))
                || (DeviceUtil.isFold() && "com.android.thememanager" == getHomeWallpaperSetPkg() && "sensor" == sourceType))
    }

    private fun isDefaultConfig(config: CommonConfig): Boolean {
        // The config counts as default only when the lock source and originResourcePath are both
        // null or empty.
        val isDefaultConfig =
            (config.lockscreenInfo.wallpaperInfo?.source.isNullOrEmpty() && config.lockscreenInfo.wallpaperInfo?.originResourcePath.isNullOrEmpty())
        Log.d(TAG, "isDefault=$isDefaultConfig config=$config")
        return isDefaultConfig
    }
}
