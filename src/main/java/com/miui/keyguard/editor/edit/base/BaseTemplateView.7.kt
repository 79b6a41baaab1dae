package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilterData
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.VideoTextureView
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

abstract class BaseTemplateView : FrameLayout, EditorActivity.NavigationActionListener,
    EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {
    private var editFragment: EditFragment? = null
    private var worker: HandlerThread? = null
    private var templateConfig: CommonConfig? = null
    private var depthVideoForegroundLayer: View? = null
    private var wallpaperLayer: View? = null
    /**
     * Must be assigned before any player call. Otherwise the lateinit access throws.
     */
    private lateinit var fastPlayerManager: FastPlayerManager

    private fun syncClockEffectConfig(
        curTemplateConfig: TemplateConfig?,
        desTemplateConfig: TemplateConfig,
        clockLayer: BaseClockView
    ) {

        val lastTemplateId: String? = curTemplateConfig?.clockInfo?.templateId
        val desTemplateId = desTemplateConfig.clockInfo.templateId
        EditFragmentViewModel.getViewModel(editFragment)?.let { fragmentViewModel ->
            val primaryFilterData: FontFilterData = fragmentViewModel.primaryFontFilter
            val secondaryFilterData: FontFilterData = fragmentViewModel.secondaryFontFilter
            Log.i(
                "Keyguard-Editor-BaseTemplateView",
                "syncClockEffectConfig: primaryFilterData=$primaryFilterData, secondaryFilterData=$secondaryFilterData"
            )

            var fontFilterId: Int = primaryFilterData.filterId
            var primaryColor: Int = primaryFilterData.color
            var primaryFontColorPanelId: Int = primaryFilterData.colorId

            var secondaryColor: Int = secondaryFilterData.color
            var secondaryFontColorPanelId: Int = secondaryFilterData.colorId

            // An all-zero secondary filter is treated as unset. It takes the primary colour and
            // panel id, but keeps its own filter id.
            if (secondaryFilterData.filterId == 0 && secondaryFilterData.colorId == 0 && secondaryFilterData.color == 0) {
                secondaryFontColorPanelId = primaryFilterData.colorId
                secondaryColor = primaryFilterData.color
                Log.i(
                    "Keyguard-Editor-BaseTemplateView",
                    "syncClockEffectConfig： secondaryFilterData is default，set primaryFilterData value "
                )
            }

            if (TextUtils.equals(desTemplateId, "doodle")) {
                //涂鸦时钟默认取消渐变色
                fontFilterId = 0

            } else if (4 == fontFilterId) {
                // Filter 4 falls back to filter 1 on clock layers without gradient blur support.
                // For example, a stored 4 becomes 1.
                if (!clockLayer.supportGradientBlur()) {
                    fontFilterId = 1
                }
            }
            // This reset applies only when switching into doodle from another template.
            // Re-applying doodle over doodle keeps the user's chosen secondary colour.
            if (TextUtils.equals(
                    desTemplateId,
                    "doodle"
                ) && !TextUtils.equals(lastTemplateId, "doodle")
            ) {
                secondaryColor = context.getColor(
                    R.color.kg_editor_template_default_background_color_doodle
                )
                secondaryFontColorPanelId = 13
            }

            // The merged values go into the current config. The destination config is read only
            // for its template id.
            curTemplateConfig?.clockInfo?.let {
                it.clockEffect = fontFilterId
                it.primaryColor = primaryColor
                it.primaryFontColorPanelId = primaryFontColorPanelId
                // Panel id 0 means the colour is automatic.
                it.autoPrimaryColor =
                    primaryFontColorPanelId == 0
                it.secondaryColor = secondaryColor
                it.secondaryFontColorPanelId = secondaryFontColorPanelId
                it.autoSecondaryColor =
                    secondaryFontColorPanelId == 0
            }

            // The signature takes the secondary colour as both its primary and its blend colour.
            curTemplateConfig?.signatureInfo?.let {
                it.clockEffect = fontFilterId
                it.primaryColor = secondaryColor
                it.primaryFontColorPanelId = secondaryFontColorPanelId
                it.autoPrimaryColor =
                    secondaryFontColorPanelId == 0
                it.blendColor = secondaryColor
            }

            curTemplateConfig?.doodle?.let {
                it.solidColor = secondaryColor
                it.primaryFontColorPanelId = secondaryFontColorPanelId
                // Doodle fill is always an explicit colour, never automatic.
                it.autoSolidColor = false
            }
        }

        // Logged even when no view model exists, in which case nothing above has changed.
        Log.d(
            "Keyguard-Editor-BaseTemplateView",
            "syncClockEffectConfig: lastTemplateId=$lastTemplateId, desTemplateId=$desTemplateId curTemplateConfig=$curTemplateConfig"
        )
    }

    fun takeVideoDepthScreenshot() {
        val magicType = templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType
        if (!MagicType.isDepthVideo(magicType)) {
            return
        }
        val depthVideoForegroundLayer2 = getDepthVideoForegroundLayer_2<IWallpaperLayer>()
        val surface = depthVideoForegroundLayer2?.videoSurface ?: return
        val videoSurface = getWallpaperLayer<IWallpaperLayer>()?.videoSurface ?: return

        // The worker thread is created on the first call and reused by later calls.
        if (worker == null) {
            worker = HandlerThread("takeVideoDepthScreenshot").apply {
                start()
            }
        }
        worker?.let { workerThread ->
            val handler = Handler(workerThread.looper)
            // The latch starts at 3: one count from the first-frame callback and one from each
            // successful PixelCopy. A failed copy never counts down, so the last await then runs
            // its full 500 ms.
            val countDownLatch = CountDownLatch(3)
            val start = System.currentTimeMillis()
            // Falls back to 0 when there is no wallpaper layer.
            val width = (wallpaperLayer?.let { it.width * 1f }?.toInt() ?: 0)
            val height = (wallpaperLayer?.let { it.height * 1f }?.toInt() ?: 0)
            val bitmap1 = BitmapCreator.createBitmap(
                width,
                height, Bitmap.Config.ARGB_8888
            )


            fastPlayerManager.isFirstFrameReady(FirstFrameCallback(countDownLatch))
            // The first-frame callback gives only one of the three counts, so this wait returns
            // early only if that callback fires three times. Otherwise it waits the full 600 ms
            // before copying.
            if (!countDownLatch.await(600, TimeUnit.MILLISECONDS)) {
                Log.w("Keyguard-Editor-BaseTemplateView", "Timeout waiting for first frame")
            }

            PixelCopy.request(
                videoSurface, bitmap1, { copyResult: Int ->
                    if (copyResult != PixelCopy.SUCCESS) {
                        return@request
                    }
                    Log.d(
                        "Keyguard-Editor-BaseTemplateView",
                        "background bitmap consume time is " + (System.currentTimeMillis() - start)
                                + ", bitmap is " + bitmap1.byteCount
                    )
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.videoWallpaperBitmap = bitmap1
                    if (workerThread.isAlive) {
                        countDownLatch.countDown()
                    }
                }, handler
            )

            val bitmap = BitmapCreator.createBitmap(
                width,
                height, Bitmap.Config.ARGB_8888
            )
            PixelCopy.request(
                surface, bitmap, { copyResult: Int ->
                    if (copyResult != PixelCopy.SUCCESS) {
                        return@request
                    }
                    Log.d(
                        "Keyguard-Editor-BaseTemplateView",
                        "foreground bitmap consume time is " + (System.currentTimeMillis() - start)
                                + ", bitmap is " + bitmap1.byteCount
                    )
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.videoSubjectBitmap = bitmap
                    if (workerThread.isAlive) {
                        countDownLatch.countDown()
                    }
                }, handler
            )

            // Returns once both copies have finished or 500 ms have passed, whichever comes first.
            // The result is ignored, so the wallpaper info may still lack one or both bitmaps
            // afterwards.
            countDownLatch.await(500, TimeUnit.MILLISECONDS)
            Log.d("Keyguard-Editor-BaseTemplateView", "bitmap consume time is " + (System.currentTimeMillis() - start))
        }
    }

    /**
     * Visibility is changed only for video wallpapers. For other resource types the foreground
     * layer keeps its current state.
     */
    private fun setForegroundVisibleWithDepthVideo() {
        templateConfig?.let { config ->
            config.lockscreenInfo?.wallpaperInfo?.let { wallpaperInfo ->
                if (TextUtils.equals(wallpaperInfo.resourceType, "video")) {
                    val isDepthVideo = MagicType.isDepthVideo(wallpaperInfo.magicType)
                    depthVideoForegroundLayer?.visibility = if (isDepthVideo) VISIBLE else GONE
                    fastPlayerManager.setOpenGLSurfaceVisible(isDepthVideo)
                }
            }
        }
    }

    private fun stopForcePlayerWithDepthVideo() {
        // Posted, so the foreground is hidden and the player released on the view's thread after
        // pending work.
        post {
            depthVideoForegroundLayer?.visibility = GONE
            releaseFastPlayer()
        }
    }

    protected fun startForcePlayerWithDepthVideo(tag: String) {
        val wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
        Log.d("Keyguard-Editor-BaseTemplateView", "startForcePlayerWithDepthVideo: $wallpaperInfo")
        templateConfig?.lockscreenInfo?.wallpaperInfo?.let {
            // Non-video wallpapers stop the player instead of starting one.
            if (!TextUtils.equals("video", it.resourceType)) {
                stopForcePlayerWithDepthVideo()
                return
            }

            val clockLayer = getClockLayer<BaseClockView>()
            val supportHierarchy = clockLayer?.supportHierarchy() ?: false
            val isLockPageCallback = lockPageFocus()
            // Depth playback needs a depth magic type and a clock that supports hierarchy. The
            // depth flag alone plays the original file without the depth layer. Every other case
            // plays it as a normal video.
            if (MagicType.isDepthVideo(it.magicType) && supportHierarchy) {
                startForcePlayerWithDepthVideo(
                    it.depthVideo,
                    true,
                    isLockPageCallback,
                    "$tag" + "_show"
                )

            } else if ((it.isDepthVideo) && supportHierarchy) {
                startForcePlayerWithDepthVideo(
                    it.originResourcePath,
                    false,
                    isLockPageCallback,
                    "$tag" + "_hide"
                )
            } else {
                // Uses a fixed tag and ignores the caller's tag.
                startForcePlayerWithNormalVideo(
                    it.originResourcePath,
                    isLockPageCallback,
                    "lock normal"
                )
            }
        }
    }

    protected fun startForcePlayerWithNormalVideo(
        resourcePath: String?,
        lockFocus: Boolean,
        tag: String
    ) {
        Log.d("Keyguard-Editor-BaseTemplateView", "startForcePlayerWithNormalVideo: $resourcePath")
        // A null or empty path starts nothing.
        if (TextUtils.isEmpty(resourcePath)) {
            return
        }
        val backgroundTextureView = getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView()
        if (backgroundTextureView !is VideoTextureView) {
            Log.e(
                "Keyguard-Editor-BaseTemplateView",
                "startForcePlayerWithNormalVideo: background view is not VideoTextureView! is ${
                    getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView()
                }"
            )
            return
        }
        getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView()?.apply {

            // The layout is requested first so that the listener added next is triggered by the
            // coming layout pass.
            requestLayout()
            addOnLayoutChangeListener(
                NormalVideoLayoutListener(
                    this,
                    this@BaseTemplateView,
                    resourcePath,
                    lockFocus,
                    tag
                )
            )
        }
    }

    private fun startForcePlayerWithDepthVideo(
        resourcePath: String?,
        showDepth: Boolean,
        lockFocus: Boolean,
        tag: String
    ) {
        Log.d("Keyguard-Editor-BaseTemplateView", "startForcePlayerWithDepthVideo: $resourcePath")
        if (TextUtils.isEmpty(resourcePath)) {
            return
        }

        val backgroundTextureView = getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView()
        if (backgroundTextureView !is VideoTextureView) {
            Log.e(
                "Keyguard-Editor-BaseTemplateView",
                "startForcePlayerWithDepthVideo: background view is not VideoTextureView! is ${
                    getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView()
                }"
            )
            return
        }

        getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView()?.apply {
            // Same ordering as the normal path: the layout request makes sure the added listener
            // runs on the next layout.
            requestLayout()
            addOnLayoutChangeListener(
                DepthVideoLayoutListener(
                    this,
                    this@BaseTemplateView,
                    resourcePath,
                    lockFocus,
                    tag,
                    showDepth
                )
            )
        }
    }

    private class FirstFrameCallback(private val countDownLatch: CountDownLatch) :
        OnCmdCallback {
        override fun onChange(bundle: Bundle?): Boolean {
            countDownLatch.countDown()
            return true
        }
    }

    fun pauseFastPlayer() {
        fastPlayerManager.pauseFastPlayer()
    }

    fun startFastPlayer() {
        fastPlayerManager.startFastPlayer()
    }

    fun releaseFastPlayer() {
        fastPlayerManager.releaseFastPlayer()
    }

}
