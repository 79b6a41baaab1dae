/*
 * Loading a config runs loadTemplate, which resets unsupported clock effects, checks gallery mode
 * and calls addLayers; the wallpaper layer's first-bind and gesture-end callbacks then feed
 * onWallpaperReady, which drives cached or fresh color picking into the clock. User changes arrive
 * as codes in onEdited, which mutates templateConfig in place and sets an edited flag shared by
 * every instance. Apply runs onApply, tryApplyTemplate and TemplateApplier, then comes back
 * through onPrepareApply and onApplied, with the applying flag blocking a second apply or a
 * cancel. Most other calls are passed to the current clock layer, which a template switch replaces
 * only after the new clock has initialized.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.video.VideoCheckForDepthInterceptor
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.HandlerThread
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.clock.MiuiClockController
import com.miui.fastplayer.FastPlayer
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.edit.wallpaper.WallpaperChangedListener
import com.miui.keyguard.editor.homepage.view.EditorLoadingView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.view.WallpaperFilterView
import com.xiaomi.taiyi.api.videosegment.FastPlayerListener
import com.xiaomi.taiyi.api.videosegment.VideoSegmentAbility
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import miuix.androidbasewidget.widget.ProgressBar
import miuix.appcompat.app.AlertDialog
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.launch
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.BitmapTempStore
import com.miui.keyguard.editor.edit.wallpaper.GestureManager
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import android.os.Trace
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.data.preset.FILTER_SUPPORT_INFO
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.VideoTextureView
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.data.bean.TemplateConfig
import android.os.Bundle
import android.os.Handler
import android.view.PixelCopy
import com.miui.keyguard.editor.data.preset.FontFilterData
import com.miui.keyguard.editor.utils.BitmapCreator
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import android.view.MotionEvent
import com.miui.keyguard.editor.CommonEditorActivity
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.WallpaperFilter
import com.miui.keyguard.editor.data.preset.DEFAULT_WALLPAPER_FILTER_DATA
import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import com.miui.keyguard.editor.utils.MiuiSettingsUtils
import com.miui.keyguard.editor.video.VideoCheckUtils
import kotlinx.coroutines.withContext
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.ToastUtil
import android.graphics.Canvas
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.utils.animateOutFullScreen
import android.content.res.Configuration
import androidx.lifecycle.LifecycleOwner
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.view.AlertDialogBuilder
import com.miui.keyguard.editor.view.adaptN8AlertDialog
import android.app.WallpaperManager
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import android.annotation.SuppressLint
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import android.view.accessibility.AccessibilityManager
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.TalkBackUtil
import miuix.animation.Folme
import android.content.IntentFilter
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import com.miui.keyguard.editor.view.CenterCropDrawable
import kotlin.Pair

/**
 * Base view for a lock screen template editor. It is a rounded FrameLayout and takes the callbacks
 * for navigation, editing, wallpaper, apply, clock and AI wallpaper itself.
 *
 * Builds the lock-screen template from a CommonConfig by stacking the wallpaper, clock, cutout
 * hierarchy, depth-video and home wallpaper layers.
 *
 * @Description 模板基类
 */
abstract class BaseTemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), EditorActivity.NavigationActionListener, EditCallback,
    WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {
    protected var aiGenerateBtn: KgVisualCheckBox? = null

    /**
     * The discard-changes dialog; showCancelDialog dismisses any previous one before building a
     * new one, and dismissCancelDialog closes it without animation and clears the field.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Passed into each TemplateApplier that tryApplyTemplate creates; set from outside through
     * setApplyAnimationPerformer and cleared in onDestroy.
     */
    private var applyAnimationPerformer: ExitAnimationPerformer? = null

    /**
     * Each apply callback this view receives (start, prepare, success before exit, applied) is
     * forwarded here; the two-argument onApply sets it.
     */
    var applyTransition: TemplateApplier.ApplyCallback? = null

    /**
     * True from onPrepareApply until onApplied; while it is set, onApply returns true without
     * starting another apply and onCancel refuses to cancel.
     */
    var applying: Boolean = false

    /**
     * Created lazily from the clock layer on the first color pick and replaced by the new clock's
     * picker when the clock template switches.
     */
    var autoColorPicker: AutoColorPicker? = null

    /**
     * Set while either the discard dialog or the depth video progress dialog is showing, since
     * both set it in their show listeners; showCancelDialog does nothing while it is true.
     */
    private var cancelDialogShow: Boolean = false

    /**
     * Last palette result from checkColorModesChanged; onColorModesChanged fires only when a new
     * result differs from it. reloadTemplate clears it when the dual clock state flips, so the
     * next result is always applied.
     */
    protected var colorModes: ColorModes? = null

    /**
     * Created in loadTemplate for editable views and recreated from the new clock after a clock
     * template switch; it receives every picked color and configuration changes.
     */
    var colorPickHandler: ColorPickHandler? = null

    /**
     * Receives template ready states and bottom sheet show and dismiss events from this view.
     */
    var combineEditListener: CombineEditListener? = null

    private var customFontColorBottomSheet: AutoBottomSheet? = null

    /**
     * Created in refreshBar when the wallpaper can be downloaded, or on demand in
     * showDownloadButton, where an existing button is reused.
     */
    protected var depthPresetDownloadBtn: DepthPresetDownloadButton? = null

    /**
     * Foreground layer of a depth video, hosted inside the clock view rather than this view; it is
     * shown only while the magic type is a depth video and is moved to the new clock on a template
     * switch.
     */
    var depthVideoForegroundLayer: View? = null

    /**
     * Built on the first progress update and reused afterwards; the percent text and progress bar
     * below are views inside it.
     */
    private var depthVideoProgressDialog: AlertDialog? = null

    private var depthVideoProgressDialogPercent: TextView? = null

    private var depthVideoProgressDialogProgress: ProgressBar? = null

    protected var dynamicSwitchBtn: DynamicSwitchButton? = null

    /**
     * Source of the EditFragmentViewModel and coroutine scope used across this class; most
     * view-model lookups here go through it and simply skip their work when no view model is
     * found.
     */
    var editFragment: EditFragment? = null

    private var editModeChangedListener: EditModeChangedListener? = null

    protected var filterBtn: KgVisualCheckBox? = null

    /**
     * Receives trigger codes from this view: 1 with the glass-adjusted wallpaper matrix, 2 with
     * every edit code and value, and 4 when the placeholder background is removed while the follow
     * status is 2.
     */
    private var followSystemListener: FollowSystemListener? = null

    /**
     * Source type set through setSourceType; value 1 makes an editable addLayers start video
     * playback at once.
     */
    protected var from: Int = 0

    protected var hierarchyBtn: KgVisualCheckBox? = null

    protected var hierarchyEnable: Boolean = false

    /**
     * Cutout layer added inside the clock view, not this view; a clock template switch moves it
     * into the new clock.
     */
    var hierarchyLayer: View? = null

    /**
     * Created only when building for a screenshot and the home wallpaper does not both follow the
     * lock wallpaper (status 2) and share its magic type.
     */
    internal var homeWallpaperLayer: View? = null

    /**
     * Turns true 800 ms after waitTemplateInit starts; until then markEdited records edited as
     * false even for user operations.
     */
    protected var initFinish: Boolean = false

    /**
     * Passed as the preview flag whenever the wallpaper or depth-video layers are created.
     */
    var isAnimLayer: Boolean = false

    /**
     * Selects the AOD color cache in completeWithCacheColor, is passed to wallpaper layer
     * creation, and makes reloadTemplate move the wallpaper layer back to index 0.
     */
    var isAodDialogTemplate: Boolean = false

    /**
     * Only true starts the depth preset download in refreshBar; false and null both show the
     * button's current status instead.
     */
    private var isAutoDownload: Boolean? = null

    /**
     * When true, a successful apply does not call navigationCallback.
     */
    internal var isCallingFromKeyguard: Boolean = false

    private var isChangedTimeMagic: Boolean = false

    /**
     * Raised when the filter button is clicked and lowered by a coroutine launched on the main
     * dispatcher right after; checkRunnable also lowers it.
     */
    private var isCheckBtn: Boolean = false

    var isClockTemplateChanged: Boolean = false

    /**
     * Recomputed from every bitmap passed to onWallpaperReady.
     */
    var isDarkWallpaper: Boolean = false

    private var isEditHierarchy: Boolean = false

    var isEditTransition: Boolean = false

    /**
     * True after enterFullScreen and false after exitFullScreen; beginDrawing clips hidden views
     * only while it is true.
     */
    private var isEnterSecond: Boolean = false

    /**
     * Set by exitWithAnimation; once set, onDismissBottomSheet no longer fades the template title
     * back in.
     */
    private var isExit: Boolean = false

    /**
     * Loaded asynchronously at construction and recomputed from the loop type in loadTemplate on
     * non-international builds; when true it disables the wallpaper filter and, on those builds,
     * replaces the editing buttons with a tip.
     */
    internal var isGalleryOpened: Boolean = false

    /**
     * 判断当前模板是否为历史模板
     */
    var isHistoryTemplate: Boolean = false
        get() = field && !isWallpaperChanged

    /**
     * Set on every gesture end, even when the gesture manager reports no position change.
     */
    var isPositionInfoChanged: Boolean = false

    protected var isPreset: Boolean? = null

    protected var isStopped: Boolean = false

    /**
     * Set when a new wallpaper is picked (edit code 30); it hides isHistoryTemplate and lets the
     * alpha title return in gallery mode.
     */
    var isWallpaperChanged: Boolean = false

    /**
     * Non-null while the loading overlay is shown; while it is set, loadTemplate keeps the
     * existing children and addViewToTemplate inserts new layers below the overlay.
     */
    @Volatile
    protected var loadingView: EditorLoadingView? = null

    protected var maskView: View? = null

    /**
     * The current clock layer; getClockLayer hands it out cast to whatever type the caller asks
     * for, and a clock template switch replaces it.
     */
    var miuiClockView: BaseClockView? = null

    /**
     * accept(true) ends the editing flow after a successful apply, unless called from the
     * keyguard, or when finish is called; onApply overwrites it on every call.
     */
    var navigationCallback: Consumer<Boolean?>? = null

    /**
     * Set once a temporary background has been painted on the wallpaper layer;
     * checkNeedRemoveBackground clears the flag and the background in one go.
     */
    var needRemoveBackground: Boolean = false

    /**
     * Asks the next onFirstBindWallpaper to paint the bound bitmap as the layer background; that
     * call clears it and sets needRemoveBackground instead.
     */
    var needResetBackground: Boolean = false

    /**
     * Runs when the discard dialog's negative button is pressed; cleared in onDestroy.
     */
    var onCancelDialogNegativeClick: Function0<Unit>? = null

    /**
     * The config before editing; only passed to tracking on a successful apply.
     */
    var originConfig: CommonConfig? = null

    /**
     * Download button status captured at the end of the refreshBar setup.
     */
    private var originVideoStatus: Int = 0

    /**
     * Container holding either the dynamic switch or the depth download button; addDynamicButton
     * moves one of them in, pulling it out of any other parent.
     */
    protected var presetButtonGroup: View? = null

    /**
     * Magic type saved when entering the doodle template and restored when leaving it.
     */
    private var previousMagicType: Int = 0

    /**
     * The getter gets a different JVM name because getPrimaryButtonBar is also declared as a
     * method with the same signature.
     */
    @get:JvmName("primaryButtonBarValue")
    var primaryButtonBar: TemplateButtonBar? = null

    internal var produceDepthVideoTime: Long = 0L

    /**
     * Producer used for the alpha video when the segment ability is not supported; released before
     * each new run, on cancel from the progress dialog, and in onDestroy.
     */
    internal var produceVideoFastPlayer: FastPlayer? = null

    /**
     * Set by a new wallpaper pick (edit code 30); the next color pick result resets the clock's
     * color selection to auto and clears it.
     */
    protected var shouldSetColorSelectionToAuto: Boolean = false

    protected var successUpdateClockView: Boolean = false

    /**
     * The config being edited; edits change its nested objects in place, and the apply step reads
     * it.
     */
    var templateConfig: CommonConfig? = null

    open var templateTitle: TextView? = null

    /**
     * Looked up in the root view when attached; controlTopButtonState fades it and toggles the
     * cancel and apply buttons with it.
     */
    private var topButtonBar: FrameLayout? = null

    /**
     * Placeholder bitmap written from a coroutine in onFirstBindWallpaper and read by the image
     * and video swaps in onEdited; when it is null those swaps ask the next first bind to paint
     * one instead.
     */
    @Volatile
    var transitionBackground: Bitmap? = null

    /**
     * When true, shouldEnableVideoDepthWithCloseStatus returns false.
     */
    internal var videoProcessedByAI: Boolean = false

    /**
     * Created lazily in produceDepthVideo and reused by later runs.
     */
    internal var videoSegmentAbility: VideoSegmentAbility? = null

    /**
     * Built on the first filter click and reused; resetAllBottomSheet resets and drops it, so the
     * next click builds a new one.
     */
    var wallpaperFilterAutoBottomSheet: AutoBottomSheet? = null

    var wallpaperFilterView: WallpaperFilterView? = null

    /**
     * When true, isInThirdPartyWallpaperService returns false.
     */
    protected open var wallpaperHasChanged: Boolean = false

    /**
     * The setter is exposed to Java as updateWallpaperLayer; setWallpaperLayer(View) below is a
     * separate method that casts its argument.
     */
    @set:JvmName("updateWallpaperLayer")
    var wallpaperLayer: CombinedWallpaperView? = null

    /**
     * Launched by the wallpaper picker button; cleared in onDestroy.
     */
    var wallpaperPickerLauncher: WallpaperEditor.WallpaperPickerLauncher? = null

    /**
     * Background thread on which pixel copy results are delivered; started by the first depth
     * screenshot and quit in onDestroy.
     */
    private var worker: HandlerThread? = null

    /**
     * When true, closing a bottom sheet fades the template title back in; inTalkBackCloseDialogs
     * sets it false so the title stays hidden for that dismissal, and onDismissBottomSheet sets it
     * true again.
     */
    open var isDismissTemplateTitle: Boolean = true

    var allowToClickDynamicSwitchBtn: Boolean = true

    /**
     * Handles the picker results forwarded by onReceiveActivityResult.
     */
    var wallpaperEditor: WallpaperEditor = WallpaperEditor(this)

    /**
     * False for preview templates: touches are dropped, no time broadcast is registered, and
     * several editing steps are skipped. The setter gets a different JVM name because setEditable
     * is also declared as a method.
     */
    @set:JvmName("updateEditable")
    var editable: Boolean = true

    /**
     * Set through setTemplateSource; the value -1, together with a controller that asks for it,
     * lets loadTemplate reset shader magic types.
     */
    internal var templateSource: Long = -2L

    /**
     * Read once at construction; reloadTemplate flips it and reloads the template when the system
     * value differs on focus regain.
     */
    var isDualClock: Boolean = DualClockManager.isDualClockAvailable(context)

    private val timeUpdateReceiver: TimeUpdateReceiver = TimeUpdateReceiver()

    var wallpaperFilterBottomSheetHeight: Int =
        context.resources.getDimensionPixelOffset(R.dimen.kg_wallpaper_filter_bottom_sheet_height)

    /**
     * Dynamic video button state mirrored from the switch; the callbacks below set 0, 2 or 3,
     * addLayers sets 2 when it starts playback, and updateVideoOrImageStatus stores any value it
     * is given.
     */
    var state: Int = 3

    // Disables the filter button when the wallpaper layer can't be scaled.
    val checkRunnable: () -> Unit? = {
        if (getWallpaperLayer<IWallpaperLayer>()?.scaleable == false) {
            filterBtn?.disable()
        } else {
            setCheckBtn(false)
            filterBtn?.isClickable = !isGalleryOpened()
            Unit
        }
    }

    var fastPlayerManager: FastPlayerManager = FastPlayerManager()

    var trackId: String? = EditorActivity.getTackId()

    private var previousTemplateId: String? = ""

    val templateApi: TemplateApi = TemplateApi.getInstance(context)

    /**
     * Armed by onFirstBindWallpaper; the first color pick that finishes afterwards reports
     * template state 4 and disarms it, so later picks report nothing.
     */
    private var pickColorFirst: AtomicBoolean = AtomicBoolean(false)

    /**
     * Kept as one instance so removeBackground can cancel a pending removal before posting a new
     * one.
     */
    private val removeBackgroundRunnable: Runnable = Runnable {
        (getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView).setBackgroundDrawable(null)
    }

    /**
     * Registered on the wallpaper layer's gestures in addLayers; it forwards each matrix,
     * corrected for vertical glass, to the follow-system listener.
     */
    private val wallpaperChangedListener: WallpaperChangedListener = object : WallpaperChangedListener {
        override fun onChanged(matrix: Matrix?) {
            val glassMatrix = obtainGlassMatrix(
                matrix,
                templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
            )
            val type = getWallpaperInfo()?.infoType
            Log.d(
                "Keyguard-Editor-BaseTemplateView",
                "matrix is $matrix,new matrix is $glassMatrix $type"
            )
            // obtainGlassMatrix returns null only for a null matrix, so a gesture without a matrix
            // is not forwarded.
            if (glassMatrix != null) {
                post {
                    followSystemListener?.trigger(1, glassMatrix)
                }
            }
        }
    }

    /**
     * Given to every clock created by createClockLayer; without a clock layer it returns an empty
     * View.
     */
    private val fontStyleEditCallback: FontStyleEditCallback = object : FontStyleEditCallback {
        override fun getFontStyleView(): View {
            return getClockLayer<BaseClockView>()?.getFontStyleContentView() ?: View(context)
        }
    }

    /**
     * The callback reaches the context, the foreground layer and this view only through weak
     * references, so it does not keep this view alive.
     */
    internal val normalVideoFirstFrame: FirstFrameCallBack = FirstFrameCallBack(
        WeakReference(context),
        WeakReference(depthVideoForegroundLayer),
        WeakReference(this)
    )

    internal val depthVideoFirstFrameCallBack: DepthFirstFrameCallBack =
        DepthFirstFrameCallBack(WeakReference(this))

    /**
     * Drives the dynamic button group: each callback changes the switch button's status and
     * mirrors the same value in state.
     */
    protected val dynamicSwitchCallback =
        object : DynamicSwitchCallback {
            override fun showDynamicSwitchButton() {
                // Moves the switch into the preset group, out of any other parent, before setting
                // status 2.
                presetButtonGroup?.let { addDynamicButton(it, dynamicSwitchBtn) }
                dynamicSwitchBtn?.changeStatus(2, true, false)
                state = 2
                val trackId = trackId ?: ""
                // Without a config only the tracking is skipped; the status change above has
                // already happened.
                val templateConfig = templateConfig ?: return
                TrackHelper.trackSwitchDynamicOn(context, templateConfig, trackId)
            }

            override fun showDownloadButton(needAnim: Boolean) {
                // Only a downloadable wallpaper gets its switch replaced by the download button;
                // state becomes 0 in every case.
                if (canDownloadButton(getWallpaperInfo())) {
                    (presetButtonGroup as? ViewGroup)?.let {
                        dynamicSwitchBtn?.let { dynamicSwitchBtn -> it.removeView(dynamicSwitchBtn) }
                        // Reuses the existing download button, otherwise asks the bar to create
                        // one from the config, and stores whichever it got.
                        val depthPresetDownloadBtn = depthPresetDownloadBtn ?: templateConfig?.let { primaryButtonBar?.addDepthPresetButton(it) }
                        this@BaseTemplateView.depthPresetDownloadBtn = depthPresetDownloadBtn
                        depthPresetDownloadBtn?.let { depthPresetDownloadBtn ->
                            addDynamicButton(it, depthPresetDownloadBtn)
                            depthPresetDownloadBtn.visibility = VISIBLE
                            getWallpaperInfo()?.let { wallpaperInfo ->
                                templateConfig?.let { depthPresetDownloadBtn.refreshConfig(it) }
                                depthPresetDownloadBtn.setClickCallback(DownloadButtonClickCallBack(WeakReference(this@BaseTemplateView)))
                                depthPresetDownloadBtn.checkThemeCTA()
                                getClockLayer<BaseClockView>()?.resetStyleEditor()
                            }
                        }
                    }
                }
                if (needAnim && dynamicSwitchBtn?.status == 0) {
                    dynamicSwitchBtn?.changeStatus(0, false, false)
                }
                state = 0
            }

            override fun removeDownloadButton() {
                // Puts the switch back into the preset group in place of the download button,
                // which is then hidden.
                depthPresetDownloadBtn?.let { (presetButtonGroup as? ViewGroup)?.removeView(it) }
                dynamicSwitchBtn?.let { addDynamicButton(presetButtonGroup, it) }
                depthPresetDownloadBtn?.visibility = View.GONE
            }

            override fun removeDynamicSwitchButton() {
                dynamicSwitchBtn?.visibility = View.GONE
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

    val isCut: Boolean
        /**
         * 判断壁纸是否剪切成功,加判空
         */
        get() = getWallpaperLayer<IWallpaperLayer>()?.isCut ?: false

    /**
     * Tag passed to wallpaper layers and log lines; subclasses override it.
     */
    open val fromWhereTag: String?
        get() = "BaseTemplateView"

    /**
     * Tracking label chosen from the switch: the first text when it was clicked and sits at status
     * 2, the second when clicked at another status, the third when never clicked.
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

    /**
     * Home filter id from the view model, 0 without one; sent with the apply tracking.
     */
    private val blurStatus: Int
        get() {
            return EditFragmentViewModel.getViewModel(editFragment)?.getHomeFilterId()?.intValue ?: 0
        }

    private val TAG = "Keyguard-Editor-BaseTemplateView"

    /**
     * True when the follow status is 1 or 2; a missing view model counts as 0 and gives false.
     * onConfigurationChanged uses it to choose between home and lock wallpaper info.
     */
    protected val homeFollowWapper: Boolean
        get() {
            val status = EditFragmentViewModel.getViewModel(editFragment)?.getFollowStatus()
            val value = status?.intValue ?: 0
            return value == 2 || value == 1
        }

    companion object {

        /**
         * Lives in the companion, so every template view shares one edited flag; refreshBar and a
         * successful apply reset it for all of them.
         */
        private var edited: Boolean = false

        private const val TAG = "Keyguard-Editor-BaseTemplateView"

        // Passes both descriptors to the video segment ability, if one is available.
        private fun segmentDepthVideo(
            baseTemplateView: BaseTemplateView,
            fd: ParcelFileDescriptor?,
            fd2: ParcelFileDescriptor?,
            listener: FastPlayerListener,
        ): Int? = baseTemplateView.videoSegmentAbility?.segmentByFd(fd!!, fd2!!, listener)
    }

    /**
     * Registered only for editable views while attached; each minute tick or time change refreshes
     * the clock's realtime editor.
     */
    private inner class TimeUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (TextUtils.equals(action, Intent.ACTION_TIME_TICK) || TextUtils.equals(
                    action,
                    Intent.ACTION_TIME_CHANGED
                )
            ) {
                updateEditorTime()
            }
        }
    }

    /**
     * Counts the shared latch down once when the player reports its first frame.
     */
    private class FirstFrameCallback(private val countDownLatch: CountDownLatch) : () -> Unit {
        override fun invoke() {
            countDownLatch.countDown()
        }
    }

    /**
     * The pivot starts at half the display height until onSizeChanged sets it from the real size,
     * and the outline clips the view to rounded corners.
     */
    init {
        pivotY = (DeviceUtil.currentDisplaySize(context).height() / 2).toFloat()
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        layoutParams = params
        ViewUtil.setSmoothCornerEnabled(this, true)
        outlineProvider = RoundOutlineProvider(resources.getDimension(R.dimen.kg_template_view_radius))
        clipToOutline = true
        // Starts an asynchronous read; isGalleryOpened stays false until it completes.
        loadGalleryOpenedIfNeed()
    }

    /**
     * Produces a depth video from the wallpaper's original resource into a fresh output folder,
     * through the segment ability when it is supported and otherwise through a FastPlayer;
     * progress and completion come back through handleProduceVideoCallback.
     */
    private fun produceDepthVideo() {
        Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: ")
        val srcFilePath: String? = templateConfig?.lockscreenInfo?.wallpaperInfo?.originResourcePath
        // An empty path or a missing file ends the call with only a log line and no callback, so
        // no progress dialog is driven.
        if (TextUtils.isEmpty(srcFilePath)) {
            Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: source path is null")
            return
        }
        val file: File = File(templateConfig?.lockscreenInfo?.wallpaperInfo?.originResourcePath!!)
        if (!file.exists()) {
            Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: source file not exist")
            return
        }
        produceDepthVideoTime = System.currentTimeMillis()
        val destFolder: String = TemplateFilePathGenerator(context).generateDepthVideoProduceFolder()
        // The output name is the source name plus _out.mp4; e.g. clip.mp4 gives clip.mp4_out.mp4.
        val destFileName: String = file.name + "_out.mp4"
        val destFile: File = File(destFolder, destFileName)
        // The whole output folder is deleted first, so any earlier produced video is gone before
        // the new one is written, and the folder is then recreated.
        FileUtil.deleteFolder(destFile.parent)
        destFile.parent?.takeUnless { it.length <= 0 }
            ?.let {
                val folder: File = File(it)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
            }
        val srcPath: String = templateConfig
            ?.lockscreenInfo
            ?.wallpaperInfo
            ?.originResourcePath
            ?: ""
        val destPath = destFile.path
        if (videoSegmentAbility == null) {
            videoSegmentAbility = VideoSegmentAbility(context.applicationContext)
        }
        val videoSegmentAbility: VideoSegmentAbility? = videoSegmentAbility
        if (videoSegmentAbility != null && videoSegmentAbility.isSupport) {
            Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: videoSegmentAbility support")
            // The output is opened read-write and created if absent, the input read-only; both go
            // to the ability on a Task thread, not the caller's thread.
            val output: ParcelFileDescriptor = ParcelFileDescriptor.open(
                destFile,
                ParcelFileDescriptor.MODE_CREATE or
                    ParcelFileDescriptor.MODE_READ_WRITE
            )
            val input: ParcelFileDescriptor = ParcelFileDescriptor.open(
                File(srcPath),
                ParcelFileDescriptor.MODE_READ_ONLY
            )
            val callback: FastPlayerListener = object : FastPlayerListener {
                override fun playerModeChange(playerMode: Int, playerCode: Int, playerExtra: Long): Int {
                    Log.d(
                        "Keyguard-Editor-BaseTemplateView",
                        "produceDepthVideo: videoSegmentAbility playerModeChange"
                    )
                    return handleProduceVideoCallback(destPath, playerMode, playerCode, playerExtra)
                }
            }
            Task.submit {
                // The ability's one request (segmentByFd) writes the alpha video into output.
                segmentDepthVideo(this, input, output, callback)
            }
        } else {
            Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: videoSegmentAbility not support")
            // Any earlier producer is released before a new FastPlayer is set up.
            produceVideoFastPlayer?.release()
            produceVideoFastPlayer = FastPlayer(context)
            produceVideoFastPlayer?.initializeModel("XXX")
            produceVideoFastPlayer?.addDataSource(context, Uri.parse(srcPath), 0)
            produceVideoFastPlayer?.set_callback { status, mode, time ->
                Log.d(
                    "Keyguard-Editor-BaseTemplateView",
                    "produceDepthVideo: playerModeChange"
                )
                handleProduceVideoCallback(destPath, status, mode, time)
            }
            // Production starts only after the callback above is in place.
            produceVideoFastPlayer?.produceAlphaVideo(destPath)
        }
    }

    /**
     * Renamed for the JVM because the property isDismissTemplateTitle already has a setter with
     * this name and signature.
     */
    @JvmName("applyDismissTemplateTitle")
    protected fun setDismissTemplateTitle(isDismissTemplateTitle: Boolean) {
        this.isDismissTemplateTitle = isDismissTemplateTitle
    }

    fun setCheckBtn(isCheckBtn: Boolean) {
        this.isCheckBtn = isCheckBtn
    }

    fun isWallpaperHasChanged(): Boolean {
        return wallpaperHasChanged
    }

    fun setEnterSecond(isEnterSecond: Boolean) {
        this.isEnterSecond = isEnterSecond
    }

    fun setChangedTimeMagic(isChangedTimeMagic: Boolean) {
        this.isChangedTimeMagic = isChangedTimeMagic
    }

    /**
     * 是否为可编辑的模板
     * @return true: 可编辑; false: 不可编辑
     */
    fun editable(): Boolean {
        return editable
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setEditHierarchy(isEditHierarchy: Boolean) {
        this.isEditHierarchy = isEditHierarchy
    }

    fun isGalleryOpened(): Boolean {
        return isGalleryOpened
    }

    /**
     * Runs on the activity's scope; the value lands whenever the helper returns, which may be
     * after loadTemplate has set the flag itself.
     */
    fun loadGalleryOpenedIfNeed() {
        EditorActivityViewModel.getCoroutineScope(context).launch {
            setGalleryOpened(FashionGalleryHelper.isFashionGalleryOpened(context))
        }
    }

    /**
     * 判断当前模板是否被编辑过
     * @return true: 被编辑过; false: 未被编辑过
     */
    fun isEdited(): Boolean {
        // Reads the shared companion flag, so an edit made in any template view shows here.
        return edited
    }

    /**
     * 移除背景，delayMillis为空时在下一帧执行，否则延迟执行
     */
    fun removeBackground(delayMillis: Long?) {
        // Needs a CombinedWallpaperView as the wallpaper layer; the cast fails for anything else.
        val wallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
        // Cancelling first keeps at most one removal pending, so a new call replaces the timing of
        // an earlier one.
        wallpaperView.removeCallbacks(removeBackgroundRunnable)
        if (delayMillis == null) {
            wallpaperView.post(removeBackgroundRunnable)
        } else {
            wallpaperView.postDelayed(removeBackgroundRunnable, delayMillis)
        }
    }

    /**
     * 更新主栏位中滤镜按钮可见
     */
    private fun updateFilterButtonVisible() {
        // A missing template id counts as not doodle.
        val configTemplateId = templateConfig?.lockscreenInfo?.clockInfo?.templateId ?: ""
        val isDoodle = configTemplateId == "doodle"

        //如果是涂鸦模板，则不显示滤镜；如果不是涂鸦模板，则显示滤镜
        // 更新滤镜按钮可见
        filterBtn?.visibility = if (isDoodle) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Must run before previousTemplateId is updated below, because handleDoodleTemplate
        // compares against the old id to detect entering and leaving doodle.
        handleDoodleTemplate(isDoodle, configTemplateId)
        //更新mainBtnGroup布局
        post {
            // Posted, so the group rect is updated on a later main-thread turn after the
            // visibility change above.
            primaryButtonBar?.updateButtonGroupRec()
        }
        previousTemplateId = configTemplateId
    }

    fun initLoading() {
        // The overlay is counter-scaled by 1 over the template's scale, so it stays at full size
        // while the template is shrunk; e.g. a scale of 0.8 gives 1.25.
        val loadingView = EditorLoadingView(context, R.color.kg_black_100)

        loadingView.pivotY = pivotY
        loadingView.pivotX = pivotX
        loadingView.scaleX = 1 / scaleX
        loadingView.scaleY = 1 / scaleY
        loadingView.findViewById<ProgressBar>(R.id.kg_hierarchy_loading).indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        loadingView.findViewById<TextView>(R.id.kg_hierarchy_loading_text).text = loadingView.context.resources.getString(R.string.kg_settings_template_loading)

        // Added before loadingView is set, so it goes on top of the existing children; later
        // layers are inserted below it.
        addViewToTemplate(loadingView)

        this.loadingView = loadingView
        // Template state 2 is reported once the player's first frame is ready.
        fastPlayerManager.isFirstFrameReady {
            onTemplateReady(2)
        }
    }

    /**
     * Call after the template's scale or pivot changes, so the overlay keeps full size and the
     * same pivot.
     */
    fun updateLoadingView() {
        loadingView?.let {
            it.pivotY = pivotY
            it.pivotX = pivotX
            it.scaleX = 1 / scaleX
            it.scaleY = 1 / scaleY
        }
    }

    /**
     * The callback runs only after the hide animation ends and the overlay is removed; with no
     * overlay the callback is never run.
     */
    fun allReady(callback: (() -> Unit)? = null) {
        loadingView?.let {
            it.hideLoading {
                removeView(loadingView)
                loadingView = null
                callback?.invoke()
            }
        }
    }

    fun showLoading() {
        loadingView?.showLoading()
    }

    fun hideLoading() {
        // Unlike allReady, the overlay stays attached and loadingView is kept, so showLoading can
        // show it again.
        loadingView?.hideLoading {}
    }

    /**
     * States reported from this class: 1 for a screenshot whose home wallpaper follows the lock
     * one, 2 at the first video frame, 3 at the end of a clock switch, 4 at the first finished
     * color pick.
     */
    override fun onTemplateReady(state: Int) {
        combineEditListener?.onTemplateReady(state)
    }

    fun setSourceType(source: Int) {
        from = source
    }

    fun setPresetData(preset: Boolean?) {
        isPreset = preset
    }

    fun setTemplateSource(source: Long) {
        Log.i(TAG, "setTemplateSource: $source")
        templateSource = source
    }

    fun getTemplateSource() = templateSource

    /**
     * Null when the config, its lockscreen info or its clock info is missing.
     */
    fun getTemplateId(): String? {
        templateConfig?.run {
            lockscreenInfo?.run {
                return clockInfo?.templateId
            } ?: return null

        } ?: return null
    }

    /**
     * Only editable templates re-center the pivot on resize; previews keep the pivot set in init.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (editable) {
            pivotX = w * 1.0f / 2
            pivotY = h * 1.0f / 2
        }
    }

    fun templateConfig() = templateConfig

    @Suppress("unused")
    private fun originTempConfig() = originConfig

    /**
     * Same as setting editable false, so dispatchTouchEvent drops every touch from now on.
     */
    fun disableTouch() {
        editable = false
    }

    fun isCallingFromKeyguard(isCallingFromKeyguard: Boolean) {
        this.isCallingFromKeyguard = isCallingFromKeyguard
    }

    /**
     * A third-party wallpaper counts only until the wallpaper has been changed here.
     */
    open fun isInThirdPartyWallpaperService(): Boolean {
        return templateConfig?.lockscreenInfo?.isThirdPartyWallpaper == true && !wallpaperHasChanged
    }

    open fun getWallpaperInfo(): WallpaperInfo? {
        return templateConfig?.lockscreenInfo?.wallpaperInfo
    }

    fun isCallingFromKeyguard() = isCallingFromKeyguard

    fun setEditModeChangedListener(listener: EditModeChangedListener?) {
        editModeChangedListener = listener
    }

    fun setFollowSystemListener(listener: FollowSystemListener?) {
        followSystemListener = listener
    }

    /**
     * For vertical glass types, undoes the initial horizontal glass scale around the layer center;
     * e.g. an initial scale of 2 on a 1000 px wide layer adds a horizontal scale of 0.5 about x
     * 500. The input is returned as it is for other types, for an initial scale of 0 or 1, or
     * without a layer view; null comes back only for a null matrix.
     */
    fun obtainGlassMatrix(matrix: Matrix?, type: Int): Matrix? {
        matrix?.run {
            if (!MagicType.isGlassVertical(type)) {
                return matrix
            }
            val wallpaperLayer = getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView() ?: return matrix
            val scaleX = getWallpaperLayer<IWallpaperLayer>()?.glassInitScaleX ?: 1f
            Log.d(TAG, "obtainMatrix:current glass init scale x is $scaleX")
            if (scaleX == 0f || scaleX == 1f) {
                return matrix
            }
            // Undo the initial horizontal glass scale around the layer's center
            val newMatrix = Matrix()
            newMatrix.set(matrix)
            newMatrix.postScale(1 / scaleX, 1f, wallpaperLayer.width * 1.0f / 2, wallpaperLayer.height * 1.0f / 2)
            return newMatrix
        }

        return null
    }

    /**
     * True when the lock template (selection 0) is selected; it needs a view model from
     * editFragment.
     */
    private fun lockPageFocus(): Boolean {
        val fragmentViewModel = EditFragmentViewModel.getViewModel(editFragment)!!
        return fragmentViewModel.selectTemplate == 0
    }

    /**
     * Registers the time receiver on every attach; onDetachedFromWindow unregisters it, so the two
     * stay paired.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        topButtonBar = rootView.findViewById(R.id.kg_editor_button_bar)
        registerTimeUpdateBroadcast()
    }

    /**
     * Without a fragment scope this call does nothing and initFinish keeps its value; otherwise it
     * turns true after 800 ms on the default dispatcher.
     */
    fun waitTemplateInit() {
        val coroutineScope = EditFragmentViewModel.getCoroutineScope(editFragment) ?: return
        coroutineScope.launch(Dispatchers.Default) {
            delay(800)
            initFinish = true
        }
    }

    /**
     * One-shot: the flag is cleared before the placeholder background is removed, and the follow
     * listener hears code 4 only when the follow status is 2.
     */
    override fun checkNeedRemoveBackground() {
        if (needRemoveBackground) {
            needRemoveBackground = false
            getWallpaperLayer<CombinedWallpaperView>()?.run {
                setBackgroundDrawable(null)
            }
            val fragmentViewModel = EditFragmentViewModel.getViewModel(editFragment)
            fragmentViewModel?.let {
                if (it.getFollowStatus()?.intValue == 2) {
                    followSystemListener?.trigger(4, null)
                }
            }
        }
    }

    /**
     * Only lite devices react; home templates update their blur button, others the filter button's
     * scale state.
     */
    fun onWallpaperScaleChanged(isScaled: Boolean) {
        if (!DeviceUtil.isLiteDevice())
            return
        if (this is HomeTemplateView) {
            setBlurBtnOnScanle(isScaled)
        } else {
            filterBtn?.isScale = isScaled
        }
    }

    /**
     * The template is marked edited only when the gesture manager saw a position change, and that
     * flag is reset so the next gesture is measured on its own; colors are picked again after
     * every gesture.
     */
    override fun onGestureWallpaperEnd(bitmap: Bitmap?) {
        val gestureManager: GestureManager? = (getWallpaperLayer<IWallpaperLayer>() as? CombinedWallpaperView)?.gestureManager
        val positionInfoChanged = gestureManager?.positionInfoHasChanged() == true
        Log.i(TAG, "onGestureWallpaperEnd: usePositionInfoChanged=$positionInfoChanged")

        isPositionInfoChanged = true
        if (positionInfoChanged) {
            gestureManager?.resetPositionInfoChanged()
            markEdited()
            onPositionInfoChanged()
        }
        onWallpaperReady(bitmap, true)
    }

    /**
     * Non-editable, non-AOD views pick colors from the stored pick-color bitmap, when present,
     * instead of the bound one.
     */
    override fun onFirstBindWallpaper(wallpaper: Bitmap?) {
        var bitmap = wallpaper
        val wallpaperForPickColor = BitmapTempStore.getInstance().getBitmap("wallpaper_for_pick_color")
        Log.i(TAG, "$fromWhereTag: onFirstBindWallpaper: editable=$editable, bitmap=${bitmap?.width} * ${bitmap?.height}, wallpaperForPickColor=${wallpaperForPickColor?.width} * ${wallpaperForPickColor?.height}")
        if (!editable && !isAodDialogTemplate && wallpaperForPickColor != null) {
            bitmap = wallpaperForPickColor
        }
        // Runs later on the activity scope, so transitionBackground may still hold the old value
        // when this method returns; live photos take the current crop instead of the stored
        // bitmap.
        EditorActivityViewModel.getCoroutineScope(context)?.launch {
            // Live photos take the current crop as transition background
            if (!Wallpaper.isLivePhotoResource(templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)) {
                transitionBackground = wallpaperForPickColor
            } else {
                transitionBackground = getCurCropWallpaper()?.first
            }
        }
        val wallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
        // The bitmap becomes a placeholder background, and needRemoveBackground lets
        // checkNeedRemoveBackground take it off later.
        if (needResetBackground) {
            if (bitmap != null) {
                wallpaperView.setBackgroundDrawable(BitmapDrawable(resources, bitmap))
            }
            needRemoveBackground = true
            needResetBackground = false
        }
        wallpaperView.onFirstBindWallpaper()
        // Armed before onWallpaperReady, so the color pick it starts can report state 4.
        pickColorFirst.set(true)
        onWallpaperReady(bitmap, true)
        // Only editable views take the stored bitmap out of the store; previews leave it there.
        if (editable) {
            BitmapTempStore.getInstance().removeBitmap("wallpaper_for_pick_color")
        }
    }

    /**
     * needUpdateTextColor is passed on as isForced, and both callers pass true, so every wallpaper
     * change skips the editable color cache; the palette check runs only for editable views.
     */
    private fun onWallpaperReady(bitmap: Bitmap?, needUpdateTextColor: Boolean) {
        startPickColorFromWallpaper(bitmap, needUpdateTextColor)
        isDarkWallpaper = CommonUtils.isDarkWallpaper(bitmap)
        if (editable) {
            checkColorModesChanged(bitmap, true)
        }
    }

    /**
     * Passed to the clock; without a clock the result is (null, false).
     */
    open fun preProcessBitmapForPickColor(
        bitmap: Bitmap,
        needUpdateTextColor: Boolean
    ): Pair<Bitmap?, Boolean> {
        @Suppress("UNCHECKED_CAST")
        return getClockLayer<BaseClockView>()?.preProcessBitmapForPickColor(
            bitmap,
            needUpdateTextColor
        ) as Pair<Bitmap?, Boolean>? ?: Pair(null, false)
    }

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

    /**
     * Skips the reload when the config equals the current one and carries the same current
     * wallpaper, unless forced; reloadTemplate forces it after a dual clock change.
     */
    private fun loadTemplate(templateConfig: CommonConfig?, forceLoad: Boolean) {
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("BaseTemplateView:loadTemplate")
        }
        if (templateConfig == this.templateConfig && templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper == this.templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper && !forceLoad) {
            Log.i(TAG, "loadTemplate: templateConfig is same, return")
            return
        }
        // While the loading overlay exists, the old children are kept and the new layers go
        // beneath it.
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
            if (FILTER_SUPPORT_INFO[signatureInfo?.clockEffect] == false) {
                signatureInfo?.clockEffect = 0
            }
        }
        // Non-international builds recompute the gallery flag from the config's loop type here,
        // overwriting the value read at construction.
        if (!DeviceUtil.isInternationalBuild()) {
            setGalleryOpened(
                FashionGalleryHelper.isLoop(
                    context, true,
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType
                )
            )
        }
        val wallpaperController = WallpaperController.instance
        // Shader magic types are reset when the gallery is open, or for source -1 when the
        // controller asks for it, and only if the controller supports a wait image.
        if (isGalleryOpened || (templateSource == -1L && wallpaperController != null && wallpaperController.needResetMagicType())) {
            val magicType =
                templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
            if (MagicType.isShader(magicType)) {
                WallpaperController.instance?.apply {
                    if (isWallpaperSupportWaitImage) {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.resetMagicType("gallery open when loadTemplate")
                    }
                }
            }
        }

        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("BaseTemplateView:addLayers")
        }
        addLayers(templateConfig)

        // Reads the stored config, which is the one just assigned above.
        this.templateConfig?.let {
            initTemplateBean(miuiClockView, it.lockscreenInfo)
        }

        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }

        // Editable views get a color pick handler from the new clock and go back to the primary
        // mode with a circle crop.
        if (editable) {
            colorPickHandler = createColorPickHandler()
            exitFullScreen(true)
        }
    }

    /**
     * With the overlay shown and index -1, the view goes just below the last child; e.g. with 3
     * children it is added at index 2. With no children the index stays -1, which appends.
     */
    protected fun addViewToTemplate(view: View, index: Int = -1) {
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
        // The clock is created first but added after the wallpaper, so it sits above it; the
        // cutout and depth layers are then added inside the clock.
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

        // Gestures feed wallpaperChangedListener, and the once-listener reports back to this view.
        getWallpaperLayer<IWallpaperLayer?>()?.addGestureListener(wallpaperChangedListener)
        getWallpaperLayer<CombinedWallpaperView?>()?.setOnceCombineEditListener(this)

        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
            Trace.beginSection("BaseTemplateView:addLayers:addClockLayer")
        }
        // miuiClockView
        miuiClockView?.also { clockView ->
            addViewToTemplate(clockView)
            // Only editable views link the clock's foreground layer to the wallpaper layer for
            // touch observation.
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
            // The cutout goes into the clock view, not into this view.
            miuiClockView?.addHierarchyLayer(it)
        }

        depthVideoForegroundLayer =
            createDepthVideoForegroundLayer(
                context,
                templateConfig?.lockscreenInfo, isAnimLayer
            )?.also {
                // The depth foreground shares the cutout's avoid controller, when both exist.
                miuiClockView?.addDepthVideoForegroundLayer(it)
                (it as? VideoTextureView)?.setAvoidController(getHierarchyLayer<HierarchyImageView?>()?.avoidController)
            }


        // Runs after the cutout and depth layers exist, because it scales them too.
        adapterWallpaperLayerSizeForFullAod()
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
            Trace.beginSection("BaseTemplateView:addLayers:createHomeWallpaperLayer")
        }
        // Only screenshot contexts build a home layer; when the home wallpaper follows (status 2)
        // with the same magic type, state 1 is reported instead.
        if (context is DeviceScreenshotHelper.ScreenshotContext) {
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
        // From source 1, an editable template starts playback at once and state becomes 2; a video
        // wallpaper also asks the next first bind to paint a background.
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

    /**
     * A new clock is built only when the template id or style differs. It is added invisible, and
     * once it has initialized it takes over the cutout and depth layers, replaces and destroys the
     * old clock, and is shown in the last step.
     */
    fun switchClockTemplate(desTemplateConfig: TemplateConfig) {
        val desClockTemplateId = desTemplateConfig.clockInfo.templateId
        val prevClockTemplateId: String? = templateConfig?.lockscreenInfo?.clockInfo?.templateId
        val isTemplateSame = TextUtils.equals(prevClockTemplateId, desClockTemplateId)
        // classic_plus is compared by its second line, every other template by its style
        val isStyleSame = if (TextUtils.equals(prevClockTemplateId, "classic_plus")) {
            templateConfig?.lockscreenInfo?.clockInfo?.let {
                desTemplateConfig.clockInfo.classicLine2 == it.classicLine2
            } ?: false
        } else {
            templateConfig?.lockscreenInfo?.clockInfo?.let {
                desTemplateConfig.clockInfo.style == it.style
            } ?: false
        }
        // E.g. classic_plus to classic_plus with a different second line rebuilds the clock, while
        // the same id and style leave everything as it is.
        if (!isTemplateSame || !isStyleSame) {
            // When the factory gives no clock, nothing in this branch runs.
            val desClockView = createClockLayer(context, desClockTemplateId, editFragment)
            desClockView?.let {
                it.visibility = INVISIBLE
                addViewToTemplate(it)
                // Captures this template view; inside the listener below, it refers to the new
                // clock.
                val miuiClockView = this
                // Everything in this listener runs once the new clock has initialized; the config
                // update after the listener runs right away.
                it.addMiuiClockViewInitListener {
                    val viewModel = EditFragmentViewModel.getViewModel(it.editFragment)
                    // The avoid rect is reset to the new clock's before the cutout moves across.
                    miuiClockView.getHierarchyLayer<HierarchyImageView>()?.let { layer ->
                        layer.avoidController?.resetAvoidRect(it.hierarchyAvoidRect())
                        miuiClockView.miuiClockView?.removeView(layer)
                        it.addHierarchyLayer(layer)
                    }
                    // The depth foreground is made visible and moved from the old clock to the new
                    // one.
                    miuiClockView.getDepthVideoForegroundLayer<IWallpaperLayer>()?.let { layer ->
                        val layerView = layer as View
                        layerView.visibility = View.VISIBLE
                        miuiClockView.miuiClockView?.removeView(layerView)
                        it.addDepthVideoForegroundLayer(layerView)
                    }
                    // Switching to doodle clears the change history and drops a shader wallpaper
                    // filter to 0.
                    if (desClockTemplateId == "doodle") {
                        viewModel?.templateChangeRecorder?.clearAllRecord()
                        if (MagicType.isShader(viewModel?.getWallpaperFilterId()?.intValue ?: 0)) {
                            viewModel?.updateWallpaperFilterIdSync(0)
                        }
                    }
                    miuiClockView.miuiClockView?.visibility = GONE
                    miuiClockView.miuiClockView?.resetSpecialBottomSheet()
                    // The old clock's bottom sheets are taken before it is destroyed and handed to
                    // the new clock at the end of this listener.
                    val autoBottomSheetList = miuiClockView.miuiClockView?.getAutoBottomSheetList()
                    removeView(miuiClockView.miuiClockView)
                    miuiClockView.miuiClockView?.destroy()
                    miuiClockView.miuiClockView = it
                    // Picker and handler are rebuilt from the new clock, since the old ones came
                    // from the clock being destroyed.
                    miuiClockView.autoColorPicker = it.createAutoColorPicker()
                    val foreContentLayer =
                        miuiClockView.miuiClockView?.foreContentLayer as MultiTouchFrameLayout?
                    if (foreContentLayer != null) {
                        miuiClockView.wallpaperLayer?.let { wal ->
                            (wal as? CombinedWallpaperView)?.setObserveTouchClickListener(
                                foreContentLayer
                            )
                        }
                    }
                    miuiClockView.colorPickHandler = it.createColorPickHandler()
                    miuiClockView.templateConfig?.let { config ->
                        viewModel?.reloadTemplateConfigForFontFilter(config, false)
                    }
                    // Runs the doodle enter and leave check against the updated config.
                    miuiClockView.updateFilterButtonVisible()
                    EditFragmentViewModel.getCoroutineScope(it.context)?.launch {
                        switchClockTemplateStep5(miuiClockView)
                    }
                    // Show the hierarchy button only when the new clock supports it and keep the status in line
                    when (miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType) {
                        "video" -> {
                            // Video wallpapers: with hierarchy support, a depth video is switched
                            // on (code 36) and the button set to 5; without it, a depth magic type
                            // is switched off (code 35) and the button set to 6.
                            if (DeviceUtil.isSupportHierarchyDevices() && it.supportHierarchy()) {
                                hierarchyBtn?.visibility = VISIBLE
                                if (miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo == true) {
                                    miuiClockView.onEdited(36, null)
                                    miuiClockView.updateHierarchyButton(5)
                                }
                            } else {
                                hierarchyBtn?.visibility = GONE
                                if (MagicType.isDepthVideo(miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType)) {
                                    miuiClockView.onEdited(35, null)
                                    miuiClockView.updateHierarchyButton(6)
                                }
                            }
                        }
                        else -> {
                            // Images: with support and a wallpaper that has a subject, status 2 or
                            // 4 becomes 1; without support, status 1 or 3 becomes 2. Other values
                            // stay.
                            if (DeviceUtil.isSupportHierarchyDevices() && it.supportHierarchy()) {
                                hierarchyBtn?.visibility = VISIBLE
                                if (viewModel?.getHierarchyStatus()?.intValue != 0 &&
                                    miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject == true) {
                                    if (viewModel?.getHierarchyStatus()?.intValue == 2) {
                                        viewModel?.updateHierarchyStatus(1)
                                    } else {
                                        if (viewModel?.getHierarchyStatus()?.intValue == 4) {
                                            viewModel?.updateHierarchyStatus(1)
                                        }
                                    }
                                }
                            } else {
                                hierarchyBtn?.visibility = GONE
                                if (viewModel?.getHierarchyStatus()?.intValue == 1) {
                                    viewModel?.updateHierarchyStatus(2)
                                } else {
                                    if (viewModel?.getHierarchyStatus()?.intValue == 3) {
                                        viewModel?.updateHierarchyStatus(2)
                                    }
                                }
                            }
                        }
                    }

                    val context = it.context
                    EditorActivityViewModel.getCoroutineScope(context).launch {
                        switchClockTemplateStep6(miuiClockView)
                    }

                    miuiClockView.miuiClockView?.updateBottomSheet(autoBottomSheetList)

                }

                // Runs right after the listener is registered, not inside it.
                updateCurrentTemplateConfig(templateConfig?.lockscreenInfo, desTemplateConfig, it)
                templateConfig?.let { config ->
                    initTemplateBean(it, config.lockscreenInfo)
                }
                startCheckDepthVideoAvoid()
                markClockTemplateChanged(true)
            }
        }
    }

    /**
     * Copies the destination's template-specific fields into the live config in place;
     * prevTemplateConfig is the current lockscreen info, so template name, id and style are
     * overwritten at the end.
     */
    private fun updateCurrentTemplateConfig(
        prevTemplateConfig: TemplateConfig?,
        desTemplateConfig: TemplateConfig,
        desClockView: BaseClockView
    ) {
        val currClockTemplate: String? =
            templateConfig?.lockscreenInfo?.clockInfo?.templateId
        val desClockTemplateId = desTemplateConfig.clockInfo.templateId
        when (desClockTemplateId) {
            "pad_exclusive_a", "pad_exclusive_b", "pad_exclusive_c" -> {
                prevTemplateConfig?.clockInfo?.signatureLine1 = desTemplateConfig.clockInfo.signatureLine1
                prevTemplateConfig?.clockInfo?.signatureLine2 = desTemplateConfig.clockInfo.signatureLine2
                prevTemplateConfig?.clockInfo?.signatureLine3 = desTemplateConfig.clockInfo.signatureLine3
            }

            "doodle" -> {
                // Doodle data is copied only when the current config has none, so existing doodle
                // data is kept.
                if (prevTemplateConfig?.doodle == null) {
                    desTemplateConfig.doodle?.let {
                        prevTemplateConfig?.doodle = it
                    }
                }
            }

            "classic", "classic_plus", "classic_max" -> {
                prevTemplateConfig?.clockInfo?.classicLine1 = desTemplateConfig.clockInfo.classicLine1
                prevTemplateConfig?.clockInfo?.classicLine2 = desTemplateConfig.clockInfo.classicLine2
                prevTemplateConfig?.clockInfo?.classicLine3 = desTemplateConfig.clockInfo.classicLine3
                prevTemplateConfig?.clockInfo?.classicLine4 = desTemplateConfig.clockInfo.classicLine4
                prevTemplateConfig?.clockInfo?.classicLine5 = desTemplateConfig.clockInfo.classicLine5
                prevTemplateConfig?.clockInfo?.clockWeight = desTemplateConfig.clockInfo.clockWeight
                // Switching to any classic template clears the classic signature.
                prevTemplateConfig?.clockInfo?.classicSignature = ""
            }

            "magazine_a", "magazine_b" -> {
                desTemplateConfig.signatureInfo?.let {
                    prevTemplateConfig?.signatureInfo = it
                }
            }

            else -> Unit
        }
        // Runs before templateId is overwritten, so syncClockEffectConfig still reads the previous
        // id as lastTemplateId.
        syncClockEffectConfig(prevTemplateConfig, desTemplateConfig, desClockView)
        prevTemplateConfig?.templateName = desTemplateConfig.templateName
        prevTemplateConfig?.clockInfo?.templateId = desClockTemplateId
        prevTemplateConfig?.clockInfo?.style = desTemplateConfig.clockInfo.style
    }

    /**
     * Carries the font filter and colors from the view model into the switched config; nothing
     * changes without a view model.
     */
    private fun syncClockEffectConfig(
        curTemplateConfig: TemplateConfig?,
        desTemplateConfig: TemplateConfig,
        clockLayer: BaseClockView
    ) {

        val lastTemplateId: String? = curTemplateConfig?.clockInfo?.templateId
        val desTemplateId = desTemplateConfig.clockInfo.templateId
        EditFragmentViewModel.getViewModel(editFragment)?.let { fragmentViewModel ->
            val primaryFilterData: FontFilterData = fragmentViewModel.getPrimaryFontFilter()
            val secondaryFilterData: FontFilterData = fragmentViewModel.getSecondaryFontFilter()
            Log.i(
                "Keyguard-Editor-BaseTemplateView",
                "syncClockEffectConfig: primaryFilterData=$primaryFilterData, secondaryFilterData=$secondaryFilterData"
            )

            var fontFilterId: Int = primaryFilterData.filterId
            var primaryColor: Int = primaryFilterData.color
            var primaryFontColorPanelId: Int = primaryFilterData.colorId

            var secondaryColor: Int = secondaryFilterData.color
            var secondaryFontColorPanelId: Int = secondaryFilterData.colorId

            // A secondary filter whose id, panel and color are all 0 counts as unset and takes the
            // primary color and panel.
            if (secondaryFilterData.filterId == 0 && secondaryFilterData.colorId == 0 && secondaryFilterData.color == 0) {
                secondaryFontColorPanelId = primaryFilterData.colorId
                secondaryColor = primaryFilterData.color
                Log.i(
                    "Keyguard-Editor-BaseTemplateView",
                    "syncClockEffectConfig： secondaryFilterData is default，set primaryFilterData value "
                )
            }

            // Doodle drops the font filter to 0; filter 4 falls back to 1 on clocks without
            // gradient blur.
            if (TextUtils.equals(desTemplateId, "doodle")) {
                //涂鸦时钟默认取消渐变色
                fontFilterId = 0

            } else if (4 == fontFilterId) {
                if (!clockLayer.supportGradientBlur()) {
                    fontFilterId = 1
                }
            }
            // Only entering doodle from another template resets the secondary color to the doodle
            // default, with panel 13.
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

            curTemplateConfig?.clockInfo?.let {
                it.clockEffect = fontFilterId
                it.primaryColor = primaryColor
                it.primaryFontColorPanelId = primaryFontColorPanelId
                // A panel id of 0 marks the color as automatic, for both primary and secondary.
                it.isAutoPrimaryColor =
                    primaryFontColorPanelId == 0
                it.secondaryColor = secondaryColor
                it.secondaryFontColorPanelId = secondaryFontColorPanelId
                it.isAutoSecondaryColor =
                    secondaryFontColorPanelId == 0
            }

            // Signature and doodle take the secondary values, and the signature's blend color
            // follows them.
            curTemplateConfig?.signatureInfo?.let {
                it.clockEffect = fontFilterId
                it.primaryColor = secondaryColor
                it.primaryFontColorPanelId = secondaryFontColorPanelId
                it.isAutoPrimaryColor =
                    secondaryFontColorPanelId == 0
                it.blendColor = secondaryColor
            }

            curTemplateConfig?.doodle?.let {
                it.solidColor = secondaryColor
                it.primaryFontColorPanelId = secondaryFontColorPanelId
                it.autoSolidColor = false
            }
        }

        Log.d(
            "Keyguard-Editor-BaseTemplateView",
            "syncClockEffectConfig: lastTemplateId=$lastTemplateId, desTemplateId=$desTemplateId curTemplateConfig=$curTemplateConfig"
        )
    }

    /**
     * For depth videos only, copies the background and foreground video surfaces into bitmaps
     * stored on the wallpaper info; the calling thread blocks while it waits.
     */
    fun takeVideoDepthScreenshot() {
        val magicType = templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType
        if (!MagicType.isDepthVideo(magicType)) {
            return
        }
        val depthVideoForegroundLayer2 = getDepthVideoForegroundLayer<IWallpaperLayer>()
        val surface = depthVideoForegroundLayer2?.videoSurface ?: return
        val videoSurface = getWallpaperLayer<IWallpaperLayer>()?.videoSurface ?: return

        // The worker is started once and reused; the copy results arrive on it.
        if (worker == null) {
            worker = HandlerThread("takeVideoDepthScreenshot").apply {
                start()
            }
        }
        worker?.let { workerThread ->
            val handler = Handler(workerThread.looper)
            // One latch counts the first frame and the two copies.
            val countDownLatch = CountDownLatch(3)
            val start = System.currentTimeMillis()
            // Sizes come from the wallpaper layer, and are 0 without one.
            val width = (wallpaperLayer?.let { it.width * 1f }?.toInt() ?: 0)
            val height = (wallpaperLayer?.let { it.height * 1f }?.toInt() ?: 0)
            val bitmap1 = BitmapCreator.createBitmap(
                width,
                height, Bitmap.Config.ARGB_8888
            )


            fastPlayerManager.isFirstFrameReady(FirstFrameCallback(countDownLatch))
            // Waits up to 600 ms; on timeout it only logs and copies anyway.
            if (!countDownLatch.await(600, TimeUnit.MILLISECONDS)) {
                Log.w("Keyguard-Editor-BaseTemplateView", "Timeout waiting for first frame")
            }

            PixelCopy.request(
                videoSurface, bitmap1, { copyResult: Int ->
                    if (copyResult != PixelCopy.SUCCESS) {
                        // A failed copy leaves the stored bitmap unchanged.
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

            // Waits up to another 500 ms; copies that finish later are still stored by their
            // callbacks.
            countDownLatch.await(500, TimeUnit.MILLISECONDS)
            Log.d("Keyguard-Editor-BaseTemplateView", "bitmap consume time is " + (System.currentTimeMillis() - start))
        }
    }

    /**
     * Only video wallpapers are touched: the foreground layer and OpenGL surface are shown for a
     * depth magic type and hidden otherwise.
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

    /**
     * Posted, so hiding and releasing happen on a later main-thread turn.
     */
    private fun stopForcePlayerWithDepthVideo() {
        post {
            depthVideoForegroundLayer?.visibility = GONE
            releaseFastPlayer()
        }
    }

    /**
     * Chooses the playback path: the depth file with foreground shown for a depth magic type, the
     * original file with foreground hidden for a depth video not in depth mode, else the normal
     * video; the first two also need a clock with hierarchy support. Non-video wallpapers stop
     * playback instead.
     */
    fun startForcePlayerWithDepthVideo(tag: String) {
        val wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
        Log.d("Keyguard-Editor-BaseTemplateView", "startForcePlayerWithDepthVideo: $wallpaperInfo")
        templateConfig?.lockscreenInfo?.wallpaperInfo?.let {
            if (!TextUtils.equals("video", it.resourceType)) {
                stopForcePlayerWithDepthVideo()
                return
            }

            val clockLayer = getClockLayer<BaseClockView>()
            val supportHierarchy = clockLayer?.supportHierarchy() ?: false
            // Needs a view model, as lockPageFocus reads it.
            val isLockPageCallback = lockPageFocus()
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
                startForcePlayerWithNormalVideo(
                    it.originResourcePath,
                    isLockPageCallback,
                    "lock normal"
                )
            }
        }
    }

    /**
     * Adds a layout-change listener carrying the path, focus flag and tag to the background
     * texture view, and requests a layout so it fires; an empty path does nothing.
     */
    protected fun startForcePlayerWithNormalVideo(
        resourcePath: String?,
        lockFocus: Boolean,
        tag: String
    ) {
        Log.d("Keyguard-Editor-BaseTemplateView", "startForcePlayerWithNormalVideo: $resourcePath")
        if (TextUtils.isEmpty(resourcePath)) {
            return
        }
        val backgroundTextureView = getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView()
        // Only a VideoTextureView background is used; anything else just logs.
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

            requestLayout()
            addOnLayoutChangeListener(
                NormalVideoLayoutChangeListener(
                    this,
                    this@BaseTemplateView,
                    resourcePath,
                    lockFocus,
                    tag
                )
            )
        }
    }

    /**
     * Same flow as the normal-video path, with showDepth also handed to the listener.
     */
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
            requestLayout()
            addOnLayoutChangeListener(
                DepthVideoLayoutChangeListener(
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

    fun pauseFastPlayer() {
        fastPlayerManager.pauseFastPlayer()
    }

    fun startFastPlayer() {
        fastPlayerManager.startFastPlayer()
    }

    fun releaseFastPlayer() {
        fastPlayerManager.releaseFastPlayer()
    }

    /**
     * A negative metadata field, or a depth magic type, skips the check. Otherwise it runs on IO,
     * and a result other than Success or Compression sets hierarchy status 0 on supporting devices
     * with a supporting clock.
     */
    fun checkVideoValid(type: Int?, filePath: String?) {
        val metaData = fastPlayerManager.getVideoMetaData()
        if (metaData.width < 0 || metaData.height < 0 || metaData.duration < 0 || metaData.rotation < 0 || metaData.frameRate < 0f || MagicType.isDepthVideo(type)) {
            return
        }
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            var checkResult: VideoCheckUtils.CheckVideoResult? = null
            withContext(Dispatchers.IO) {
                // Size, duration, rotation and frame rate come from the player's metadata, not
                // the file.
                checkResult = VideoCheckForDepthInterceptor(context).checkVideo(
                    Uri.parse(filePath.orEmpty()),
                    metaData.width,
                    metaData.height,
                    metaData.duration,
                    metaData.rotation,
                    metaData.frameRate,
                )
            }
            if (checkResult != VideoCheckUtils.CheckVideoResult.Success && checkResult != VideoCheckUtils.CheckVideoResult.Compression && DeviceUtil.isSupportHierarchyDevices()) {
                val clockView = getClockLayer<BaseClockView>()
                if (clockView?.supportHierarchy() == true) {
                    EditFragmentViewModel.getViewModel(editFragment)?.updateHierarchyStatus(0)
                }
            }
        }
    }

    /**
     * 默认稍微放大一点点
     */
    private fun adapterWallpaperLayerSizeForFullAod() {
        // Only applies for full AOD when launched from system UI. Scale defaults to 1.05 about
        // (0.5, 0.4) of each layer unless the extras give values; e.g. a 1000 by 2000 layer pivots
        // at (500, 800).
        if (!MiuiSettingsUtils.fullAodEnable(context) || (context as? EditorActivity)?.callingFromSystemUI() != true) {
            return
        }
        val extra = (context as EditorActivity).fullAodExtraArgs
        val scaleX: Float = if (extra != null && extra.containsKey("scaleX")) {
            extra.getFloat("scaleX")
        } else {
            1.05f
        }
        val scaleY: Float = if (extra != null && extra.containsKey("scaleY")) {
            extra.getFloat("scaleY")
        } else {
            1.05f
        }
        val pivotX: Float = if (extra != null && extra.containsKey("pivotX")) {
            extra.getFloat("pivotX")
        } else {
            0.5f
        }
        val pivotY: Float = if (extra != null && extra.containsKey("pivotY")) {
            extra.getFloat("pivotY")
        } else {
            0.4f
        }
        // Wallpaper and depth layers are scaled only when editable; the cutout below is scaled in
        // every case.
        if (editable) {
            wallpaperLayer?.post {
                wallpaperLayer.run {
                    val hierarchyPivotX = width * pivotX
                    val hierarchyPivotY = height * pivotY
                    Log.d(TAG, "wallpaperLayer: scaleX=$scaleX scaleY=$scaleY $hierarchyPivotX $hierarchyPivotY")
                    this?.apply {
                        this.scaleX = scaleX
                        this.scaleY = scaleY
                        this.pivotX = width * pivotX
                        this.pivotY = height * pivotY
                    }
                }
            }
            depthVideoForegroundLayer?.post {
                depthVideoForegroundLayer.run {
                    val hierarchyPivotX = width * pivotX
                    val hierarchyPivotY = height * pivotY
                    Log.d(TAG, "wallpaperLayer: scaleX=$scaleX scaleY=$scaleY $hierarchyPivotX $hierarchyPivotY")
                    this?.apply {
                        this.scaleX = scaleX
                        this.scaleY = scaleY
                        this.pivotX = width * pivotX
                        this.pivotY = height * pivotY
                    }
                }
            }
        }
        hierarchyLayer?.post {
            hierarchyLayer?.run {
                // A cutout not yet laid out takes the wallpaper layer's size; with neither size
                // known, the pivot is 0.
                val hierarchyPivotX = (if (width != 0) width else wallpaperLayer?.width)?.let {
                    it * pivotX
                } ?: 0f
                val hierarchyPivotY = (if (height != 0) height else wallpaperLayer?.height)?.let {
                    it * pivotY
                } ?: 0f
                Log.d(
                    TAG, "hierarchyLayer: scaleX=$scaleX scaleY=$scaleY $width $height " + "hierarchyPivotX=$hierarchyPivotX hierarchyPivotY=$hierarchyPivotY"
                )
                this.scaleX = scaleX
                this.scaleY = scaleY
                this.pivotX = hierarchyPivotX
                this.pivotY = hierarchyPivotY
            }
        }
    }

    fun setGalleryOpened(isOpened: Boolean) {
        isGalleryOpened = isOpened
    }

    fun setAutoDownload(isDownload: Boolean) {
        isAutoDownload = isDownload
    }

    /**
     * Tries caches in order: the preview cache for non-editable, non-AOD views, then the AOD
     * cache, then the editable cache when not forced. The first hit is applied and true returned.
     */
    fun completeWithCacheColor(isForced: Boolean): Boolean {
        if (!editable && !isAodDialogTemplate) {
            val cached = ColorPickerCache.myColorData()
            if (cached != null) {
                Log.i(TAG, "startPickColorFromWallpaper: use cache")
                onColorPickComplete(cached, isForced)
                return true
            }
        }
        if (isAodDialogTemplate) {
            Log.i(TAG, "current is aod dialog template")
            val cached = ColorPickerCache.aodColorData()
            if (cached != null) {
                Log.i(TAG, "startPickColorFromWallpaper: use cache")
                onColorPickComplete(cached, isForced)
                return true
            }
        }
        if (editable && !isForced) {
            val cached = ColorPickerCache.editableColorData()
            Log.i(TAG, "editable cache ${cached != null}")
            if (cached != null) {
                Log.i(TAG, "startPickColorFromWallpaper: use editable cache")
                onColorPickComplete(cached, isForced)
                return true
            }
        }
        return false
    }

    internal fun finishColorPick(onPickColorComplete: (() -> Unit)?) {
        onFirstColorPickComplete()
        onPickColorComplete?.invoke()
    }

    /**
     * Picks on the calling coroutine, then applies the result and finishes on the main dispatcher;
     * a null result still finishes.
     */
    private fun pickColorFromWallpaper(
        useClockCache: Boolean, isForced: Boolean, wallpaper: Bitmap, isFullAod: Boolean, onPickColorComplete: (() -> Unit)?
    ) {
        var clockCache: Any? = null
        val clockView = getClockLayer<BaseClockView>()
        // The clock cache is offered only for non-editable, non-AOD views on a pick that is not
        // forced.
        if (useClockCache && !isForced) {
            clockCache = clockView?.getClockViewCache()
        }
        val data = if (isFullAod) {
            autoColorPicker?.getAODLockScreenColors(wallpaper, isForced, clockCache)
        } else {
            autoColorPicker?.getLockScreenColors(wallpaper, isForced, clockCache)
        }
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            if (data != null) {
                onColorPickComplete(data, isForced)
            }
            finishColorPick(onPickColorComplete)
        }
    }

    /**
     * Every path ends in one finishColorPick call: a null bitmap, a cache hit, or after the pick.
     */
    open fun startPickColorFromWallpaper(
        wallpaper: Bitmap?,
        isForced: Boolean,
        isFullAod: Boolean = false,
        onPickColorComplete: (() -> Unit)? = null
    ) {
        autoColorPicker = autoColorPicker ?: createAutoColorPicker()
        if (wallpaper == null) {
            Log.w(TAG, "startPickColorFromWallpaper: bitmap is null")
            finishColorPick(onPickColorComplete)
            return
        }
        if (completeWithCacheColor(isForced)) {
            finishColorPick(onPickColorComplete)
            return
        }
        val useClockCache = !editable && !isAodDialogTemplate
        EditorActivityViewModel.getCoroutineScope(context).launch {
            pickColorFromWallpaper(useClockCache, isForced, wallpaper, isFullAod, onPickColorComplete)
        }
    }

    open fun getWallpaperFilter(): List<WallpaperFilter> {
        return DEFAULT_WALLPAPER_FILTER_DATA
    }

    /**
     * Without a clock the filter is empty; with a clock, its filter must not be null.
     */
    open fun getFontFilter(): FontFilter {
        return if (getClockLayer<BaseClockView>() != null) getClockLayer<BaseClockView>()?.getFontFilter()!! else FontFilter(
            arrayOf(),
            arrayOf()
        )
    }

    /**
     * Outside CommonEditorActivity, only home templates show the bar at once; others stay hidden
     * until refreshBar shows them.
     */
    open fun initializePrimaryButtonBar(parent: ViewGroup): TemplateButtonBar {
        if (EditorApplicationProxy.EDITOR_DEBUG) Trace.beginSection("createTemplateButtonBar")
        val bar = TemplateButtonBar(parent, this)
        if (EditorApplicationProxy.EDITOR_DEBUG) Trace.endSection()

        primaryButtonBar = bar
        bar.attach()

        if (context !is CommonEditorActivity && this !is HomeTemplateView) {
            bar.hide()
        }
        return bar
    }

    /**
     * Filter clicks are disabled for 200 ms, then checkRunnable decides again.
     */
    open fun resetPrimaryButtonBar() {
        filterBtn?.isClickable = false
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            delay(200L)
            checkRunnable.invoke()
        }
    }

    /**
     * Non-editable templates take no touches and pass none to their children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (editable) super.dispatchTouchEvent(ev) else false
    }

    /**
     * Rebuilds the primary bar's buttons for the current config; the shared edited flag is cleared
     * first.
     */
    protected open fun refreshBar() {
        edited = false
        val primaryButtonBar = primaryButtonBar ?: return
        val model = EditFragmentViewModel.getViewModel(editFragment)
        if (editFragment != null) {
            val mCombineEditView = editFragment!!.combineEditView
            if (mCombineEditView != null) {
                templateTitle = primaryButtonBar.addTemplateTitle(R.string.kg_template_title_lock_screen, mCombineEditView.getCombineEditorViewY())
            }
        }
        val loopType = templateConfig?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType ?: -1
        Log.d(TAG, "loopType = $loopType， templateSource = $templateSource")
        val isLoopTemplate = FashionGalleryHelper.isLoopTemplate(loopType)
        // International builds decide by loop template, others by the gallery flag; a loop editor
        // shows only a tip instead of the picker and filter buttons.
        val isLoopEditor = if (DeviceUtil.isInternationalBuild()) isLoopTemplate else isGalleryOpened
        if (isLoopEditor) {
            primaryButtonBar.addBottomTip(R.string.kg_editing_not_available_when_using_loop)
        } else {
            primaryButtonBar.addWallpaperPickerButton().apply {
                contentDescription = this@BaseTemplateView.resources.getString(R.string.kg_talkback_pick_wallpaper)
                setOnCheckListener { button ->
                    this@BaseTemplateView.primaryButtonBar?.wallpaperPickerButton?.isClickable = false
                    // Make the picker button clickable again once this click has been handled
                    EditorActivityViewModel.getCoroutineScope(this@BaseTemplateView.context).launch(Dispatchers.Main) {
                        this@BaseTemplateView.primaryButtonBar?.wallpaperPickerButton?.isClickable = true
                    }
                    wallpaperPickerLauncher?.launch()
                    templateConfig?.let {
                        TrackHelper.trackClickEditorItem(
                            this@BaseTemplateView.context, editFragment?.defaultSelect ?: 0, button.label?.text.toString(), "", it.lockscreenInfo?.clockInfo?.templateId ?: "",
                            trackId ?: ""
                        )
                    }
                }
            }
            // 1 only on non-international builds with loop type 1, which then get no AI button.
            val isInternationalLoopTemplate: Int = if (!DeviceUtil.isInternationalBuild() && loopType == 1) 1 else 0
            // International gallery mode gets only the AI button, without divider, hierarchy or
            // filter.
            if (isInternationalGalleryOpen()) {
                addAIGenerateButton()
            } else {
                primaryButtonBar.addDivideLine()
                if (isInternationalLoopTemplate == 0) {
                    addAIGenerateButton()
                }
                initHierarchyButton(primaryButtonBar)
                filterBtn = primaryButtonBar.addFilterButton().apply {
                    // Disabled when the wallpaper can't scale or the gallery is open.
                    getWallpaperLayer<IWallpaperLayer>()?.let {
                        if (it.scaleable == false) {
                            disable()
                        }
                    }
                    if (isGalleryOpened) {
                        Log.d(TAG, "disable wallpaper filter for gallery")
                        disable()
                    }
                    setOnCheckListener {
                        // Clicks are refused unless the lock template (selection 0) is current,
                        // and the check mark is undone.
                        if (this@BaseTemplateView.combineEditListener?.getCurrentSelect() != 0) {
                            setCheckedOnly(false)
                            return@setOnCheckListener
                        }
                        this@BaseTemplateView.templateConfig?.let {
                            TrackHelper.trackClickEditorItem(
                                this@BaseTemplateView.context, this@BaseTemplateView.editFragment?.defaultSelect ?: 0, this.label?.text.toString(), "", it.lockscreenInfo?.clockInfo?.templateId ?: "",
                                trackId ?: ""
                            )
                        }
                        this@BaseTemplateView.inTalkBackCloseDialogs()
                        isCheckBtn = true
                        // Clear the check flag once this click has been handled
                        EditorActivityViewModel.getCoroutineScope(this@BaseTemplateView.context).launch(Dispatchers.Main) {
                            this@BaseTemplateView.isCheckBtn = false
                        }
                        // Sheet and filter view are built on the first click and reused
                        // afterwards.
                        if (wallpaperFilterAutoBottomSheet == null) {
                            wallpaperFilterView = WallpaperFilterView(this@BaseTemplateView.context)
                            val mLayoutParams = LinearLayout.LayoutParams(-1, wallpaperFilterBottomSheetHeight)
                            wallpaperFilterView?.layoutParams = mLayoutParams
                            wallpaperFilterView?.setWallpaperFilterData(getWallpaperFilter(), primaryButtonBar.templateView, EditFragmentViewModel.getViewModel(editFragment))
                            wallpaperFilterView?.findViewById<ImageView?>(R.id.head_icon)?.setOnClickListener {
                                wallpaperFilterAutoBottomSheet?.dismiss()
                            }
                            wallpaperFilterAutoBottomSheet = AutoBottomSheet(this@BaseTemplateView.context as EditorActivity).setContentView(wallpaperFilterView)
                                .setOnDismissListener {
                                    onDismissBottomSheet()
                                    filterBtn?.setCheckedOnly(false)
                                    controlTopButtonState(true)
                                    clearEditeFocus()
                                    wallpaperFilterAutoBottomSheet?.isShowing = false
                                }
                                .setOnBeforeShowListener {
                                    onShowBottomSheet()
                                    controlTopButtonState(false)
                                    wallpaperFilterView?.onShow()
                                }
                                .setAnchorView(filterBtn, getFilterBottomSheetAlignModel())
                                .setMargin(0, 0, 0, sheetMarginBottom())
                            wallpaperFilterAutoBottomSheet?.setSkipCollapsed(true)
                            wallpaperFilterAutoBottomSheet?.setSkipHalfExpanded(true)
                        }
                        // An open clock sheet is closed first: the color layer's sheet at once and
                        // the clock's own sheet on a later main-thread turn.
                        if (getClockLayer<BaseClockView>()?.showBottomSheetModal() == true) {
                            getColorLayer<BaseClockView>()?.dismissBottomSheet()
                            EditorActivityViewModel.getCoroutineScope(this@BaseTemplateView.context).launch(Dispatchers.Main) {
                                this@BaseTemplateView.getClockLayer<BaseClockView>()?.dismissBottomSheet()
                            }
                        }
                        wallpaperFilterAutoBottomSheet?.show()
                        isDismissTemplateTitle = true
                    }
                    setOnUncheckListener { button ->
                        wallpaperFilterAutoBottomSheet?.dismiss()
                    }
                    // Disabled clicks show why: a third-party wallpaper first, then the gallery,
                    // else a general tip.
                    setDisableClickListener { button ->
                        if (isInThirdPartyWallpaperService()) {
                            ToastUtil.showText(this@BaseTemplateView.context, R.string.kg_effects_tip_not_support_third_party_wallpaper_service)
                        } else if (isGalleryOpened) {
                            ToastUtil.showText(this@BaseTemplateView.context, R.string.kg_effects_not_support_gallery_tip)
                        } else {
                            ToastUtil.showText(this@BaseTemplateView.context, R.string.kg_effects_tip_not_support)
                        }
                    }
                }
                // Runs after filterBtn exists, so the doodle check can hide it.
                updateFilterButtonVisible()
            }
        }
        templateConfig?.let {
            // Download-capable wallpapers get the download button and a hidden switch, both wired
            // to this view through weak references.
            if (canDownloadButton(it.lockscreenInfo?.wallpaperInfo)) {
                depthPresetDownloadBtn = primaryButtonBar.addDepthPresetButton(it).apply {
                    setClickCallback(DownloadButtonClickCallBack(WeakReference(this@BaseTemplateView)))
                }
                dynamicSwitchBtn = primaryButtonBar.addDynamicSwitchButton().apply {
                    visibility = View.GONE
                    clickCallback = DynamicButtonClickCallBack(WeakReference(this@BaseTemplateView))
                    dynamicSwitchCallback = this@BaseTemplateView.dynamicSwitchCallback
                }
                if (presetButtonGroup == null) {
                    presetButtonGroup = getPrimaryButtonBar()?.addDynamicButtonGroup()
                }
                if (isAutoDownload == true) {
                    depthPresetDownloadBtn?.startDownload()
                } else {
                    updateDownloadStatus(depthPresetDownloadBtn?.status ?: 0)
                }
                originVideoStatus = depthPresetDownloadBtn?.status ?: 0
            }
            // Runs for every config, so live photos get their switch even without download
            // support.
            setDynamicSwitchButton(templateConfig?.lockscreenInfo?.wallpaperInfo)
        }
        // Re-applies the last palette result to the clock after rebuilding.
        colorModes?.let {
            onColorModesChanged(it)
        }
        // The bar is shown only with a view model whose selected template is 0.
        primaryButtonBar.show(model != null && model.selectTemplate == 0 || false)
    }

    /**
     * Pads get no bottom margin in landscape and a dimension otherwise; pads and folds also get
     * the depth-preset margins.
     */
    open fun refreshBarLayout() {
        val primaryButtonBar: TemplateButtonBar? = getPrimaryButtonBar()
        if (primaryButtonBar != null) {
            val buttonGroup: ViewGroup = primaryButtonBar.buttonGroup
            val buttonGroupParams: LinearLayout.LayoutParams = primaryButtonBar.buttonGroup.getLayoutParams() as LinearLayout.LayoutParams
            if (DeviceUtil.isPad()) {
                buttonGroupParams.bottomMargin = if (DeviceUtil.isDisplayLandScape(getContext())) 0 else getResources().getDimensionPixelSize(R.dimen.kg_function_button_group_margin_bottom)
            }
            buttonGroup.setLayoutParams(buttonGroupParams)
            if (primaryButtonBar.dynamicButtonGroup.getLayoutParams() is LinearLayout.LayoutParams) {
                val dynamicButtonGroup: RelativeLayout = primaryButtonBar.dynamicButtonGroup
                val dynamicButtonGroupParams: LinearLayout.LayoutParams = primaryButtonBar.dynamicButtonGroup.getLayoutParams() as LinearLayout.LayoutParams
                if (DeviceUtil.isPad() || DeviceUtil.isFold()) {
                    dynamicButtonGroupParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.kg_function_depth_preset_margin_bottom)
                }
                dynamicButtonGroup.setLayoutParams(dynamicButtonGroupParams)
                val switchButton: FrameLayout = primaryButtonBar.dynamicSwitchButton
                val switchButtonParams: RelativeLayout.LayoutParams = primaryButtonBar.dynamicSwitchButton.getLayoutParams() as RelativeLayout.LayoutParams
                if (DeviceUtil.isPad() || DeviceUtil.isFold()) {
                    switchButtonParams.marginEnd = getResources().getDimensionPixelSize(R.dimen.kg_function_depth_preset_margin_right)
                }
                switchButton.setLayoutParams(switchButtonParams)
            }
        }
    }

    /**
     * A null info gives null. Editable layers get an empty accessibility delegate that this view
     * then uses too; otherwise a render is requested.
     */
    protected open fun createWallpaperLayer(
        context: Context,
        wallpaperInfo: WallpaperInfo?,
        isPreview: Boolean,
        editFragmentParam: EditFragment? = null,
        fromWhereFlag: String? = this.fromWhereTag,
    ): CombinedWallpaperView? {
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
     * Needs a download URL, device and theme support, and video type 0 or 1.
     */
    protected fun canDownloadButton(wallpaperInfo: WallpaperInfo?): Boolean =
        wallpaperInfo?.downloadUrl != null && FileUtil.isSupportVideoDepth() && CommonUtils.checkThemeSupportDownload(context) &&
            (wallpaperInfo.videoType == 0 || wallpaperInfo.videoType == 1)

    /**
     * Only normal live photos get the switch: status 2 for video, 3 for image. The preset group is
     * created in any case.
     */
    protected fun setDynamicSwitchButton(wallpaperInfo: WallpaperInfo?) {
        if (Wallpaper.isNormalLivePhotoResource(wallpaperInfo?.videoType)) {
            val dynamicSwitchBtn = dynamicSwitchBtn ?: getPrimaryButtonBar()?.addDynamicSwitchButton()
            this.dynamicSwitchBtn = dynamicSwitchBtn
            dynamicSwitchBtn?.let { dynamicBtn ->
                dynamicBtn.clickCallback = DynamicButtonClickCallBack(WeakReference(this))
                dynamicBtn.dynamicSwitchCallback = dynamicSwitchCallback
                dynamicBtn.visibility = VISIBLE
                templateConfig?.let { templateConfig ->
                    dynamicBtn.refreshLockConfig(templateConfig.lockscreenInfo, isHistoryTemplate)
                }
            }
            if (wallpaperInfo?.resourceType == "video") {
                dynamicSwitchBtn?.changeStatus(2, false)
            } else if (wallpaperInfo?.resourceType == "image") {
                dynamicSwitchBtn?.changeStatus(3, false)
            }
        }
        presetButtonGroup = presetButtonGroup ?: getPrimaryButtonBar()?.addDynamicButtonGroup()
    }

    /**
     * 1 only tracks the download; 2 and 3 switch the wallpaper; other values do nothing.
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

    /**
     * State 2 runs edit code 37 on the clock and here and swaps the download button for the
     * switch; 3 runs code 38. Other states are only stored.
     */
    open fun updateVideoOrImageStatus(state: Int) {
        this.state = state
        if (state == 2) {
            getClockLayer<BaseClockView>()?.onEdited(37, null)
            onEdited(37, null)
            dynamicSwitchCallback.removeDownloadButton()
            dynamicSwitchCallback.showDynamicSwitchButton()
        } else if (state == 3) {
            getClockLayer<BaseClockView>()?.onEdited(38, null)
            onEdited(38, null)
        }
    }

    /**
     * Builds a new wallpaper layer from the current info off the main thread, sets the checked or
     * unchecked foreground, and swaps the layer in at index 0; trackOperation also records edit
     * 72.
     */
    fun updateVisualCheckBoxChecked(view: View?, clickable: Boolean, trackOperation: Boolean = false) {
        EditFragmentViewModel.getCoroutineScope(editFragment)?.launch {
            val templateConfig = templateConfig ?: return@launch
            val wallpaperInfo = templateConfig.lockscreenInfo?.wallpaperInfo ?: return@launch
            // WallpaperInfo keeps no clickable flag; the state shows only in the view's foreground.
            val wallpaperLayer = createWallpaperLayer(context, wallpaperInfo, false)
            launch(Dispatchers.Main) {
                view?.foreground =
                    ContextCompat
                        .getDrawable(context, (if (clickable) R.drawable.edit_template_checked else R.drawable.edit_template_unchecked))
            }
            val buttonBar = primaryButtonBar ?: return@launch
            updateView(wallpaperInfo, wallpaperLayer, true, buttonBar)
            if (trackOperation) {
                onEdited(72, null)
            }
        }
    }

    /**
     * One-shot per button: needCheck is cleared before the check, so a failed check is not
     * repeated.
     */
    fun checkThemeCTA() {
        val depthPresetDownloadBtn = depthPresetDownloadBtn
        if (depthPresetDownloadBtn == null || !depthPresetDownloadBtn.needCheck) {
            return
        }
        depthPresetDownloadBtn.needCheck = false
        if (depthPresetDownloadBtn.downloadManager.checkThemeCTA()) {
            Log.i(TAG, "depthPresetDownloadBtn needCheck")
            depthPresetDownloadBtn.bind()
        }
    }

    /**
     * Without a config, or without a depth video, a production is started, and without a config it
     * finds no source and returns; a depth magic type is turned off (35), otherwise on (36) with
     * an avoid check.
     */
    protected open fun onClickDepthButtonClick() {
        val templateConfig = templateConfig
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

    /**
     * In full screen, clips out each hidden view's screen rect, mapped back through the inverse of
     * this view's scale so it lands in unscaled canvas coordinates.
     */
    fun beginDrawing(canvas: Canvas) {
        if (!isEnterSecond) return
        getHideViewInScreenShot()?.filterNotNull()?.forEach { hideView ->
            val rectF = RectF()
            ViewUtil.getShowRect(hideView, rectF, scaleX, scaleY)
            val matrix1 = Matrix()
            val matrix2 = Matrix()
            matrix1.postScale(scaleX, scaleY, pivotX, pivotY)
            matrix1.invert(matrix2)
            matrix2.mapRect(rectF)
            canvas.clipOutRect(rectF)
        }
    }

    /**
     * notPerform fades the layers above the wallpaper over 200 ms; otherwise tips and frames are
     * hidden and the clock runs its exit transform.
     */
    override fun startExitTransformerAnimation(notPerform: Boolean, callback: TemplateApplier.ApplyCallback?, exitAnimationPerformer: ExitAnimationPerformer?) {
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
     * Only logs on the main dispatcher and returns 0 to the producer.
     */
    private fun handleProduceVideoCallback(key: String?, code: Int, totalNum: Int, progress: Long): Int {
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            Log.i(TAG, "handleProduceVideoCallback: key=$key, code=$code, totalNum=$totalNum, progress=$progress")
        }
        return 0
    }

    /**
     * Needs a depth magic type, and either no gallery or a changed wallpaper.
     */
    fun isEnableAlphaTitle(): Boolean =
        MagicType.isDepthVideo(templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType) && (!isGalleryOpened || isWallpaperChanged)

    /**
     * Every caller in this class passes isForced as hasSecond.
     */
    open fun onColorPickComplete(colorData: ColorData, hasSecond: Boolean) {
        colorPickHandler?.onAutoPickColorComplete(colorData)
        templateConfig?.lockscreenInfo?.clockInfo?.isDarkClockArea = colorData.darkClockArea
        miuiClockView?.updateClockColor(colorData)
        // One-shot after a wallpaper pick.
        if (shouldSetColorSelectionToAuto) {
            shouldSetColorSelectionToAuto = false
            miuiClockView?.resetColorSelectionToAuto()
        }
    }

    protected open fun onFirstColorPickComplete() {
        if (pickColorFirst.get()) {
            onTemplateReady(4)
            pickColorFirst.set(false)
        }
    }

    /**
     * Scaling follows the resource type. Without a dual clock, frames are hidden and edit mode
     * left. Circle crop clips at once; otherwise the rounded corners animate in.
     */
    protected fun exitFullScreen(useCircleCrop: Boolean) {
        val wallpaperCanScale = WallpaperEditor.canScale(getWallpaperInfo()?.resourceType)
        getWallpaperLayer<IWallpaperLayer>()?.setScaleable(wallpaperCanScale)
        if (!isDualClock) {
            hideAllFrame()
            exitEdite()
        }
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

    /**
     * Freezes the current wallpaper bitmap as the layer's background and marks the exit, which
     * stops the title from fading back in.
     */
    open fun exitWithAnimation() {
        primaryButtonBar?.hide()
        exitEditFrame()
        getWallpaperLayer<CombinedWallpaperView>()?.background = BitmapDrawable(getWallpaperInfo()?.currentWallpaper)
        isExit = true
    }

    // A long press on a live photo wallpaper replays it
    protected fun setLongClickListenerForLivePhoto() {
        // Only a video resource whose video type is a normal live photo gets the replay; otherwise
        // any long-click handler is removed.
        val isLivePhoto = "video" == templateConfig?.lockscreenInfo?.wallpaperInfo
            ?.resourceType
        val isVideoType = Wallpaper.isNormalLivePhotoResource(
            templateConfig?.lockscreenInfo?.wallpaperInfo
                ?.videoType
        )
        val wallpaperLayer = getWallpaperLayer<CombinedWallpaperView?>()
        if ((isVideoType) && (isLivePhoto)) {
            Log.d(
                TAG, "set long click listener for LivePhoto:"
                        + (wallpaperLayer != null)
            )
            wallpaperLayer?.setWallpaperLongClickListener { v: View? ->
                Log.d(TAG, "replay live photo")
                startForcePlayerWithDepthVideo("long click")
                true
            }
        } else {
            Log.d(TAG, "reset long click listener")
            wallpaperLayer?.setWallpaperLongClickListener(null)
        }
    }

    /**
     * The cast to T is unchecked; a mismatched T fails where the value is used.
     */
    fun <T : IWallpaperLayer?> getWallpaperLayer(): T? {
        val layer = wallpaperLayer
        return if (layer is IWallpaperLayer) layer as T else null
    }

    /**
     * A view that is not a CombinedWallpaperView clears the layer.
     */
    public fun setWallpaperLayer(wallpaperView: View) {
        this.wallpaperLayer = wallpaperView as? CombinedWallpaperView
    }

    fun <T : IWallpaperLayer?> getDepthVideoForegroundLayer(): T? {
        val layer = depthVideoForegroundLayer
        return if (layer is IWallpaperLayer) layer as T else null
    }

    private fun <T : View?> getColorLayer(): T? {
        return getClockLayer<BaseClockView?>()?.getColorLayer<T>()
    }

    /**
     * The factory chooses the clock class by template id; with no result, nothing is initialized
     * and null is returned.
     */
    protected open fun createClockLayer(context: Context,
                                        clockViewClass: String?, editFragment: EditFragment?): BaseClockView? {
        val view: BaseClockView? = TemplateViewFactory.create<BaseClockView?>(context, clockViewClass)
        if (view != null) {
            view.init(this, editFragment)
            view.layoutParams = LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            view.fontStyleEditCallback = fontStyleEditCallback
        }
        return view
    }

    /**
     * The clock layer as a view, for callers that read it as a property.
     */
    /**
     * After a clock template switch: the new clock takes colours picked from the wallpaper.
     */
    private suspend fun switchClockTemplateStep5(view: BaseTemplateView) = withContext(Dispatchers.Main) {
        view.startPickColorFromWallpaper(view.getWallpaperInfo()?.currentWallpaper, true)
    }

    /**
     * The last step of a clock template switch: the new clock is shown with its edit frames.
     */
    private suspend fun switchClockTemplateStep6(view: BaseTemplateView) = withContext(Dispatchers.Main) {
        view.miuiClockView?.visibility = VISIBLE
        view.miuiClockView?.showClockEditBorderView()
        view.combineEditListener?.onTemplateReady(3)
    }

    /**
     * Fades a layer above the wallpaper out for the exit animation.
     */
    private fun animateExitLayer(layer: View) {
        layer.animate().alpha(0f).setDuration(200L).start()
    }

    /**
     * Replaces the wallpaper layer with the given one and lays the button bar out again.
     */
    private suspend fun updateView(
        wallpaperInfo: WallpaperInfo,
        layer: IWallpaperLayer?,
        keepBehind: Boolean,
        buttonBar: TemplateButtonBar
    ) = withContext(Dispatchers.Main) {
        // The pending once-listener moves from the old layer to the new one before the old layer
        // is removed.
        val newLayer = layer as? CombinedWallpaperView ?: return@withContext
        Log.d(TAG, "updateView: ${wallpaperInfo.resourceType}")
        (wallpaperLayer as? CombinedWallpaperView)?.takeOnceCombineEditListener()?.let {
            newLayer.setOnceCombineEditListener(it)
        }
        wallpaperLayer?.let { removeView(it) }
        // keepBehind puts the layer at index 0, under everything; otherwise it goes on top.
        addViewToTemplate(newLayer, if (keepBehind) 0 else childCount)
        wallpaperLayer = newLayer
        buttonBar.templateView.requestLayout()
    }

    /**
     * Puts the button into the group of dynamic buttons, moving it from any other parent.
     */
    private fun addDynamicButton(group: View?, button: View?) {
        // Does nothing without a group or button, or when the button already sits in the group.
        val parent = group as? ViewGroup ?: return
        if (button == null || button.parent === parent) return
        (button.parent as? ViewGroup)?.removeView(button)
        parent.addView(button)
    }

    @get:JvmName("clockLayerView")
    val clockLayer: View?
        get() = getClockLayer<View>()

    /**
     * Unchecked cast of the current clock to whatever type the caller asks for.
     */
    fun <T : View?> getClockLayer(): T? {
        return miuiClockView as T?
    }

    /**
     * Renamed for the JVM because the property hierarchyLayer already has a getter with this
     * signature.
     */
    @JvmName("hierarchyLayerAs")
    fun <T : View?> getHierarchyLayer(): T? {
        return hierarchyLayer as T
    }

    fun <T : View?> getHomeWallpaperLayer(): T? {
        return homeWallpaperLayer as T?
    }

    fun hierarchyEnable(): Boolean {
        return hierarchyEnable
    }

    fun getPrimaryButtonBar(): TemplateButtonBar? {
        return primaryButtonBar
    }

    /**
     * Stores the transition before the apply starts, so every later apply callback reaches it.
     */
    fun onApply(animationPerformer: Consumer<*>?, transition :TemplateApplier.ApplyCallback?): Boolean {
        this.applyTransition = transition
        return onApply(animationPerformer)
    }

    /**
     * Stores the callback even while an apply is running, so the latest caller is the one
     * notified; returns true in both cases.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun onApply(completionListener: Consumer<*>?, owner: LifecycleOwner?): Boolean {
        val animationPerformer = completionListener as Consumer<Boolean?>?
        this.navigationCallback = animationPerformer
        if (applying) {
            Log.i(TAG, "applying config")
            return true
        }
        tryApplyTemplate(animationPerformer)
        return true
    }

    fun setApplyAnimationPerformer(applyAnimationPerformer: ExitAnimationPerformer?) {
        this.applyAnimationPerformer = applyAnimationPerformer
    }

    /**
     * Ends quietly while the wallpaper is scrolling or scaling.
     */
    private fun tryApplyTemplate(navigationCallback: Consumer<Boolean?>?) {
        Log.i(TAG, "apply template")
        val wallpaperLayer = getWallpaperLayer<CombinedWallpaperView?>()
        if (wallpaperLayer != null && wallpaperLayer.isScrollingOrScaling()) {
            Log.i(TAG, "tryApplyTemplate: isGesturing = true, so end apply")
            return
        }
        this.navigationCallback = navigationCallback
        val superPackages = Wallpaper.superWallpaperPackageHashMap
        val wallpaperManager = WallpaperManager.getInstance(getContext())
        //当前动态壁纸包名对应的超级壁纸资源
        val isSuperWallpaper = superPackages.get(wallpaperManager?.wallpaperInfo?.packageName)
        //当前模板锁屏壁纸的原始资源路径
        val isSuperTemplate = templateConfig?.lockscreenInfo
            ?.wallpaperInfo?.originResourcePath

        // True unless the super wallpaper resource for the current live wallpaper's package equals
        // the template's origin path; both null also compare equal, so the wallpaper is then not
        // applied.
        val shouldApplyWallpaper = !isSuperWallpaper.equals(isSuperTemplate, ignoreCase = false)
        val applier = TemplateApplier(
            this, this.applyAnimationPerformer,
            if (getContext() is EditorActivity) EditorActivityViewModel.getViewModel(
                getContext() as EditorActivity
            ) else null
        )
        applier.applyTemplate(this, shouldApplyWallpaper)
    }

    override fun onStartApply(applyWallpaper: Boolean) {
        applyTransition?.onStartApply(applyWallpaper)
    }

    override fun onApplySuccessBeforeExitAnim() {
        applyTransition?.onApplySuccessBeforeExitAnim()
    }

    /**
     * Clears applying before forwarding. On success it tracks, resets the shared edited flag and,
     * unless called from the keyguard, ends navigation; the clock hears the result in both cases.
     */
    override fun onApplied(success: Boolean, callback: TemplateApplier.ApplyCallback?, animPerformer: ExitAnimationPerformer?) {
        applying = false
        applyTransition?.onApplied(success, callback, animPerformer)
        if (success) {
            TrackHelper.trackQuitEditMode(
                context, "应用", originTempConfig(),
                templateConfig(), isEdited(), isCut, isWallpaperChanged, trackId ?: "",
                videoStatus, editFragment?.combineEditView?.getHomeTemplateView()?.followStatusIsChanged() ?: -1,
                blurStatus
            )
            edited = false
            if (!isCallingFromKeyguard) {
                navigationCallback?.accept(true)
            }
        }
        (getClockLayer<View?>() as BaseClockView?)?.onApplied(success)
    }

    override fun finish() {
        navigationCallback?.accept(true)
    }

    /**
     * Writes clock and wallpaper position into the config after notifying the transition.
     */
    override fun onPrepareApply() {
        applying = true
        applyTransition?.onPrepareApply()
        applyTemplateInfo()
    }

    /**
     * Returns true when handled here (an apply running, or the discard dialog shown); false lets
     * the fragment handle it. Template status 1 skips the dialog.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCancel(completionListener: Consumer<*>?): Boolean {
        val callback = completionListener as Consumer<Boolean?>?
        Log.i(TAG, "onCancel")
        if (applying) {
            Log.w(TAG, "applying, can't cancel now")
            return true
        }
        if (isEdited()) {
            val fragment: EditFragment? = this.editFragment
            if (fragment == null || fragment.getTemplateStatus() != 1) {
                showCancelDialog(callback)
                return true
            }
        }
        Log.i(TAG, "onCancel should handle by fragment")
        return false
    }

    /**
     * True when the clock shows a modal sheet or the combine view is in status 2.
     */
    open fun showBottomSheetModal(): Boolean {
        val clockView = getClockLayer<BaseClockView?>()
        if (clockView != null && clockView.showBottomSheetModal()) {
            return true
        }
        val fragment: EditFragment? = this.editFragment
        if (fragment != null) {
            val combineEditView = fragment.combineEditView
            if (combineEditView != null && combineEditView.templateStatus == 2) {
                return true
            }
        }
        return false
    }

    public fun dismissCancelDialog() {
        if (this.alertDialog != null) {
            this.alertDialog!!.dismissWithoutAnimation()
            this.alertDialog = null
        }
    }

    /**
     * Does nothing while a dialog flagged by cancelDialogShow is showing.
     */
    private fun showCancelDialog(refCallback: Consumer<Boolean?>?) {
        if (!cancelDialogShow) {
            dismissCancelDialog()
            var callback: Consumer<Boolean?>? = refCallback
            val themeStyle: Int
            val context = context
            themeStyle = if (ActivityUIAdapter.isLightTheme(context)) miuix.appcompat.R.style.AlertDialog_Theme_Light_Danger else miuix.appcompat.R.style.AlertDialog_Theme_Dark_Danger
            this.alertDialog = AlertDialogBuilder(context, themeStyle)
                .setTitle(R.string.kg_discard_changes_text)
                .setPositiveButton(R.string.kg_dialog_fashion_gallery_button_abandon) { dialog, which ->
                    if (callback != null) {
                        // The reference is cleared after the first accept, so a second click does
                        // nothing.
                        callback!!.accept(false)
                        callback = null
                    }
                }
                .setOnShowListener {
                    cancelDialogShow = true
                }.setOnDismissListener {
                    cancelDialogShow = false
                }
                .setNegativeButton(R.string.kg_dialog_fashion_gallery_button_positive) { dialog, which ->
                    onCancelDialogNegativeClick?.invoke()
                }
                .show()
            adaptN8AlertDialog(alertDialog!!, true)
        }
    }

    /**
     * Fades the top bar and toggles the cancel and apply buttons together.
     */
    open fun controlTopButtonState(enable: Boolean) {
        topButtonBar?.run { alphaTo(
            if (enable) 1f else 0f)}

        (rootView.findViewById(R.id.kg_btn_editor_cancel) as TextView?)?.isClickable = enable
        (rootView.findViewById(R.id.kg_btn_editor_apply) as TextView?)?.isClickable = enable
    }

    fun setCombineAnimListener(combineEditListener: CombineEditListener?) {
        this.combineEditListener = combineEditListener
    }

    /**
     * Hides the title and scale tips and the bar while a sheet is open.
     */
    override fun onShowBottomSheet() {
        templateTitle?.run { alphaTo(
            0f, 1f, 0.15f)}
        this.scaleTipsIsVisible(false)
        combineEditListener?.onShowBottomSheet()
        primaryButtonBar?.root?.visibility = GONE

    }

    override fun onDismissBottomSheetForScreenChange(configuration: Configuration) {
        combineEditListener?.onDismissBottomSheetForScreenChange(configuration)
    }

    /**
     * The title fades back in 150 ms later unless exiting or suppressed once by
     * isDismissTemplateTitle, which is then set true again.
     */
    override fun onDismissBottomSheet() {
        if (!this.isExit && this.isDismissTemplateTitle) {
            postDelayed({
                val titleText = templateTitle
                if (titleText != null) {
                    titleText.alphaTo(1f)
                }
            }, 150)
        }
        isDismissTemplateTitle = true
        combineEditListener?.onDismissBottomSheet()
        scaleTipsIsVisible(true)
        controlTopButtonState(true)
        // Pads and large folds show the bar after 150 ms; other devices show it at once.
        if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
            EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                delay(150L)
                if (wallpaperFilterAutoBottomSheet != null && wallpaperFilterAutoBottomSheet?.isShowing == false) {
                    getPrimaryButtonBar()?.root?.visibility = View.VISIBLE
                } else {
                    getPrimaryButtonBar()?.root?.visibility = View.VISIBLE
                }
            }
        } else {
            getPrimaryButtonBar()?.root?.visibility = View.VISIBLE
        }
    }

    /**
     * Clamps alpha to 0..1; e.g. 1.3 becomes 1.
     */
    open fun onShowButtonBar(alpha: Float) {
        primaryButtonBar?.changeAlpha(alpha.coerceAtMost(1f).coerceAtLeast(0f))
    }

    fun onShowTitleText() {
        templateTitle?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onPreviewChanged(isPreview: Boolean, changed: Boolean) {
        miuiClockView?.onPreviewChanged(isPreview)
        if (isPreview) {
            primaryButtonBar?.changeAlpha(0f)
        } else {
            primaryButtonBar?.changeAlpha(1f)
        }
    }

    //重新获得焦点时，若双时钟状态发生变化则重新加载模版
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            primaryButtonBar?.wallpaperPickerButton?.isClickable = true
        }
        // Returns after a reload or on focus loss; otherwise unchecks the picker button.
        if (reloadTemplate(hasFocus) || !hasFocus) return
        getPrimaryButtonBar()?.wallpaperPickerButton?.apply {
            if (isChecked) {
                isChecked = false
            }
        }
    }

    /**
     * AOD dialog templates move the wallpaper layer back to index 0 on every call. A dual clock
     * change flips isDualClock, resets the palette, saves the current info if edited, and
     * force-reloads; only then is true returned.
     */
    fun reloadTemplate(hasFocus: Boolean): Boolean {
        if (isAodDialogTemplate) {
            if (indexOfChild(wallpaperLayer) != -1) {
                removeView(wallpaperLayer)
                wallpaperLayer?.let { addViewToTemplate(it, 0) }
            }
        }
        if (hasFocus && DualClockManager.isDualClockAvailable(context) != isDualClock) {
            isDualClock = !isDualClock
            getClockLayer<BaseClockView>()?.updateIsDualClock(isDualClock)
            colorModes = null
            if (editable) {
                topButtonBar?.translationY = 0f
                outlineProvider = RoundOutlineProvider(
                    resources.getDimension(R.dimen.kg_template_view_radius)
                )
                if (edited) {
                    applyTemplateInfo()
                }
            }
            loadTemplate(templateConfig, true)
            return true
        }
        return false
    }

    /**
     * Editable views clear the AOD color cache on detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unRegisterTimeUpdateBroadcast()
        if (editable) {
            ColorPickerCache.cacheAodColorData(null)
        }
    }

    fun onReceiveActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        wallpaperEditor.handleThemePickerResult(requestCode, resultCode, data, context)
    }

    fun clearEditeStatus() {
        getClockLayer<BaseClockView>()?.clearEditeStatus()
    }

    private fun clearGalleryContent() {
        templateConfig?.lockscreenInfo?.wallpaperInfo?.galleryContent = ""
    }

    /**
     * magic_type is answered from the wallpaper layer; other keys go to EditCallback's default.
     */
    override fun getData(key: String, vararg params: Any?): Any? {
        if ("magic_type" == key) {
            return getWallpaperLayer<IWallpaperLayer>()?.currentMagicType()
        }
        return super<EditCallback>.getData(key, params)
    }

    fun updateHierarchyStatus(status: Int) {
        EditFragmentViewModel.getViewModel(editFragment)
            ?.updateHierarchyStatus(status)
    }

    /**
     * A missing clock counts as supporting hierarchy.
     */
    fun shouldEnableHierarchy(): Boolean {
        return getClockLayer<BaseClockView>()?.supportHierarchy()?:true &&
                DeviceUtil.isSupportHierarchyDevices() && !isInternationalGalleryOpen()
    }

    protected fun shouldOpenVideoDepth(): Boolean {
        return FileUtil.isSupportVideoDepth() && templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo == true
    }

    protected fun shouldEnableVideoDepthWithCloseStatus(): Boolean {
        return Wallpaper.isLivePhotoResource(templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)
                && FileUtil.isSupportVideoDepth() && !videoProcessedByAI
    }

    /**
     * Every code marks the template edited first, then handles its case, then forwards code and
     * value to the follow listener; code 71 with a value that is not a ColorSelectBean returns
     * before forwarding.
     */
    override fun onEdited(code: Int, value: Any?) {
        Log.i("Keyguard-Editor-BaseTemplateView", "onEdited: $code, $value $initFinish")
        markEdited()
        when (code) {
            71 -> {
                if (value !is ColorSelectBean) return
            }

            30 -> {
                // 30, a new wallpaper: non-image picks clear the change history, gallery content
                // is cleared, the wallpaper fields are replaced, super wallpapers lose their
                // subject, and the next color pick resets selection to auto.
                val wallpapers = value as WallpaperTypeInfo?
                if (wallpapers?.type != "image") {
                    EditFragmentViewModel.getViewModel(editFragment)
                        ?.templateChangeRecorder
                        ?.clearAllRecord()
                }
                clearGalleryContent()
                isWallpaperChanged = true
                onWallpaperSelected(wallpapers)
                clearSubjectWhenSuperWallpaper(wallpapers)
                shouldSetColorSelectionToAuto = true
                getClockLayer<BaseClockView>()?.resetStyleEditor()
            }

            35 -> {
                // 35 turns depth off (magic 0) and 36 turns it on (100000); both refresh the
                // foreground and the clock color.
                templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(0)
                setForegroundVisibleWithDepthVideo()
                resetClockFontColor()
            }

            36 -> {
                templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(100000)
                setForegroundVisibleWithDepthVideo()
                resetClockFontColor()
            }

            31 -> {
                depthVideoProgressDialog?.dismiss()
                // 31 carries the produced video path as a String.
                onDepthVideoProduced(value as String)
                resetClockFontColor()
            }

            37 -> {
                // 37: the video info takes the current bitmap and swaps places with the image
                // info; depth is chosen, the view switched, and transitionBackground used as a
                // placeholder, else the next first bind paints one.
                if (templateConfig?.lockscreenInfo?.wallpaperInfo != null &&
                    getWallpaperLayer<IWallpaperLayer>() is CombinedWallpaperView
                ) {
                    templateConfig?.lockscreenInfo?.wallpaperInfoForVideo?.currentWallpaper =
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper
                    val tempInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
                    templateConfig?.lockscreenInfo?.wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfoForVideo
                    templateConfig?.lockscreenInfo?.wallpaperInfoForVideo = tempInfo
                    if (shouldOpenVideoDepth()) {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(100000)
                    } else {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.resetMagicType("image to video: not depth video")
                    }
                    val combinedWallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
                    combinedWallpaperView.switchWallpaperView(
                        templateConfig?.lockscreenInfo?.wallpaperInfo!!,
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
                        null, false, false, null, false
                    )
                    val value = (transitionBackground
                        ?.let {
                            combinedWallpaperView
                                .setBackgroundDrawable(BitmapDrawable(resources, it))
                            true
                        } == true)
                    if (!value) {
                        needResetBackground = true
                    } else {
                        needRemoveBackground = true
                    }
                    startForcePlayerWithDepthVideo("img to video")
                    getClockLayer<BaseClockView>()?.switchTips(false)
                    setLongClickListenerForLivePhoto()
                    resetClockFontColor()
                    Log.d("AIWallPaperManager", "video to image ${templateConfig?.lockscreenInfo?.wallpaperInfo}")
                }
                getClockLayer<BaseClockView>()?.resetStyleEditor()
            }

            38 -> {
                // 38 swaps the infos back; a subject with hierarchy enabled gets magic type 20000,
                // and the depth player stops.
                if (templateConfig?.lockscreenInfo?.wallpaperInfo != null &&
                    getWallpaperLayer<IWallpaperLayer>() is CombinedWallpaperView
                ) {
                    val tempInfo = templateConfig?.lockscreenInfo?.wallpaperInfoForVideo
                    templateConfig?.lockscreenInfo?.wallpaperInfoForVideo = templateConfig?.lockscreenInfo?.wallpaperInfo
                    templateConfig?.lockscreenInfo?.wallpaperInfo = tempInfo
                    if (templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject == true && shouldEnableHierarchy()) {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(20000)
                    }
                    setLongClickListenerForLivePhoto()
                    val combinedWallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
                    val value = (transitionBackground
                        ?.let {
                            combinedWallpaperView
                                .setBackgroundDrawable(BitmapDrawable(resources, it))
                            true
                        } == true)
                    if (!value) {
                        needResetBackground = true
                    } else {
                        needRemoveBackground = true
                    }
                    combinedWallpaperView.switchWallpaperView(
                        templateConfig?.lockscreenInfo?.wallpaperInfo!!,
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
                        null, false, false, null, false
                    )
                    depthVideoForegroundLayer?.visibility = View.GONE
                    stopForcePlayerWithDepthVideo()
                    getClockLayer<BaseClockView>()?.switchTips(true)
                    resetClockFontColor()
                    Log.d("AIWallPaperManager", " image to video ${templateConfig?.lockscreenInfo?.wallpaperInfo}")
                }
                getClockLayer<BaseClockView>()?.resetStyleEditor()
            }

            else -> {}
        }

        followSystemListener?.trigger(2, EditData(code, value))
    }

    protected fun resetClockFontColor() {
        getClockLayer<BaseClockView>()?.resetClockFontColor()
    }

    @SuppressLint("SetTextI18n")
    fun showProduceDepthVideoProgressDialog(progress: Int) {
        if (depthVideoProgressDialog == null) {
            val progressDialogView = inflate(getContext(), R.layout.kg_depth_video_progress_dialog_view, null)
            depthVideoProgressDialogPercent = progressDialogView.findViewById(R.id.depthVideoProgressDialogPercent)
            depthVideoProgressDialogProgress = progressDialogView.findViewById(R.id.depthVideoProgressDialogProgress)
            depthVideoProgressDialogPercent?.text = "$progress%"
            depthVideoProgressDialogProgress?.progress = progress
            depthVideoProgressDialog = AlertDialogBuilder(context, miuix.appcompat.R.style.AlertDialog_Theme_DayNight_Danger).apply {
                setView(progressDialogView)
                setCancelable(false)
                setNegativeButton(R.string.kg_dialog_apply_super_wallpaper_negative_button) { dialog, _ ->
                    if (videoSegmentAbility?.isSupport == true) {
                        // The ability offers no cancel call; dropping it makes the next
                        // production start with a fresh one.
                        videoSegmentAbility = null
                    } else {
                        produceVideoFastPlayer?.release()
                    }
                    dialog.dismiss()
                }
                setOnShowListener {
                    cancelDialogShow = true
                }
                setOnDismissListener {
                    cancelDialogShow = false
                }
            }.show()
        } else {
            depthVideoProgressDialogPercent?.text = "$progress%"
            depthVideoProgressDialogProgress?.progress = progress
            if (!depthVideoProgressDialog!!.isShowing) {
                depthVideoProgressDialog!!.show()
            }
        }
    }

    /**
     * Deletes the partial output, closes the dialog and sets hierarchy status 6.
     */
    fun interruptProduceDepthVideoProgressDialog(filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        depthVideoProgressDialog?.dismiss()
        EditFragmentViewModel.getViewModel(editFragment)?.updateHierarchyStatus(6)
    }

    private fun clearSubjectWhenSuperWallpaper(wallpaperTypeInfo: WallpaperTypeInfo?) {
        if (wallpaperTypeInfo?.type.equals("super_wallpaper")) {
            templateConfig?.lockscreenInfo?.wallpaperInfo?.subject = null
            templateConfig?.lockscreenInfo?.wallpaperInfo?.resetMagicType("clear subject")
        }
    }

    /**
     * Uses the small sensor bitmap when the resource type needs it and one exists.
     */
    protected fun getPositionInfo(wallpaperInfo: WallpaperInfo?): WallpaperPositionInfo? {
        val resourceType = wallpaperInfo?.resourceType
        val currentWallpaper = if (Wallpaper.needSmallSensorWallpaper(resourceType, context) && wallpaperInfo?.currentSmallSensorWallpaper != null) {
            wallpaperInfo.currentSmallSensorWallpaper
        } else {
            wallpaperInfo?.currentWallpaper
        }
        return getWallpaperLayer<IWallpaperLayer>()?.getPosition(currentWallpaper)
    }

    /**
     * Overwrites the wallpaper fields from the pick; position is cleared so it is computed again.
     */
    protected open fun onWallpaperSelected(wallpaperTypeInfo: WallpaperTypeInfo?) {
        templateConfig?.lockscreenInfo?.wallpaperInfo?.apply {
            currentWallpaper = wallpaperTypeInfo?.bitmap
            currentSmallSensorWallpaper = wallpaperTypeInfo?.sensorWallpaperPrams?.currentSmallSensorWallpaper
            resourceType = wallpaperTypeInfo?.type
            originResourcePath = wallpaperTypeInfo?.resourcePath
            source = wallpaperTypeInfo?.resourcePath ?: ""
            mask = wallpaperTypeInfo?.maskPath
            sensorWallpaperPrams = wallpaperTypeInfo?.sensorWallpaperPrams
            positionInfo = null
            isNeedDark = wallpaperTypeInfo?.isNeedDark ?: false
            val enableBlur = enableBlur
            // Blur stays on only if both the old info and the pick allow it, and the pick is
            // updated to match.
            this.enableBlur = (wallpaperTypeInfo?.enableBlur ?: false) && enableBlur
            wallpaperTypeInfo?.enableBlur = this.enableBlur
            isSupportLoop = wallpaperTypeInfo?.isSupportLoop ?: true
            videoType = wallpaperTypeInfo?.videoType ?: 0
            isAiGenerated = wallpaperTypeInfo?.isAiGenerated ?: false
        }
        templateConfig?.lockscreenInfo?.darkenWallpaper = null
        // The darkened wallpaper and the video counterpart are dropped with the new pick.
        templateConfig?.lockscreenInfo?.wallpaperInfoForVideo = null
        templateConfig?.lockscreenInfo?.wallpaperInfo?.isDirectGenerate =
            wallpaperTypeInfo?.isDirectGenerate ?: false
        templateConfig?.lockscreenInfo?.wallpaperInfo?.mattingMode =
            wallpaperTypeInfo?.mattingMode ?: 0
        templateConfig?.lockscreenInfo?.wallpaperInfo?.isSupportFullScreenAod =
            wallpaperTypeInfo?.isSupportFullScreenAod
        getWallpaperLayer<IWallpaperLayer>()?.onWallpaperSelected(wallpaperTypeInfo, fromWhereTag)
    }

    /**
     * The produced file becomes both the depth video and the origin resource, in depth mode.
     */
    private fun onDepthVideoProduced(videoPath: String?) {
        templateConfig?.lockscreenInfo?.wallpaperInfo?.depthVideo = videoPath
        templateConfig?.lockscreenInfo?.wallpaperInfo?.originResourcePath = videoPath
        templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo = true
        templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(100000)
        if (Wallpaper.isLivePhotoResource(templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)) {
            hierarchyBtn?.setCheckedOnly(true)
        }
        startForcePlayerWithDepthVideo("produced depth")
    }

    /**
     * Saves the subject bitmap and the layer's current position into the wallpaper info; the
     * position stays when the layer gives none.
     */
    protected open fun applyTemplateInfo() {
        miuiClockView?.applyTemplateInfo(templateConfig?.lockscreenInfo)

        templateConfig?.lockscreenInfo?.wallpaperInfo?.let {
            it.subjectBitmap = getSubjectInfo()?.bitmap
            val resourceType = it.resourceType
            val wallpaperBmp = if (Wallpaper.needSmallSensorWallpaper(resourceType, context) &&
                templateConfig?.lockscreenInfo?.wallpaperInfo?.currentSmallSensorWallpaper != null
            ) {
                templateConfig?.lockscreenInfo?.wallpaperInfo?.currentSmallSensorWallpaper
            } else {
                templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper
            }
            getWallpaperLayer<IWallpaperLayer>()?.getPosition(wallpaperBmp)?.let { pos ->
                it.positionInfo = pos
            }
        }
    }

    /**
     * 只有用户操作后才需要记录templateConfig变化。
     */
    fun markEdited() {
        // Only user operations count; before initFinish they set edited false, e.g. an edit 500 ms
        // after waitTemplateInit starts is not recorded.
        if (editFragment?.isUserOperation() == true) {
            edited = initFinish
        }
    }

    fun markClockTemplateChanged(isClockTemplateChanged: Boolean) {
        this.isClockTemplateChanged = isClockTemplateChanged
    }

    open fun onStart() {
        getWallpaperLayer<CombinedWallpaperView>()?.requestRender()
    }

    /**
     * Releases listeners, render, players and the worker thread, then destroys the clock.
     */
    open fun onDestroy() {
        val templateId = templateConfig?.lockscreenInfo?.clockInfo?.templateId
        Log.i(TAG, "Template $templateId Destroyed")
        removeClockLoadListener()
        setEditModeChangedListener(null)
        applyAnimationPerformer = null
        wallpaperPickerLauncher = null
        getWallpaperLayer<CombinedWallpaperView>()?.releaseRender()
        onCancelDialogNegativeClick = null
        Folme.clean(this)
        releaseFastPlayer()
        produceVideoFastPlayer?.release()
        worker?.quitSafely()
        dismissCancelDialog()
        getClockLayer<BaseClockView>()?.apply {
            destroy()
            resetAllBottomSheet()
        }
    }

    fun removeClockLoadListener() {
        getClockLayer<BaseClockView>()?.apply {
            removeClockLoadListener()
        }
    }

    open fun addMiuiClockViewInitListener(listener: Runnable) {
        getClockLayer<BaseClockView>()?.apply {
            addMiuiClockViewInitListener(listener)
        }
    }

    /**
     * Drops the filter sheet so the next click builds a new one.
     */
    open fun resetAllBottomSheet() {
        isDismissTemplateTitle = true
        wallpaperFilterAutoBottomSheet?.reset()
        wallpaperFilterAutoBottomSheet = null
        wallpaperFilterView = null
        getClockLayer<BaseClockView>()?.apply {
            resetAllBottomSheet()
        }
        combineEditListener?.onDismissKeyboard()
    }

    fun resetStyleEditor() {
        getClockLayer<BaseClockView>()?.apply {
            resetStyleEditor()
        }
    }

    private fun sheetMarginBottom(): Int {
        return getClockLayer<BaseClockView>()?.sheetMarginBottom() ?: 0
    }

    private fun initTemplateBean(miuiClockView: BaseClockView?, templateConfig: TemplateConfig) {
        miuiClockView?.initTemplateBean(templateConfig)
    }

    private fun exitEdite() {
        getClockLayer<BaseClockView>()?.apply {
            exitEdite()
        }
    }

    open fun getHideViewInScreenShot(): List<View>? {
        return getClockLayer<BaseClockView>()?.getHideViewInScreenShot()
    }

    open fun switchTips(isShowTips: Boolean) {
        getClockLayer<BaseClockView>()?.apply {
            switchTips(isShowTips)
        }
    }

    open fun hideAllFrame() {
        if (editable) {
            getClockLayer<BaseClockView>()?.apply {
                hideAllFrame()
            }
        }
    }

    open fun showAllFrame() {
        if (editable) {
            getClockLayer<BaseClockView>()?.apply {
                showAllFrame()
            }
        }
    }

    open fun scaleTipsIsVisible(isVisible: Boolean) {
        if (editable) {
            getClockLayer<BaseClockView>()?.apply {
                scaleTipsIsVisible(isVisible)
            }
        }
    }

    private fun exitEditFrame() {
        getClockLayer<BaseClockView>()?.apply {
            exitEditFrame()
        }
    }

    fun setExtraParameters(extraParameters: Bundle?) {
        getClockLayer<BaseClockView>()?.apply {
            setExtraParameters(extraParameters)
        }
    }

    /**
     * 背景图 paletter change
     */
    protected open fun checkColorModesChanged(bitmapParam: Bitmap?, cropped: Boolean) {
        // Computes on the default dispatcher and compares on the calling one; an equal result is
        // ignored.
        EditorActivityViewModel.getCoroutineScope(context).launch {
            val newColorModes = withContext(Dispatchers.Default) {
                bitmapParam?.let { checkColorModesData(it, cropped) }
            }
            if (newColorModes != null && newColorModes != colorModes) {
                colorModes = newColorModes
                onColorModesChanged(newColorModes)
            }
        }
    }

    /**
     * On pads, crops to the gesture position rect when it lies inside the bitmap; e.g. a rect
     * right of 1200 on a 1080 px wide bitmap keeps the full bitmap.
     */
    internal fun getActualBitmap(bitmapParam: Bitmap?): Bitmap? {
        if (bitmapParam == null) {
            Log.d(TAG, "getActualBitmap bitmap is null")
            return null
        }
        if (DeviceUtil.isPad()) {
            val wallpaperView = getWallpaperLayer<IWallpaperLayer>() as? CombinedWallpaperView
            wallpaperView?.gestureManager?.getPositionRect(bitmapParam)?.let { rectF ->
                val bitmapWidth = bitmapParam.width
                val bitmapHeight = bitmapParam.height
                Log.d(TAG, "rectF=$rectF bitmap.width=$bitmapWidth bitmap.height=$bitmapHeight")
                // Crop only when the position rect lies within the bitmap
                if (!(bitmapWidth < rectF.right || bitmapHeight < rectF.bottom)) {
                    val actualWallpaperBitmap = BitmapUtil.cropBitmap(
                        bitmapParam,
                        rectF.left.toInt(),
                        rectF.right.toInt(),
                        rectF.top.toInt(),
                        rectF.bottom.toInt()
                    )
                    if (actualWallpaperBitmap != null) {
                        return actualWallpaperBitmap
                    }
                }
            }
        }
        return bitmapParam
    }

    open fun resetColorModes() {
        (colorModes)?.let {
            onColorModesChanged(it)
        }
        checkColorModesChanged(
            templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
            false
        )
    }

    /**
     * A dual clock keeps its own wallpaper color mode; the scale hint color is always updated.
     */
    protected open fun onColorModesChanged(colorModes: ColorModes) {
        if (!isDualClock) miuiClockView?.setColorMode(colorModes.wallpaper)
        miuiClockView?.setScaleTipsColorMode(colorModes.scaleHint)
    }

    /**
     * Runs only with TalkBack on a pad or large fold; every sheet closes without the title fading
     * back.
     */
    open fun inTalkBackCloseDialogs(vararg dialog: AutoBottomSheet) {
        val autoSheets = getClockLayer<BaseClockView>()?.getAutoBottomSheetList()
        val isTalkBackMode =
            TalkBackUtil.isTalkBackEnabled((context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager))
        if (isTalkBackMode && (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context))) {
            autoSheets?.forEach {
                isDismissTemplateTitle = false
                it?.dismiss()
            }
            isDismissTemplateTitle = false
            wallpaperFilterAutoBottomSheet?.dismiss()
            getClockLayer<BaseClockView>()?.resetSpecialBottomSheet(true)
        }
    }

    protected open fun applyPrimaryMode() {
        getClockLayer<BaseClockView>()?.applyPrimaryMode()
    }

    protected open fun applySecondaryMode() {
        getClockLayer<BaseClockView>()?.applySecondaryMode()
    }

    protected open fun createColorPickHandler(): ColorPickHandler? {
        (getClockLayer<BaseClockView>()?.createColorPickHandler()
            ?: return null).let { return it }
    }

    protected open fun createAutoColorPicker(): AutoColorPicker? {
        return getClockLayer<BaseClockView>()?.createAutoColorPicker()
    }

    /**
     * Doodle leaves out the cutout layer.
     */
    open fun aboveWallpaperLayers(): List<View> {
        val baseClockView = getClockLayer<BaseClockView>()
        val isDoodle = getTemplateId() == "doodle"
        return if (isDoodle) {
            listOfNotNull(
                baseClockView?.getBackContentLayer(),
                baseClockView?.getForeContentLayer(),
            )
        } else {
            listOfNotNull(
                baseClockView?.getBackContentLayer(),
                getHierarchyLayer(),
                baseClockView?.getForeContentLayer(),
            )
        }
    }

   /**
    * The cutout layer is included even for doodle.
    */
   open val layersForScreenshot: List<View>
        get() {
            val baseClockView = getClockLayer<BaseClockView>()
            return listOfNotNull(
                baseClockView?.getBackContentLayer(),
                getHierarchyLayer(),
                baseClockView?.getForeContentLayer(),
            )
        }

    /**
     * The bar is rebuilt before entering full screen.
     */
    open fun onForwardTransitionComplete() {
        refreshBar()
        enterFullScreen()
    }

    open fun onBackwardTransitionStart() {
        exitFullScreen(false)
    }

    protected open fun clearEditeFocus() {
    }

    private fun updateEditorTime() {
        getClockLayer<BaseClockView>()?.realtimeEditor?.onTimeUpdate()
    }

    private fun handleDoodleTemplate(isAppearing: Boolean, currentTemplateId: String?) {
        if (isAppearing && previousTemplateId != "doodle") {
            // Save previous magic type when entering doodle template 
            previousMagicType = getWallpaperLayer<IWallpaperLayer>()?.currentMagicType() ?: 0
        }

        if (isAppearing) {
            // Disable glass shader when entering doodle template
            getWallpaperLayer<IWallpaperLayer>()?.switchGlassShader(0, null)
        } else if (previousTemplateId == "doodle" &&
                    currentTemplateId != "doodle") {
            // Restore previous magic type when leaving doodle template
            getWallpaperLayer<IWallpaperLayer>()?.switchGlassShader(previousMagicType, null)
        }
    }

    protected open fun onPositionInfoChanged() {
    }

    open fun updateHierarchyButton(type: Int) {

    }

    /**
     * Preview views skip registration, and unregistering skips them too, so the two stay paired.
     */
    private fun registerTimeUpdateBroadcast() {
        Log.i(TAG, "registerTimeUpdateBroadcast: editable=$editable")
        if (!editable) return

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        try {
            context.registerReceiver(timeUpdateReceiver, filter)
        } catch (e: Exception) {
            Log.e(TAG, "registerTimeUpdateBroadcast: ", e)
        }
    }

    private fun unRegisterTimeUpdateBroadcast() {
        Log.i(TAG, "unRegisterTimeUpdateBroadcast: editable=$editable")
        if (!editable) return

        try {
            context.unregisterReceiver(timeUpdateReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "unRegisterTimeUpdateBroadcast: ", e)
        }
    }

    protected open fun initHierarchyButton(primaryButtonBar: TemplateButtonBar) {
    }

    open fun getSubjectInfo(): SegmentInfo? {
        return null
    }

    fun isCreateForScreenShot(): Boolean {
        return context is DeviceScreenshotHelper.ScreenshotContext
    }

    protected open fun createDepthVideoForegroundLayer(context: Context, config: TemplateConfig?, forPreview: Boolean): View? {
        return null
    }

    protected open fun createHierarchyLayer(context: Context, config: TemplateConfig?): View? {
        return null
    }

    /**
     * Replaces the lockscreen wallpaper info, redraws the layer with it and paints the bitmap as a
     * center-cropped background; a null info does nothing.
     */
    fun updateWallPaper(info: WallpaperInfo?) {
        if (info != null) {
            templateConfig?.lockscreenInfo?.wallpaperInfo = info
            getWallpaperLayer<IWallpaperLayer>()?.let {
                if (it is CombinedWallpaperView) {
                    it.switchWallpaperView(
                        templateConfig!!.lockscreenInfo!!.wallpaperInfo!!,
                        templateConfig!!.lockscreenInfo!!.wallpaperInfo!!.currentWallpaper,
                        null,
                        false,
                        false,
                        null,
                        editable
                    )
                    val currentWallpaper = templateConfig!!.lockscreenInfo!!.wallpaperInfo!!.currentWallpaper
                    if (currentWallpaper != null) {
                        it.setBackgroundDrawable(CenterCropDrawable(currentWallpaper))
                    }
                }
            }
        }
    }

    open fun initAIWallPaperManager() {

    }

    open fun addAIGenerateButton() {

    }

    open fun onStop() {

    }

    open fun startCheckDepthVideoAvoid() {
    }

    override fun onClockBeanChange(bean: ClockBean?, flag: Boolean) {
    }

    override fun onDualClockChange(dualClock: Boolean) {
    }

    override fun onMiuiClockInfoChange(bean: ClockBean?, flag: Boolean) {
    }

    fun updataClockConfig(newConfig: Configuration) {
        getClockLayer<BaseClockView>()?.dispatchConfigurationChanged(newConfig)
        onConfigurationChanged(newConfig)
    }

    /**
     * Final, so the screen-size hooks always run. Editable views re-center, restart video playback
     * for video wallpapers and reset bottom sheets on a later turn; any discard dialog is
     * dismissed.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onScreenSizeChanged(newConfig)
        if (editable) {
            if (!DeviceUtil.isPhone()) {
                ActivityUIAdapter.correctActivityResource(context)
            }
            updatePivot()
            if (!isDualClock) {
                onScreenSizeChangedWhenEditable(newConfig)
            }
            colorPickHandler?.onConfigurationChanged()
            // Home info is used only when this layer shows the home wallpaper and it does not
            // follow the lock one.
            val wallpaperInfo = if (getWallpaperInfo()?.infoType == WallpaperInfoType.HOME_WALLPAPER && !homeFollowWapper)
                templateConfig?.homeInfo?.wallpaperInfo
            else
                templateConfig?.lockscreenInfo?.wallpaperInfo
            if (wallpaperInfo != null && wallpaperInfo.resourceType.equals("video")) {
                val view = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
                view.switchWallpaperView(
                    wallpaperInfo,
                    wallpaperInfo.currentWallpaper,
                    null,
                    false,
                    false
                )
                val clockSupportsDepthVideo = getClockLayer<BaseClockView>()?.supportHierarchy() ?: false
                val currentWallpaper = wallpaperInfo.currentWallpaper
                if (currentWallpaper != null) {
                    view.setBackgroundDrawable(CenterCropDrawable(currentWallpaper))
                }
                // handle depth video
                if (MagicType.isDepthVideo(wallpaperInfo.magicType) && clockSupportsDepthVideo) {
                        startForcePlayerWithDepthVideo(wallpaperInfo.depthVideo, true, isSelect(), "config_changed_" + (getWallpaperInfo()?.infoType ?: null) + "_show")
                } else if (wallpaperInfo.isDepthVideo && clockSupportsDepthVideo) {
                    startForcePlayerWithDepthVideo(wallpaperInfo.originResourcePath, false, isSelect(), "config_changed_" + (getWallpaperInfo()?.infoType ?: null) + "_hide")
                } else {
                    // Handle normal video
                    startForcePlayerWithNormalVideo(wallpaperInfo.originResourcePath, isSelect(), "config_changed_" + (getWallpaperInfo()?.infoType ?: null) + " normal")
                }
            }
            post { resetAllBottomSheet() }
        }
        dismissCancelDialog()
    }

    protected open fun onScreenSizeChanged(newConfig: Configuration) {
        getClockLayer<BaseClockView>()?.onScreenSizeChanged(newConfig)
        val templateY = this.editFragment?.combineEditView?.getCombineEditorViewY() ?: return
        primaryButtonBar?.updateTemplateTitle(templateY)
    }

    protected open fun onScreenSizeChangedWhenEditable(newConfig: Configuration) {
        getClockLayer<BaseClockView>()?.onScreenSizeChangedWhenEditable(newConfig)
        val templateY = this.editFragment?.combineEditView?.getCombineEditorViewY() ?: return
        this.primaryButtonBar?.resetMarginTop(templateY)
    }

    /**
     * The vertical pivot is offset by an integer resource.
     */
    private fun updatePivot() {
        pivotX = width * 1.0f / 2
        pivotY = height * 1.0f / 2 + resources.getInteger(R.integer.kg_combine_edit_template_offset_y)
    }

    /**
     * Lock layers count as selected at 0, others at 1; no view model gives false.
     */
    protected fun isSelect(): Boolean {
        val viewModel = EditFragmentViewModel.getViewModel(editFragment)
        return if (getWallpaperInfo()?.infoType == WallpaperInfoType.LOCK_WALLPAPER)
            viewModel?.selectTemplate == 0
        else
            viewModel?.selectTemplate == 1
    }

    open fun editingTemplateActionBeforeTakeScreenshot() {

    }

    protected open fun getFilterBottomSheetAlignModel(): Int {
        return 1280
    }

    override fun beforeApply() {
    }

    protected open fun getForeClock(): MiuiClockView? {
        return null
    }

    /**
     * Returns the crop and whether it is a different object from the source; null without a bitmap
     * or crop rect.
     */
    suspend fun getCurCropWallpaper(): Pair<Bitmap?, Boolean>? = withContext<Pair<Bitmap?, Boolean>?>(Dispatchers.Default) {
        val wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
        val bitmap = wallpaperInfo?.currentWallpaper
        if (null == bitmap) {
            return@withContext null
        }
        val cropRect = getWallpaperLayer<IWallpaperLayer>()?.gestureManager?.getCropRectF(bitmap, false)
            ?: return@withContext null
        val cropBitmap = BitmapUtil.cropBitmap(
            bitmap,
            cropRect.left.toInt(),
            cropRect.right.toInt(),
            cropRect.top.toInt(),
            cropRect.bottom.toInt()
        )
        Pair(cropBitmap, cropBitmap != bitmap)
    }
}
