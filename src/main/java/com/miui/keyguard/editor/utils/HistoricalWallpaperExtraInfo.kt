package com.miui.keyguard.editor.utils

/**
 * Holds extra metadata for a stored wallpaper, such as sensor video rate and frame counts,
 * thumbnail, video and image paths, type fields, loop, AI-generated and full-screen AOD flags, and
 * sensor extras. Every field has a default, stiffness 10, and only sensorVideoRate is read-only.
 */
data class HistoricalWallpaperExtraInfo(val sensorVideoRate: Int = 0,
                var sensorVideoAllFrameCount: Int = 0,
                var sensorVideoSmallScreenFrameCount: Int = 0,
                var thumbnailPath: String? = null,
                var smallThumbnailPath: String? = null,
                var stiffness: Int = 10,
                var wallpaperType: String? = null,
                var videoPath: String? = null,
                var imagePath: String? = null,
                var isAiGenerated: Boolean = false,
                var videoType: Int = 0,
                var isSupportLoop: Boolean = false,
                var sensorExtra: SensorExtra? = null,
                var isSupportFullScreenAod: Boolean? = false)
