package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.homepage.view.EditorLoadingView
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.view.WallpaperFilterView
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.util.function.Consumer
import kotlinx.coroutines.launch

/**
 * 模板基类
 */
abstract class BaseTemplateView @JvmOverloads constructor(context: Context) :
    FrameLayout(context),
    EditorActivity.NavigationActionListener,
    EditCallback,
    WallpaperCallback,
    TemplateApplier.ApplyCallback,
    ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener,
    CombineEditListener,
    IAIWallPaperChangeListener {

    companion object {
        /**
         * Kept in the companion object, so this flag is shared by every template view in the
         * process, not held per instance.
         */
        private var edited = false
    }


    var state: Int = 0

    protected lateinit var fastPlayerManager: FastPlayerManager
    protected var trackId: String? = null
    private var previousTemplateId: String? = null


    var navigationCallback: Consumer<Any>? = null

    var applyTransition: TemplateApplier.ApplyCallback? = null

    var applying: Boolean = false

    val templateApi: TemplateApi
    var allowToClickDynamicSwitchBtn = true

    var needResetBackground = false

    var needRemoveBackground = false

    var colorPickHandler: ColorPickHandler? = null

    protected var isStopped = false

    var isDualClock = false

    var originConfig: CommonConfig? = null // 当前使用的模板的原始config

    var templateConfig: CommonConfig? = null // 当前使用的模板的config


    private var isGalleryOpened = false

    /**
     * 判断当前模板是否为历史模板
     */
    var isHistoryTemplate: Boolean = false
        get() = field && !isWallpaperChanged

    protected var templateTitle: TextView? = null

    private var isDismissTemplateTitle = true

    protected fun setDismissTemplateTitle(isDismissTemplateTitle: Boolean) {
        this.isDismissTemplateTitle = isDismissTemplateTitle
    }

    val isCut: Boolean
        /**
         * 判断壁纸是否剪切成功,加判空
         */
        get() = getWallpaperLayer<IWallpaperLayer>()?.isCut ?: false


    var isWallpaperChanged = false // 壁纸是否发生变化

    var isPositionInfoChanged = false // PositionInfo是否发生变化
        private set

    private val removeBackgroundRunnable: Runnable


    var isClockTemplateChanged = false // 时钟模板是否发生变化
        private set

    private var isCheckBtn = false

    fun setCheckBtn(isCheckBtn: Boolean) {
        this.isCheckBtn = isCheckBtn
    }

    protected open var wallpaperHasChanged = false

    fun isWallpaperHasChanged(): Boolean {
        return wallpaperHasChanged
    }

    var wallpaperFilterView: WallpaperFilterView? = null
    var wallpaperFilterAutoBottomSheet: AutoBottomSheet? = null
    var wallpaperFilterBottomSheetHeight: Int = 0
    private var isEnterSecond = false

    fun setEnterSecond(isEnterSecond: Boolean) {
        this.isEnterSecond = isEnterSecond
    }

    private var isChangedTimeMagic = false

    fun setChangedTimeMagic(isChangedTimeMagic: Boolean) {
        this.isChangedTimeMagic = isChangedTimeMagic
    }

    private var editable = true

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

    private var isEditHierarchy = false

    fun setEditHierarchy(isEditHierarchy: Boolean) {
        this.isEditHierarchy = isEditHierarchy
    }

    var isAnimLayer = false
    var isEditTransition = false

    protected var hierarchyEnable = false

    /**
     * 主要按钮栏
     */
    internal var primaryButtonBar: TemplateButtonBar? = null

    protected var filterBtn: KgVisualCheckBox? = null

    protected var hierarchyBtn: KgVisualCheckBox? = null

    protected var aiGenerateBtn: KgVisualCheckBox? = null
    protected var maskView: View? = null
    var isDarkWallpaper: Boolean = false

    protected var colorModes: ColorModes? = null

    protected var autoColorPicker: AutoColorPicker? = null
    protected var combineEditListener: CombineEditListener? = null

    protected var initFinish: Boolean = false

    /**
     * 是否需要将颜色选择设为自动
     */
    protected var shouldSetColorSelectionToAuto: Boolean = false

    protected var isPreset: Boolean? = null

    protected var depthPresetDownloadBtn: DepthPresetDownloadButton? = null

    protected var presetButtonGroup: View? = null

    @Volatile
    protected var loadingView: EditorLoadingView? = null
    protected var from: Int = 0

    var depthVideoForegroundLayer: View? = null

    protected var dynamicSwitchBtn: DynamicSwitchButton? = null

    var editFragment: EditFragment? = null

    protected var wallpaperEditor: WallpaperEditor = WallpaperEditor(this)

    var onCancelDialogNegativeClick: (() -> Unit)? = null

    protected var successUpdateClockView: Boolean = false

    fun isGalleryOpened(): Boolean {
        return isGalleryOpened
    }

    fun loadGalleryOpenedIfNeed() {
        // The check runs asynchronously, so isGalleryOpened() keeps returning its previous value
        // (false at first) until this coroutine finishes.
        EditorActivityViewModel.getCoroutineScope(context).launch {
            setGalleryOpened(FashionGalleryHelper.isFashionGalleryOpened(context))
        }
    }

    /**
     * 判断当前模板是否被编辑过
     * @return true: 被编辑过; false: 未被编辑过
     */
    fun isEdited(): Boolean {
        return edited
    }

    /**
     * 移除背景，delayMillis为空时在下一帧执行，否则延迟执行
     */
    fun removeBackground(delayMillis: Long?) {
        // Requires the wallpaper layer to be a CombinedWallpaperView; any other layer type, or no
        // layer at all, makes this cast throw.
        val wallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
        // Cancels any pending removal first, so repeated calls never stack up and only the most
        // recently scheduled run executes.
        wallpaperView.removeCallbacks(removeBackgroundRunnable)
        if (delayMillis == null) {
            // A null delay posts the runnable to the wallpaper view's message queue, so it runs
            // after the current work finishes instead of immediately.
            wallpaperView.post(removeBackgroundRunnable)
        } else {
            wallpaperView.postDelayed(removeBackgroundRunnable, delayMillis)
        }
    }

    /**
     * 更新主栏位中滤镜按钮可见
     */
    private fun updateFilterButtonVisible() {
        // A missing config or clock info resolves to an empty id, which is not "doodle", so the
        // filter button stays visible.
        val configTemplateId = templateConfig?.lockscreenInfo?.clockInfo?.templateId ?: ""
        val isDoodle = configTemplateId == "doodle"

        //如果是涂鸦模板，则不显示滤镜；如果不是涂鸦模板，则显示滤镜
        // 更新滤镜按钮可见
        filterBtn?.visibility = if (isDoodle) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Runs before previousTemplateId is overwritten, so handleDoodleTemplate can still compare
        // against the previously shown template.
        handleDoodleTemplate(isDoodle, configTemplateId)
        //更新mainBtnGroup布局
        post {
            primaryButtonBar?.updateButtonGroupRec()
        }
        // Remembered for the next call, where it serves as the previous template id.
        previousTemplateId = configTemplateId
    }

}
