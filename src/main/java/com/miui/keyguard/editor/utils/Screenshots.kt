/*
 * Keeps lock screen screenshots and wallpaper screenshots for each screen state, plus a map of
 * hierarchy check flags keyed by screen state and clock layout. Every getter and setter asks
 * DeviceUtil for the current screen status and maps 1, 2 and 3 to the small, large-portrait and
 * large-landscape slots, so a caller reads back what it stored only while the device is in the
 * same state. putScreenshot merges in another instance, and resetBitmap clears all six bitmaps
 * while hierarchyCheckResult keeps its entries. Because this is a data class, copy() shares the
 * same map instance.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

/**
 * 用于保存多分辨率的壁纸截图，若少分辨率也需保存，则需新增字段及完善各个方法相关行为
 * @param small small screen screenshot
 * @param largePortrait large screen portrait screenshot
 * @param smallWallpaper small screen wallpaper screenshot
 * @param largeLandscape large screen landscape screenshot
 * @param largePortWallpaper large screen portrait wallpaper screenshot
 * @param largeLandWallpaper large screen landscape wallpaper screenshot
 */
data class Screenshots(
    var small: Bitmap? = null,
    var largePortrait: Bitmap? = null,
    var smallWallpaper: Bitmap? = null,
    var largeLandscape: Bitmap? = null,
    var largePortWallpaper: Bitmap? = null,
    var largeLandWallpaper: Bitmap? = null,
    val hierarchyCheckResult: MutableMap<String, Boolean> = mutableMapOf()
) {

    companion object {
        /**
         * Values compared with DeviceUtil results; the getters and setters treat any other value
         * as an error, but getScreenshotAvoidResult treats it as small screen.
         */
        private const val SCREEN_STATUS_SMALL_SCREEN = 1
        private const val SCREEN_STATUS_LARGE_SCREEN_PORT = 2
        private const val SCREEN_STATUS_LARGE_SCREEN_LAND = 3

        /**
         * Keys read from hierarchyCheckResult; each screen state has a plain key and a dual-clock
         * key.
         */
        private const val HIERARCHY_CHECK_SMALL_SCREEN = "hierarchy_check_small_screen"
        private const val HIERARCHY_CHECK_SMALL_SCREEN_DUAL_CLOCK =
            "hierarchy_check_small_screen_dual_clock"

        private const val HIERARCHY_CHECK_LARGE_SCREEN_PORT =
            "hierarchy_check_large_screen_port"
        private const val HIERARCHY_CHECK_LARGE_SCREEN_PORT_DUAL_CLOCK =
            "hierarchy_check_large_screen_port_dual_clock"

        private const val HIERARCHY_CHECK_LARGE_SCREEN_LAND =
            "hierarchy_check_large_screen_land"
        private const val HIERARCHY_CHECK_LARGE_SCREEN_LAND_DUAL_CLOCK =
            "hierarchy_check_large_screen_land_dual_clock"

        private const val TAG = "Keyguard-Editor-DeviceScreenshotHelper"
    }

    /**
     * Picks the key from the screenshot screen status and isDualClock, then returns the stored
     * flag. For example, status 3 with isDualClock true reads
     * hierarchy_check_large_screen_land_dual_clock, and if that key was never stored the result is
     * true. A null context also yields true.
     */
    fun getScreenshotAvoidResult(context: DeviceScreenshotHelper.ScreenshotContext?, isDualClock: Boolean): Boolean {
        if (context == null) return true // 配置保障
        return hierarchyCheckResult[
            when (DeviceUtil.getScreenshotScreenStatus(context)) {
                SCREEN_STATUS_LARGE_SCREEN_PORT -> {
                    if (isDualClock) {
                        HIERARCHY_CHECK_LARGE_SCREEN_PORT_DUAL_CLOCK
                    } else {
                        HIERARCHY_CHECK_LARGE_SCREEN_PORT
                    }
                }

                SCREEN_STATUS_LARGE_SCREEN_LAND -> {
                    if (isDualClock) {
                        HIERARCHY_CHECK_LARGE_SCREEN_LAND_DUAL_CLOCK
                    } else {
                        HIERARCHY_CHECK_LARGE_SCREEN_LAND
                    }
                }

                else -> {
                    // Status 1 and any unexpected status both land here, so they share the
                    // small-screen keys.
                    if (isDualClock) {
                        HIERARCHY_CHECK_SMALL_SCREEN_DUAL_CLOCK
                    } else {
                        HIERARCHY_CHECK_SMALL_SCREEN
                    }
                }
            }
        ] ?: true
    }

    /**
     * 保存当前屏幕状态下的壁纸截图Bitmap
     */
    fun setCurrentWallpaperScreenshot(context: Context, bitmap: Bitmap?) {
        val screenStatus = DeviceUtil.getScreenStatus(context = context)
        Log.d(TAG, "setWallpaperScreenshot: screenStatus=$screenStatus")

        // Only these three statuses are stored; for any other status the bitmap is dropped after a
        // warning.
        when (screenStatus) {
            SCREEN_STATUS_SMALL_SCREEN -> {
                smallWallpaper = bitmap
            }

            SCREEN_STATUS_LARGE_SCREEN_PORT -> {
                largePortWallpaper = bitmap
            }

            SCREEN_STATUS_LARGE_SCREEN_LAND -> {
                largeLandWallpaper = bitmap
            }

            else -> {
                Log.w(TAG, "setWallpaperScreenshot: error screenStatus=$screenStatus")
            }
        }
    }

    /**
     * Mirrors setCurrentWallpaperScreenshot, so a bitmap saved in one screen state is not visible
     * from another. For example, saving while the status is 2 and reading while it is 3 returns
     * largeLandWallpaper, which may still be null.
     */
    fun getCurrentWallpaperScreenshot(context: Context): Bitmap? {
        val screenStatus = DeviceUtil.getScreenStatus(context = context)
        Log.d(TAG, "getWallpaperScreenshot: screenStatus=$screenStatus")

        return when (screenStatus) {
            SCREEN_STATUS_SMALL_SCREEN -> {
                smallWallpaper
            }

            SCREEN_STATUS_LARGE_SCREEN_PORT -> {
                largePortWallpaper
            }

            SCREEN_STATUS_LARGE_SCREEN_LAND -> {
                largeLandWallpaper
            }

            else -> {
                Log.w(TAG, "getWallpaperScreenshot: error screenStatus=$screenStatus")
                null
            }
        }
    }

    /**
     * Same routing as the wallpaper setter but into small, largePortrait and largeLandscape;
     * passing null clears the slot for the current state.
     */
    fun setCurrentScreenshot(context: Context, bitmap: Bitmap?) {
        val screenStatus = DeviceUtil.getScreenStatus(context = context)
        Log.d(TAG, "setCurrentScreenshot: screenStatus=$screenStatus")

        when (screenStatus) {
            SCREEN_STATUS_SMALL_SCREEN -> {
                small = bitmap
            }

            SCREEN_STATUS_LARGE_SCREEN_PORT -> {
                largePortrait = bitmap
            }

            SCREEN_STATUS_LARGE_SCREEN_LAND -> {
                largeLandscape = bitmap
            }

            else -> {
                Log.w(TAG, "setCurrentScreenshot: error screenStatus=$screenStatus")
            }
        }
    }

    fun getCurrentScreenshot(context: Context): Bitmap? {
        val screenStatus = DeviceUtil.getScreenStatus(context = context)
        Log.d(TAG, "getCurrentScreenshot: screenStatus=$screenStatus")

        return when (screenStatus) {
            SCREEN_STATUS_SMALL_SCREEN -> {
                small
            }

            SCREEN_STATUS_LARGE_SCREEN_PORT -> {
                largePortrait
            }

            SCREEN_STATUS_LARGE_SCREEN_LAND -> {
                largeLandscape
            }

            else -> {
                // An unknown status gives null, the same as an empty slot, so callers can tell the
                // two apart only from the log.
                Log.w(TAG, "getCurrentScreenshot: error screenStatus=$screenStatus")
                null
            }
        }
    }

    /**
     * Each field is overwritten only when the source value is non-null, so a partial source leaves
     * the other slots as they were; hierarchyCheckResult is not merged.
     */
    fun putScreenshot(screenshots: Screenshots) {
        screenshots.small?.let { this.small = it }
        screenshots.smallWallpaper?.let { this.smallWallpaper = it }
        screenshots.largePortrait?.let { this.largePortrait = it }
        screenshots.largePortWallpaper?.let { this.largePortWallpaper = it }
        screenshots.largeLandscape?.let { this.largeLandscape = it }
        screenshots.largeLandWallpaper?.let { this.largeLandWallpaper = it }
    }

    /**
     * Drops the references held here without recycling the bitmaps.
     */
    fun resetBitmap() {
        small = null
        smallWallpaper = null
        largePortrait = null
        largePortWallpaper = null
        largeLandscape = null
        largeLandWallpaper = null
    }
}
