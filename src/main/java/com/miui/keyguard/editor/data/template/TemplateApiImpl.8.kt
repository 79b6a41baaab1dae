package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.SystemClock
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import kotlin.Pair

class TemplateApiImpl(
    internal val context: Context
) : TemplateApi {

    internal val filePathGenerator = TemplateFilePathGenerator(context)

    private fun applyGalleryWallpaper(
        originWallpaperBitmap: Bitmap,
        isHomeOnly: Boolean,
        info: WallpaperInfo,
        targetWallpaperPath: String,
        isLockScreen: Boolean,
        isFromSettings: Boolean,
        addToGallery: Boolean,
        useAOSP: Boolean
    ) {
        Log.d("Keyguard-Editor-TemplateApiImpl", "applyGalleryWallpaper -> isLock=$isLockScreen, addToGallery=$addToGallery, loopType=${info.extraInfo?.loopType}")
        WallpaperController.getInstance(context).apply {
            applyFashionGalleryWallpaper(
                BitmapUtil.toInputStream(originWallpaperBitmap),
                info.magicType,
                isLockScreen,
                info.galleryContent,
                isHomeOnly,
                isFromSettings,
                useAOSP
            )
        }
        // The gallery is notified only after the wallpaper has been applied, and it gets the
        // original bitmap.
        if (!shouldNotifyGallery(isLockScreen, addToGallery)) {
            return
        }
        addWallpaperToGallery(
            originWallpaperBitmap,
            info.originResourcePath,
            targetWallpaperPath,
            info.resourceType ?: "gallery",
            info.positionInfo != null,
            info.galleryContent,
            isLockScreen,
            info.extraInfo?.loopType
        )
    }

    private fun applyImageWallpaper(
        originWallpaperBitmap: Bitmap,
        isHome: Boolean,
        targetWallpaperPath: String,
        info: WallpaperInfo,
        isSupportDepthWallpaperChanged: Boolean,
        isLock: Boolean,
        isLoopRunning: Boolean,
        maskBitmap: Bitmap?,
        subjectBoundRectF: Pair<RectF, Int>?,
        wallpaperParamForSetImage: WallpaperApplyParam,
        useAOSP: Boolean
    ) {
        // A non-null mask is applied instead of the original bitmap, but the gallery below always
        // receives the original.
        WallpaperController.getInstance(context).applyImageLockWallpaper(
            maskBitmap ?: originWallpaperBitmap,
            info.magicType,
            isLock,
            isHome,
            info.isNeedDark,
            isLoopRunning,
            info.supportSubject && !isSupportDepthWallpaperChanged,
            if (isSupportDepthWallpaperChanged) 1 else info.enableDoodle,
            subjectBoundRectF,
            wallpaperParamForSetImage,
            useAOSP
        )
        // This passes isSupportDepthWallpaperChanged as the gallery flag, so on international
        // builds an image wallpaper reaches the gallery only when it is for the lock screen and
        // the depth wallpaper changed.
        if (!shouldNotifyGallery(isLock, isSupportDepthWallpaperChanged)) {
            return
        }
        addWallpaperToGallery(
            originWallpaperBitmap,
            info.originResourcePath,
            targetWallpaperPath,
            info.resourceType ?: "image",
            info.positionInfo != null,
            info.galleryContent,
            isLock,
            info.extraInfo?.loopType
        )
    }

    // International builds notify only when both flags are set; otherwise depends on the gallery app being installed
    private fun shouldNotifyGallery(isLock: Boolean, addToGallery: Boolean): Boolean {
        if (DeviceUtil.isInternationalBuild()) {
            return isLock && addToGallery
        }
        // Outside international builds, both flags are ignored.
        return FashionGalleryHelper.isFashionGalleryInstalled(context)
    }

    private fun applySensorWallpaper(info: WallpaperInfo, isLock: Boolean, safeBootWallpaperMode: Boolean, isHome: Boolean, useAOSP: Boolean) {
        val sensorWallpaperPrams = info.sensorWallpaperPrams
        // The resource is copied into the current template path first, so the sensor wallpaper is
        // set from the copy rather than the source path.
        info.originResourcePath = copyFile(
            info.originResourcePath,
            filePathGenerator.generateCurrentTemplateFilePath(
                if (useAOSP) TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER
                else TemplateFilePathGenerator.TemplateFileType.VIDEO_WALLPAPER_HOME
            )
        )
        // If sensorWallpaperPrams is null, the safe-call assignment skips this copy entirely. The
        // thumbnails must be copied before they are decoded below.
        sensorWallpaperPrams?.thumbnailPath  = copyFile(
            sensorWallpaperPrams?.thumbnailPath,
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW)
        )
        sensorWallpaperPrams?.smallThumbnailPath = copyFile(
            sensorWallpaperPrams?.smallThumbnailPath,
            filePathGenerator.generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN)
        )
        WallpaperController.getInstance(context).setMiuiSensorWallpaper(
            context.applicationContext,
            info.originResourcePath,
            BitmapUtil.fromFile(sensorWallpaperPrams?.thumbnailPath),
            BitmapUtil.fromFile(sensorWallpaperPrams?.smallThumbnailPath),
            sensorWallpaperPrams?.allFrames,
            sensorWallpaperPrams?.smallFrames,
            sensorWallpaperPrams?.stiffness,
            sensorWallpaperPrams?.duration,
            sensorWallpaperPrams?.factor,
            sensorWallpaperPrams?.animType,
            info.magicType,
            isLock,
            safeBootWallpaperMode,
            isHome,
            useAOSP
        )
        Log.i("Keyguard-Editor-TemplateApiImpl", "applyWallpaper: sensor, $info")
    }

    override fun requireLockScreenInfoBySettings(): CommonConfig? {
        return try {
            val config = getCurrentTemplateConfigInternal(false)
            // A missing config returns null before any wallpaper, subject or depth loading.
            if (config == null) return null
            updateCurrentTemplateWallpaperInfo(config)
            tryLoadSubjectBitmap(config, true, false, true)
            tryLoadDepthWallpaper(config)
            config
        } catch (e: Exception) {
            Log.e("Keyguard-Editor-TemplateApiImpl", "requireLockScreenInfoBySettings failed: $e")
            return null
        }
    }

    override fun isThirdPartyTheme(): Boolean {
        return WallpaperController.getInstance(context).lockWallpaperType == "maml"
    }

    override fun requireThirdPartyThemePreviewImage(widthDP: Int, heightDP: Int): Bitmap? {
        // The preview exists only for a "maml" lock wallpaper. Otherwise null is returned without
        // reading the file.
        return if (isThirdPartyTheme()) {
            Log.i("Keyguard-Editor-TemplateApiImpl", "requireThirdPartyPreviewPath: third party theme")
            BitmapUtil.fromFile(
                filePathGenerator.generateFilePath(
                    TemplateFilePathGenerator.TemplateFileType.THIRD_PARTY_THEME_PREVIEW
                ),
                widthDP,
                heightDP
            )
        } else {
            null
        }
    }

    override fun requireOriginWallpaperForScreenshot(info: WallpaperInfo?, target: String) {
        // Phones skip this entirely, so nothing is stored under target for them.
        if (!DeviceUtil.isPhone()) {
            val start = SystemClock.uptimeMillis()
            val wallpaperBitmap = currentOriginWallpaper(info)
            Log.i("Keyguard-Editor-TemplateApiImpl", "getCurrentOriginWallpaper cost ${SystemClock.uptimeMillis() - start}")
            // The bitmap is kept under the target key for later lookup, and its decode time is
            // logged above.
            BitmapTempStore.getInstance().putBitmap(target, wallpaperBitmap)
        }
    }
}
