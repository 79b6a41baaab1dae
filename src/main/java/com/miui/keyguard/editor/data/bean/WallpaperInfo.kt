/*
 * Holds one screen's wallpaper as serialized fields plus transient bitmaps used while editing.
 * From infoType it works out which current-template files hold its image and its video. Magic type
 * changes go through updateMagicType, which passes the value through MagicType.makeTypeValid, or
 * through resetMagicType, which logs the reason and sets TYPE_ORIGIN. deepCopy builds on copy():
 * it copies the nested info objects and carries over the runtime values.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap
import android.util.Log
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.utils.WideColorGamutManager

/**
 * The wallpaper of one screen (lock or home) in a template, kept in the template JSON with Gson.
 * Bitmaps and other runtime values are transient.
 */
data class WallpaperInfo(
    var source: String?,
    var subject: String? = null,
    var mask: String? = null,
    var frontBack: String? = null,
    var croppedFrontBack: String? = null,
    var magicType: Int = 0,
    var cropSubject: String? = null,
    var positionInfo: WallpaperPositionInfo? = null,
    var resourceType: String? = null,
    var originResourcePath: String? = null,
    var supportSubject: Boolean = true,
    var sensorWallpaperPrams: SensorWallpaperPrams? = null,
    var isAiGenerated: Boolean = false,
    var galleryContent: String? = null,
    var enableBlur: Boolean = false,
    var depthVideo: String? = null,
    var isSupportLoop: Boolean? = true,
    var isDepthVideo: Boolean = false,
    var videoName: String? = null,
    var sha1: String? = null,
    var downloadUrl: String? = null,
    var depthVideoScreenShot: String? = null,
    var largeScreenHierarchyEnable: LargeScreenHierarchyEnable? = null,
    var magicTypeHome: Int = 0,
    var enableBlurHome: Boolean = false,
    var enableDoodle: Int = 0,
    var videoType: Int = 0,
    var extraInfo: ExtraInfo? = null,
    var isNeedDark: Boolean = false,
    var supportReversePlayback: Boolean? = false,
    var isSupportFullScreenAod: Boolean? = false,
    var mattingMode: Int = 0,
    var isDirectGenerate: Boolean = false,
    var fileSize: Long = -1
) {
    var infoType: WallpaperInfoType = WallpaperInfoType.LOCK_WALLPAPER

    @Transient
    var currentWallpaper: Bitmap? = null

    @Transient
    var currentSmallSensorWallpaper: Bitmap? = null

    @Transient
    var currentLockWallpaperSource: LockWallpaperSource? = null

    @Transient
    var subjectBitmap: Bitmap? = null

    @Transient
    var frontBackBitmap: Bitmap? = null

    @Transient
    var croppedFrontBackBitmap: Bitmap? = null

    @Transient
    var videoWallpaperBitmap: Bitmap? = null

    @Transient
    var videoSubjectBitmap: Bitmap? = null

    /** The current-template file that holds this wallpaper. */
    val wallpaperFileType: TemplateFileType
        get() = if (infoType == WallpaperInfoType.HOME_WALLPAPER) TemplateFileType.WALLPAPER_HOME
        else TemplateFileType.WALLPAPER

    /** The current-template file that holds this wallpaper's video. */
    val videoWallpaperFileType: TemplateFileType
        get() = if (infoType == WallpaperInfoType.HOME_WALLPAPER) TemplateFileType.VIDEO_WALLPAPER_HOME
        else TemplateFileType.VIDEO_WALLPAPER

    fun updateMagicType(type: Int) {
        magicType = MagicType.makeTypeValid(type)
    }

    fun resetMagicType(reason: String) {
        Log.i("WallpaperInfo", "resetMagicType: $magicType -> 0, $reason")
        magicType = MagicType.TYPE_ORIGIN
    }

    /**
     * When there is no current bitmap, the result is false.
     */
    fun isWideColorGamut(): Boolean =
        currentWallpaper?.let { WideColorGamutManager.isWideColorBitmap(it) } ?: false

    /** A copy that also carries the runtime values that copy() leaves out. */
    fun deepCopy(): WallpaperInfo {
        // copy() alone would share the nested objects, so each one is replaced by the result of
        // its own copy() call.
        return copy(
            positionInfo = positionInfo?.copy(),
            sensorWallpaperPrams = sensorWallpaperPrams?.copy(),
            extraInfo = extraInfo?.copy(),
            largeScreenHierarchyEnable = largeScreenHierarchyEnable?.copy()
        ).also {
            // Body properties are not part of copy(), so each is set by hand. The bitmaps and the
            // source object are passed on as the same references. videoWallpaperBitmap and
            // videoSubjectBitmap are not set, so they stay null on the copy.
            it.infoType = infoType
            it.currentWallpaper = currentWallpaper
            it.currentSmallSensorWallpaper = currentSmallSensorWallpaper
            it.currentLockWallpaperSource = currentLockWallpaperSource
            it.subjectBitmap = subjectBitmap
            it.frontBackBitmap = frontBackBitmap
            it.croppedFrontBackBitmap = croppedFrontBackBitmap
        }
    }
}
