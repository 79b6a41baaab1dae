/*
 * Loads the current template from settings and fills its lock and home wallpaper info with bitmaps
 * from the loaded wallpaper source. Sensor wallpapers on fold devices, the depth-video subject and
 * the wallpaper source are also set. A bitmap for colour picking is left in BitmapTempStore.
 * Gallery content is fetched in a background task started before the config is returned, and its
 * callback later writes into that same config. isGalleryContentRequesting stays true from the
 * start of requireCurrentTemplate until that callback runs, so callers can tell whether
 * galleryContent is filled in yet.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.task.Task
import java.util.concurrent.CountDownLatch

class CurrentTemplateApi(private val context: Context) {

    private val applicationContext = context.applicationContext

    private val dataApi: TemplateApi by lazy {
        TemplateApi.getInstance(context)
    }

    /**
     * Written by requireCurrentTemplate and read again in the gallery callback posted from
     * requestGalleryContent, which may run after the method returns.
     */
    @Volatile
    private var currentTemplateConfig: CommonConfig? = null
    /**
     * Used only within one requireCurrentTemplate call and nulled before it returns.
     */
    private var currentWallpaperSource: WallpaperSource? = null

    /**
     * 加载当前模板
     */
    fun requireCurrentTemplate(target: String = "wallpaper_for_screenshot"): CommonConfig? {
        Log.i(TAG, " start requireCurrentTemplate target=$target")
        // Set before any loading starts; only the callback in requestGalleryContent clears it.
        isGalleryContentRequesting = true
        // Runs before the settings are read; its result is passed to requireLockScreenWallpaper.
        val isWallpaperInvalid = dataApi.tryClearLocalInvalidWallpaper()
        currentTemplateConfig = dataApi.requireLockScreenInfoBySettings()
        // The latch lets the screenshot wallpaper load in parallel with the lock wallpaper below;
        // await waits for both before the config is used.
        val countDownLatch = CountDownLatch(1)
        Task.run {
            val wallpaperInfo = currentTemplateConfig?.lockscreenInfo?.wallpaperInfo
            dataApi.requireOriginWallpaperForScreenshot(wallpaperInfo, target)
            countDownLatch.countDown()
        }
        currentWallpaperSource =
            dataApi.requireLockScreenWallpaper(
                currentTemplateConfig,
                isWallpaperInvalid
            )
        countDownLatch.await()
        // Started only after the config is loaded, because it reads the resource types and loop
        // type from it.
        requestGalleryContent()
        // Sensor wallpapers are only considered on fold devices; otherwise the plain lock and home
        // wallpapers are used.
        val isSensorWallpaperLock =
            DeviceUtil.isFold() &&
                Wallpaper.isSensorWallpaper(currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType)
        val isSensorWallpaperDesk =
            DeviceUtil.isFold() &&
                Wallpaper.isSensorWallpaper(currentTemplateConfig?.homeInfo?.wallpaperInfo?.resourceType)
        currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.let {
            if (isSensorWallpaperLock) {
                // The large sensor image becomes the current wallpaper and the small one is stored
                // separately.
                it.currentWallpaper = currentWallpaperSource?.sensorLargeWallpaper
                currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.currentSmallSensorWallpaper =
                    currentWallpaperSource?.sensorSmallWallpaper
            } else {
                it.currentWallpaper = currentWallpaperSource?.lockWallpaper
            }
        }

        currentTemplateConfig?.homeInfo?.wallpaperInfo?.let {
            if (isSensorWallpaperDesk) {
                // Home takes the same sensorLargeWallpaper and sensorSmallWallpaper as the lock
                // screen; the source has no home-specific sensor bitmaps.
                it.currentWallpaper =
                    currentWallpaperSource?.sensorLargeWallpaper
                currentTemplateConfig?.homeInfo?.wallpaperInfo?.currentSmallSensorWallpaper =
                    currentWallpaperSource?.sensorSmallWallpaper
            } else {
                it.currentWallpaper = currentWallpaperSource?.homeWallpaper
            }
        }
        // The subject bitmap is copied only when the lock magic type is depth video and the source
        // has a videoDeepSubject.
        if (MagicType.isDepthVideo(
                WallpaperController.getInstance(context)
                    .getCurrentMagicType(WallpaperWhich.LockWhich.which)
            )
        ) {
            currentWallpaperSource?.let { wallpaperSource ->
                wallpaperSource.videoDeepSubject?.let {
                    currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.subjectBitmap = it
                }
            }

        }
        currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.currentLockWallpaperSource =
            currentWallpaperSource?.source
        // Home always gets MIUI_WALLPAPER_MANAGER, whatever the lock source is.
        currentTemplateConfig?.homeInfo?.currentLockWallpaperSource =
            LockWallpaperSource.MIUI_WALLPAPER_MANAGER

        // Prefers the dedicated pick-colour bitmap and falls back to the lock wallpaper; if both
        // are null, putBitmap only logs and the old entry stays.
        BitmapTempStore.getInstance().putBitmap(
            "wallpaper_for_pick_color",
            currentWallpaperSource?.wallpaperForPickColor
                ?: currentWallpaperSource?.lockWallpaper
        )
        // Drops this object's reference to the source; the config keeps the bitmaps it was given.
        currentWallpaperSource = null
        ColorPickerCache.clearMyColorData()
        return currentTemplateConfig
    }

    private fun requestGalleryContent() {
        Log.i(TAG, "start requestGalleryContent.")
        // Values are read now, on the calling thread, before the background task runs.
        val lockResourceType = currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType
        val deskResourceType = currentTemplateConfig?.homeInfo?.wallpaperInfo?.resourceType
        val loopType =
            currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType
        Task.create {
            val startTime = SystemClock.uptimeMillis()
            // Any exception gives a null pair, so the callback then sets both galleryContent
            // fields to null.
            try {
                val lockGalleryJson =
                    FashionGalleryHelper.getLockGalleryJson(
                        applicationContext,
                        lockResourceType,
                        loopType
                    )
                val deskGalleryJson =
                    FashionGalleryHelper.getDeskGalleryJson(
                        applicationContext,
                        deskResourceType,
                        loopType
                    )
                lockGalleryJson to deskGalleryJson
            } catch (e: Exception) {
                Log.e(TAG, "requestGalleryContent", e)
                null
            } finally {
                // Runs on success and failure alike, so the elapsed time is always logged.
                val time = SystemClock.uptimeMillis() - startTime
                Log.i(TAG, "requestGalleryContent used ${time}ms.")
            }
        }.post { galleryContent ->
            Log.i(
                TAG,
                "requestGalleryContentCompleted: lockResourceType = $lockResourceType, " +
                        "deskResourceType = $deskResourceType, \ngalleryContent = $galleryContent"
            )
            currentTemplateConfig?.lockscreenInfo?.wallpaperInfo?.galleryContent =
                galleryContent?.first
            currentTemplateConfig?.homeInfo?.wallpaperInfo?.galleryContent = galleryContent?.second
            // Reset even when the fetch failed, since the callback runs for a null result too.
            isGalleryContentRequesting = false
        }
    }

    companion object {
        /**
         * Kept in the companion, so it is shared by every instance; only this class can set it.
         */
        var isGalleryContentRequesting = false
            private set(value) {
                field = value
            }
        private const val TAG = "Keyguard-Editor-CurrentTemplateApi"
    }
}
