/*
 * Shows the lock-screen and home-screen edit views side by side in one horizontal strip and lets
 * the user swipe between them, tap into and out of a preview mode, dim for a bottom sheet, and
 * play an exit animation. init must run before any other call, because it builds the touch
 * manager, the adapter and both holders that later code uses with !!. Touches go through
 * dispatchTouchEvent, which sends each event either to the children or to springTouchManager;
 * scroll status, taps and bottom-sheet callbacks then move the views. All of these paths share
 * templateStatus, selectOffset, previewOffset and inAnim. Layout reads those values, and any
 * animation in progress blocks both touch and layout.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isVisible
import com.miui.keyguard.editor.CommonEditorActivity
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.base.TransitionLayer
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.base.getDefaultConfig
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty
import miuix.core.util.MiuixUIUtils

/**
 * Registers itself as a scroll listener in init, so its own onScroll and onPageSelect receive the
 * statuses that onScrollStatusChanged sends out. As an ExitAnimationPerformer it can also be one
 * stage in a chain of exit animations.
 */
class CombineEditView(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs), OnScrollStatusChanged, ExitAnimationPerformer {

    /**
     * A set, so adding the same listener twice has no effect. init adds this view itself.
     */
    private val scrollListeners = mutableSetOf<OnScrollStatusChanged>()

    /**
     * Valid indices are only 0 and 1. Any other value is logged and gives null. Before init fills
     * editHolders, the result is also null.
     */
    private fun getEditView(viewType: Int): View? {
        return if (viewType < 0 || viewType >= 2) {
            Log.e("CombineEditView", "getEditView: error viewType=$viewType")
            null
        } else editHolders[viewType]?.itemView
    }

    /**
     * Counts only the onTemplateReady calls made while templateStatus is -1. The &&
     * short-circuits, so calls made after loading has ended never increment it.
     */
    private val templateReadyCount = AtomicInteger(0)
    
    /**
     * init attaches this object to each holder's item view, so the child views report
     * bottom-sheet, keyboard and template-ready events back through it.
     */
    private val combineEditListener = object : CombineEditListener {
        override fun onShowBottomSheet() {
            animToDialog(true)
        }

        // Compares the new configuration with the last orientation and width recorded here, then
        // stores the new ones so the next call compares against them. For example, rotating from
        // portrait to landscape while templateStatus is 2 sets the flag, and the later
        // animToDialog(false) resets state instead of animating.
        override fun onDismissBottomSheetForScreenChange(newConfig: Configuration) {
            val newOrientation: Int = newConfig.orientation
            val newScreenWidthDp = newConfig.screenWidthDp
            Log.d("CombineEditView", "onDismissBottomSheetForScreenChange, orientation: " + orientation + ", newOrientation: " + newOrientation + ", screenWidthDp: " + screenWidthDp + ", newScreenWidthDp=" + newScreenWidthDp + ", templateStatus: " + templateStatus)
            if (orientation != newOrientation || screenWidthDp != newScreenWidthDp) {
                // When the screen did not change, the flag keeps its earlier value. Only
                // resetAnimationStatus clears it.
                dismissDialogWhenScreenChange = templateStatus == 2
            }
            orientation = newOrientation
            screenWidthDp = newScreenWidthDp
        }

        override fun onDismissBottomSheet() {
            animToDialog(false)
        }

        // Acts only while a screen-change dismissal is pending. The reset puts the dialog fields
        // in the hidden state and clears the flag.
        override fun onDismissKeyboard() {
            if (dismissDialogWhenScreenChange) {
                Log.d("CombineEditView", "resetAnimationStatus for dismiss Keyboard")
                resetAnimationStatus(false)
            }
        }

        override fun getCurrentSelect(): Int {
            return getSelectIndexByOffset()
        }

        // Both views wait for template init on every call. Loading ends on the fourth call that
        // arrives while the status is -1. Cancelling loadingJob stops the spinner from appearing
        // if the 400 ms delay in init has not yet passed.
        override fun onTemplateReady(id: Int) {
            Log.d("CombineEditView", "onTemplateReady: templateStatus=$templateStatus count=${templateReadyCount.get()} id=$id")
            getLockTemplateView()?.waitTemplateInit()
            getHomeTemplateView()?.waitTemplateInit()
            
            if (templateStatus == -1 && templateReadyCount.incrementAndGet() == 4) {
                loadingJob?.cancel()
                // The status becomes 0 only inside this coroutine, so dispatchTouchEvent keeps
                // swallowing every touch until the spinners are hidden. The forward transition
                // runs last.
                EditFragmentViewModel.getCoroutineScope(context).launch {
                    Log.d("CombineEditView", "onTemplateReady: templateStatus=$templateStatus end loading")
                    (context as? EditorActivity)?.setApplyButtonEnabled(true)
                    getLockTemplateView()?.hideLoading()
                    getHomeTemplateView()?.hideLoading()
                    templateStatus = 0
                    performForwardTransition()
                }
            }
        }
    }

    fun addOnScrollStatusListener(listener: OnScrollStatusChanged) {
        scrollListeners.add(listener)
    }

    override fun onScroll(dx: Int) {
    }

    /**
     * Status 0 stores the selected page in the view model and snaps selectOffset to that page's
     * exact value. In normal mode it also shows the selected view's button bar fully and hides the
     * other. Status 1 only shows the lock view's title text. After that, every status is sent on
     * to each registered listener.
     */
    fun onScrollStatusChanged(status: Int) {
        if (status == 0) {
            editViewModel?.selectTemplate = springTouchManager?.selectViewPosition ?: 0
            selectOffset = getSelectOffsetInit()
            if (templateStatus == 0) {
                val isLock = springTouchManager?.selectViewPosition == 0
                getLockTemplateView()?.onShowButtonBar(if (isLock) 1f else 0f)
                getHomeTemplateView()?.onShowButtonBar(if (isLock) 0f else 1f)
            }

            scrollListeners.forEach {
                it.onScroll(status)
                springTouchManager?.let { manager -> onPageSelect(manager.selectViewPosition) }
            }
        }
        if (status == 1) {
            getLockTemplateView()?.onShowTitleText()
        }
        scrollListeners.forEach { it.onScroll(status) }
    }

    /**
     * The negative distance from the scaled template's top to the status bar. For example,
     * editTemplateTop 300 with a status bar of 80 gives -220, so at full dialog progress the
     * selected template moves up by 220 px.
     */
    fun getDialogOffset(): Int = (-(editTemplateTop - MiuixUIUtils.getStatusBarHeight(context))).toInt()

    private val selectTemplateRectF = RectF()
    private val unselectTemplateRectF = RectF()
    /**
     * The dialog value animation in progress. It is cleaned before a new one starts and set back
     * to null when one completes or state is reset.
     */
    private var dialogAnim: IStateStyle? = null
    private var editTemplateTop = 0f


    /**
     * True from the start of a show animation and false from the start of a hide. The volatile
     * marker lets other threads read the latest value.
     */
    @Volatile
    internal var dialogInShow = false

    /**
     * Dialog progress from 0 (no dim) to 1 (fully shifted and faded). It is updated on each
     * animation frame, so a reversed animation resumes from where the last one stopped.
     */
    @Volatile
    internal var dialogProcess = 0f
    /**
     * Set when the screen changes while the dialog dim is shown. It makes the next hide or
     * keyboard dismissal reset state instead of animating.
     */
    private var dismissDialogWhenScreenChange = false

    /**
     * Runs only for a show from normal state (0) or a hide from dimmed state (2); any other call
     * does nothing. It animates process from the current dialogProcess, moves the selected view by
     * anchorOffset × process and fades the other view to 1 − process.
     */
    private fun animToDialog(isShow: Boolean) {
        if ((templateStatus == 0 && isShow) || (templateStatus == 2 && !isShow)) {
            // The screen changed while dimmed, so the fields are reset to the hidden state without
            // animating. A relayout then puts the views back at their normal positions.
            if (!isShow && dismissDialogWhenScreenChange) {
                Log.d("CombineEditView", "animToDialog: cancel for screen changed")
                resetAnimationStatus(isShow)
                requestLayout()
                return
            }
            // Setting inAnim makes dispatchTouchEvent swallow touches and onLayout return early
            // until animComplete clears it.
            inAnim = true
            dialogInShow = isShow

            val anchorOffset = getDialogOffset()
            // The selected view, judged by offset, is the one that slides up. The other is the one
            // that fades.
            val (startViewHolder, endViewHolder) = if (selectLockByOffset()) {
                getLockTemplateView()!! to getHomeTemplateView()!!
            } else {
                getHomeTemplateView()!! to getLockTemplateView()!!
            }

            dialogAnim?.let {
                Folme.clean(it)
            }

            val (startProcess, endProcess, endStatus) = if (isShow) {
                Triple(dialogProcess, 1f, 2)
            } else {
                // A finished show leaves the other view with alpha 0 and isVisible false (GONE),
                // so it must be made visible again before it can fade back in.
                endViewHolder.visibility = View.VISIBLE
                Triple(dialogProcess, 0f, 0)
            }

            // A cancelled animation changes nothing and leaves the values from the last frame. On
            // completion of a show (endProcess 1), the other view ends at alpha 0 and is hidden,
            // the status becomes 2 and the selected view sits at the full anchorOffset.
            fun animComplete(isCancel: Boolean) {
                if (!isCancel) {
                    dialogProcess = endProcess
                    templateStatus = endStatus
                    endViewHolder.alpha = (1 - endProcess).coerceAtLeast(0f).coerceAtMost(1f)
                    // The view stays visible only when fully opaque, which means after a hide
                    // completes.
                    endViewHolder.isVisible = endViewHolder.alpha == 1f
                    startViewHolder.translationY = anchorOffset * endProcess
                    dialogAnim = null
                    inAnim = false
                    requestLayout()
                }
            }

            Log.d("CombineEditView", "animToDialog: startProcess=$startProcess endProcess=$endProcess endStatus=$endStatus dialogOffset=$anchorOffset templateStatus=$templateStatus dialogOffset=$anchorOffset")

            // Folme drives a single named value, "process", from startProcess to endProcess and
            // reports each frame, completion and cancellation to the listener below.
            dialogAnim = Folme.useValue()
                .setTo("process", startProcess)
                .to(
                    "process", endProcess,
                    getAnimConfig(1f, 0.28f, object : TransitionListener() {
                        override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
                            // Frames that carry no "process" value are ignored.
                            val process = UpdateInfo.findByName(updateList, "process")?.floatValue ?: return
                            dialogProcess = process
                            startViewHolder.translationY = anchorOffset * process
                            endViewHolder.alpha = (1 - process).coerceAtLeast(0f).coerceAtMost(1f)
                        }

                        override fun onComplete(toTag: Any?) {
                            animComplete(false)
                        }

                        override fun onCancel(toTag: Any?) {
                            animComplete(true)
                        }
                    })
                )
        }
    }

    /**
     * Null before init, or when the view at index 0 is not a BaseTemplateView.
     */
    fun getLockTemplateView(): BaseTemplateView? = getEditView(0) as? BaseTemplateView

    /**
     * Null before init, or when the view at index 1 is not a HomeTemplateView.
     */
    fun getHomeTemplateView(): HomeTemplateView? = getEditView(1) as? HomeTemplateView

    /**
     * Does nothing unless the context is a TransitionLayer. It needs both views present, and it
     * tells the performer whether the host is a CommonEditorActivity.
     */
    internal fun performForwardTransition() {
        if (context is TransitionLayer) {
            (context as TransitionLayer).transitionPerformer.performForwardTransition(
                getLockTemplateView()!!,
                getHomeTemplateView()!!,
                context is CommonEditorActivity
            )
        }
    }

    /**
     * Maps the full-screen rect through the adapter's template scale about its scale centre to
     * find where the scaled template's top edge falls. For example, height 2400, scale 0.8 and
     * centre y 1200 give a top of 1200 − 0.8 × 1200 = 240.
     */
    private fun updateEditTemplateTop() {
        val matrix = Matrix()
        val rectF = RectF(
            0f, 0f, screenSize.x.toFloat(), screenSize.y.toFloat()
        )
        matrix.postScale(
            editAdapter?.templateScale ?: 1f, editAdapter?.templateScale ?: 1f,
            editAdapter?.getTemplateScaleCenter()?.first ?: 0f,
            editAdapter?.getTemplateScaleCenter()?.second ?: 0f
        )
        matrix.mapRect(rectF)
        editTemplateTop = rectF.top
    }

    /**
     * Caches the on-screen rects of the selected and unselected views, which dispatchTouchEvent
     * compares against raw touch coordinates. It must run again after anything that moves the
     * views, such as loading a template or a configuration change. The selected view also
     * refreshes its button group rect.
     */
    fun updateTemplateRect() {
        if (springTouchManager?.selectViewPosition == 0) {
            getLockTemplateView()?.let {
                ViewUtil.getShowRect(it, selectTemplateRectF)
                it.primaryButtonBar?.updateButtonGroupRec()
            }
            getHomeTemplateView()?.let {
                ViewUtil.getShowRect(it, unselectTemplateRectF)
            }
        } else {
            getHomeTemplateView()?.let {
                ViewUtil.getShowRect(it, selectTemplateRectF)
                it.primaryButtonBar?.updateButtonGroupRec()
            }
            getLockTemplateView()?.let {
                ViewUtil.getShowRect(it, unselectTemplateRectF)
            }
        }
    }

    fun updateLoadingView() {
        getLockTemplateView()?.updateLoadingView()
        getHomeTemplateView()?.updateLoadingView()
    }

    /**
     * The last known orientation and width. Only onDismissBottomSheetForScreenChange updates them.
     */
    private var orientation = context.resources.configuration.orientation
    private var screenWidthDp = context.resources.configuration.screenWidthDp

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Held weakly, so this view does not keep the fragment alive.
     */
    var editFragmentWeak: WeakReference<EditFragment>? = null
    private var editViewModel: EditFragmentViewModel? = null
    private var editAdapter: CombineEditAdapter? = null
    /**
     * Two slots, index 0 for the lock view and index 1 for the home view. init fills them in
     * descending order.
     */
    private val editHolders = arrayOfNulls<EditViewHolder>(2)
    /**
     * The delayed job that shows the spinners. onTemplateReady cancels it once loading ends.
     */
    private var loadingJob: Job? = null
    /**
     * Set when the spinners actually appear, which is 400 ms after init, not when loading starts.
     */
    internal var loadingTimeStamp = 0L
    internal var springTouchManager: CombineSpringTouchManager? = null
    /**
     * The adapter's margin offset, or 0 before init.
     */
    fun getOverOffset(): Int = editAdapter?.templateMarginOffset ?: 0
    var screenSize: Point = Point()

    @Volatile
    var selectOffset = 0

    // 模板状态：-1 加载中，0 普通，1 预览，2 弹窗压暗
    var templateStatus = 0

    // 预览模式下未选中模板的横向偏移，非预览时为0
    @Volatile
    var previewOffset = 0

    /**
     * Must be true before animSwitchPreview will run.
     */
    var framesLoadCompleted = false

    /**
     * Requires init first, since editAdapter and both holders are used with !!. The holders are
     * bound in reverse order, home then lock. Unless loading is in progress, each view starts at
     * alpha 0 and the posted block starts the forward transition; while loading, onTemplateReady
     * starts the transition instead.
     */
    fun loadTemplate(templateConfig: CommonConfig, templateData: EditFragment.TemplateData, templateSource: Long) {
        editAdapter?.param?.let {
            it.templateConfig = templateConfig
            it.templateData = templateData
            it.templateSource = templateSource
        }
        // 倒序绑定holder
        editHolders.reversed().forEach {
            editAdapter!!.onBindViewHolder(this, it!!.itemView, it.viewType)
            if (templateStatus != -1) {
                it.itemView.alpha = 0f
            }
        }
        // Posted on the selected view's queue, so the button bars, rects and template top are read
        // after the binding pass above.
        editHolders[springTouchManager!!.selectViewPosition]?.itemView?.post {
            if (templateStatus != -1) {
                performForwardTransition()
            }
            val selectLock = if (springTouchManager?.selectViewPosition == 0) 1f else 0f
            getLockTemplateView()?.onShowButtonBar(selectLock)
            getHomeTemplateView()?.onShowButtonBar(1 - selectLock)
            updateTemplateRect()
            updateEditTemplateTop()
        }
    }

    /**
     * Refreshes the screen size, lets the adapter resize the holders and snaps selectOffset to the
     * selected page. A dimmed state is undone at once rather than animated. The rects, template
     * top and loading views are recomputed in a posted block, after the new sizes take effect.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        screenSize = DeviceUtil.getScreenSize(context)
        editAdapter?.onScreenSizeChanged(screenSize, editHolders, templateStatus)
        selectOffset = getSelectOffsetInit()
        // Undoing the dim means resetting the selected view's translationY and making the other
        // view opaque and visible again, then returning to normal state.
        if (templateStatus == 2) {
            // 屏幕配置变化时，直接撤销压暗效果
            if (springTouchManager?.selectViewPosition == 0) {
                editHolders[0]?.itemView?.translationY = 0f
                editHolders[1]?.itemView?.alpha = 1f
                getHomeTemplateView()?.let {
                    if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
                }
            } else {
                editHolders[1]?.itemView?.translationY = 0f
                editHolders[0]?.itemView?.alpha = 1f
                getLockTemplateView()?.let {
                    if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
                }
            }
            templateStatus = 0
        }
        // Only preview mode keeps the unselected view pushed out by the margin offset.
        previewOffset = if (templateStatus == 1) editAdapter!!.templateMarginOffset else 0
        post {
            updateTemplateRect()
            updateEditTemplateTop()
            updateLoadingView()
            springTouchManager?.snapHelper?.snapToTargetExistingView()
            Log.d("CombineEditView", "onConfigurationChanged: isRtl=${DeviceUtil.isRtl(context)} screenSize=$screenSize selectOffset=$selectOffset previewOffset=$previewOffset templateStatus=$templateStatus")
        }
    }

    /**
     * Public entry that simply runs the configuration-change handling above.
     */
    fun updateConfiguration(configuration: Configuration?) {
        onConfigurationChanged(configuration)
    }

    /**
     * Must run before loadTemplate or any touch. It creates the touch manager at the chosen page,
     * the adapter and both holders, and attaches combineEditListener to each item view. For a
     * CommonEditorActivity host it enters the loading state, and the spinners appear only if
     * loading is still running after 400 ms.
     */
    fun init(editFragment: EditFragment, selectIndex: Int) {
        editFragmentWeak = WeakReference(editFragment)
        editViewModel = EditFragmentViewModel.getViewModel(editFragment)
        editViewModel?.selectTemplate = selectIndex
        screenSize = DeviceUtil.getScreenSize(context)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        springTouchManager = CombineSpringTouchManager(WeakReference(this)).apply {
            this.selectViewPosition = selectIndex
            setOnWallpaperScaleChangedListener {
                getLockTemplateView()?.onWallpaperScaleChanged(it)
                getHomeTemplateView()?.onWallpaperScaleChanged(it)
            }
        }
        editAdapter = CombineEditAdapter(
            param = CombineEditParam(editFragmentWeak!!, springTouchManager!!, screenSize)
        )

        selectOffset = getSelectOffsetInit()
        // Holders are created from the last adapter position down to 0. Each is stored at its
        // position index, built from that position's view type.
        for (viewType in (editAdapter!!.getItemCount() - 1) downTo 0) {
            editHolders[viewType] = editAdapter!!.onCreateViewHolder(this, editAdapter!!.getItemViewType(viewType))
            editHolders[viewType]?.itemView?.setCombineAnimListener(combineEditListener)
        }

        // 先显示loading
        if (context is CommonEditorActivity) {
            // While the status is -1, every touch is swallowed and the apply button stays disabled
            // until onTemplateReady ends loading.
            templateStatus = -1
            getLockTemplateView()?.initLoading()
            getHomeTemplateView()?.initLoading()
            (context as? EditorActivity)?.setApplyButtonEnabled(false)
            loadingJob = EditFragmentViewModel.getCoroutineScope(context).launch {
                delay(400L)
                loadingTimeStamp = System.currentTimeMillis()
                getLockTemplateView()?.showLoading()
                getHomeTemplateView()?.showLoading()
            }
        }
        // Lets this view react to its own scroll statuses in onScroll and onPageSelect.
        addOnScrollStatusListener(this)

        // disable CombineEditView默认的a11y
        isFocusableInTouchMode = false
        isFocusable = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * The centre in the parent's coordinates.
     */
    fun getCenter(): Point = Point(
        left + width / 2, top + height / 2
    )

    internal var inAnim = false

    fun isInAnim(): Boolean = inAnim

    /**
     * The offset that places the selected page on screen. For example, with width 1080 and margin
     * offset 120, the lock page gives 0, the home page gives −960 in left-to-right layouts and
     * +960 in right-to-left ones.
     */
    private fun getSelectOffsetInit(): Int {
        return (screenSize.x - editAdapter!!.templateMarginOffset) * let {
            if (DeviceUtil.isRtl(context)) springTouchManager!!.selectViewPosition else
                -springTouchManager!!.selectViewPosition
        }
    }

    /**
     * Puts the dialog fields in the given end state without animating. It does not change
     * templateStatus.
     */
    private fun resetAnimationStatus(showDialog: Boolean) {
        dismissDialogWhenScreenChange = false
        dialogAnim = null
        dialogInShow = showDialog
        dialogProcess = if (dialogInShow) 1f else 0f
        inAnim = false
    }

    //查看当前选中的模板，true锁屏，false桌面
    fun selectLockByOffset(): Boolean {
        return if (DeviceUtil.isRtl(context)) {
            selectOffset < ((screenSize.x - getOverOffset() + abs(previewOffset)) / 2)
        } else {
            selectOffset > -((screenSize.x - getOverOffset() + abs(previewOffset)) / 2)
        }
    }

    //查看当前选中的模板，0锁屏，1桌面
    fun getSelectIndexByOffset(): Int {
        // Gives 0 for the lock page and 1 for the home page.
        return if (selectLockByOffset()) 0 else 1
    }

    // 记录按下时是否点在选中/未选中的模板上
    private var clickSelect = false
    private var clickUnselect = false

    /**
     * Returns the array itself, so callers share its slots.
     */
    fun getAllEditViewHolder() = editHolders

    /**
     * The holder at the touch manager's selected position, or at index 0 before init.
     */
    fun getSelectEditViewHolder(): EditViewHolder? =
        if (editHolders.size == 2) editHolders[springTouchManager?.selectViewPosition ?: 0] else null

    /**
     * Runs only when scrolling is idle, frames have loaded, no animation is running and the status
     * is normal or preview. Both views scale together between startScale and startScale ± (1 −
     * templateScale). The unselected view slides by the margin offset, and the corner radii move
     * between the preview and screen radii.
     */
    fun animSwitchPreview() {
        if (springTouchManager?.mScrollState == 0
            && framesLoadCompleted && !inAnim &&
            (templateStatus == 1 || templateStatus == 0)
        ) {
            inAnim = true
            // For example, a template scale of 0.8 gives a delta of 0.2. Entering preview from
            // scale 0.8 then ends at 1.0.
            val scaleDelta = 1 - editAdapter!!.templateScale
            var currentTranslation = 0f
            val templateMarginOffset = editAdapter!!.templateMarginOffset
            val selectViewHolder: BaseTemplateView
            val unselectViewHolder: BaseTemplateView
            val translateDirection: Int
            val scaleDirection: Int
            // 1 进入预览，0 退出预览
            val previewStatus: Int
            val exitPreview: Boolean
            // With the lock view selected, entering preview pushes the home view toward the
            // trailing side and exiting brings it back. With the home view selected, the
            // directions are mirrored.
            if (springTouchManager?.selectViewPosition == 0) {
                selectViewHolder = editHolders[0]!!.itemView
                unselectViewHolder = editHolders[1]!!.itemView
                if (templateStatus != 0) {
                    translateDirection = if (DeviceUtil.isRtl(context)) 1 else -1
                    scaleDirection = -1
                    previewStatus = 0
                    exitPreview = true
                } else {
                    translateDirection = if (!DeviceUtil.isRtl(context)) 1 else -1
                    exitPreview = false
                    previewStatus = 1
                    scaleDirection = 1
                }
            } else {
                selectViewHolder = editHolders[1]!!.itemView
                unselectViewHolder = editHolders[0]!!.itemView
                if (templateStatus != 0) {
                    translateDirection = if (DeviceUtil.isRtl(context)) -1 else 1
                    scaleDirection = -1
                    previewStatus = 0
                    exitPreview = true
                } else {
                    translateDirection = if (DeviceUtil.isRtl(context)) 1 else -1
                    exitPreview = false
                    previewStatus = 1
                    scaleDirection = 1
                }
            }

            // Read from the selected view and applied to both views, so they stay the same size
            // for the whole animation.
            val startScale = selectViewHolder.scaleX
            val unselectButtonBarRoot = unselectViewHolder.primaryButtonBar?.root
            val screenRadius = DeviceUtil.screenRadii(selectViewHolder).first()
            val previewRadius = ResourcesProvider.providePreviewRadius(selectViewHolder.context)
            // Entering preview animates the radius from the preview radius to the screen radius;
            // exiting goes the other way.
            val (initRoundRadius, endRoundRadius) =
                if (templateStatus == 0) {
                    Pair(previewRadius, screenRadius)
                } else {
                    Pair(screenRadius, previewRadius)
                }

            // An existing RoundOutlineProvider is reused so its radius can be animated in place.
            // Otherwise a new one is installed at the starting radius.
            val selectRoundOutLineProvider = if (selectViewHolder.outlineProvider is RoundOutlineProvider) selectViewHolder.outlineProvider as RoundOutlineProvider else
                RoundOutlineProvider(initRoundRadius).also {
                    selectViewHolder.outlineProvider = it
                }

            val unselectRoundOutLineProvider = if (unselectViewHolder.outlineProvider is RoundOutlineProvider) unselectViewHolder.outlineProvider as RoundOutlineProvider else
                RoundOutlineProvider(initRoundRadius).also {
                    unselectViewHolder.outlineProvider = it
                }
            selectViewHolder.clipToOutline = true
            unselectViewHolder.clipToOutline = true

            // Only entering preview clears the lock view's edit status and records the tracking
            // event.
            if (previewStatus == 1) {
                getLockTemplateView()?.clearEditeStatus()
                TrackHelper.trackEditorEnterPreview(context, springTouchManager?.selectViewPosition ?: 0, getLockTemplateView()?.getTemplateId(), EditorActivity.getTackId())
            }

            // 动画结束后固定最终的缩放、圆角和偏移，并切换模板状态
            val animComplete: (Boolean) -> Unit = {
                val endScale = startScale + scaleDirection * scaleDelta
                selectViewHolder.scaleX = endScale
                selectViewHolder.scaleY = endScale
                unselectViewHolder.scaleX = endScale
                unselectViewHolder.scaleY = endScale
                unselectViewHolder.translationX -= currentTranslation
                currentTranslation = 0f
                unselectButtonBarRoot?.translationX = 0f
                selectRoundOutLineProvider.radius = endRoundRadius
                unselectRoundOutLineProvider.radius = endRoundRadius
                selectViewHolder.invalidateOutline()
                unselectViewHolder.invalidateOutline()
                templateStatus = previewStatus
                previewOffset = if (previewStatus == 1) templateMarginOffset else 0
                inAnim = false
                requestLayout()
            }

            (context as? CombineEditListener)?.onPreviewChanged(
                previewStatus == 1,
                selectViewHolder.isDarkWallpaper
            )
            // The children and the host are told about the new mode before the animation starts.
            // The unselected view's button bar is hidden at once.
            selectViewHolder.onPreviewChanged(previewStatus == 1)
            selectViewHolder.primaryButtonBar?.switchButton(exitPreview)
            unselectViewHolder.onPreviewChanged(previewStatus == 1)
            unselectViewHolder.onShowButtonBar(0f)
            unselectViewHolder.primaryButtonBar?.switchButton(exitPreview, false)

            // Completion and cancellation both call animComplete, which ignores its argument.
            // Either way the end scale, radius, offsets and status are applied.
            Folme.useValue()
                .setTo("process", 0f)
                .to(
                    "process", 1f,
                    getAnimConfig(1f, 0.28f, object : TransitionListener() {
                        override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
                            val process = UpdateInfo.findByName(updateList, "process")?.floatValue ?: return
                            // For example, a start of 0.8, delta 0.2 and process 0.5 give 0.9.
                            val scale = startScale + scaleDirection * scaleDelta * process
                            selectViewHolder.scaleX = scale
                            selectViewHolder.scaleY = scale
                            unselectViewHolder.scaleX = scale
                            unselectViewHolder.scaleY = scale
                            val translation = translateDirection * templateMarginOffset * process
                            // Only the change since the last frame is added, so any other
                            // translationX already on the view is kept. For example, with a margin
                            // of 120, process 0.25 leaves a total of 30 added. animComplete
                            // removes the full amount afterwards, because onLayout then places the
                            // view using previewOffset.
                            unselectViewHolder.translationX += translation - currentTranslation
                            unselectButtonBarRoot?.translationX = translation
                            currentTranslation = translation
                            val radius = initRoundRadius + (endRoundRadius - initRoundRadius) * process
                            selectRoundOutLineProvider.radius = radius
                            unselectRoundOutLineProvider.radius = radius
                            selectViewHolder.invalidateOutline()
                            unselectViewHolder.invalidateOutline()
                        }

                        override fun onComplete(toTag: Any?) {
                            animComplete(false)
                        }

                        override fun onCancel(toTag: Any?) {
                            animComplete(true)
                        }
                    })
                )
        }
    }

    /**
     * Swallows every event during animations and loading. In dimmed state it hands events straight
     * to the children and skips the touch manager. Otherwise it feeds the touch manager and then
     * picks the children or the manager as the target. On a valid ACTION_UP it may toggle preview
     * or snap to the other page.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (inAnim || event == null) {
            return true
        }
        if (templateStatus == -1) {
            return true
        }
        if (templateStatus == 2) {
            needDispatchChild = true
            return super.dispatchTouchEvent(event)
        }
        // The hit test happens only on ACTION_DOWN, and its results are kept until ACTION_UP
        // resets them.
        if (MotionEvent.ACTION_DOWN == event.action) {
            clickSelect = selectTemplateRectF.contains(event.rawX, event.rawY)
            clickUnselect = unselectTemplateRectF.contains(event.rawX, event.rawY)
        }
        springTouchManager?.onTouchEventDispatch(event)
        // Children get the event in normal state when the press began on the selected template.
        // Outside preview they also get it when the event falls inside the selected view's button
        // group, tested in local coordinates.
        needDispatchChild = (templateStatus == 0 && clickSelect)
                || (templateStatus != 1
                        && editHolders[springTouchManager!!.selectViewPosition]?.itemView?.primaryButtonBar?.inButtonGroup(event.x, event.y) == true)
        val result = if (needDispatchChild) super.dispatchTouchEvent(event) else
            if (springTouchManager?.isInterceptTouchEvent() == true) {
                springTouchManager!!.onTouchEvent(event)
            } else true
        // When nothing consumed the event, the scroll state is forced back to 0.
        if (!result) {
            if (springTouchManager?.mScrollState != 0) {
                springTouchManager?.updateScrollState(0)
            }
        }
        
        // A valid touch that is not a wallpaper-scale gesture toggles preview in two cases: a tap
        // on the selected template that the children left unconsumed, or any non-edit touch in
        // preview. Otherwise, a non-edit touch that began and ended on the unselected template
        // snaps to it.
        if (MotionEvent.ACTION_UP == event.action && springTouchManager?.isValidTouch() == true) {
            if (springTouchManager?.isWallpaperScale == false &&
                ((clickSelect && !result) ||
                        (templateStatus == 1 && springTouchManager?.isEditTouchEvent() == false))
            ) {
                // 点击后处理动画
                animSwitchPreview()
            } else if (springTouchManager?.isEditTouchEvent() == false && clickUnselect &&
                unselectTemplateRectF.contains(event.rawX, event.rawY)
            ) {
                springTouchManager?.snapToSelectTemplate(if (springTouchManager?.selectViewPosition == 0) 1 else 0)
            }

            // 重置点击状态
            clickSelect = false
            clickUnselect = false
            springTouchManager?.resetTouchFlow()
        }

        return result
    }

    /**
     * Also read by onInterceptTouchEvent, so it must be set before the children see the event.
     */
    private var needDispatchChild = false

    /**
     * Sends the result to the lock or home view depending on WallpaperEditor.isLockPick.
     */
    fun onReceiveActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (WallpaperEditor.isLockPick) {
            getLockTemplateView()?.onReceiveActivityResult(requestCode, resultCode, data)
        } else {
            getHomeTemplateView()?.onReceiveActivityResult(requestCode, resultCode, data)
        }
    }

    fun onCancel() {
        springTouchManager?.snapHelper?.stopFling()
    }

    /**
     * Prepares the home view and registers it with the screenshot helper before the lock view
     * applies. Without a lock view the result is false.
     */
    fun onApply(consumer: Consumer<*>?, applyCallback: TemplateApplier.ApplyCallback?): Boolean {
        getHomeTemplateView()?.onPrepareApply()
        DeviceScreenshotHelper.setCurrentHomeTemplateWeak(WeakReference(getHomeTemplateView()))
        return getLockTemplateView()?.onApply(consumer, applyCallback) ?: false
    }

    /**
     * Intercepts whenever the current event was not chosen for the children, or whenever the touch
     * manager wants it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return !needDispatchChild || springTouchManager?.isInterceptTouchEvent() == true || super.onInterceptTouchEvent(
            ev
        )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (springTouchManager!!.isInterceptTouchEvent()) springTouchManager!!.onTouchEvent(
            event
        ) else super.onTouchEvent(
            event
        )
    }

    /**
     * Scrolling toward the start is possible while the leading view's left edge is off screen, and
     * toward the end while the trailing view's right edge is past the screen width. Any other
     * direction returns true.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return if (direction == -1) {
            editHolders[if (DeviceUtil.isRtl(context)) 1 else 0]!!.itemView.left < 0
        } else if (direction == 1) {
            editHolders[if (DeviceUtil.isRtl(context)) 0 else 1]!!.itemView.right > screenSize.x
        } else {
            true
        }
    }

    /**
     * Clamps a drag so the outer edges never pass the screen edges. For example, in a
     * left-to-right layout with the lock view's left at −960, a dx of 1200 becomes min(960, 1200)
     * = 960.
     */
    fun getHorizontalRealOffset(dx: Int): Int {
        return let {
            when {
                dx > 0 -> {
                    if (DeviceUtil.isRtl(context)) {
                        minOf(0 - editHolders[1]?.itemView!!.left, dx)
                    } else {
                        minOf(0 - editHolders[0]?.itemView!!.left, dx)
                    }
                }
                else -> {
                    if (DeviceUtil.isRtl(context)) {
                        maxOf(screenSize.x - editHolders[0]?.itemView!!.right, dx)
                    } else {
                        maxOf(screenSize.x - editHolders[1]?.itemView!!.right, dx)
                    }
                }
            }
        }
    }

    /**
     * Also moves selectOffset, and in normal state cross-fades the two button bars by drag
     * progress. For example, with width 1080 and margin 120 the delta is 960, and a selectOffset
     * of −480 in a left-to-right layout gives 480 / 960, so each bar shows at 0.5.
     */
    override fun offsetLeftAndRight(offset: Int) {
        selectOffset += offset
        if (templateStatus == 0) {
            val delta = screenSize.x.toFloat() - editAdapter!!.templateMarginOffset
            val targetDelta = screenSize.x - editAdapter!!.templateMarginOffset
            val current =
                if (DeviceUtil.isRtl(context)) targetDelta - selectOffset else targetDelta + selectOffset
            getLockTemplateView()?.onShowButtonBar(current / delta)
            getHomeTemplateView()?.onShowButtonBar(1 - current / delta)
        }
        children.forEach {
            it.offsetLeftAndRight(offset)
        }
    }

    /**
     * Each child is measured with this view's own specs, so both fill the same area.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        children.forEach {
            it.measure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Returns early during animations so a layout pass cannot overwrite animated positions. The
     * lock view sits at selectOffset plus its start margin, and the home view one screen width
     * further along. In preview, the unselected one is pushed out by previewOffset. Each view's
     * button bar root gets the same bounds as its view.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (inAnim) {
            return
        }
        val selectLock = springTouchManager!!.selectViewPosition == 0
        getLockTemplateView()?.also { lockTemplateView ->
            val offsetDirection = if (!selectLock) previewOffset * if (DeviceUtil.isRtl(context)) 1 else -1 else 0
            val offset = selectOffset + ((lockTemplateView.layoutParams as? MarginLayoutParams)?.marginStart ?: 0) + offsetDirection
            val left = l + offset
            val right = offset + r
            lockTemplateView.layout(left, t, right, b)
            lockTemplateView.primaryButtonBar?.root?.layout(left, t, right, b)
        }
        getHomeTemplateView()?.also { homeTemplateView ->
            val offsetDirection = if (selectLock) previewOffset * if (DeviceUtil.isRtl(context)) -1 else 1 else 0
            // For example, in a left-to-right layout with the lock view selected, selectOffset 0,
            // no margin, preview offset 120 and width 1080, the home view's offset is 1200.
            val offset = selectOffset + ((homeTemplateView.layoutParams as? MarginLayoutParams)?.marginStart ?: 0) + offsetDirection + if (DeviceUtil.isRtl(context)) -screenSize.x else screenSize.x
            val left = l + offset
            val right = r + offset
            homeTemplateView.layout(left, t, right, b)
            homeTemplateView.primaryButtonBar?.root?.layout(left, t, right, b)
        }
    }

    internal var pendingExitPreview = false

    /**
     * Only stores the flag; nothing in this view reads it.
     */
    fun setPendingExitPreview(pendingExitPreview: Boolean) {
        this.pendingExitPreview = pendingExitPreview
    }

    /**
     * The top of the adapter's combined screen rect, or 0 when there is none.
     */
    fun getCombineEditorViewY(): Float {
        val screen = editAdapter?.combineScreen
        if (screen != null) {
            return screen.top
        }
        return 0f
    }

    /**
     * Sets inAnim and never clears it here, so touches and layout stay blocked afterwards. With a
     * ready bitmap, only the lock view's own exit animation runs. Otherwise the lock view is
     * centred at full scale while the home view shrinks and fades. When the lock animation
     * completes, the final values are fixed and the next performer is called.
     */
    override fun startExitTransformerAnimation(
        checkBitmapReady: Boolean,
        applyCallback: TemplateApplier.ApplyCallback?,
        animationPerformer: ExitAnimationPerformer?
    ) {
        inAnim = true
        val lockTemplateView = getLockTemplateView()!!
        val homeTemplateView = getHomeTemplateView()!!
        if (checkBitmapReady) {
            lockTemplateView.startExitTransformerAnimation(true)
        } else {
            val lockTemplateRect = Rect()
            ViewUtil.getShowRect(lockTemplateView, lockTemplateRect)
            // The translation that centres the lock view. For example, width 1080, a rect centre
            // of 400 and a current translationX of 0 give 140.
            val lockTemplateTarget =
                lockTemplateView.translationX + (screenSize.x / 2 - lockTemplateRect.centerX())
            val homeTemplateScale = 0.9f
            lockTemplateView.startExitTransformerAnimation(false)
            homeTemplateView.startExitTransformerAnimation(false)
            Folme.use(lockTemplateView).state()
                .add(ViewProperty.SCALE_X, 1f)
                .add(ViewProperty.SCALE_Y, 1f)
                .add(ViewProperty.TRANSLATION_X, lockTemplateTarget)
                .to("lock anim", getDefaultConfig(object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        lockTemplateView.scaleX = 1f
                        lockTemplateView.scaleY = 1f
                        lockTemplateView.translationX = lockTemplateTarget
                        homeTemplateView.scaleX = homeTemplateScale
                        homeTemplateView.scaleY = homeTemplateScale
                        homeTemplateView.alpha = 0f
                        animationPerformer?.startExitTransformerAnimation(false, applyCallback, null)
                    }
                }))
            Folme.use(homeTemplateView).state()
                .add(ViewProperty.SCALE_X, homeTemplateScale)
                .add(ViewProperty.SCALE_Y, homeTemplateScale)
                .add(ViewProperty.ALPHA, 0f)
                .to("home scale", getDefaultConfig())
        }
    }

    /**
     * Plays the selected page's fast player, pauses the other, and tells the host about preview
     * mode and wallpaper darkness if it is a CombineEditListener. Selecting the home page also
     * clears the lock view's edit status. Other positions are ignored.
     */
    override fun onPageSelect(position: Int) {
        val homeTemplateView = getHomeTemplateView()
        val lockTemplateView = getLockTemplateView()
        when (position) {
            0 -> {
                homeTemplateView?.pauseFastPlayer()
                lockTemplateView?.startFastPlayer()
                lockTemplateView?.let {
                    (context as? CombineEditListener)?.onScrolledChanged(templateStatus == 1, it.isDarkWallpaper)
                }
            }
            1 -> {
                homeTemplateView?.startFastPlayer()
                lockTemplateView?.pauseFastPlayer()
                homeTemplateView?.let {
                    (context as? CombineEditListener)?.onScrolledChanged(templateStatus == 1, it.isDarkWallpaper)
                }
                lockTemplateView?.clearEditeStatus()
            }
        }
    }

}
