package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ExtraInfo
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.base.WallpaperEditor
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer
import com.miui.keyguard.editor.utils.Wallpaper

class TemplateApiImpl(private val context: Context) : TemplateApi {

    companion object {

        private const val TAG = "Keyguard-Editor-TemplateApiImpl"

    }

    private val filePathGenerator = TemplateFilePathGenerator(context)

    private val wallpaperChangedCallback = lazy {
        ThemeManagerHelper.createWallpaperChangedCallback {
            Thread.sleep(100)
            Log.d(TAG, "onWallpaperChanged")
            notifyWallpaperChange(context, changedObservers)
        }.also {
            // Registration is posted to the main thread, so the lazy value is returned before the
            // callback is actually registered.
            ExecutorManager.executeMain {
                ThemeManagerHelper.addOnWallpaperChangedCallback(context, it)
            }
        }
    }

    private var thirdPartyWallpaperServicePreview: Bitmap? = null

    private var localDarkenWallpaperValid = false


    private fun updateOuterWallpaperInfo(
        config: CommonConfig,
        info: WallpaperTypeInfo,
        target: String?
    ) {
        // A null or unknown target skips both branches, but followStatus and the depth-video step
        // below still run.
        if (target == "all" || target == "lock") {
            config.lockscreenInfo.wallpaperInfo?.apply {
                currentWallpaper = info.bitmap
                currentSmallSensorWallpaper =
                    info.sensorWallpaperPrams?.currentSmallSensorWallpaper
                source = info.resourcePath ?: ""
                mask = info.maskPath
                subject = null
                frontBack = null
                croppedFrontBack = null
                magicType = 0
                cropSubject = null
                positionInfo = null
                resourceType = info.type
                originResourcePath = info.resourcePath
                supportSubject = info.supportSubject
                sensorWallpaperPrams = info.sensorWallpaperPrams
                isNeedDark = info.isNeedDark
                enableBlur = false
                supportLoop = info.isSupportLoop ?: true
                videoType = info.videoType ?: 0
                aiGenerated = info.isAiGenerated
                directGenerate = info.isDirectGenerate
                extraInfo = ExtraInfo(info.extraPath)
                supportFullScreenAod = info.isSupportFullScreenAod

                // With matting mode 2, magicType becomes 20000 only when a subject image is
                // composed. Otherwise it stays at the 0 set above.
                if (info.supportSubject && info.mattingMode == 2) {
                    subjectBitmap = TemplatePreviewImageComposer.composeSubjectImage(this, false)
                    if (subjectBitmap != null) {
                        magicType = 20000
                    }
                }
                config.lockscreenInfo.darkenWallpaper = null
                config.lockscreenInfo.wallpaperInfoForVideo = null
                config.lockscreenInfo.thirdPartyWallpaper = false
            }
        }
        if (target == "all" || target == "home") {
            config.homeInfo.wallpaperInfo?.apply {
                currentWallpaper = info.bitmap
                currentSmallSensorWallpaper =
                    info.sensorWallpaperPrams?.currentSmallSensorWallpaper
                source = info.resourcePath ?: ""
                mask = info.maskPath
                subject = null
                frontBack = null
                croppedFrontBack = null
                magicType = 0
                cropSubject = null
                positionInfo = null
                resourceType = info.type
                originResourcePath = info.resourcePath
                // The home wallpaper never carries subject support or extra info, whatever the
                // source info holds.
                supportSubject = false
                sensorWallpaperPrams = info.sensorWallpaperPrams
                isNeedDark = info.isNeedDark
                enableBlur = false
                supportLoop = info.isSupportLoop ?: true
                videoType = info.videoType ?: 0
                extraInfo = null
                supportFullScreenAod = info.isSupportFullScreenAod
            }
            config.homeInfo.darkenWallpaper = null
            config.homeInfo.wallpaperInfoForVideo = null
            config.homeInfo.thirdPartyWallpaper = false
        }
        // Only "all" marks home as following the lock screen (2). A null or unknown target still
        // resets this to 0, even though neither wallpaper was updated.
        config.homeInfo.followStatus = if (target == "all") {
            2
        } else {
            0
        }

        // This runs after the fields above are reset, so it can override magicType with 100000 for
        // "lock" or any other target except "home".
        processDepthVideo(target, info, config)
    }

    fun processDepthVideo(
        target: String?,
        wallpaperTypeInfo: WallpaperTypeInfo?,
        templateConfig: CommonConfig
    ) {
        fun recordDepthVideo() {
            when (target) {
                "home" -> {
                    templateConfig.homeInfo.wallpaperInfo?.depthVideo = wallpaperTypeInfo?.resourcePath
                    templateConfig.homeInfo.wallpaperInfo?.isDepthVideo = true
                }

                "lock" -> {
                    if (templateConfig.lockscreenInfo.clockInfo.templateId != "rhombus") {
                        templateConfig.lockscreenInfo.wallpaperInfo?.updateMagicType(100000)
                    }
                    templateConfig.lockscreenInfo.wallpaperInfo?.depthVideo = wallpaperTypeInfo?.resourcePath
                    templateConfig.lockscreenInfo.wallpaperInfo?.isDepthVideo = true

                    // Clock effect 2 is dropped to 0 whenever the lock wallpaper becomes a depth
                    // video.
                    if (templateConfig.lockscreenInfo.clockInfo.clockEffect == 2) {
                        templateConfig.lockscreenInfo.clockInfo.clockEffect = 0
                    }
                }

                else -> {
                    if (templateConfig.lockscreenInfo.clockInfo.templateId != "rhombus") {
                        templateConfig.lockscreenInfo.wallpaperInfo?.updateMagicType(100000)
                    }

                    templateConfig.lockscreenInfo.wallpaperInfo?.depthVideo = wallpaperTypeInfo?.resourcePath
                    templateConfig.lockscreenInfo.wallpaperInfo?.isDepthVideo = true

                    if (templateConfig.lockscreenInfo.clockInfo.clockEffect == 2) {
                        templateConfig.lockscreenInfo.clockInfo.clockEffect = 0
                    }
                }
            }
        }

        // For any target other than "home", only the lock side is cleared, including for "all".
        fun resetDepthVideo() {
            when (target) {
                "home" -> {
                    templateConfig.homeInfo.wallpaperInfo?.depthVideo = null
                    templateConfig.homeInfo.wallpaperInfo?.isDepthVideo = false
                }

                else -> {
                    templateConfig.lockscreenInfo.wallpaperInfo?.depthVideo = null
                    templateConfig.lockscreenInfo.wallpaperInfo?.isDepthVideo = false
                }
            }
        }

        // A null info returns before the full-screen AOD flags are copied, so they keep their
        // previous values.
        if (wallpaperTypeInfo == null) {
            return
        }

        val isDepthVideo = WallpaperEditor.isDepthVideo(wallpaperTypeInfo)

        when (target) {
            "all" -> {
                templateConfig.lockscreenInfo.wallpaperInfo?.supportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
                templateConfig.homeInfo.wallpaperInfo?.supportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
            }

            "lock" -> {
                templateConfig.lockscreenInfo.wallpaperInfo?.supportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
            }

            "home" -> {
                templateConfig.homeInfo.wallpaperInfo?.supportFullScreenAod = wallpaperTypeInfo.isSupportFullScreenAod
            }
        }

        if (isDepthVideo) {
            recordDepthVideo()
        } else {
            resetDepthVideo()
        }
    }

    private fun updateCurrentTemplateWallpaper(info: WallpaperInfo, cropped: Boolean) {
        val isLockWallpaper = info.infoType == WallpaperInfoType.LOCK_WALLPAPER
        // Sensor wallpapers are reloaded only in the cropped case. A third-party wallpaper uses
        // the same service preview for both the full and the small-screen bitmap.
        if (Wallpaper.isSensorWallpaper(info.resourceType) && cropped) {
            Log.i(TAG, "getCurrentTemplateInternal: getSourceSensorWallpaper")
            if (isThirdPartyWallpaper()) {
                info.currentWallpaper = thirdPartyWallpaperServicePreview
                info.currentSmallSensorWallpaper = thirdPartyWallpaperServicePreview
            } else {
                info.currentWallpaper = BitmapUtil.fromFile(
                    getCurrentWallpaperPathSafely(
                        info,
                        if (isLockWallpaper) TemplateFilePathGenerator.TemplateFileType.WALLPAPER
                        else TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
                    )
                )
                info.currentSmallSensorWallpaper =
                    BitmapUtil.fromFile(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN
                        )
                    )
            }
        } else {
            Log.i(TAG, "getCurrentTemplateInternal: getSourceWallpaper")
            info.currentWallpaper = getWallpaperInternal(info, cropped)
        }
    }

    private fun darkenCurWallpaperIfNeed(
        curWallpaperNeedDark: Boolean,
        template: CommonConfig,
        cropped: Boolean,
        darkenWhenWallpaperNotSet: Boolean
    ) {
        // Returns without touching darkenWallpaper when either the wallpaper needs no darkening or
        // the theme manager is not the one darkening it.
        if (!curWallpaperNeedDark || !isThemeManagerDarkenConfig(template)) {
            return
        }

        Log.i(TAG, "start: darkenCurWallpaper; localDarkenWallpaperValid = $localDarkenWallpaperValid")
        // Reading the lazy value registers the wallpaper-changed callback the first time darkening
        // is attempted; it is never registered if this point is not reached.
        wallpaperChangedCallback.value
        val themeDarkenTemplateFilePath =
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.CURRENT_DARKEN_WALLPAPER)

        // Once a darken call succeeds, the flag stays true and later calls skip the provider and
        // reuse the stored darkened file; nothing shown resets it to false.
        if (localDarkenWallpaperValid.not()) {
            // The current wallpaper is kept only when it is already loaded and no reload is forced
            val isEditorSetLockWallpaper =
                darkenWhenWallpaperNotSet.not() && template.lockscreenInfo.wallpaperInfo?.currentWallpaper != null

            if (isEditorSetLockWallpaper.not()) {
                template.lockscreenInfo.wallpaperInfo?.currentWallpaper =
                    getWallpaperInternal(template.lockscreenInfo.wallpaperInfo, cropped)
            }

            val currentWallpaperForDarken =
                template.lockscreenInfo.wallpaperInfo?.currentWallpaper
            if (currentWallpaperForDarken != null) {
                // The JPEG goes to the same file path that is decoded below after a successful
                // darken call. A null wallpaper writes nothing, but the provider is still called.
                BitmapUtil.toJPEG(
                    currentWallpaperForDarken,
                    themeDarkenTemplateFilePath
                )
            }

            val result =
                context.contentResolver.call(
                    Uri.parse("content://com.android.thememanager.theme_provider"),
                    "darken_bitmap",
                    null,
                    null
                )
            // A null result bundle or a missing key counts as failure, so the flag stays false.
            val retGetByResult = result?.getBoolean("darkenBitmapSuccess")
            val ret = retGetByResult ?: false
            Log.i(TAG, "theme dark current wallpaper ret is $ret")
            if (ret) {
                localDarkenWallpaperValid = true
            }
        }

        // When darkening has never succeeded, darkenWallpaper is left as it was instead of being
        // cleared.
        if (localDarkenWallpaperValid) {
            template.lockscreenInfo.darkenWallpaper =
                BitmapCreator.decodeFile(
                    filePathGenerator.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.TemplateFileType.CURRENT_DARKEN_WALLPAPER
                    )
                )
        }
        Log.i(TAG, "after theme dark current wallpaper update info")
    }

    // The theme manager darkens the lock wallpaper only when the editor did not set it,
    // hierarchy is supported and the wallpaper needs darkening.
    private fun isThemeManagerDarkenConfig(config: CommonConfig): Boolean {
        // Any lock wallpaper set by the editor rules out theme-manager darkening, whatever its
        // darkening flags say.
        if (config.lockscreenInfo.wallpaperInfo != null && isEditorSetLockWallpaper()) {
            return false
        }
        if (HierarchyImageView.isSupportHierarchy(config)) {
            if (config.lockscreenInfo.wallpaperInfo?.isNeedDark == true) {
                return Wallpaper.isNeedDark(null, config.lockscreenInfo.wallpaperInfo?.resourceType)
            }
        }
        return false
    }

}
