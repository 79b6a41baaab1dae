/*
 * Groups screenshot and wallpaper images in one mutable object: bitmaps for small, portrait and
 * landscape variants, strings for preset and history copies, and a map of boolean results keyed by
 * string.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap

/**
 * Every property is a nullable var that defaults to null, so an empty instance can be filled in
 * piece by piece and readers must null-check each property.
 */
data class ScreenshotSource(
    var smallScreenshot: Bitmap? = null,
    var largePortraitScreenshot: Bitmap? = null,
    var largeLandscapeScreenshot: Bitmap? = null,
    var smallWallpaperScreenshot: Bitmap? = null,
    var largePortWallpaperScreenshot: Bitmap? = null,
    var largeLandWallpaperScreenshot: Bitmap? = null,
    var presetWallpaper: Bitmap? = null,
    var presetSmallWallpaperScreenshot: String? = null,
    var presetLargePortWallpaperScreenshot: String? = null,
    var presetLargeLandWallpaperScreenshot: String? = null,
    var historySmallScreenshotUri: String? = null,
    var historySmallWallpaperScreenshotUri: String? = null,
    var historyLargePortraitScreenshotUri: String? = null,
    var historyLargePortWallpaperScreenshotUri: String? = null,
    var historyLargeLandscapeScreenshotUri: String? = null,
    var historyLargeLandWallpaperScreenshotUri: String? = null,
    var hierarchyCheckResult: MutableMap<String, Boolean>? = null,
    var historyWallpaper: Bitmap? = null
)
