/*
 * Holds one wallpaper's bitmap with its type and optional resource and mask paths, matting, blur,
 * video, AI-generation and position settings. Only bitmap and type must be given; all the rest
 * have defaults.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap
import com.miui.keyguard.editor.data.template.WallpaperInfoType

/**
 * Every property is var, so a shared instance can be changed in place; copy() is shallow, so the
 * copy still points at the same bitmaps.
 */
data class WallpaperTypeInfo(
    var bitmap: Bitmap?,
    var type: String?,
    var resourcePath: String? = null,
    var maskPath: String? = null,
    var mattingMode: Int = 0,
    var supportSubject: Boolean = true,
    var sensorWallpaperPrams: SensorWallpaperPrams? = null,
    var isNeedDark: Boolean = false,
    var enableBlur: Boolean = false,
    var isSupportLoop: Boolean? = true,
    var depthBitmap: Bitmap? = null,
    var videoType: Int? = 0,
    var extraPath: String? = null,
    var isAiGenerated: Boolean = false,
    var isDirectGenerate: Boolean = false,
    var positionInfo: WallpaperPositionInfo? = null,
    var from: String? = null,
    var infoType: WallpaperInfoType = WallpaperInfoType.LOCK_WALLPAPER,
    var isSupportFullScreenAod: Boolean? = false
)
