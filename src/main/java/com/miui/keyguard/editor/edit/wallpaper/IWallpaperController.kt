/*
 * Members name their target wallpaper in different forms: a Boolean isLock, a WallpaperWhich, a
 * DeviceType with a flag, or an Int which. Callers therefore convert to whichever form each member
 * takes. Of the setters, only applyFashionGalleryWallpaper returns a result, a Boolean; the image,
 * video, super and sensor setters return nothing.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.miui.keyguard.editor.data.bean.SensorWallpaperPrams
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.data.template.WallpaperApplyParam
import com.miui.keyguard.editor.utils.DeviceType
import java.io.InputStream

/**
 * What the editor asks of the system's wallpapers: previews, types and colours, and setting image,
 * video, sensor, super and gallery wallpapers.
 */
interface IWallpaperController {
    /**
     * Both previews are nullable, so callers must handle having no bitmap.
     */
    val lockWallpaperPreview: Bitmap?
    val homeWallpaperPreview: Bitmap?

    fun applyImageLockWallpaper(
        wallpaper: Bitmap, wallpaperId: Int, isLock: Boolean,
        isPreview: Boolean, isEffectEnabled: Boolean, enableBlur: Boolean,
        isSuperWallpaper: Boolean, clockStyle: Int,
        originWallpaperWH: Pair<Float?, Float?>, param: WallpaperApplyParam, applyAll: Boolean
    )

    /**
     * videoPath, videoObject and isReverse are nullable; isReverse therefore has a third value,
     * null, besides true and false.
     */
    fun applyVideoWallpaper(
        videoPath: String?, videoObject: Any?, videoIndex: Int, isLoop: Boolean, isLock: Boolean,
        enableSound: Boolean, isVisible: Boolean, applyAll: Boolean, videoStyle: Int, isReverse: Boolean?
    )

    /**
     * Nullable, so callers need a branch for when no path is returned.
     */
    fun getVideoWallpaperOriginPath(which: WallpaperWhich): String?

    fun getDynamicColor(
        context: Context, bitmap: Bitmap, clockInfo: String?, clockPosition: String?, glowBgType: Int,
        CPAlignment: Int, signatureColor: Rect?, which: WallpaperWhich
    ): MutableMap<*, *>?

    fun applySuperWallpaper(path: String?, context: Context, isSuperEnable: Boolean)

    /**
     * Unlike the previews, both type strings are non-null.
     */
    val lockWallpaperType: String
    val homeWallpaperType: String

    fun getWallpaperType(type: DeviceType, isLock: Boolean): String

    /**
     * Returns a nullable Boolean, so callers need a branch for null as well as true and false.
     */
    fun isDarkWallpaper(
        context: Context, bitmap: Bitmap, clockInfo: String?, clockPosition: String?, glowBgType: Int,
        CPAlignment: Int, which: WallpaperWhich
    ): Boolean?

    fun setMiuiSensorWallpaper(
        context: Context, videoPath: String?, previewLock: Bitmap?, previewHome: Bitmap?, frameCount: Int?,
        smallScreenFrameCount: Int?, stiffness: Int?, duration: Int?, factor: Float?, animType: String?,
        videoIndex: Int, enableSound: Boolean, isVisible: Boolean, applyAll: Boolean, isLock: Boolean
    )

    fun curWallpaperIsSupportDark(which: Int): Boolean

    /**
     * Either the whole pair or its String half can be null, while the params half is never null
     * inside a returned pair.
     */
    fun getSensorPrams(context: Context, isLock: Boolean): Pair<String?, SensorWallpaperPrams>?

    fun applyFashionGalleryWallpaper(
        wallpaperInputStream: InputStream, galleryId: Int, isLock: Boolean, path: String?,
        isPreview: Boolean, isEffectEnabled: Boolean, applyAll: Boolean
    ): Boolean

    fun getGalleryJson(which: Int): String?

    val curBlurStatus: Boolean?

    fun isMiuiWallpaperComponentUsing(which: Int): Boolean

    fun getCurrentMagicType(which: Int): Int

    /**
     * A Set of Int values, so it supports membership checks but has no order or duplicates.
     */
    val canPreviewEffectList: Set<Int>

    fun supportReversePlayback(which: Int): Boolean
}
