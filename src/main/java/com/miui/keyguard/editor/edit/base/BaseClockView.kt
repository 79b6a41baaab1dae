/*
 * Hosts a lock-screen template's clock inside a FrameLayout that stacks a colour layer, an
 * optional back content layer and a fore layer carrying edit frames and a pinch-to-zoom tip. init
 * or initForTheme builds the layers; initTemplateBean then prepares currentClockBean, and
 * initClock binds the MiuiClockView, whose load listener runs queued init listeners and schedules
 * edit-frame setup. Most state queries and actions are forwarded to baseTemplateView and fall back
 * to false, null or -1 when none is attached. Clock and signature editing opens AutoBottomSheet
 * instances that are created on demand, tracked through mShow and released by the reset and
 * destroy methods, while applyTemplateInfo writes the bean's style and colours back into the
 * TemplateConfig.
 */
package com.miui.keyguard.editor.edit.base

import miuix.bottomsheet.BottomSheetModal
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.miui.clock.MiuiClockController
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.utils.ClockEffectUtils
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.ClockInfo
import com.miui.keyguard.editor.data.bean.ColorValueInfo
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.DEFAULT_WALLPAPER_FILTER_DATA
import com.miui.keyguard.editor.data.preset.FilterGroup
import com.miui.keyguard.editor.data.preset.FilterTypeSelectInfo
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.FontFilterData
import com.miui.keyguard.editor.data.preset.WallpaperFilter
import com.miui.keyguard.editor.data.util.throwIfDebug
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.signature.SignatureEditor
import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.style.RealtimeStyleEditor
import com.miui.keyguard.editor.edit.style.ViewStyleEditor
import com.miui.keyguard.editor.edit.view.EditorDialogTitleView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.settings.util.ActivityEmbeddingUtils
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.KeyboardUtils
import com.miui.keyguard.editor.utils.MiuiClockScreenshotHelper
import com.miui.keyguard.editor.utils.Process
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.ClockTemplateItem
import com.miui.keyguard.editor.view.FontFilterView
import com.miui.keyguard.editor.view.KgFrameParam
import com.miui.keyguard.editor.view.MiuiClockViewSafeHolder
import com.miui.keyguard.editor.view.isInValidParam
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses must supply the clock style type, the edit-frame click listener and updateClockColor;
 * the layout-id hooks default to 0, which means no back layer and a plain fore layer.
 */
abstract class BaseClockView(context: Context) : FrameLayout(context), MiuiClockController.MiuiClockInfoListener, EditCallback, EditorDialogTitleView.OnCloseDialogListener, CombineEditListener {
    /**
     * Owning template view, assigned only by init; every delegating method below checks it for
     * null rather than assuming init has run.
     */
    var baseTemplateView: BaseTemplateView? = null
        protected set
    var editFragment: EditFragment? = null
    /**
     * Reports false whenever no template view has been attached.
     */
    fun isClockTemplateChanged(): Boolean {
        return baseTemplateView != null && baseTemplateView!!.isClockTemplateChanged
    }

    /**
     * Does nothing until init has supplied a template view.
     */
    fun setClockTemplateChanged(isChanged: Boolean) {
        if (null != baseTemplateView) baseTemplateView!!.markClockTemplateChanged(isChanged)
    }

    /**
     * First child of the loaded MiuiClockView, assigned in the load listener set up by initClock;
     * null until loading completes.
     */
    protected var clock: View? = null

    protected var successUpdateClockView: Boolean = false

    protected var clockStyleEditor: AbstractPopupEditor? = null

    /**
     * 如果想使用[FontFilterView]的自定义颜色，则需要使用该底部弹窗
     */
    protected var clockCustomFontColorBottomSheetModal: AutoBottomSheet? = null


    /**
     * Opaque black fallback, replaced in init by the theme's editorFontColor attribute when the
     * theme defines it.
     */
    protected var styleEditorFontColor: Int = 0xFF000000.toInt()


    protected var signatureStyleEditor: SignatureEditor? = null

    var fontStyleEditCallback: FontStyleEditCallback? = null
    protected var miuiClockView: MiuiClockView? = null

    /**
     * The setter is renamed for the JVM because the explicit setExtraParameters(Bundle?) below
     * would otherwise clash with the generated setter signature; initTemplateBean reads the
     * "localCity" key from it.
     */
    @JvmField
    @set:JvmName("updateExtraParameters")
    protected var extraParameters: Bundle? = null

    /**
     * Set only when the clock style editor is a ViewStyleEditor, by getFontStyleContentView or
     * getClockStyleEditorView.
     */
    var realtimeEditor: RealtimeStyleEditor? = null


    /**
     * External code can read the signature sheet but only this class and subclasses replace it;
     * destroy and resetAllBottomSheet reset it and set it to null.
     */
    var signatureSheetModal: AutoBottomSheet? = null
        protected set

    var signatureFontFilterView: FontFilterView? = null

    var clockFontFilterView: FontFilterView? = null

    /**
     * 如果想使用字体滤镜的自定义颜色，则需要使用该底部弹窗
     */
    protected var signatureCustomColorBottomSheetModal: AutoBottomSheet? = null
    /**
     * getClockStyleType runs while this base constructor executes, before any subclass property is
     * initialised, so an override must return its value without reading subclass fields.
     */
    protected val currentClockBean: ClockBean = ClockBean(getClockStyleType())

    protected var clockBottomSheetModal: AutoBottomSheet? = null
    /**
     * True from the moment onClickClockFrame shows the clock sheet until closeDialog or one of the
     * dismiss callbacks clears it; showBottomSheetModal reports it.
     */
    protected var mShow: Boolean = false

    /**
     * Bottom layer from createColorLayer; getColorLayer hands it out with an unchecked cast.
     */
    internal var colorLayer: View? = null
    private var backContentLayer: View? = null
    /**
     * Top layer from createForeContentLayer; edit frames are attached to it and later added layers
     * re-raise it with bringToFront.
     */
    var foreContentLayer: FrameLayout? = null

    /**
     * Created only when the template is editable, so every tip method silently does nothing
     * otherwise.
     */
    protected var scaleTips: TextView? = null

    /**
     * Filters saved by resetClockFontColor while it forces its replacement filters, and restored
     * and cleared on its next non-matching call.
     */
    private var oldPrimaryFontFilter: FontFilterData? = null
    private var oldSecondaryFontFilter: FontFilterData? = null
    /**
     * References to the config's colour value objects, captured in initTemplateBean after they are
     * guaranteed to exist.
     */
    private var primaryColorValueInfo: ColorValueInfo? = null
    private var secondaryColorValueInfo: ColorValueInfo? = null

    //是否创建了双时钟
    protected var isDualClock: Boolean = DualClockManager.isDualClockAvailable(context)

    /**
     * Screen state and orientation recorded on entering preview, compared on leaving it to decide
     * whether frames must be shown after a delay.
     */
    private var enterScreenState = 0
    private var enterOrientation = 0
    /**
     * True while a delayed showAllFrame is pending, so leaving preview again in that window does
     * not show the frames a second time.
     */
    private var allFrameShowing = false

    /**
     * Callbacks queued by addMiuiClockViewInitListener; onMiuiClockViewCreated runs each one once
     * and then empties the list.
     */
    private val miuiClockViewInitListeners: ArrayList<Runnable> = ArrayList()
    /**
     * Edit types 113 and 60 are reported through onEdited without marking the template as edited.
     */
    private val avoidEditTypeList = listOf(113, 60)

    /**
     * Built on first access, which is when the subclass's editFrameClickListener is called; a null
     * listener is replaced by one that does nothing.
     */
    internal val editFrameController: TemplateEditFrameController by lazy {
        // A template without frame clicks gets a listener that does nothing.
        TemplateEditFrameController(editFrameClickListener() ?: View.OnClickListener { })
    }

    abstract fun editFrameClickListener(): View.OnClickListener?

    abstract fun getClockStyleType(): String

    /**
     * The template's clock style type, read as a property.
     */
    @get:JvmName("clockStyleTypeValue")
    val clockStyleType: String
        get() = getClockStyleType()

    /**
     * Order matters: the template view must be stored before addLayers, because
     * createForeContentLayer asks editable() and templateConfig(), both of which read
     * baseTemplateView.
     */
    fun init(baseTemplateView: BaseTemplateView, editFragment: EditFragment?) {
        this.baseTemplateView = baseTemplateView
        this.editFragment = editFragment

        // Reads one theme attribute at index 0; the TypedArray must be recycled right after
        // reading.
        val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.editorFontColor))
        styleEditorFontColor = typedArray.getColor(0, 0xFF000000.toInt())
        typedArray.recycle()

        addLayers()
    }

    /**
     * Adds the layers without a template view, so editable() is false and the fore layer gets no
     * scale tip; each call adds a fresh set of layers, so only one of init or initForTheme should
     * run per instance.
     */
    fun initForTheme() {
        addLayers()
    }

    /**
     * 重置掉相关[FontFilterView]的颜色
     */
    fun resetColorSelectionToAuto() {
        // Filter views are fetched from the editors only when not already known; the base editor
        // factories return null, so both views may stay null and the resets below are skipped.
        if (clockFontFilterView == null) {
            val editor = getOrCreateClockStyleEditor()
            clockFontFilterView = editor?.fontFilterView
        }
        if (signatureFontFilterView == null) {
            val signatureEditor = getOrCreateSignatureStyleEditor()
            signatureFontFilterView = signatureEditor?.fontFilterView
        }
        clockFontFilterView?.resetColorSelectionToAuto()
        signatureFontFilterView?.resetColorSelectionToAuto()
    }

    /**
     * Falls back to an empty View when no clock style editor exists; the custom colour sheet is
     * attached to the filter view before the content is built.
     */
    open fun getFontStyleContentView(): View {
        val editor = getOrCreateClockStyleEditor()
        if (editor is ViewStyleEditor) {
            realtimeEditor = editor as RealtimeStyleEditor
        }
        clockFontFilterView = editor?.fontFilterView
        clockFontFilterView?.setCustomColorBottomSheet(clockCustomFontColorBottomSheetModal)
        return editor?.createFontEditorContent() ?: View(context)
    }

    /**
     * you can push a [View] as color layer,use it for change color.
     * the return value will full parent, so don't worry about return view size.
     * also, you can inherit this method change logic, but you shouldn't return null,
     * or you should control color layer null.
     */
    protected open fun createColorLayer(context: Context): View? {
        // Default colour layer is an ImageView filling the parent.
        return ImageView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Unchecked cast: the caller chooses T, and a wrong type only fails where the result is used.
     */
    fun <T : View?> getColorLayer(): T? {
        return colorLayer as T?
    }

    /**
     * @see .createColorLayer
     */
    protected open fun createBackContentLayer(context: Context): View? {
        // A layout id of 0 means the template has no back layer and addLayers skips it.
        if (backContentLayerId() == 0) {
            return null
        }
        // In the theme manager process with an embedded activity, inflation uses a configuration
        // context from DeviceUtil instead of the activity itself.
        val contextToUse =
            if (Process.isThemeManagerProcess && context is Activity
                && ActivityEmbeddingUtils.isActivityAlreadyEmbedded(context)
            ) {
                DeviceUtil.createConfigurationContext(context)
            } else {
                context
            }
        val inflater = LayoutInflater.from(contextToUse)
        // Inflated with a null root, so layout params are set explicitly; the cast requires the
        // layout's root to be a FrameLayout.
        return inflater.inflate(backContentLayerId(), null).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        } as FrameLayout
    }

    protected open fun backContentLayerId(): Int {
        return 0
    }

    fun <T : View?> getBackContentLayer(): T? {
        return backContentLayer as T?
    }

    protected open fun createForeContentLayer(context: Context): MultiTouchFrameLayout {
        val contextToUse =
            if (Process.isThemeManagerProcess && context is Activity
                && ActivityEmbeddingUtils.isActivityAlreadyEmbedded(context)
            ) {
                DeviceUtil.createConfigurationContext(context)
            } else {
                context
            }
        // A non-zero id must inflate a MultiTouchFrameLayout root; id 0 yields an empty
        // MultiTouchFrameLayout.
        val fore = if (foreContentLayerId() != 0)
            LayoutInflater.from(contextToUse).inflate(foreContentLayerId(), null) as MultiTouchFrameLayout
        else
            MultiTouchFrameLayout(contextToUse)
        fore.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // Non-editable templates get the bare layer, leaving scaleTips null.
        if (!editable()) {
            return fore
        }

        // Dimensions and strings come from the original context, not the configuration context
        // used for inflation.
        val res: Resources = context.resources
        //创建文字
        scaleTips = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = res.getDimensionPixelSize(R.dimen.kg_scale_tips_top_margin)
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                marginStart =
                    res.getDimensionPixelSize(R.dimen.kg_title_pinch_to_scale_margin_start_or_end)
                marginEnd =
                    res.getDimensionPixelSize(R.dimen.kg_title_pinch_to_scale_margin_start_or_end)
            }
            text = context.getString(R.string.kg_function_wallpaper_pinch_to_zoom)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.kg_scale_tips_text_size))
            setTextColor(context.getColor(R.color.kg_white_60))
            // The tip stays VISIBLE and is shown or hidden through alpha: 1 only when the
            // wallpaper's resource type can be scaled.
            alpha = if (WallpaperEditor.canScale(templateConfig()?.wallpaperInfo?.resourceType))
                1f
            else
                0f
            // The tip is excluded from accessibility.
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        fore.addView(scaleTips)
        return fore
    }

    /**
     * show "Pinch to scale" tips on front layer.
     */
    open fun scaleTipsIsVisible(visible: Boolean) {
        // Changes visibility, while the other tip methods animate alpha; the tip appears only when
        // both allow it.
        if (null != this.scaleTips) this.scaleTips!!.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Entering preview fades the tip and hides frames and signature while recording orientation
     * and screen state; leaving preview restores tip and signature and then shows the frames.
     */
    override fun onPreviewChanged(isPreview: Boolean, recoveryDefaultDataUI: Boolean) {
        if (isPreview) {
            scaleTips?.let { it.alphaTo(0f) }
            hideAllFrame(true)
            hideSignature(true)
            enterOrientation = DeviceUtil.getScreenOrientation(context)
            enterScreenState = DeviceUtil.getScreenStatus(context)
        } else {
            val resourceType = templateConfig()?.wallpaperInfo?.resourceType
            // A missing resource type is treated like a scalable one here, so the tip fades back
            // in.
            if (resourceType == null || WallpaperEditor.canScale(resourceType)) {
                scaleTips?.let { it.alphaTo(1f) }
            } else {
                scaleTips?.let { it.alphaTo(0f) }
            }
            hideSignature(false)
            // 如果方向变化或者息屏后需要重新展示全部图标
            val isScreenStatueChanged = enterScreenState != DeviceUtil.getScreenStatus(context)
            val isOrientationChanged = enterOrientation != DeviceUtil.getScreenOrientation(context)
            // If the screen turned off or rotated during preview, frames are shown after a delay;
            // otherwise they are shown at once unless a delayed show is already pending.
            if (isScreenStatueChanged || isOrientationChanged) {
                delayShowAllFrame()
            } else {
                if (!allFrameShowing) showAllFrame()
            }
        }
    }

    /**
     * Flags the pending show, waits 600 ms in the editor activity's coroutine scope, then shows
     * all frames and clears the flag.
     */
    private fun delayShowAllFrame() {
        allFrameShowing = true
        EditorActivityViewModel.getCoroutineScope(context).launch {
            delay(600)
            showAllFrame()
            allFrameShowing = false
        }
    }

    /**
     * 切换提示
     */
    fun switchTips(shouldShowWallpaperTips: Boolean) {
        // Fades the tip in or out; does nothing when no tip was created.
        if (null != this.scaleTips) {
            this.scaleTips!!.alphaTo(if (shouldShowWallpaperTips) 1f else 0f)
        }
    }

    /**
     * you can push a [View] to front,use it for show tips, frame and so on.
     * the return value will full parent, so don't worry about return view size.
     */
    @JvmName("foreContentLayerAs")
    fun <T : View?> getForeContentLayer(): T? {
        return foreContentLayer as T?
    }

    protected open fun foreContentLayerId(): Int {
        return 0
    }

    /**
     * Every edit type except those in avoidEditTypeList marks the template edited; type 200 must
     * carry a ClockTemplateItem, and the current custom colour sheet is cached on the template
     * view before the template config is switched.
     */
    override fun onEdited(editType: Int, editData: Any?) {
        Log.d(TAG, "onEdited: $editType")
        if (!avoidEditTypeList.contains(editType)) {
            markEdited()
        }
        if (editType == 200) {
            val clockTemplateItem: ClockTemplateItem = editData as ClockTemplateItem
            clockCustomFontColorBottomSheetModal?.let { baseTemplateView?.cacheBottomSheet(it) }
            baseTemplateView?.switchClockTemplate(clockTemplateItem.templateConfig)
        }
    }


    /**
     * Detaches the load listener, so a pending load completion no longer runs
     * onMiuiClockViewCreated.
     */
    open fun removeClockLoadListener() {
        miuiClockView?.setLoadListener(null)
    }

    /**
     * Listeners added after onMiuiClockViewCreated has run stay queued until the next clock
     * creation.
     */
    open fun addMiuiClockViewInitListener(listener: Runnable) {
        miuiClockViewInitListeners.add(listener)
    }

    fun updateIsDualClock(isDualClock: Boolean) {
        this.isDualClock = isDualClock
    }

    /**
     * Children are stacked in this order: colour layer at the bottom, optional back layer, fore
     * layer on top.
     */
    private fun addLayers() {
        colorLayer = createColorLayer(context)?.also { addView(it) }
        backContentLayer = createBackContentLayer(context)
        if (backContentLayer != null) {
            addView(backContentLayer)
        }

        foreContentLayer = createForeContentLayer(context)
        addView(foreContentLayer)
    }

    open fun supportHierarchy(): Boolean {
        return true
    }

    open fun unSupportHierarchyTypes(): Set<String> {
        return emptySet()
    }

    /**
     * Hierarchy scenario keys that a subclass can return from unSupportHierarchyTypes.
     */
    protected fun hierarchyWithNotificationTypes(): Set<String> {
        return setOf(
            "hierarchy_check_small_screen_with_notification",
            "hierarchy_check_large_screen_port_with_notification",
            "hierarchy_check_large_screen_land_with_notification"
        )
    }


    /**
     * Default avoid area is the empty rect at the origin.
     */
    open fun templateHierarchyAvoidRect(): Rect {
        return Rect(0, 0, 0, 0)
    }

    /**
     * 获取大屏携带下拉通知的场景内容的避让矩形区域。该方法应由子类实现。
     * 返回的[Rect]对象表示避让区域的位置和尺寸。
     * @param isPortrait 是否为竖屏模式，true 表示竖屏，false 表示横屏。
     *
     * @return Rect 避让区域的[Rect]对象。
     */
    open fun largeScreenWithNotificationAvoidRect(isPortrait: Boolean): Rect {
        return Rect()
    }

    /**
     * 获取小屏幕携带下拉通知场景内容的避让矩形区域。该方法应由子类实现。
     * 返回的[Rect]对象表示避让区域的位置和尺寸。
     *
     * @return Rect 避让区域的[Rect]对象。
     */
    open fun smaleScreenWithNotificationAvoidRect(): Rect {
        return Rect()
    }

    /**
     * Centres a fixed-size rect horizontally on the current display; e.g. width 1080 and rect
     * width 600 give left 240 and right 840, with top and height taken from dimensions.
     */
    open fun dualClockAvoidRect(): Rect {
        val rectTop = context.resources.getDimensionPixelSize(R.dimen.kg_template_view_dual_hierarchy_avoid_rect_top)
        val rectWidth = context.resources.getDimensionPixelSize(R.dimen.kg_template_view_dual_hierarchy_avoid_rect_width)
        val rectHeight = context.resources.getDimensionPixelSize(R.dimen.kg_template_view_dual_hierarchy_avoid_rect_height)
        val screenWidth = DeviceUtil.currentDisplaySizeByContext(context).width
        val rectLeft = (screenWidth - rectWidth) / 2
        return Rect(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight)
    }

    /**
     * Dual-clock layouts use the shared dual-clock area; otherwise the template's own rect is
     * used.
     */
    open fun hierarchyAvoidRect(): Rect {
        if (isDualClock) {
            return dualClockAvoidRect()
        } else {
            return templateHierarchyAvoidRect()
        }
    }

    /**
     * The new layer is added above existing children, then the fore layer is raised again so
     * frames and tips stay on top.
     */
    open fun addHierarchyLayer(hierarchyLayer: View) {
        addView(hierarchyLayer)
        foreContentLayer?.bringToFront()
    }

    open fun addDepthVideoForegroundLayer(depthVideoForegroundLayer: View) {
        addView(depthVideoForegroundLayer)
        foreContentLayer?.bringToFront()
    }

    fun setExtraParameters(extraParameters: Bundle?) {
        this.extraParameters = extraParameters
    }

    /**
     * The local city is copied into the bean whenever the key exists, even if its value is null;
     * both colour value objects are created if missing and kept, diffusion is copied, and then
     * initClock binds the view.
     */
    open fun initTemplateBean(templateConfig: TemplateConfig) {
        if (extraParameters?.containsKey("localCity") == true) {
            val localCity = extraParameters?.getString("localCity")
            if (localCity != null) {
                Log.i(TAG, "localCity preset: " + localCity)
            }
            currentClockBean.dualClockLocalCity = localCity
        }
        if (templateConfig.clockInfo?.primaryColorValueInfo == null) {
            templateConfig.clockInfo.primaryColorValueInfo = ColorValueInfo()
        }
        if (templateConfig.clockInfo?.secondaryColorValueInfo == null) {
            templateConfig.clockInfo.secondaryColorValueInfo = ColorValueInfo()
        }
        primaryColorValueInfo = templateConfig.clockInfo?.primaryColorValueInfo
        secondaryColorValueInfo = templateConfig.clockInfo?.secondaryColorValueInfo
        currentClockBean.setEnableDiffusion(templateConfig.clockInfo.enableDiffusion)
        initClock(templateConfig)
    }

    /**
     * The second argument is ignored; this overload exists for callers that pass it.
     */
    open fun initTemplateBean(templateConfig: TemplateConfig, anotherDiyUiAB: String?) {
        initTemplateBean(templateConfig)
    }

    /**
     * Looks up clock_view in this view's hierarchy; if the subclass layout has none, every clock
     * step is skipped and the load listener never fires.
     */
    protected open fun initClock(templateConfig: TemplateConfig) {
        val clock: MiuiClockView? = findViewById(R.id.clock_view)
        clock?.setMiuiClockInfoListener(this)
        // Screenshot rendering requires the context to be a
        // DeviceScreenshotHelper.ScreenshotContext; the clock view is switched to a screenshot
        // configuration built from it.
        if (isCreateForScreenShot()) {
            val screenshotContext = MiuiClockScreenshotHelper.createScreenshotConfiguration(
                context as DeviceScreenshotHelper.ScreenshotContext
            )
            clock?.context = screenshotContext
        }
        clock?.apply {
            this.ignoreAccessibilityScale(true)
        }
        currentClockBean.setUnablePresetData(true)
        // The bean is configured before init so the view starts from it; initForeClock then lets
        // subclasses set up a second clock.
        clock?.init(currentClockBean, true)
        initForeClock(this)
        // Until this listener runs, miuiClockView and clock are null, so onClockInfoUpdate and
        // gradient updates have no effect.
        clock?.setLoadListener {
            Log.d(TAG, "miuiClockView load complete")
            this.clock = clock.getChildAt(0)
            miuiClockView = clock
            onMiuiClockViewCreated(templateConfig)
            setClockGradientIndex(templateConfig)
            // In editable mode both clocks and their descendants are hidden from accessibility.
            if (editable()) {
                clock.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                getForeClock()?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
            baseTemplateView?.onTemplateReady(3)
        }
    }

    protected open fun getForeClock(): MiuiClockView? {
        return null
    }

    /**
     * Runs each queued listener once, clears the list so none runs twice, and then schedules the
     * edit borders.
     */
    open fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        for (runnable: Runnable in miuiClockViewInitListeners) runnable.run()
        miuiClockViewInitListeners.clear()
        showClockEditBorderView()
    }

    /**
     * The gradient index is applied to both clocks only when the bean's effect is a gradual type
     * and the extras contain "gradientIndex".
     */
    private fun setClockGradientIndex(templateConfig: TemplateConfig) {
        val clockExtras = templateConfig.clockExtras
        if (ClockEffectUtils.isGradualType(currentClockBean.getClockEffect()) && clockExtras != null
            && clockExtras.containsKey("gradientIndex")) {
            val clockGradientIndex = clockExtras.getInt("gradientIndex", 0)
            miuiClockView?.setGradientIndex(clockGradientIndex)
            getForeClock()?.setGradientIndex(clockGradientIndex)
        }
    }

    /**
     * Only in editable mode: waits 100 ms on the main thread, builds frames from the current
     * wallpaper, shows them unless the combine edit view reports templateStatus 1, then calls
     * getFramesComplete.
     */
    open fun showClockEditBorderView() {
        if (editable()) {
            EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                // delay 100ms后执行
                delay(100)
                val wallpaper = templateConfig()?.wallpaperInfo?.currentWallpaper
                initFrames(wallpaper, this@BaseClockView)

                val editFragment = editFragment
                val combineEditView = editFragment?.combineEditView
                if (editFragment == null || combineEditView == null
                    || combineEditView.templateStatus != 1) {
                    editFrameController.showAll()
                    editFragment?.combineEditView?.framesLoadCompleted = true
                }
                getFramesComplete()
            }
        }
    }

    open fun getFramesComplete() {}

    /*
     * @param templateView 承载时钟等内容的View
     */
    protected open fun initFrames(wallpaper: Bitmap?, templateView: FrameLayout) {
        // Single-clock layouts attach the fore layer to the controller, add the subclass frames
        // and reset colour modes; layout is requested in both cases.
        if (!isDualClock) {
            getForeContentLayer<MultiTouchFrameLayout?>()?.let {
                editFrameController.initForeLayer(it)
                editFrameController.addAll(getEditFrames(templateView))
            }
            baseTemplateView?.resetColorModes()
        }
        this.requestLayout()
    }


    open fun getHideViewInScreenShot(): List<View>? {
        return null
    }

    /**
     * template内容的时钟等元素需要编辑边框时，复写此函数实现Frame的选取
     * 该函数的[Rect]不应对view做更改，只能根据view返回新的修改后的[Rect]对象
     */
    protected open fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        return emptyList()
    }

    /**
     * 根据views的区域计算边框，offset按边叠加到计算结果上
     */
    protected fun getCurrentFrameParam(
        uiType: Int,
        offset: Rect? = null,
        vararg views: View?,
        labelRes: Int = R.string.kg_font_filter_object_label_time
    ): KgFrameParam {
        // Merges the views' areas and adds each offset edge to the matching edge; e.g. merged
        // (100,200,500,300) with offset (-10,-10,10,10) gives (90,190,510,310). Because views is a
        // vararg before labelRes, callers must pass labelRes by name.
        val rect = computeRect(views)
        if (offset != null) {
            rect.left += offset.left
            rect.top += offset.top
            rect.right += offset.right
            rect.bottom += offset.bottom
        }
        return KgFrameParam(uiType, rect, labelRes)
    }

    /**
     * 根据views的区域计算边框，按customType用offset固定部分边
     */
    protected fun getFixationFrameParam(
        uiType: Int,
        offset: Rect? = null,
        customType: CustomMarginType,
        vararg views: View?,
        labelRes: Int = R.string.kg_font_filter_object_label_time
    ): KgFrameParam {
        // WIDTH takes left and right from the offset and shifts top and bottom; HEIGHT also takes
        // left and right, shifts top and sets height to offset.bottom, e.g. merged
        // (100,200,500,300) with offset (20,10,1060,80) gives (20,210,1060,290); ALL places the
        // rect at the offset's left and top with the offset's width, and bottom becomes
        // offset.bottom + offset.top. Other types leave the merged rect unchanged.
        val rect = computeRect(views)
        if (offset != null) {
            when (customType) {
                CustomMarginType.WIDTH -> {
                    rect.left = offset.left
                    rect.top += offset.top
                    rect.right = offset.right
                    rect.bottom += offset.bottom
                }
                CustomMarginType.HEIGHT -> {
                    rect.left = offset.left
                    rect.top += offset.top
                    rect.right = offset.right
                    rect.bottom = rect.top + offset.bottom
                }
                CustomMarginType.ALL -> {
                    rect.left = offset.left
                    rect.top = offset.top
                    rect.right = rect.left + offset.width()
                    rect.bottom = offset.bottom + offset.top
                }
                else -> {}
            }
        }
        return KgFrameParam(uiType, rect, labelRes)
    }

    // 合并所有可见view的区域，全局区域无效时退回到view自身的位置
    private fun computeRect(views: Array<out View?>): Rect {
        // An empty array is reported through throwIfDebug; if that returns, the untouched seed
        // rect is the result.
        if (views.isEmpty()) {
            throwIfDebug("view is empty")
        }
        // Seeded with MAX_VALUE left and top and 0 right and bottom, so the first valid view sets
        // all edges; if no view contributes, (MAX_VALUE, MAX_VALUE, 0, 0) is returned.
        val rect = Rect(Int.MAX_VALUE, Int.MAX_VALUE, 0, 0)
        for (view in views) {
            if (view != null && view.visibility != View.GONE) {
                val viewRect = Rect()
                view.getGlobalVisibleRect(viewRect)
                // When the on-screen rect is invalid, the view's layout position within its parent
                // is used instead.
                if (viewRect.isInValidParam()) {
                    viewRect.left = view.left
                    viewRect.right = view.right
                    viewRect.top = view.top
                    viewRect.bottom = view.bottom
                }
                // Only valid rects are merged; e.g. (10,20,110,60) and (30,50,200,90) give
                // (10,20,200,90). GONE and null views are skipped.
                if (!viewRect.isInValidParam()) {
                    rect.left = rect.left.coerceAtMost(viewRect.left)
                    rect.top = rect.top.coerceAtMost(viewRect.top)
                    rect.right = rect.right.coerceAtLeast(viewRect.right)
                    rect.bottom = rect.bottom.coerceAtLeast(viewRect.bottom)
                }
            }
        }
        return rect
    }

    open fun onExitTransform() {}

    /**
     * 隐藏或者显示所有图片元素控件（时钟，杂志，快照等）的边框
     */
    open fun hideAllFrame(hideSelectedControl: Boolean = false) {
        editFrameController.hideAll(hideSelectedControl)
    }

    open fun showAllFrame() {
        editFrameController.showAll()
    }

    /**
     * Besides exiting the frame controller, the scale tip is faded out.
     */
    open fun exitEditFrame() {
        editFrameController.exit()
        scaleTips?.let { it.alphaTo(0f) }
    }

    open fun clearEditeStatus() {}

    open fun exitEdite() {}

    open fun clearSelectState() {
        editFrameController.clearSelectState()
    }

    /**
     * 横竖屏，或者Foldable屏幕发生变化
     * @see .onScreenSizeChanged
     */
    open fun onScreenSizeChangedWhenEditable(newConfig: Configuration) {
        // Frames are hidden at once and rebuilt after 100 ms on the main thread, so they are
        // computed from the new layout.
        editFrameController.hideAll()
        val coroutineScope = EditorActivityViewModel.getCoroutineScope(context)
        coroutineScope.launch(Dispatchers.Main) {
            delay(100)
            generateEditFrames()
        }
    }

    /**
     * Dual-clock layouts get no frames; otherwise the controller is updated with frames measured
     * against this view, and frames are shown when allowed and the combine edit view is not in
     * templateStatus 1, else hidden.
     */
    open fun generateEditFrames() {
        if (!isDualClock) {
            editFrameController.updateIfNeeded(getEditFrames(this))
            if (editFrameController.canShowAll) {
                val editFragment = editFragment
                val combineEditView = editFragment?.combineEditView
                if (editFragment == null || combineEditView == null || combineEditView.templateStatus != 1) {
                    editFrameController.showAll()
                    editFragment?.combineEditView?.framesLoadCompleted = true
                    return
                }
            }
            editFrameController.hideAll()
        }
    }

    protected open fun initForeClock(templateView: FrameLayout) {}


    /**
     * 父组件要求的横竖屏，或者foldable切换时点。
     * [.onScreenSizeChangedWhenEditable] 编辑状态会被调用的方法
     * [BaseTemplateView.onScreenSizeChanged] 除编辑状态外会被调用的方法
     */
    open fun onScreenSizeChanged(newConfig: Configuration) {}

    override fun onClockBeanChange(bean: ClockBean, isUserChange: Boolean) {}

    override fun onDualClockChange(isDualClock: Boolean) {}

    override fun onMiuiClockInfoChange(bean: ClockBean, isUserChange: Boolean) {}

    /**
     * Marks the template edited and pushes the current bean to the clock; the push is skipped
     * until the clock has loaded.
     */
    open fun onClockInfoUpdate() {
        markEdited()
        this.miuiClockView?.setClockBean(this.currentClockBean)
    }

    /**
     * The clock view is held weakly, so the holder does not keep it alive.
     */
    open fun getMiuiClockViewSafeHolder(): MiuiClockViewSafeHolder {
        val templateId: String? = templateConfig()?.clockInfo?.templateId
        return MiuiClockViewSafeHolder(templateId, miuiClockView?.let { WeakReference(it) })
    }

    abstract fun updateClockColor(colorData: ColorData)

    open fun getColorPickHandler(): ColorPickHandler? {
        return baseTemplateView?.colorPickHandler
    }

    /**
     * A null mode leaves the frames unchanged.
     */
    fun setColorMode(mode: Int?) {
        mode?.let {
            editFrameController.setColorMode(it)
        }
    }

    fun setScaleTipsColorMode(mode: Int?) {
        mode?.let {
            updateTextViewWithColorMode(it)
        }
    }

    /**
     * Mode 0 uses the 60% white text colour; any other mode uses the 80% black one.
     */
    private fun updateTextViewWithColorMode(colorMode: Int) {
        scaleTips?.let {
            it.setTextColor(context.getColor(
                if (colorMode == 0) R.color.kg_white_60 else R.color.kg_black_80
            ))
        }
    }

    open fun applyPrimaryMode() {}

    open fun applySecondaryMode() {}

    open fun createAutoColorPicker(): AutoColorPicker? {
        return null
    }

    /**
     * A clock view keeps no colour cache of its own; the picker samples the wallpaper each time.
     */
    fun getClockViewCache(): Any? = null

    open fun createColorPickHandler(): ColorPickHandler? {
        return null
    }

    open fun supportGradientBlur(): Boolean {
        return false
    }

    /**
     * When the primary filter has id 2 and the wallpaper is a depth video, both filters are saved
     * and replaced with FontFilterData(1, 0, -1); on any other call the saved filters are restored
     * once and forgotten. The custom colour sheet is always reset and dropped.
     */
    open fun resetClockFontColor() {
        val fragmentViewModel = EditFragmentViewModel.getViewModel(editFragment)
        val primaryColorFilterData = fragmentViewModel?.getPrimaryFontFilter()
        if (primaryColorFilterData != null && primaryColorFilterData.filterId == 2
            && MagicType.isDepthVideo(templateConfig()?.wallpaperInfo?.magicType)
        ) {
            oldPrimaryFontFilter = primaryColorFilterData
            oldSecondaryFontFilter = fragmentViewModel?.getSecondaryFontFilter()
            fragmentViewModel?.updateFontFilter(0, FontFilterData(1, 0, -1))
            fragmentViewModel?.updateFontFilter(1, FontFilterData(1, 0, -1))
        } else {
            // 将之前保存的oldPrimaryFontFilter还原
            oldPrimaryFontFilter?.let { fragmentViewModel?.updateFontFilter(0, it) }
            oldSecondaryFontFilter?.let { fragmentViewModel?.updateFontFilter(1, it) }
            oldPrimaryFontFilter = null
            oldSecondaryFontFilter = null
        }
        // 将自定义颜色的弹窗关闭
        clockCustomFontColorBottomSheetModal?.reset()
        clockCustomFontColorBottomSheetModal = null
    }

    /**
     * 用于获取默认的对应样式的filter
     */
    open fun getFontFilter(): FontFilter {
        // Default filter has no entries.
        return FontFilter(arrayOf<Int>(), arrayOf<Array<FilterGroup>>())
    }

    open fun getWallpaperFilter(): List<WallpaperFilter> {
        return DEFAULT_WALLPAPER_FILTER_DATA
    }

    /**
     * Two selection entries, both FilterTypeSelectInfo(0).
     */
    open fun getFontFilterColorSelectInfo(): Array<FilterTypeSelectInfo> {
        return arrayOf(
            FilterTypeSelectInfo(0),
            FilterTypeSelectInfo(0)
        )
    }


    /**
     * 将当前时钟的样式和颜色写回模板配置
     */
    open fun applyTemplateInfo(templateConfig: TemplateConfig?) {
        // Nothing changes when the config or its clockInfo is null. Hue is scaled from 0–360 to
        // 0–100 and saturation and lightness from 0–1 to 0–100, truncated; e.g. 0xFF00FF00 has HSL
        // (120, 1, 0.5), stored as 33, 100, 50.
        templateConfig?.let { cfg ->
            val info: ClockInfo = cfg.clockInfo ?: return
            info.style = currentClockBean.getStyle()
            info.primaryColor = currentClockBean.getPrimaryColor()
            info.blendColor = currentClockBean.getBlendColor()
            info.isAutoPrimaryColor = currentClockBean.isAutoPrimaryColor()
            info.primaryColorValueInfo?.let { valueInfo ->
                val hslArray = FloatArray(3) { 0f }
                // The clockEffect read here is the value already in the config, since it is
                // overwritten from the bean only at the end; 0 selects the plain colour, anything
                // else the blend colour.
                ColorUtils.colorToHSL(if (info.clockEffect == 0) currentClockBean.getPrimaryColor() else currentClockBean.getBlendColor(), hslArray)
                valueInfo.hueValue = (hslArray[0] / 360f * 100f).toInt()
                valueInfo.saturationValue = (hslArray[1] * 100f).toInt()
                valueInfo.lightnessValue = (hslArray[2] * 100f).toInt()
            }

            info.secondaryColor = currentClockBean.getSecondaryColor()
            info.secondaryBlendColor = currentClockBean.getSecondaryBlendColor()
            info.isAutoSecondaryColor = currentClockBean.isAutoSecondaryColor()
            info.isDiffHourMinuteColor = currentClockBean.isDiffHourMinuteColor()
            info.secondaryColorValueInfo?.let { valueInfo ->
                val hslArray = FloatArray(3) { 0f }
                // Same conversion for the secondary colour, chosen by the same pre-update
                // clockEffect.
                ColorUtils.colorToHSL(if (info.clockEffect == 0) currentClockBean.getSecondaryColor() else currentClockBean.getSecondaryBlendColor(), hslArray)
                valueInfo.hueValue = (hslArray[0] / 360f * 100f).toInt()
                valueInfo.saturationValue = (hslArray[1] * 100f).toInt()
                valueInfo.lightnessValue = (hslArray[2] * 100f).toInt()
            }
            info.clockEffect = currentClockBean.getClockEffect()
        }
    }

    /**
     * 取色前对bitmap进行预处理，默认不处理
     * @return Pair<Any?, Boolean> 修改后的bitmap或其他图， 是否修改成功
     */
    open fun preProcessBitmapForPickColor(bitmap: Bitmap, isFirstPair: Boolean): Pair<Any?, Boolean> {
        // The default reports no preprocessing: no image and false.
        return Pair(null, false)
    }

    fun setCustomFontBottomSheet(autoBottomSheet: AutoBottomSheet) {
        clockCustomFontColorBottomSheetModal = autoBottomSheet
    }

    fun getCustomFontBottomSheet(): AutoBottomSheet? {
        return clockCustomFontColorBottomSheetModal
    }

    open fun getFilterBottomSheetAlignModel(): Int {
        return 1280
    }

    open fun createBottomSheet(
        anchor: View, alignModel: Int, marginStart: Int, marginTop: Int,
        marginEnd: Int, marginBottom: Int
    ): AutoBottomSheet {
        // The context must be an EditorActivity. Before showing, the template view is notified and
        // the top buttons are hidden; both the collapsed and half-expanded states are skipped.
        return AutoBottomSheet(context as EditorActivity)
            .setOnBeforeShowListener(BottomSheetModal.OnShowListener {
                if (null != baseTemplateView) baseTemplateView!!.onShowBottomSheet()
                controlTopButtonState(false)
            })
            .setOffsetParams(baseTemplateView)
            .setScaleParam()
            .setAnchorView(anchor, alignModel)
            .setMargin(marginStart, marginTop, marginEnd, marginBottom).apply {
                this.setSkipCollapsed(true)
                this.setSkipHalfExpanded(true)
            }
    }

    open fun sheetMarginBottom(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.kg_clock_bottom_sheet_margin_bottom_common)
    }

    /**
     * Always switches the container back to its first tab and registers this view as its close
     * listener; returns null when no signature editor exists.
     */
    protected open fun getSignatureStyleEditorView(anchorView: View): EditorDialogTitleView? {
        getOrCreateSignatureStyleEditor()
        signatureStyleEditor?.let {
            signatureFontFilterView = it.fontFilterView
            signatureFontFilterView?.setCustomColorBottomSheet(signatureCustomColorBottomSheetModal)
            it.container?.setOnCloseDialogListener(this)
        }
        signatureStyleEditor?.container?.switchTargetWithTitle(0)
        return signatureStyleEditor?.container
    }

    /**
     * Attaches the current custom colour sheet to the clock filter view and registers this view as
     * the container's close listener.
     */
    protected open fun getClockStyleEditorView(): EditorDialogTitleView? {
        getOrCreateClockStyleEditor()
        clockStyleEditor?.let {
            clockFontFilterView = it.fontFilterView
            clockFontFilterView?.setCustomColorBottomSheet(getCustomFontBottomSheet())
            if (it is ViewStyleEditor) {
                //check realtime type
                realtimeEditor = it as RealtimeStyleEditor?
            }
        }
        return clockStyleEditor?.editorViewContainer()?.apply {
            setOnCloseDialogListener(this@BaseClockView)
        }
    }

    /**
     * The base class has no editors, so style views are null and the clock sheet opens with no
     * content.
     */
    protected open fun getOrCreateClockStyleEditor(): AbstractPopupEditor? {
        return null
    }

    protected open fun getOrCreateSignatureStyleEditor(): SignatureEditor? {
        return null
    }

    /**
     * Drops references to the layers without removing them from the view tree, clears listeners
     * and resets the signature sheets with false and both filter views; the clock sheets are left
     * to resetAllBottomSheet.
     */
    open fun destroy() {
        colorLayer = null
        backContentLayer = null
        foreContentLayer = null

        miuiClockView = null
        fontStyleEditCallback = null
        miuiClockViewInitListeners.clear()
        signatureSheetModal?.reset(false)

        signatureSheetModal = null

        signatureCustomColorBottomSheetModal?.reset(false)

        signatureCustomColorBottomSheetModal = null

        resetFilterView()
    }

    open fun resetStyleEditor() {
        clockStyleEditor = null
        signatureStyleEditor = null
    }

    /**
     * 关闭所有底部弹窗
     *
     * reset时会释放所有状态，下次创建时需要重新添加容器
     */
    open fun resetAllBottomSheet() {
        // Every sheet is reset and nulled, so onClickClockFrame creates new ones next time.
        clockBottomSheetModal?.reset()
        clockBottomSheetModal = null

        clockCustomFontColorBottomSheetModal?.reset()
        clockCustomFontColorBottomSheetModal = null

        signatureSheetModal?.reset()
        signatureSheetModal = null

        signatureCustomColorBottomSheetModal?.reset()
        signatureCustomColorBottomSheetModal = null

        resetFilterView()
    }

    open fun resetSpecialBottomSheet(destroyAll: Boolean = false) {}

    private fun resetFilterView() {
        clockFontFilterView?.reset()
        clockFontFilterView = null

        signatureFontFilterView?.reset()
        signatureFontFilterView = null
    }

    /**
     * Order is part of the contract: updateBottomSheet reads index 0 as the clock sheet and index
     * 1 as the custom colour sheet.
     */
    open fun getAutoBottomSheetList(): Array<AutoBottomSheet?> {
        return arrayOf(
            clockBottomSheetModal,
            clockCustomFontColorBottomSheetModal,
            signatureSheetModal,
            signatureCustomColorBottomSheetModal
        )
    }


    fun updateBottomSheet(bottomSheetList: Array<AutoBottomSheet?>?) {
        // A null or empty array is ignored; otherwise at least two entries are needed, and only
        // the two clock sheets are taken over.
        if (bottomSheetList.isNullOrEmpty())
            return
        clockBottomSheetModal = bottomSheetList[0]
        clockCustomFontColorBottomSheetModal = bottomSheetList[1]
    }

    /**
     * 是否有时钟对应的底部弹窗显示中
     */
    fun showBottomSheetModal(): Boolean {
        return mShow
    }

    open fun dismissBottomSheet() {
        // Back is handled in two steps: an open custom colour sheet is dismissed on its own first,
        // and only otherwise is everything closed.
        if (clockCustomFontColorBottomSheetModal?.isShowing == true
            || signatureCustomColorBottomSheetModal?.isShowing == true) {
            clockCustomFontColorBottomSheetModal?.dismiss()
            signatureCustomColorBottomSheetModal?.dismiss()
        } else {
            closeDialog()
        }
    }

    /**
     * Dismisses every sheet and runs both dismiss callbacks whether or not their sheets were open.
     */
    override fun closeDialog() {
        for (autoBottomSheet in getAutoBottomSheetList()) {
            autoBottomSheet?.dismiss()
        }
        onClockBottomSheetDismiss()
        onSignatureBottomSheetDismiss()
        mShow = false
    }

    open fun isInThirdPartyWallpaperService(): Boolean {
        return baseTemplateView?.isInThirdPartyWallpaperService() ?: false
    }

    fun isGalleryOpened(): Boolean {
        return baseTemplateView?.isGalleryOpened ?: false
    }

    protected fun isCreateForScreenShot(): Boolean {
        return baseTemplateView?.isCreateForScreenShot() ?: false
    }

    /**
     * call on the clock component when something changed.
     * Mean the template is modified, user may want to save it.
     */
    protected open fun markEdited() {
        baseTemplateView?.markEdited()
    }

    protected open fun wallpaperHasChanged(): Boolean {
        return baseTemplateView?.isWallpaperHasChanged() ?: false
    }

    /**
     * Only the lock-screen part of the common config is returned.
     */
    open fun templateConfig(): TemplateConfig? {
        val commonConfig: CommonConfig? = baseTemplateView?.templateConfig()
        return commonConfig?.lockscreenInfo
    }

    protected fun editable(): Boolean {
        return baseTemplateView?.editable() ?: false
    }

    protected open fun <T : View?> getHierarchyLayer(): T? {
        return baseTemplateView?.getHierarchyLayer()
    }

    protected open fun <T : IWallpaperLayer?> getWallpaperLayer(): T? {
        return baseTemplateView?.getWallpaperLayer()
    }

    open fun getSubjectInfo(): SegmentInfo? {
        return baseTemplateView?.getSubjectInfo()
    }

    protected fun completeWithCacheColor(wallpaperChanged: Boolean): Boolean {
        return baseTemplateView?.completeWithCacheColor(wallpaperChanged) ?: false
    }

    open fun controlTopButtonState(show: Boolean) {
        baseTemplateView?.controlTopButtonState(show)
    }

    protected open fun resetPrimaryButtonBar() {
        baseTemplateView?.resetPrimaryButtonBar()
    }

    protected fun startPickColorFromWallpaper(bitmap: Bitmap?, autoPick: Boolean, useCacheColor: Boolean = false) {
        baseTemplateView?.startPickColorFromWallpaper(bitmap, autoPick, useCacheColor)
    }

    protected open fun inTalkBackCloseDialogs() {
        baseTemplateView?.inTalkBackCloseDialogs()
    }

    open fun getTemplateSource(): Long {
        // Returns -1 when no template view is attached.
        return baseTemplateView?.templateSource ?: -1
    }

    /**
     * 时钟底部弹窗消失
     */
    open fun onClockBottomSheetDismiss() {
        this.clearSelectState()
        clockFontFilterView?.reset()
        baseTemplateView?.onDismissBottomSheet()
        mShow = false
    }

    /**
     * 签名页相关底部弹窗消失
     */
    open fun onSignatureBottomSheetDismiss() {
        // The soft keyboard is hidden as well, since the signature editor may have had text input.
        KeyboardUtils.hideSoftInput(context)
        this.clearSelectState()
        signatureFontFilterView?.reset()
        baseTemplateView?.onDismissBottomSheet()
        mShow = false
    }

    fun isEnableAlphaTitle(): Boolean {
        return baseTemplateView?.isEnableAlphaTitle() ?: false
    }

    protected fun hierarchyEnable(): Boolean {
        return baseTemplateView?.hierarchyEnable() ?: false
    }

    open fun onHierarchyEnable() {}

    open fun onHierarchyDisable() {}

    open fun onClickClockFrame(anchor: View) {
        // Both sheets are created on first use with the same anchor and margins; the content view
        // and dismiss listener are set again on every click.
        resetPrimaryButtonBar()
        if (clockBottomSheetModal == null) {
            clockBottomSheetModal = createBottomSheet(anchor, 1280, 0, 0, 0, sheetMarginBottom())
        }
        if (clockCustomFontColorBottomSheetModal == null) {
            clockCustomFontColorBottomSheetModal = createBottomSheet(anchor, 1280, 0, 0, 0, sheetMarginBottom())
        }
        clockBottomSheetModal?.let { sheet ->
            val clockStyleEditorView = getClockStyleEditorView()
            clockStyleEditorView?.sendAccessibilityEvent()
            sheet.setContentView(clockStyleEditorView)
            sheet.setOnDismissListener {
                onClockBottomSheetDismiss()
                // 平板和折叠屏大屏在主线程中切回首个页签
                if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
                    EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                        clockStyleEditorView?.switchTargetWithTitle(0)
                    }
                } else {
                    clockStyleEditorView?.switchTargetWithTitle(0)
                }
            }
        }
        // mShow is set before show() so it is already true when the before-show listener runs.
        mShow = true
        clockBottomSheetModal?.show()
        baseTemplateView?.dismissAutoBottomSheetIfNeed()
    }

    open fun hideSignature(hide: Boolean) {}

    open fun onApplied(isApplied: Boolean) {}

    companion object {
        private const val TAG = "Keyguard-Editor-BaseClockView"
    }
}
