/*
 * Extension functions on ScreenshotSource that keep one template screenshot and one wallpaper
 * screenshot for each screen state: small, large portrait and large landscape. The current-screen
 * getters and setters ask DeviceUtil for the screen status on every call and go to the matching
 * field. setHistoryScreenshot takes the status from its caller instead.
 * createScreenHierarchyEnable turns the stored check result into flags for each screen.
 * releaseAllScreenshot recycles the bitmaps and clears the fields, so the getters return null
 * until new values are set. Java callers see these functions under the class name
 * ScreenshotSourceKt.
 */
@file:JvmName("ScreenshotSourceKt")

package com.miui.keyguard.editor.data.bean

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil

/**
 * Built on first access. The set stays mutable, so callers can add keys at runtime.
 */
val defaultNotSupportTypes by lazy {
    // The three keys name the dual-clock checks. createScreenHierarchyEnable never reads them from
    // the check result and sets all of its dual-clock flags to false.
    mutableSetOf<String>(
        "hierarchy_check_small_screen_dual_clock",
        "hierarchy_check_large_screen_port_dual_clock",
        "hierarchy_check_large_screen_land_dual_clock"
    )
}

/**
 * Maps every key to false, using the set's contents at the moment of first access. Keys added to
 * the set afterwards never show up here.
 */
val presetAvoidResult by lazy {
    // associateWithTo fills a new mutable map, so entries can be changed later without touching
    // the set.
    defaultNotSupportTypes.associateWithTo(mutableMapOf()) {
        false
    }
}

/**
 * Returns null when there is no check result or it is empty. A missing key defaults to true. For
 * large screens, a missing notification flag copies its screen's flag. The three double-clock
 * flags are always false.
 */
fun ScreenshotSource.createScreenHierarchyEnable(): LargeScreenHierarchyEnable? {
    // takeUnless turns an empty map into null, so an empty result and a missing one both return
    // null rather than an all-true object.
    return hierarchyCheckResult?.takeUnless { it.isEmpty() }?.let { hierarchyCheckResult ->
        val hierarchyCheckSmallScreen = hierarchyCheckResult["hierarchy_check_small_screen"] ?: true
        val smallScreenHasNotification = hierarchyCheckResult["hierarchy_check_small_screen_with_notification"] ?: true
        val hierarchyCheckLargePortraitScreen = hierarchyCheckResult["hierarchy_check_large_screen_port"] ?: true
        // The fallback is the screen's own flag, not true. So a result that holds only
        // hierarchy_check_large_screen_port=false also gives false for the
        // portrait-with-notification flag. The small screen's notification flag instead defaults
        // to true by itself.
        val largePortraitScreenHasNotification = hierarchyCheckResult["hierarchy_check_large_screen_port_with_notification"] ?: hierarchyCheckLargePortraitScreen
        val hierarchyCheckLargeLandscapeScreen = hierarchyCheckResult["hierarchy_check_large_screen_land"] ?: true
        val largeLandscapeScreenHasNotification = hierarchyCheckResult["hierarchy_check_large_screen_land_with_notification"] ?: hierarchyCheckLargeLandscapeScreen

        LargeScreenHierarchyEnable(
            smallScreenHierarchyEnable = hierarchyCheckSmallScreen,
            smallScreenHierarchyEnableInDualClock = false,
            smallScreenWithNotificationHierarchyEnable = smallScreenHasNotification,
            largeScreenPortHierarchyEnable = hierarchyCheckLargePortraitScreen,
            largeScreenPortHierarchyEnableInDualClock = false,
            largeScreenPortWithNotificationHierarchyEnable = largePortraitScreenHasNotification,
            largeScreenLandHierarchyEnable = hierarchyCheckLargeLandscapeScreen,
            largeScreenLandHierarchyEnableInDualClock = false,
            largeScreenLandWithNotificationHierarchyEnable = largeLandscapeScreenHasNotification
        )
    }
}

fun ScreenshotSource.getCurrentScreenshot(context: Context): Bitmap? {
    // Status 1 is small screen, 2 is large portrait and 3 is large landscape. Any other status
    // logs a warning and returns null.
    return when (val screenStatus = DeviceUtil.getScreenStatus(context).also {
        // The status is logged before it is matched, so the raw value shows up in the log even
        // when it is unknown.
        Log.d(TAG, "getCurrentScreenshot: screenStatus=$it")
    }) {
        1 -> smallScreenshot
        2 -> largePortraitScreenshot
        3 -> largeLandscapeScreenshot
        else -> {
            Log.w(TAG, "getCurrentScreenshot: error screenStatus=$screenStatus")
            return null
        }
    }
}

/**
 * An unknown status leaves every field unchanged.
 */
fun ScreenshotSource.setCurrentScreenshot(context: Context, bitmap: Bitmap?) {
    when (val screenStatus = DeviceUtil.getScreenStatus(context).also {
        Log.d(TAG, "setCurrentScreenshot: screenStatus=$it")
    }) {
        1 -> this.smallScreenshot = bitmap
        2 -> this.largePortraitScreenshot = bitmap
        3 -> this.largeLandscapeScreenshot = bitmap
        else -> Log.w(TAG, "setCurrentScreenshot: error screenStatus=$screenStatus")
    }
}

/**
 * Routes on the screen status like getCurrentScreenshot, but reads the wallpaper screenshot
 * fields.
 */
fun ScreenshotSource.getCurrentWallpaperScreenshot(context: Context): Bitmap? {
    return when (val screenStatus = DeviceUtil.getScreenStatus(context).also {
        Log.d(TAG, "getCurrentWallpaperScreenshot: screenStatus=$it")
    }) {
        1 -> smallWallpaperScreenshot
        2 -> largePortWallpaperScreenshot
        3 -> largeLandWallpaperScreenshot
        else -> {
            Log.w(TAG, "getCurrentWallpaperScreenshot: error screenStatus=$screenStatus")
            return null
        }
    }
}

/**
 * Only the field for the current status is written; the wallpaper screenshots of the other two
 * screens are kept.
 */
fun ScreenshotSource.setCurrentWallpaperScreenshot(context: Context, bitmap: Bitmap?) {
    when (val screenStatus = DeviceUtil.getScreenStatus(context).also {
        Log.d(TAG, "setCurrentWallpaperScreenshot: screenStatus=$it")
    }) {
        1 -> this.smallWallpaperScreenshot = bitmap
        2 -> this.largePortWallpaperScreenshot = bitmap
        3 -> this.largeLandWallpaperScreenshot = bitmap
        else -> Log.w(TAG, "getCurrentWallpaperScreenshot: error screenStatus=$screenStatus")
    }
}

/**
 * The status comes from the caller rather than the device. historyWallpaper is replaced before the
 * switch, so it changes even when the status is unknown.
 */
fun ScreenshotSource.setHistoryScreenshot(screenStatus: Int, templateScreenshot: Bitmap?, wallpaperScreenshot: Bitmap?, originWallpaper: Bitmap?) {
    // Each logged flag is true when that bitmap is null; the bitmaps themselves are never logged.
    Log.d(TAG, "setHistoryScreenshot: screenStatus=$screenStatus templateScreenshot=${null == templateScreenshot} wallpaperScreenshot=${null == wallpaperScreenshot} originWallpaper=${null == originWallpaper}")
    this.historyWallpaper = originWallpaper

    // Each status writes the template and wallpaper screenshots of one screen together, and the
    // other screens keep theirs.
    when (screenStatus) {
        1 -> {

            this.smallScreenshot = templateScreenshot
            this.smallWallpaperScreenshot = wallpaperScreenshot
        }
        2 -> {
            this.largePortraitScreenshot = templateScreenshot
            this.largePortWallpaperScreenshot = wallpaperScreenshot
        }
        3 -> {
            this.largeLandscapeScreenshot = templateScreenshot
            this.largeLandWallpaperScreenshot = wallpaperScreenshot
        }
        else -> Log.w(TAG, "setHistoryScreenshot: error screenStatus=${screenStatus}")
    }
}

/**
 * Each bitmap is recycled before its field is nulled, since recycling needs the reference. Nulling
 * afterwards keeps the getters from handing out recycled bitmaps. Uris, the check result and
 * historyWallpaper are only cleared, not recycled.
 */
fun ScreenshotSource.releaseAllScreenshot() {
    BitmapUtil.recycleBitmap(smallScreenshot, "smallScreenshot")
    smallScreenshot = null
    BitmapUtil.recycleBitmap(largePortraitScreenshot, "largePortraitScreenshot")
    largePortraitScreenshot = null
    BitmapUtil.recycleBitmap(largeLandscapeScreenshot, "largeLandscapeScreenshot")
    largeLandscapeScreenshot = null
    BitmapUtil.recycleBitmap(smallWallpaperScreenshot, "smallWallpaperScreenshot")
    smallWallpaperScreenshot = null
    BitmapUtil.recycleBitmap(largePortWallpaperScreenshot, "largePortWallpaperScreenshot")
    largePortWallpaperScreenshot = null
    BitmapUtil.recycleBitmap(largeLandWallpaperScreenshot, "largeLandWallpaperScreenshot")
    largeLandWallpaperScreenshot = null
    // Clearing the Uris only drops the references; whatever they point to is left as it is.
    historySmallScreenshotUri = null
    historyLargePortraitScreenshotUri = null
    historyLargeLandscapeScreenshotUri = null
    hierarchyCheckResult = null
    historyWallpaper = null
}

/**
 * Private to this file, so it does not clash with the TAG in MagicType.kt.
 */
private const val TAG = "ScreenshotSource"
private const val DEVICE_TYPE_PHONE = "phone"
private const val DEVICE_TYPE_FOLD = "fold"
