/*
 * Gathers the bitmaps and flags needed before a template is applied and returns them in one
 * TaskResult. The preset path loads the preset wallpaper file and decides video versus image. The
 * history path may first run resetScreenshotTemplate on the main thread, which can fill the lock
 * and desktop bitmap refs. Later steps load from files only what is still null. The view model's
 * applyTemplateConfig is both read and changed here.
 */
package com.miui.keyguard.editor.homepage.util

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.edit.base.DepthPresetDownloadManager
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * checkGalleryOrApplyTemplate 的任务：加载锁屏/桌面/壁纸位图，画报开启时在主线程应用历史模板。
 */
internal class GalleryTaskResultLoader(
    private val controller: TemplateApplyController,
    private val isPreset: Boolean,
    private val templateBean: TemplateItemBean?,
    private val screenStatus: Int,
) {

    suspend fun load(): TaskResult {
        val currentWallpaperType = WallpaperController.getInstance(controller.applicationContext).lockWallpaperType
        Log.i(controller.TAG, "checkGalleryOrApplyTemplate -> isPreset = $isPreset, currentWallpaperType = $currentWallpaperType, historyWallpaperType = ${templateBean?.history?.resourceType}")
        // This starts false for presets, and for any history whose resourceType is not exactly
        // "video". A null bean or history also gives false. The preset branch may overwrite it.
        val isVideoWallpaper = Ref.BooleanRef().apply {
            element = if (isPreset) false else (templateBean?.history?.resourceType == "video")
        }
        val galleryStatus = FashionGalleryHelper.getGalleryMagazineStatus(controller.applicationContext)
        val history = templateBean?.history
        val preset = templateBean?.preset

        // These refs let resetScreenshotTemplate fill the lock and desktop bitmaps in place. The
        // fallbacks below keep any value it set.
        val currentLockScreenShot = Ref.ObjectRef<Bitmap?>()
        val currentDesktopScreenshotBitmap = Ref.ObjectRef<Bitmap?>()
        val currentWallpaperScreenshotBitmap = Ref.ObjectRef<Bitmap?>()
        val presetWallpaperScreenshotBitmap = Ref.ObjectRef<Bitmap?>()
        val viewModel = EditorActivityViewModel.getViewModel(controller.activity as Context)

        if (isPreset) {
            preset?.bindItemConfig?.wallpaperPath?.let {
                presetWallpaperScreenshotBitmap.element = BitmapUtil.fromFile(
                    TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(it)
                )
            }
            // Without a view model or apply config, a preset keeps isVideoWallpaper false and the
            // config is left untouched.
            viewModel?.applyTemplateConfig?.let { config ->
                isVideoWallpaper.element =
                    DepthPresetDownloadManager.isPresetDepthVideo(config.lockscreenInfo.wallpaperInfo, true)
                // Writes the decision back into the shared config, so later apply steps see
                // "video" or "image" to match the returned flag.
                config.lockscreenInfo.wallpaperInfo?.resourceType =
                    if (isVideoWallpaper.element) "video" else "image"
            }

        } else {
            Log.d(
                controller.TAG,
                "checkGalleryOrApplyTemplate: wallpaperScreenshot=${history?.getCurrentWallpaperScreenshotUri(screenStatus)}"
            )

            viewModel?.applyTemplateConfig?.let {
                // This local shadows the outer wallpaper type. It is the config's magicType, or 0
                // when wallpaperInfo is missing. TaskResult still reports the type read from
                // WallpaperController.
                val currentWallpaperType = it.lockscreenInfo.wallpaperInfo?.magicType ?: 0
                val wallpaperController = WallpaperController.getInstance(controller.activity)
                if (DeviceUtil.isInternationalBuild() &&
                    DeviceUtil.isHomeNeedUseOriginalEffect(wallpaperController, null, currentWallpaperType)
                    ) {
                    currentWallpaperScreenshotBitmap.element = BitmapUtil.fromFile(it.lockscreenInfo.wallpaperInfo?.source)
                    // Only gallery status 2 or 3 leads to the main-thread reset. Other statuses
                    // keep just the loaded wallpaper bitmap.
                    if (galleryStatus == 3 || galleryStatus == 2) {
                        if (WallpaperController.getInstance()?.isWallpaperSupportWaitImage == true) {
                            // The loaded source bitmap becomes the config's current wallpaper, and
                            // its magic type is reset before the screenshots are redrawn.
                            it.lockscreenInfo.wallpaperInfo?.currentWallpaper =
                                currentWallpaperScreenshotBitmap.element
                            it.lockscreenInfo.wallpaperInfo?.resetMagicType("apply history when gallery open")
                            // resetScreenshotTemplate runs on the main thread and is given the
                            // lock and desktop refs.
                            withContext(Dispatchers.Main) {
                                controller.resetScreenshotTemplate(
                                    it,
                                    currentLockScreenShot,
                                    currentDesktopScreenshotBitmap
                                )
                            }
                        }
                    }
                }

                // The elvis operator keeps a bitmap set by the reset. Otherwise the history
                // screenshot for this screenStatus is read from its URI.
                currentLockScreenShot.element =
                    currentLockScreenShot.element ?: BitmapUtil.fromFile(history?.getCurrentScreenshotUri(screenStatus))
                currentDesktopScreenshotBitmap.element = currentDesktopScreenshotBitmap.element
                    ?: BitmapUtil.fromFile(
                        history?.getCurrentWallpaperScreenshotUri(screenStatus)
                    )
                // The desktop fallback order is history wallpaper screenshot, then home wallpaper
                // source, then lock wallpaper source. The error is logged whenever the last source
                // is tried, whether or not it loads.
                if (currentDesktopScreenshotBitmap.element == null) {
                    currentDesktopScreenshotBitmap.element =
                        BitmapUtil.fromFile(it.homeInfo.wallpaperInfo?.source)
                    if (currentDesktopScreenshotBitmap.element == null) {
                        currentDesktopScreenshotBitmap.element =
                            BitmapUtil.fromFile(it.lockscreenInfo.wallpaperInfo?.source)
                        Log.e(
                            controller.TAG,
                            "checkGalleryOrApplyTemplate: load historyWallpaperScreenshot from originResourcePath"
                        )
                    }
                }
            }
        }

        // For presets, both history screenshots and historyWallpaper stay null. For history,
        // presetWallpaper stays null, and every bitmap stays null when there is no apply config.
        return TaskResult(
            currentWallpaperType = currentWallpaperType,
            isVideoWallpaper = isVideoWallpaper.element,
            galleryStatus = galleryStatus,
            historyScreenshot = currentLockScreenShot.element,
            historyWallpaperScreenshot = currentDesktopScreenshotBitmap.element,
            presetWallpaper = presetWallpaperScreenshotBitmap.element,
            historyWallpaper = currentWallpaperScreenshotBitmap.element,
        )
    }
}
