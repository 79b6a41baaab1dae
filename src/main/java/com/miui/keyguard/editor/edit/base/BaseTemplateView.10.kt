package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.animateOutFullScreen
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import com.xiaomi.taiyi.api.videosegment.FastPlayerListener
import com.xiaomi.taiyi.api.videosegment.VideoSegmentAbility
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseTemplateView @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context),
    EditorActivity.NavigationActionListener,
    EditCallback,
    WallpaperCallback,
    TemplateApplier.ApplyCallback,
    ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener,
    CombineEditListener,
    IAIWallPaperChangeListener {
    var wallpaperPickerLauncher: WallpaperEditor.WallpaperPickerLauncher? = null

    private var presetButtonGroup: View? = null
    private var trackId: String? = null

    private lateinit var pickColorFirst: AtomicBoolean
    /**
     * Follows the switch button status: 0 closed, 2 dynamic on, 3 play button shown.
     */
    private var state = 0

    private var isEnterSecond = false
    private var isExit = false

    private var isDualClock = false
    private var isAodDialogTemplate = false
    private var isWallpaperChanged = false
    private var isGalleryOpened = false
    private var isHistoryTemplate = false
    private var shouldSetColorSelectionToAuto = false

    internal var editable = true

    private var editFragment: EditFragment? = null

    private val dynamicSwitchCallback =
        object : DynamicSwitchCallback {
            override fun showDynamicSwitchButton() {
                presetButtonGroup?.let { addDynamicButton(it, dynamicSwitchBtn) }
                dynamicSwitchBtn?.changeStatus(2, true, false)
                state = 2
                // Tracking gets an empty id when none is set and is skipped when there is no
                // template config.
                val trackId = trackId ?: ""
                val templateConfig = templateConfig ?: return
                TrackHelper.trackSwitchDynamicOn(context, templateConfig, trackId)
            }

            override fun showDownloadButton(needAnim: Boolean) {
                if (canDownloadButton(getWallpaperInfo())) {
                    (presetButtonGroup as? ViewGroup)?.let {
                        // The download button takes the switch button's place in the group, so the
                        // two never appear together.
                        dynamicSwitchBtn?.let { dynamicSwitchBtn -> it.removeView(dynamicSwitchBtn) }
                        // An existing download button is reused; one is added to the bar only the
                        // first time.
                        val depthPresetDownloadBtn = depthPresetDownloadBtn ?: primaryButtonBar?.addDepthPresetDownloadButton()
                        this@BaseTemplateView.depthPresetDownloadBtn = depthPresetDownloadBtn
                        depthPresetDownloadBtn?.let { depthPresetDownloadBtn ->
                            addDynamicButton(it, depthPresetDownloadBtn)
                            depthPresetDownloadBtn.visibility = 0
                            getWallpaperInfo()?.let { wallpaperInfo ->
                                depthPresetDownloadBtn.refreshDownloadUrl(wallpaperInfo.downloadUrl)
                                depthPresetDownloadBtn.clickCallback = DepthPresetDownloadCallBack(this@BaseTemplateView)
                                depthPresetDownloadBtn.showCTAWindow()
                                getClockLayer<BaseClockView>()?.resetStyleEditor()
                            }
                        }
                    }
                }
                // The reverse animation runs only when the switch is in the closed state (status
                // 0).
                if (needAnim && dynamicSwitchBtn?.status == 0) {
                    dynamicSwitchBtn?.startDynamicReverseToDynamicDownloadAnimation()
                }
                state = 0
            }

            override fun removeDownloadButton() {
                depthPresetDownloadBtn?.let { (presetButtonGroup as? ViewGroup)?.removeView(it) }
                dynamicSwitchBtn?.let { addDynamicButton(presetButtonGroup, it) }
                depthPresetDownloadBtn?.hideCTAWindow()
            }

            override fun setClosed() {
                dynamicSwitchBtn?.changeStatus(0, true, false)
                state = 0
            }

            override fun showPlayButton() {
                dynamicSwitchBtn?.changeStatus(3, true, false)
                state = 3
            }
        }

    private var wallpaperLayer: View? = null

    internal var videoSegmentAbility: VideoSegmentAbility? = null
    private var templateConfig: CommonConfig? = null
    private var colorPickHandler: ColorPickHandler? = null

    internal var primaryButtonBar: TemplateButtonBar? = null
    private var dynamicSwitchBtn: DynamicSwitchButton? = null
    private var depthPresetDownloadBtn: DepthPresetDownloadButton? = null

    internal var miuiClockView: BaseClockView? = null

    open val fromWhereTag: String?
        get() = "BaseTemplateView"

    protected open fun createWallpaperLayer(
        context: Context,
        wallpaperInfo: WallpaperInfo?,
        isPreview: Boolean,
        editFragmentParam: EditFragment? = null,
        fromWhereFlag: String? = this.fromWhereTag,
    ): View? {
        // Callers get null instead of a layer when there is no wallpaper info.
        if (wallpaperInfo == null) {
            Log.w(TAG, "createWallpaperLayer: wallpaperInfo is null")
            return null
        }
        return IWallpaperLayer.createWallpaperView(
            context,
            wallpaperInfo,
            editable,
            isPreview,
            isAodDialogTemplate,
            editFragmentParam,
            fromWhereFlag,
        ).apply {
            setWallpaperCallback(this@BaseTemplateView)
            // An editable layer gets an empty accessibility delegate that the template then
            // shares; a non-editable one only requests a render.
            if (editable) {
                setAccessibilityDelegate(object : View.AccessibilityDelegate() {})
                // The template view reuses the wallpaper layer's delegate.
                this@BaseTemplateView.accessibilityDelegate = accessibilityDelegate
            } else {
                getWallpaperLayer<CombinedWallpaperView>()?.requestRender()
            }
        }
    }

    protected fun isInternationalGalleryOpen(): Boolean = DeviceUtil.isInternationalBuild() && isGalleryOpened

    /**
     * Needs a download URL, device and theme support, and a video type of 0 or 1.
     */
    protected fun canDownloadButton(wallpaperInfo: WallpaperInfo?): Boolean =
        wallpaperInfo?.downloadUrl != null && FileUtil.isSupportVideoDepth() && CommonUtils.checkThemeSupportDownload(context) &&
            (wallpaperInfo.videoType == 0 || wallpaperInfo.videoType == 1)


    protected fun setDynamicSwitchButton(wallpaperInfo: WallpaperInfo?) {
        if (Wallpaper.isNormalLivePhotoResource(wallpaperInfo?.videoType)) {
            // The switch button is added to the bar only if it does not exist yet.
            val dynamicSwitchBtn = dynamicSwitchBtn ?: getPrimaryButtonBar()?.addDynamicSwitchButton()
            this.dynamicSwitchBtn = dynamicSwitchBtn
            dynamicSwitchBtn?.let { dynamicBtn ->
                dynamicBtn.clickCallback = DynamicButtonClickCallBack(WeakReference(this))
                dynamicBtn.dynamicSwitchCallback = dynamicSwitchCallback
                dynamicBtn.visibility = VISIBLE
                templateConfig?.let { templateConfig ->
                    dynamicBtn.refreshLockConfig(templateConfig.lockscreenInfo, isHistoryTemplate())
                }
            }
            // Video resources start in status 2 and images in status 3; any other type keeps the
            // button's current status.
            if (wallpaperInfo?.resourceType == "video") {
                dynamicSwitchBtn?.changeStatus(2, false)
            } else if (wallpaperInfo?.resourceType == "image") {
                dynamicSwitchBtn?.changeStatus(3, false)
            }
        }
        // The button group is created once, even when the wallpaper is not a live photo.
        presetButtonGroup = presetButtonGroup ?: getPrimaryButtonBar()?.addDynamicButtonGroup()
    }

    /**
     * Status 1 only records tracking; 2 and 3 switch between video and image.
     */
    fun updateDownloadStatus(downloadStatus: Int) {
        when (downloadStatus) {
            1 -> templateConfig?.let { templateConfig ->
                TrackHelper.trackDownloadDepthVideo(context, templateConfig, trackId ?: "")
            }
            2 -> updateVideoOrImageStatus(2)
            3 -> updateVideoOrImageStatus(3)
        }
    }

    open fun updateVideoOrImageStatus(state: Int) {
        this.state = state
        // The clock layer is notified before this view for the same edit code.
        if (state == 2) {
            getClockLayer<BaseClockView>()?.onEdited(37, null)
            onEdited(37, null)
            // The download button is removed before the switch button is re-added, so the group
            // ends up holding only the switch.
            dynamicSwitchCallback.removeDownloadButton()
            dynamicSwitchCallback.showDynamicSwitchButton()
        } else if (state == 3) {
            getClockLayer<BaseClockView>()?.onEdited(38, null)
            onEdited(38, null)
        }
    }

    fun updateVisualCheckBoxChecked(view: View, clickable: Boolean, trackOperation: Boolean = false) {
        EditFragmentViewModel.getCoroutineScope(editFragment)?.launch {
            // Nothing changes when there is no config or wallpaper info.
            val templateConfig = templateConfig ?: return@launch
            val wallpaperInfo = templateConfig.lockscreenInfo?.wallpaperInfo ?: return@launch
            wallpaperInfo.isClickable = clickable
            val wallpaperLayer = createWallpaperLayer(context, wallpaperInfo, false)
            // The foreground is set on the Main dispatcher because it changes a view.
            launch(Dispatchers.Main) {
                view.foreground =
                    ContextCompat
                        .getDrawable(context, (if (clickable) R.drawable.edit_template_checked else R.drawable.edit_template_unchecked) as Int)
            }
            val buttonBar = primaryButtonBar ?: return@launch
            updateView(wallpaperInfo, wallpaperLayer as IWallpaperLayer?, true, buttonBar)
            if (trackOperation) {
                onEdited(72, null)
            }
        }
    }

    fun checkThemeCTA() {
        val depthPresetDownloadBtn = depthPresetDownloadBtn
        // needCheck is cleared before the CTA check, so a button is checked at most once.
        if (depthPresetDownloadBtn == null || !depthPresetDownloadBtn.needCheck) {
            return
        }
        depthPresetDownloadBtn.needCheck = false
        if (depthPresetDownloadBtn.downloadManager.checkThemeCTA()) {
            Log.i(TAG, "depthPresetDownloadBtn needCheck")
            depthPresetDownloadBtn.bind()
        }
    }

    protected open fun onClickDepthButtonClick() {
        val templateConfig = templateConfig
        // A depth video is produced when there is no config or the wallpaper is not yet a depth
        // video; otherwise the edit code depends on its magic type.
        if (templateConfig == null) {
            produceDepthVideo()
        } else if (templateConfig.lockscreenInfo?.wallpaperInfo?.isDepthVideo != true) {
            produceDepthVideo()
        } else if (MagicType.isDepthVideo(templateConfig.lockscreenInfo?.wallpaperInfo?.magicType)) {
            onEdited(35, null)
        } else {
            onEdited(36, null)
            startCheckDepthVideoAvoid()
        }
        getClockLayer<BaseClockView>()?.resetStyleEditor()
    }

    fun beginDrawing(canvas: Canvas) {
        // Views are cut out of the drawing only in full-screen (second) mode.
        if (!isEnterSecond) return
        getHideViewInScreenShot()?.filterNotNull()?.forEach { hideView ->
            val rectF = RectF()
            ViewUtil.getShowRect(hideView, rectF, scaleX, scaleY)
            val matrix1 = Matrix()
            val matrix2 = Matrix()
            matrix1.postScale(scaleX, scaleY, pivotX, pivotY)
            matrix1.invert(matrix2)
            // The hidden view's rect is measured with this view's scale applied, so mapping it
            // through the inverted scale around the pivot puts it back in canvas space before it
            // is clipped out.
            matrix2.mapRect(rectF)
            canvas.clipOutRect(rectF)
        }
    }

    override fun startExitTransformerAnimation(notPerform: Boolean, callback: TemplateApplier.ApplyCallback, exitAnimationPerformer: ExitAnimationPerformer) {
        // When notPerform is true, each layer above the wallpaper animates out on Main; otherwise
        // tips and frames are hidden and the clock runs its own exit transform. The button bar
        // exits in both cases.
        if (notPerform) {
            aboveWallpaperLayers().forEach { layer ->
                EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                    animateExitLayer(layer)
                }
            }
        } else {
            switchTips(false)
            hideAllFrame()
            val miuiClockView = getClockLayer<BaseClockView>()
            miuiClockView?.onExitTransform()
        }
        primaryButtonBar?.exitForApply(notPerform)
    }

    /**
     * Clicked with status 2, clicked with any other status, and never clicked give three different
     * labels.
     */
    private val videoStatus: String
        get() {
            val dynamicSwitchBtn = dynamicSwitchBtn
            return when {
                dynamicSwitchBtn?.isClicked == true && dynamicSwitchBtn.status == 2 -> "开"
                dynamicSwitchBtn?.isClicked == true -> "关"
                else -> "未编辑"
            }
        }

    private val blurStatus: Int
        get() {
            // Falls back to 0 when there is no fragment, view model or filter id.
            return EditFragmentViewModel.getViewModel(editFragment)?.homeFilterId?.intValue ?: 0
        }

    /**
     * Always returns 0; logging is posted to Main.
     */
    private fun handleProduceVideoCallback(key: String?, code: Int, totalNum: Int, progress: Long): Int {
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            Log.i(TAG, "handleProduceVideoCallback: key=$key, code=$code, totalNum=$totalNum, progress=$progress")
        }
        return 0
    }

    fun isEnableAlphaTitle(): Boolean =
        MagicType.isDepthVideo(templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType) && (!isGalleryOpened || isWallpaperChanged)

    protected open fun onColorPickComplete(colorData: ColorData, hasSecond: Boolean) {
        colorPickHandler?.onAutoPickColorComplete(colorData)
        templateConfig?.lockscreenInfo?.clockInfo?.darkClockArea = colorData.darkClockArea
        miuiClockView?.updateClockColor(colorData)
        // One-shot: the color selection is reset to auto only on the first pick after the flag is
        // set.
        if (shouldSetColorSelectionToAuto) {
            shouldSetColorSelectionToAuto = false
            miuiClockView?.resetColorSelectionToAuto()
        }
    }

    protected open fun onFirstColorPickComplete() {
        // Reports readiness with code 4 once; pickColorFirst must be initialized before this runs.
        if (pickColorFirst.get()) {
            onTemplateReady(4)
            pickColorFirst.set(false)
        }
    }

    protected fun exitFullScreen(useCircleCrop: Boolean) {
        val wallpaperCanScale = WallpaperEditor.canScale(getWallpaperInfo()?.resourceType)
        getWallpaperLayer<IWallpaperLayer>()?.setScaleable(wallpaperCanScale)
        // With a dual clock, frames and edit mode are left as they are.
        if (!isDualClock) {
            hideAllFrame()
            exitEdite()
        }
        // A circle crop clips to the outline instead of animating the corner radius back.
        if (useCircleCrop) {
            clipToOutline = true
        } else {
            animateOutFullScreen(this@BaseTemplateView, resources.getDimension(R.dimen.kg_template_view_radius))
        }
        applyPrimaryMode()
        isEnterSecond = false
    }

    fun enterFullScreen() {
        applySecondaryMode()
        isEnterSecond = true
    }

    open fun exitWithAnimation() {
        primaryButtonBar?.hide()
        exitEditFrame()
        // The current wallpaper bitmap becomes the layer's background, so the image stays visible
        // while exiting.
        getWallpaperLayer<CombinedWallpaperView>()?.background = BitmapDrawable(getWallpaperInfo()?.currentWallpaper)
        isExit = true
    }

    companion object {
        private const val TAG = "Keyguard-Editor-BaseTemplateView"

        // Passes both descriptors to the video segment ability, if one is available.
        private fun segmentDepthVideo(
            baseTemplateView: BaseTemplateView,
            fd: ParcelFileDescriptor?,
            fd2: ParcelFileDescriptor?,
            listener: FastPlayerListener,
        ): Int? = baseTemplateView.videoSegmentAbility?.segmentByFd(fd!!, fd2!!, listener)
    }
}
