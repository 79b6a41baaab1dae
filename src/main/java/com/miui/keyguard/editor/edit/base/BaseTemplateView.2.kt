package com.miui.keyguard.editor.edit.base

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

/**
 * Base view for a lock screen template editor. It is a rounded FrameLayout and takes the callbacks
 * for navigation, editing, wallpaper, apply, clock and AI wallpaper itself.
 */
abstract class BaseTemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), EditorActivity.NavigationActionListener, EditCallback,
    WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {
    private var aiGenerateBtn: KgVisualCheckBox? = null
    private var alertDialog: AlertDialog? = null
    private var applyAnimationPerformer: ExitAnimationPerformer? = null
    private var applyTransition: TemplateApplier.ApplyCallback? = null
    private var applying: Boolean = false
    private var autoColorPicker: AutoColorPicker? = null
    private var cancelDialogShow: Boolean = false
    private var colorModes: ColorModes? = null
    private var colorPickHandler: ColorPickHandler? = null
    private var combineEditListener: CombineEditListener? = null
    private var customFontColorBottomSheet: AutoBottomSheet? = null
    private var depthPresetDownloadBtn: DepthPresetDownloadButton? = null
    private var depthVideoForegroundLayer: View? = null
    private var depthVideoProgressDialog: AlertDialog? = null
    private var depthVideoProgressDialogPercent: TextView? = null
    private var depthVideoProgressDialogProgress: ProgressBar? = null
    private var dynamicSwitchBtn: DynamicSwitchButton? = null
    private var editFragment: EditFragment? = null
    private var editModeChangedListener: EditModeChangedListener? = null
    private var filterBtn: KgVisualCheckBox? = null
    private var followSystemListener: FollowSystemListener? = null
    private var from: Int = 0
    private var hierarchyBtn: KgVisualCheckBox? = null
    private var hierarchyEnable: Boolean = false
    private var hierarchyLayer: View? = null
    private var homeWallpaperLayer: View? = null
    private var initFinish: Boolean = false
    private var isAnimLayer: Boolean = false
    private var isAodDialogTemplate: Boolean = false
    private var isAutoDownload: Boolean? = null
    private var isCallingFromKeyguard: Boolean = false
    private var isChangedTimeMagic: Boolean = false
    private var isCheckBtn: Boolean = false
    private var isClockTemplateChanged: Boolean = false
    private var isDarkWallpaper: Boolean = false
    private var isEditHierarchy: Boolean = false
    private var isEditTransition: Boolean = false
    private var isEnterSecond: Boolean = false
    private var isExit: Boolean = false
    private var isGalleryOpened: Boolean = false
    private var isHistoryTemplate: Boolean = false
    private var isPositionInfoChanged: Boolean = false
    private var isPreset: Boolean? = null
    private var isStopped: Boolean = false
    private var isWallpaperChanged: Boolean = false
    /**
     * Volatile so writes on one thread are visible to reads on another.
     */
    @Volatile
    private var loadingView: EditorLoadingView? = null
    private var maskView: View? = null
    internal var miuiClockView: BaseClockView? = null
    private var navigationCallback: Consumer<*>? = null
    private var needRemoveBackground: Boolean = false
    private var needResetBackground: Boolean = false
    private var onCancelDialogNegativeClick: Function0<Unit>? = null
    private var originConfig: CommonConfig? = null
    private var originVideoStatus: Int = 0
    private var presetButtonGroup: View? = null
    private var previousMagicType: Int = 0
    internal var primaryButtonBar: TemplateButtonBar? = null
    internal var produceDepthVideoTime: Long = 0L
    internal var produceVideoFastPlayer: FastPlayer? = null
    private var shouldSetColorSelectionToAuto: Boolean = false
    private var successUpdateClockView: Boolean = false
    private var templateConfig: CommonConfig? = null
    private var templateTitle: TextView? = null
    private var topButtonBar: FrameLayout? = null
    @Volatile
    private var transitionBackground: Bitmap? = null
    private var videoProcessedByAI: Boolean = false
    internal var videoSegmentAbility: VideoSegmentAbility? = null
    private var wallpaperFilterAutoBottomSheet: AutoBottomSheet? = null
    private var wallpaperFilterView: WallpaperFilterView? = null
    private var wallpaperHasChanged: Boolean = false
    private var wallpaperLayer: View? = null
    private var wallpaperPickerLauncher: WallpaperEditor.WallpaperPickerLauncher? = null
    private var worker: HandlerThread? = null
    private var isDismissTemplateTitle: Boolean = true
    private var allowToClickDynamicSwitchBtn: Boolean = true
    private var wallpaperEditor: WallpaperEditor = WallpaperEditor(this)
    internal var editable: Boolean = true
    private var templateSource: Long = -2L
    /**
     * Read once at construction. Later changes to dual clock availability are not seen.
     */
    private var isDualClock: Boolean = DualClockManager.isDualClockAvailable(context)
    private val timeUpdateReceiver: TimeUpdateReceiver = TimeUpdateReceiver()
    private var wallpaperFilterBottomSheetHeight: Int =
        context.resources.getDimensionPixelOffset(R.dimen.kg_wallpaper_filter_bottom_sheet_height)
    private var state: Int = 3

    // Disables the filter button when the wallpaper layer can't be scaled.
    internal val checkRunnable: () -> Unit? = {
        if (getWallpaperLayer<IWallpaperLayer>()?.scaleable == false) {
            // Only an explicit false disables the button. A missing layer gives null and falls
            // through to the else branch.
            getFilterBtn()?.disable()
        } else {
            setCheckBtn(false)
            // The filter button stays unclickable while the gallery is open.
            getFilterBtn()?.isClickable = !isGalleryOpened()
            Unit
        }
    }
    private var fastPlayerManager: FastPlayerManager = FastPlayerManager()
    /**
     * Captured when the view is built, not re-read later.
     */
    private var trackId: String? = EditorActivity.getTackId()
    private var previousTemplateId: String? = ""
    private val templateApi: TemplateApi = TemplateApi.getInstance(context)
    private var pickColorFirst: AtomicBoolean = AtomicBoolean(false)
    /**
     * The cast needs the wallpaper layer to be a CombinedWallpaperView, and it throws for anything
     * else, including null.
     */
    private val removeBackgroundRunnable: Runnable = Runnable {
        (getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView).setBackgroundDrawable(null)
    }
    private val wallpaperChangedListener: WallpaperChangedListener = object : WallpaperChangedListener {
        override fun onChanged(matrix: Matrix) {
            // The magic type falls back to 0 when any link in the template config chain is null.
            val glassMatrix = obtainGlassMatrix(
                matrix,
                getTemplateConfig()?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
            )
            val type = getWallpaperInfo()?.infoType
            Log.d(
                "Keyguard-Editor-BaseTemplateView",
                "matrix is $matrix,new matrix is $glassMatrix $type"
            )
            // A null glass matrix is dropped, and nothing is sent to followSystemListener.
            if (glassMatrix != null) {
                // Posting runs trigger on the view's message queue after the current work, not
                // inside the matrix callback.
                post {
                    followSystemListener?.trigger(1, glassMatrix)
                }
            }
        }
    }
    private val fontStyleEditCallback: FontStyleEditCallback = object : FontStyleEditCallback {
        override fun getFontStyleView(): View {
            // Falls back to an empty View so callers always get a non-null view.
            return getClockLayer<BaseClockView>()?.getFontStyleContentView() ?: View(context)
        }
    }

    init {
        // Pivot at half the display height, not the view height. A 2400 px tall display gives
        // pivotY 1200f.
        pivotY = (DeviceUtil.currentDisplaySize(context).height() / 2).toFloat()
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        layoutParams = params
        ViewUtil.setSmoothCornerEnabled(this, true)
        // With clipToOutline, children are clipped to the rounded outline too.
        outlineProvider = RoundOutlineProvider(resources.getDimension(R.dimen.kg_template_view_radius))
        clipToOutline = true
        loadGalleryOpenedIfNeed()
    }

    /**
     * The context, foreground layer and view are held through weak references, so a pending
     * first-frame callback does not keep them alive.
     */
    internal val normalVideoFirstFrame: FirstFrameCallBack = FirstFrameCallBack(
        WeakReference(context),
        WeakReference(depthVideoForegroundLayer),
        WeakReference(this)
    )
    internal val depthVideoFirstFrameCallBack: DepthFirstFrameCallBack =
        DepthFirstFrameCallBack(WeakReference(this))
    private val dynamicSwitchCallback: DynamicSwitchCallback = object : DynamicSwitchCallback {
        override fun removeDownloadButton() {
            // The flag is set before hiding, so a download that finishes later does not run its
            // success callback.
            getDepthPresetDownloadBtn()?.downloadManager?.downloadSuccessCallbackSuppressed = true
            getDepthPresetDownloadBtn()?.visibility = View.GONE
            if (getDepthPresetDownloadBtn()?.status == 1) {
                getDepthPresetDownloadBtn()?.updateDownloadStatus(1)
            }
        }

        override fun showDynamicSwitchButton() {
            getDynamicSwitchBtn()?.visibility = View.VISIBLE
        }

        override fun removeDynamicSwitchButton() {
            getDynamicSwitchBtn()?.visibility = View.GONE
        }
    }

    private inner class TimeUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            // TextUtils.equals accepts a null action. Any action other than a tick or a time
            // change is ignored.
            if (TextUtils.equals(action, Intent.ACTION_TIME_TICK) || TextUtils.equals(
                    action,
                    Intent.ACTION_TIME_CHANGED
                )
            ) {
                updateEditorTime()
            }
        }
    }

    private fun produceDepthVideo() {
        Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: ")
        val srcFilePath: String? = templateConfig?.lockscreenInfo?.wallpaperInfo?.originResourcePath
        // An empty or null source path means there is nothing to process.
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
        // The output name keeps the full source name. For example, "clip.mp4" becomes
        // "clip.mp4_out.mp4".
        val destFileName: String = file.name + "_out.mp4"
        val destFile: File = File(destFolder, destFileName)
        // Clears the whole output folder first, so files from an earlier run are gone before new
        // output is written.
        FileUtil.deleteFolder(destFile.parent)
        // The folder is then recreated. An empty parent path is skipped.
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
            // Created once and then reused. It holds the application context, not this view's
            // context.
            videoSegmentAbility = VideoSegmentAbility(context.applicationContext)
        }
        // A local copy lets the null check and isSupport() apply to one stable reference.
        val videoSegmentAbility: VideoSegmentAbility? = videoSegmentAbility
        if (videoSegmentAbility != null && videoSegmentAbility.isSupport()) {
            Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: videoSegmentAbility support")
            val output: ParcelFileDescriptor = ParcelFileDescriptor.open(
                destFile,
                ParcelFileDescriptor.MODE_CREATE or
                    ParcelFileDescriptor.MODE_READ_WRITE
            )
            val input: ParcelFileDescriptor = ParcelFileDescriptor.open(
                File(srcPath),
                ParcelFileDescriptor.MODE_READ_ONLY
            )
            val callback: FastPlayerListener =
                FastPlayerListener { status, mode, time ->
                    Log.d(
                        "Keyguard-Editor-BaseTemplateView",
                        "produceDepthVideo: videoSegmentAbility playerModeChange"
                    )
                    handleProduceVideoCallback(destPath, status, mode, time)
                }
            // Production runs through Task.submit, not on the calling thread. The field is read
            // again when the task runs.
            Task.submit {
                this.videoSegmentAbility?.produceAlphaVideo(input, output, callback)
            }
        } else {
            Log.d("Keyguard-Editor-BaseTemplateView", "produceDepthVideo: videoSegmentAbility not support")
            // Any earlier player is released before a new one replaces it, so only one producer is
            // held.
            produceVideoFastPlayer?.release()
            produceVideoFastPlayer = FastPlayer(context)
            produceVideoFastPlayer?.initializeModel("XXX")
            produceVideoFastPlayer?.addDataSource(context, Uri.parse(srcPath), 0)
            produceVideoFastPlayer?.set_callback { status, mode, time ->
                Log.d(
                    "Keyguard-Editor-BaseTemplateView",
                    "produceDepthVideo: playerModeChange"
                )
                // Both paths report to handleProduceVideoCallback with the same destination path.
                handleProduceVideoCallback(destPath, status, mode, time)
            }
            produceVideoFastPlayer?.produceAlphaVideo(destPath)
        }
    }

    companion object {
        /**
         * Stored in the companion, so every BaseTemplateView in the process shares one value.
         */
        private var edited: Boolean = false
    }
}
