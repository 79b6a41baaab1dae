package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.preset.FILTER_SUPPORT_INFO
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.VideoTextureView
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.edit.wallpaper.WallpaperChangedListener
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.view.EditorLoadingView
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.AutoBottomSheet

/**
 * Builds the lock-screen template from a CommonConfig by stacking the wallpaper, clock, cutout
 * hierarchy, depth-video and home wallpaper layers.
 */
abstract class BaseTemplateView(
    context: Context, private val wallpaperChangedListener: WallpaperChangedListener
) : FrameLayout(context), EditorActivity.NavigationActionListener,
    EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener, CombineEditListener,
    IAIWallPaperChangeListener {

    companion object {
        const val TAG = "Keyguard-Editor-BaseTemplateView"
    }

    private var editFragment: EditFragment? = null
    private var wallpaperLayer: View? = null
    private var hierarchyLayer: View? = null
    private var depthVideoForegroundLayer: View? = null
    private var colorPickHandler: ColorPickHandler? = null
    private var homeWallpaperLayer: View? = null
    private var combineEditListener: CombineEditListener? = null
    private var templateConfig: CommonConfig? = null
    private var originConfig: CommonConfig? = null
    private var isGalleryOpened = false
    private var wallpaperFilterAutoBottomSheet: AutoBottomSheet? = null
    private var customFontColorBottomSheet: AutoBottomSheet? = null
    private var from = 0
    private var needResetBackground = false
    private var isAnimLayer = false
    var miuiClockView: BaseClockView? = null

    /**
     * Volatile so a write from one thread is seen by reads on another.
     */
    @Volatile
    private var loadingView: EditorLoadingView? = null


    var editable = true

    private var state = 0

    /**
     * Only the filter sheet is dismissed, and only while it is showing.
     */
    fun dismissAutoBottomSheetIfNeed() {
        wallpaperFilterAutoBottomSheet?.apply outer@{
            if (!isShowing) return@outer
            dismiss()
        }
    }

    open fun loadTemplate(templateConfig: CommonConfig?) {
        loadTemplate(templateConfig, false)
    }

    open fun loadOriginTempConfig(originConfig: CommonConfig?) {
        this.originConfig = originConfig
    }

    private fun loadTemplate(templateConfig: CommonConfig?, forceLoad: Boolean) {
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("BaseTemplateView:loadTemplate")
        }
        // Reloading is skipped only when the config equals the stored one and its current
        // wallpaper also matches; forceLoad bypasses this, but the public overload always passes
        // false.
        if (templateConfig == this.templateConfig && templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper == this.templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper && !forceLoad) {
            Log.i(TAG, "loadTemplate: templateConfig is same, return")
            return
        }
        // While a loading view is present, existing children are kept so it is not removed.
        if (loadingView == null) {
            removeAllViews()
        }
        this.templateConfig = templateConfig
        Log.i(TAG, "loadTemplate: $templateConfig")
        templateConfig?.lockscreenInfo?.apply {
            // reset clock effects whose filter is not supported
            if (FILTER_SUPPORT_INFO[clockInfo.clockEffect] == false) {
                clockInfo.clockEffect = 0
            }
            // A null signatureInfo leaves nothing to reset.
            if (FILTER_SUPPORT_INFO[signatureInfo?.clockEffect] == false) {
                signatureInfo?.clockEffect = 0
            }
        }
        // On international builds the gallery-opened flag is not updated here and keeps its
        // previous value.
        if (!DeviceUtil.isInternationalBuild()) {
            setGalleryOpened(
                FashionGalleryHelper.isLoop(
                    context, true,
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType
                )
            )
        }
        val wallpaperController = WallpaperController.instance
        if (isGalleryOpened || (templateSource == -1L && wallpaperController != null && wallpaperController.needResetMagicType())) {
            val magicType =
                templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
            // A missing magic type counts as 0, and only shader types are reset, and only when the
            // controller supports waiting for an image.
            if (MagicType.isShader(magicType)) {
                WallpaperController.instance?.apply {
                    if (isWallpaperSupportWaitImage()) {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.resetMagicType("gallery open when loadTemplate")
                    }
                }
            }
        }

        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("BaseTemplateView:addLayers")
        }
        addLayers(templateConfig)

        // A null config skips clock bean setup.
        this.templateConfig?.let {
            initTemplateBean(miuiClockView, it.lockscreenInfo)
        }

        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }

        // The color pick handler is recreated on every non-skipped load, but only when editable.
        if (editable) {
            colorPickHandler = createColorPickHandler()
            exitFullScreen(true)
        }
    }

    protected fun addViewToTemplate(view: View, index: Int = -1) {
        // With the loading view shown and no index given, the view goes just below the topmost
        // child. With 3 children it is added at index 2; with none, -1 appends it.
        val actualIndex = if (index == -1 && loadingView != null) {
            // insert below the last child while the loading view is shown
            (childCount - 1).coerceAtLeast(-1)
        } else {
            index
        }
        addView(view, actualIndex)
    }

    protected open fun addLayers(templateConfig: CommonConfig?) {
        // init MiuiClockView
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("BaseTemplateView:addLayers:createClockLayer")
        }
        miuiClockView = createClockLayer(
            context, templateConfig?.lockscreenInfo?.clockInfo?.templateId, editFragment
        )
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
            Trace.beginSection("BaseTemplateView:addLayers:createWallpaperLayer")
        }
        // wallpaperLayer
        wallpaperLayer = createWallpaperLayer(
            context,
            templateConfig?.lockscreenInfo?.wallpaperInfo,
            isAnimLayer,
            editFragment
        )?.also {
            addViewToTemplate(it)
        }

        getWallpaperLayer<IWallpaperLayer?>()?.addGestureListener(wallpaperChangedListener)
        getWallpaperLayer<CombinedWallpaperView?>()?.setOnceCombineEditListener(this)

        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
            Trace.beginSection("BaseTemplateView:addLayers:addClockLayer")
        }
        // miuiClockView
        miuiClockView?.also { clockView ->
            addViewToTemplate(clockView)
            if (editable) {
                (clockView.foreContentLayer as MultiTouchFrameLayout?)?.also {
                    (wallpaperLayer as? CombinedWallpaperView)?.setObserveTouchClickListener(it)
                }
            }
        }

        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
            Trace.beginSection("BaseTemplateView:addLayers:createHierarchyLayer")
        }
        // cutout hierarchy
        hierarchyLayer = createHierarchyLayer(context, templateConfig?.lockscreenInfo)?.also {
            miuiClockView?.addHierarchyLayer(it)
        }

        // This must follow the hierarchy layer, whose avoid controller the depth video takes; with
        // no hierarchy layer it gets null.
        depthVideoForegroundLayer =
            createDepthVideoForegroundLayer(
                context,
                templateConfig?.lockscreenInfo, isAnimLayer
            )?.also {
                miuiClockView?.addDepthVideoForegroundLayer(it)
                (it as? VideoTextureView)?.setAvoidController(getHierarchyLayer<HierarchyImageView?>()?.avoidController)
            }


        adapterWallpaperLayerSizeForFullAod()
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
            Trace.beginSection("BaseTemplateView:addLayers:createHomeWallpaperLayer")
        }
        // A separate home wallpaper layer is only built for a screenshot context.
        if (context is DeviceScreenshotHelper.ScreenshotContext) {
            // When followStatus is 2 and both magic types match, no home layer is created and the
            // listener is told the template is ready with 1.
            if (templateConfig?.homeInfo?.followStatus == 2 && templateConfig.lockscreenInfo.wallpaperInfo?.magicType == templateConfig.homeInfo?.wallpaperInfo?.magicType) {
                combineEditListener?.onTemplateReady(1)
            } else {
                homeWallpaperLayer = createWallpaperLayer(
                    context, templateConfig?.homeInfo?.wallpaperInfo, isAnimLayer, editFragment
                )?.also {
                    if (it is CombinedWallpaperView) {
                        it.setOnceCombineEditListener(this)
                    }
                    addViewToTemplate(it)
                }
            }
        }
        // A video wallpaper marks the background for reset, and state is set to 2 before the
        // forced depth-video player starts.
        if (editable &&
            from == 1
        ) {
            // a video wallpaper needs its background reset
            if (TextUtils.equals(
                    this.templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType, "video"
                )
            ) {
                needResetBackground = true
            }
            state = 2
            startForcePlayerWithDepthVideo("add layers")
        }
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
    }

    fun cacheBottomSheet(bottomSheet: AutoBottomSheet) {
        customFontColorBottomSheet = bottomSheet
    }
}
