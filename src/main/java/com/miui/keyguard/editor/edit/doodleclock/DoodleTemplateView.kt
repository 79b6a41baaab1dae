/*
 * Builds the "doodle" clock template on top of BaseClockView: a doodle text layer, four tinted
 * ribbon images, and a solid color layer that sits behind a depth subject. After
 * onMiuiClockViewCreated looks up those views, a background matting check decides whether depth is
 * on, whether the ribbons show, and which doodle status goes to EditFragmentViewModel. Colors
 * picked from the wallpaper come back through updateClockColor and feed the ribbon colors, the
 * solid color and, when automatic, the clock's primary color. preProcessBitmapForPickColor chooses
 * or composes the bitmap that color picking samples. updateRibbonColor debounces repeated re-pick
 * requests through a main-thread handler, and destroy clears that handler's queue.
 */
package com.miui.keyguard.editor.edit.doodleclock

import com.miui.keyguard.editor.view.KgFrameParam
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources

import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.preset.DOODLE_TEMPLATE_FONT_FILTER
import com.miui.keyguard.editor.data.preset.DOODLE_WALLPAPER_FILTER_DATA
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.WallpaperFilter
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.RandomColorUtil
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.handler.DoodleColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.DoodleAutoColorPicker
import com.miui.keyguard.editor.edit.style.DoodleStyleEditor
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.WideColorGamutManager
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.MiuiClockViewSafeHolder
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguardtemplate.doodle.DoodleView

import java.lang.ref.WeakReference
import kotlin.math.abs

class DoodleTemplateView(context: Context) : BaseClockView(context), View.OnClickListener {
    /**
     * Message code shared by updateRibbonColor and pickColorHandler; removeMessages only cancels a
     * pending re-pick because both use this same value.
     */
    private val PICK_COLOR_MSG = 1001
    /**
     * Debounce window for wallpaper color re-picks: 300 ms on fold large screens, 500 ms on every
     * other device.
     */
    private val PICK_COLOR_DELAY =
        if (DeviceUtil.isFoldLargeScreen(context)) 300L else 500L

    /**
     * Runs on the main looper and re-picks colors from the current wallpaper when the delayed
     * message arrives. It returns false for any other message code, so those fall through to the
     * Handler's default handling.
     */
    private val pickColorHandler = Handler(Looper.getMainLooper()) {
        var result = true
        when(it.what) {
            PICK_COLOR_MSG -> {
                startPickColorFromWallpaper(
                    baseTemplateView?.templateConfig()?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
                    true
                )
                Log.d(TAG, "pickColor success")
            }
            else -> result = false
        }
        result
    }

    override fun getFilterBottomSheetAlignModel(): Int {
        return 264
    }

    companion object {
        private const val TAG = "DoodleTemplateView"
    }

    /**
     * The ribbon, doodle and clock-container views stay null until onMiuiClockViewCreated looks
     * them up, and they never get set for a dual clock, so every use goes through a safe call.
     */
    private var ribbonBackStart: ImageView? = null
    private var ribbonBackEnd: ImageView? = null
    private var ribbonForeStart: ImageView? = null
    private var ribbonForeEnd: ImageView? = null
    private var doodleLayout: DoodleView? = null
    /**
     * Whether the doodle text shows. It is mirrored into bit 1 of the clock's extraFlag, written
     * to wallpaperInfo.enableDoodle in applyTemplateInfo, and saved in onApplied.
     */
    private var doodleTextVisible = true
    /**
     * Cleared by the magic-key initTemplateBean for sensor, video, super_wallpaper and
     * linkage_video keys; while false, processDoodleVisible forces the doodle text hidden.
     */
    private var setDoodleVisibleFromTheme = true
    private var doodleClockView: View? = null
    /**
     * Time of the last updateRibbonColor request in milliseconds; -1 means no request has been
     * made yet.
     */
    private var updateTime = -1L

    override fun getClockStyleType(): String {
        return "doodle"
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_doodle_clock_back_content_layer
    }

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_doodle_clock_fore_content_layer
    }

    /**
     * Copies style, primary color and the auto-primary flag from the config's clock info into
     * currentClockBean, after the base class has set the bean up.
     */
    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        Log.i(TAG, "currentTemple " + templateConfig.clockInfo.extraFlag)
        currentClockBean.style = templateConfig.clockInfo.style
        currentClockBean.primaryColor = templateConfig.clockInfo.primaryColor
        currentClockBean.isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
    }

    override fun initTemplateBean(templateConfig: TemplateConfig, magicKey: String?) {
        super.initTemplateBean(templateConfig, magicKey)
        when(magicKey) {
            "sensor",
            "video",
            "super_wallpaper",
            "linkage_video" -> {
                setDoodleVisibleFromTheme = false
            }
        }
    }

    /**
     * Applies the palette to the clock first. successUpdateClockView records whether a clock view
     * existed, so onMiuiClockViewCreated can replay the cached color if it didn't. A dual clock
     * stops after the palette. Otherwise the ribbons take extraColor1/extraColor2, and the solid
     * color follows secondaryColor only when autoSolidColor is set. The primary color changes only
     * in auto mode, which re-tints the doodle through onClockInfoUpdate. Ribbon images are
     * repainted only for depth magic types.
     */
    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(
            colorData.randomColorType, colorData.darkClockArea,
            colorData.clockPalette
        )
        successUpdateClockView = miuiClockView != null
        if (isDualClock) return
        templateConfig()?.doodle?.let {
            it.ribbonColor1 = colorData.extraColor1
            it.ribbonColor2 = colorData.extraColor2
            if (it.autoSolidColor) it.solidColor = colorData.secondaryColor
            updateColorLayer()
        }
        if (currentClockBean.isAutoPrimaryColor) {
            currentClockBean.primaryColor = colorData.primaryColor
            onClockInfoUpdate()
        }
        if (MagicType.isDepth(templateConfig()?.wallpaperInfo?.magicType)) {
            setRibbonColor()
        }
    }

    /**
     * Re-derives the solid color layer after doodle info changes elsewhere.
     */
    fun onDoodleInfoUpdate() {
        updateColorLayer()
    }

    /**
     * On pad and fold large screens the frame is a fixed-width box whose left edge is half the
     * display width minus the pad-left dimension. For example, a 2000 px display, a 400 px margin
     * and an 800 px width give left 600 and right 1400. On other phones the frame spans from the
     * extra-left inset to the display width minus the extra-right inset. Top and bottom follow the
     * clock container and fall back to 0 when it is missing.
     */
    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        val horizontalMarginLeft: Int = if (DeviceUtil.isPad()) {
            DeviceUtil.currentDisplaySize(context).width() / 2 - resources.getDimensionPixelSize(R.dimen.kg_doodle_clock_editor_margin_time_pad_left)
        } else if (!DeviceUtil.isFoldLargeScreen(context)) {
            resources.getDimensionPixelSize(R.dimen.kg_classic_clock_style_frame_extra_left)
        } else {
            DeviceUtil.currentDisplaySize(context).width() / 2 - resources.getDimensionPixelSize(R.dimen.kg_doodle_clock_editor_margin_time_pad_left)
        }
        val frameRect = Rect(
            horizontalMarginLeft,
            doodleClockView?.top ?: 0,
            (if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
                horizontalMarginLeft + resources.getDimensionPixelSize(R.dimen.kg_doodle_clock_editor_margin_time_pad_width)
            } else {
                DeviceUtil.currentDisplaySize(context).width() - resources.getDimensionPixelSize(R.dimen.kg_classic_clock_style_frame_extra_right)
            }),
            doodleClockView?.bottom ?: 0)
        return listOf(
            getFixationFrameParam(
                R.id.kg_time_area_frame,
                frameRect,
                CustomMarginType.ALL
            )
        )
    }

    /**
     * Hiding sets bit 1 of extraFlag and showing clears it; showDoodleText reads the same bit
     * back. onClockInfoUpdate then pushes the changed bean to the clock.
     */
    fun setDoodleTextVisible(visible: Boolean) {
        doodleLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        doodleTextVisible = visible
        if (visible) {
            currentClockBean.clearExtraFlag(1)
        } else {
            currentClockBean.updateExtraFlag(1)
        }
        onClockInfoUpdate()
        Log.i(
            TAG,
            "visible:=" + visible + "     currentClockBean.extraFlag=" + currentClockBean.extraFlag
        )
    }

    private fun setRibbonVisibility(visible: Boolean) {
        setViewsVisibility(visible, ribbonBackEnd, ribbonBackStart, ribbonForeEnd, ribbonForeStart)
    }

    /**
     * Null entries are skipped, so views that haven't been looked up yet are ignored.
     */
    private fun setViewsVisibility(it: Boolean, vararg views: View?) {
        for (v in views) { v?.visibility = if (it) VISIBLE else GONE }
    }

    override fun getWallpaperFilter(): List<WallpaperFilter> {
        return DOODLE_WALLPAPER_FILTER_DATA
    }

    override fun getMiuiClockViewSafeHolder(): MiuiClockViewSafeHolder {
        return MiuiClockViewSafeHolder(
            templateConfig()?.clockInfo?.templateId, WeakReference(miuiClockView),
            templateConfig()?.doodle
        )
    }

    /**
     * Returns the shared preset object itself, with targetMutable[1] overwritten in place by
     * whether the hierarchy layer's avoid controller is enabled. The value is false when there is
     * no layer or controller.
     */
    override fun getFontFilter(): FontFilter {
        return DOODLE_TEMPLATE_FONT_FILTER.apply {
            val hierarchyLayerTemp = baseTemplateView?.hierarchyLayer as HierarchyImageView?
            targetMutable[1] = (hierarchyLayerTemp
                ?.avoidController?.isHierarchyEnable ?: false)
        }
    }

    /**
     * Order matters here. The color layer and any cached-color replay run even for a dual clock,
     * which then returns before the view lookups. The doodle bitmap loads on a Task and is applied
     * in post. The matting check also runs on a Task, and only its result sets the depth flag and
     * the doodle and ribbon visibility.
     */
    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        updateColorLayer()
        if (!successUpdateClockView) completeWithCacheColor(false)
        if (isDualClock) return
        doodleLayout = findViewById<DoodleView>(R.id.doodle_layout)
        ribbonBackStart = findViewById<ImageView>(R.id.ribbon_back_start)
        ribbonBackEnd = findViewById<ImageView>(R.id.ribbon_back_end)
        ribbonForeStart = findViewById<ImageView>(R.id.ribbon_fore_start)
        ribbonForeEnd = findViewById<ImageView>(R.id.ribbon_fore_end)
        doodleClockView =
            miuiClockView?.getIClockView(ClockViewType.CLOCK_CONTAINER) as View?
        setRibbonColor()
        doodleLayout?.setDoodleColor(currentClockBean.primaryColor)
        Task.create {
            doodleLayout?.preLoadBitmap(
                context,
                currentClockBean.style
            )
        }
            .post({ bitmap -> doodleLayout?.setDoodleBitmap(bitmap, currentClockBean.style) })
        Task.create { isSupportMatting() }
            .post({ support: Boolean ->
                Log.i(TAG, "support:==$support")
                setWallpaperSupportDepth(support)
                processDoodleVisible(templateConfig, support)
            })
    }

    /**
     * The first matching branch wins. A template source of -1 with no third-party theme and a
     * closed gallery uses the stored matting support, or true if the lock wallpaper changed. An
     * open gallery or a video resource gives false. Otherwise a subject-capable wallpaper gives
     * true, and anything else stays false.
     */
    private fun isSupportMatting(): Boolean {
        var supportMatting = false
        when {
            getTemplateSource() == -1L && !TemplateApi.getInstance(context)
                .isThirdPartyTheme() && !isGalleryOpened() -> {
                supportMatting = TemplateDataUtil.isSupportMatting(context) || isLockWallPaperChanged
            }
            isGalleryOpened() ->  supportMatting = false
            templateConfig()?.wallpaperInfo?.resourceType == "video" -> supportMatting = false
            templateConfig()?.wallpaperInfo?.supportSubject == true -> {
                supportMatting = true
            }
        }
        Log.d(TAG, "isSupportMatting: supportMatting=$supportMatting")
        return supportMatting
    }

    /**
     * Without matting support, the ribbons hide and status 0 is reported. With support, the
     * ribbons show only for magic type 20000, and the doodle status becomes 0 for dynamic or
     * subject-less wallpapers (which also turn depth off). Otherwise it is 1 or 2 depending on
     * text visibility, and a changed lock wallpaper also needs a hierarchy status of 1 for status
     * 1.
     */
    private fun processDoodleVisible(config: TemplateConfig?, support: Boolean) {
        val source = getTemplateSource()
        val viewModel = EditFragmentViewModel.getViewModel(editFragment)
        if (support) {
            val showRibbon = config?.wallpaperInfo?.magicType == 20000
            setRibbonVisibility(showRibbon)
            // Resolution order: a theme-disabled doodle gives false. A non-default source reads
            // bit 1 of the saved extraFlag (false if there is no clock info). A non-editable view
            // or an unchanged wallpaper uses the stored preference. A changed wallpaper in edit
            // mode gives true.
            doodleTextVisible =
                if (setDoodleVisibleFromTheme) if (source != -1L) config?.clockInfo?.extraFlag?.let { showDoodleText(it) } ?: false else if (!editable() || !isLockWallPaperChanged) TemplateDataUtil.isSupportShowDoodleText(context) else true else false
            if (isDisableDoodleTextView()) {
                viewModel?.updateDoodleStatus(0)
                setWallpaperSupportDepth(false)
            } else if (isLockWallPaperChanged) {
                val hierarchyNormalStatus =
                    EditFragmentViewModel.getViewModel(editFragment)?.getHierarchyStatus()?.let { it.intValue == 1 } ?: false
                if (doodleTextVisible && hierarchyNormalStatus) {
                    viewModel?.updateDoodleStatus(1)
                } else {
                    viewModel?.updateDoodleStatus(2)
                }
                // Only the changed-wallpaper path reapplies visibility and extraFlag here; the
                // unchanged path just reports the status.
                setDoodleTextVisible(doodleTextVisible)
            } else {
                viewModel?.updateDoodleStatus(if (doodleTextVisible) 1 else 2)
            }
        } else {
            setRibbonVisibility(false)
            viewModel?.updateDoodleStatus(0)
        }
    }

    /**
     * A null supportSubject counts as no subject, so the doodle text is disabled then too.
     */
    private fun isDisableDoodleTextView() =
        isDynamicWallpaper() || templateConfig()?.wallpaperInfo?.supportSubject != true

    private fun isDynamicWallpaper(): Boolean {
        return when(templateConfig()?.wallpaperInfo?.resourceType) {
            "video", "super_wallpaper", "sensor", "linkage_video", "livephoto" -> true
            else -> false
        }
    }

    private fun setWallpaperSupportDepth(status: Boolean) {
        Log.d(TAG, "setWallpaperSupportDepth: status=$status")
        // The flag belongs to the clock face behind the MiuiClockView wrapper.
        miuiClockView?.getClockView()?.setWallpaperSupportDepth(status)
    }

    /**
     * Treated as changed when there is no edit fragment, and otherwise when the fragment isn't
     * using the current lock wallpaper or the wallpaper was replaced.
     */
    private val isLockWallPaperChanged: Boolean
        get() = editFragment?.let {
            !it.useCurrentLockWallpaper() || wallpaperHasChanged()
        } ?: true

    /**
     * The doodle text preference is saved only after a successful apply, so a failed apply leaves
     * the stored value that processDoodleVisible reads untouched.
     */
    override fun onApplied(success: Boolean) {
        super.onApplied(success)
        if (!success) return
        Log.i(TAG, "doodleTextVisible $doodleTextVisible")
        TemplateDataUtil.setSupportShowDoodleText(context, doodleTextVisible)
    }

    /**
     * Leaves the layer untouched when there is no wallpaper info. When there is no hierarchy
     * layer, hierarchy is treated as enabled (unlike getFontFilter, which defaults to false). The
     * subject comes from the saved wallpaper info when not editable, and from the current
     * segmentation when editable.
     */
    private fun updateColorLayer() {
        val wallpaperInfo = templateConfig()?.wallpaperInfo ?: return
        val isDepth = MagicType.isDepth(wallpaperInfo.magicType)
        val solidColor = templateConfig()?.doodle?.solidColor ?: Color.WHITE
        val isHierarchyEnable =
            (baseTemplateView?.hierarchyLayer as HierarchyImageView?)?.avoidController?.isHierarchyEnable ?: true
        val bitmap =
            if (!editable()) templateConfig()?.wallpaperInfo?.subjectBitmap else getSubjectInfo()?.bitmap
        // The solid color layer only shows behind a depth subject that is available
        val resultColor = if (isDepth && isHierarchyEnable && bitmap != null) solidColor else Color.TRANSPARENT
        (colorLayer as ImageView?)?.setImageDrawable(ColorDrawable(resultColor))
    }

    /**
     * Returns the bitmap to sample plus a flag. The flag is false on every direct path here; the
     * fallback depth composition returns whether the composed bitmap differs from the input, and
     * the crop path returns the gesture manager's own pair.
     */
    override fun preProcessBitmapForPickColor(
        bitmap: Bitmap,
        isThumbnail: Boolean
    ): Pair<Bitmap?, Boolean> {
        // Depth video, plain video and special wallpaper types are sampled as-is, without any
        // composition.
        if (MagicType.isDepthVideo(templateConfig()?.wallpaperInfo?.magicType) ||
            templateConfig()?.wallpaperInfo?.resourceType == "video" ||
            Wallpaper.isSpecialWallpaperType(templateConfig()?.wallpaperInfo?.resourceType)) {
            return Pair(bitmap, false)
        } else {
            if (MagicType.isDepth(templateConfig()?.wallpaperInfo?.magicType)) {
                val editable = baseTemplateView?.editable()
                val segmentSubjectBitmap = baseTemplateView?.getSubjectInfo()?.bitmap
                val wallpaperSubjectBitmap = templateConfig()?.wallpaperInfo?.subjectBitmap
                val subjectBitmap = segmentSubjectBitmap ?: wallpaperSubjectBitmap
                val position = baseTemplateView?.wallpaperLayer?.getPosition(templateConfig()?.wallpaperInfo?.currentWallpaper)
                Log.d(TAG,
                    "preProcessBitmapForPickColor: editable=" + editable +
                            ", subjectBitmapFromSegmentInfo=" + (segmentSubjectBitmap != null) +
                            ", subjectBitmapFromWallpaperInfo=" + (wallpaperSubjectBitmap != null) +
                            ", positionInfo=" + (position != null)
                )
                // When editable, the subject is cropped to the wallpaper's on-screen position
                // before composing; a failed crop yields a null bitmap. When not editable, the
                // whole saved subject is composed.
                if (editable == true && subjectBitmap != null && position != null) {
                    val compressedBitmap = BitmapUtil.cropBitmap(
                        subjectBitmap, position.left.toInt(),
                        position.right.toInt(), position.top.toInt(), position.bottom.toInt()
                    ) ?: return Pair(null, false)
                    return Pair(composeBitmapForPickColor(compressedBitmap), false)
                } else if (editable == false && subjectBitmap != null) {
                    return Pair(composeBitmapForPickColor(subjectBitmap), false)
                }
                // Here width and height are still the view's size, because the local vals below
                // are declared afterwards. For example, a 1080x2400 view and a 2160x4800 bitmap
                // give scale 0.5 and a 1080x2400 canvas. Without a hierarchy layer, the scale is 0
                // and the bitmap's own size is kept.
                val scale = if (baseTemplateView?.hierarchyLayer !== null) Math.min(
                    width.toFloat() / bitmap.width, height.toFloat() / bitmap.height
                ) else 0f
                val width =
                    if (scale > 0) (bitmap.width * scale).toInt() else bitmap.width
                val height =
                    if (scale > 0) (bitmap.height * scale).toInt() else bitmap.height
                var composeBitmap = BitmapCreator.createBitmap(
                    width,
                    height,
                    bitmap.config ?: Bitmap.Config.ARGB_8888,
                    WideColorGamutManager.isWideColorBitmap(bitmap)
                )
                val canvas = Canvas(composeBitmap)
                // The solid color (white by default) fills the canvas first, so transparent areas
                // of the hierarchy layer drawn on top sample as that color.
                canvas.drawColor(templateConfig()?.doodle?.solidColor ?: Color.WHITE)
                baseTemplateView?.hierarchyLayer?.draw(canvas)
                Log.i(
                    TAG,
                    "preProcessBitmapForPickColor: scale = " + scale + ", width = " + canvas.width + " , height = " + canvas.height
                )
                return Pair(composeBitmap, bitmap != composeBitmap)
            } else {
                // Compares height/width ratios. A 1000x2000 bitmap (2.0) against a 1080x2400 view
                // (about 2.222) gives a diff of about 0.222, so a cut is needed. A zero width on
                // either side gives 0, so no cut.
                val diff =
                    if (bitmap.width <= 0 || width <= 0) 0f else abs(bitmap.height.toFloat() / bitmap.width - height.toFloat() / width)
                val needCut = diff > 0.001f
                Log.i(
                    TAG,
                    "preProcessBitmapForPickColor: " + diff + " , bitmap : " + bitmap.width + " x " + bitmap.height
                )
                // The cropped wallpaper is requested only when the aspect ratios differ and a
                // gesture manager exists; otherwise this path returns a null bitmap.
                val gestureManager = (baseTemplateView?.wallpaperLayer as IWallpaperLayer?)?.gestureManager
                val croppedBitmapPair =
                    if (!(needCut && gestureManager != null)) null
                    else gestureManager.getCurCropWallpaperAndRecycle()
                return croppedBitmapPair ?: Pair(null, false)
            }
        }
    }

    /**
     * Draws the subject 1:1 over a same-size canvas filled with the solid color, so the subject's
     * transparent pixels are sampled as the solid color.
     */
    private fun composeBitmapForPickColor(subjectBitmap: Bitmap): Bitmap {
        val srcRect = Rect(0, 0, subjectBitmap.width, subjectBitmap.height)
        val dstRect = Rect(0, 0, subjectBitmap.width, subjectBitmap.height)
        var composeBitmap = BitmapCreator.createBitmap(
            subjectBitmap.width,
            subjectBitmap.height,
            subjectBitmap.config ?: Bitmap.Config.ARGB_8888,
            WideColorGamutManager.isWideColorBitmap(subjectBitmap)
        )
        val canvas = Canvas(composeBitmap)
        canvas.drawColor(templateConfig()?.doodle?.solidColor ?: Color.WHITE)
        canvas.drawBitmap(subjectBitmap, srcRect, dstRect, null)
        Log.d(
            TAG,
            "composeBitmapForPickColor: composeBitmap= " + subjectBitmap.width + " x " + subjectBitmap.height
        )
        return composeBitmap
    }

    /**
     * A request within PICK_COLOR_DELAY of the previous one cancels the pending message before a
     * new one is queued. With 500 ms, calls at t=0 and t=200 fire a single re-pick at t=700. The
     * first call (updateTime -1) never cancels anything.
     */
    fun updateRibbonColor() {
        val lastRequestTime = updateTime
        val currentTime = System.currentTimeMillis()
        updateTime = currentTime
        if (lastRequestTime >= 0L && currentTime - lastRequestTime < PICK_COLOR_DELAY) {
            pickColorHandler.removeMessages(PICK_COLOR_MSG)
        }
        pickColorHandler.sendEmptyMessageDelayed(PICK_COLOR_MSG, PICK_COLOR_DELAY)
    }

    /**
     * The back ribbons use ribbonColor1 and the fore ribbons use ribbonColor2. Nothing happens
     * without doodle info, and views still null before onMiuiClockViewCreated are skipped.
     */
    private fun setRibbonColor() {
        templateConfig()?.doodle?.run {
            Log.d(
                TAG,
                "setRibbonColor: doodleInfo.ribbonColor1=" + this.ribbonColor1 + ", doodleInfo.ribbonColor2=" + this.ribbonColor2
            )
            this.ribbonColor1.also {
                ribbonBackStart?.setImageDrawable(ribbonDrawable(R.drawable.kg_doodle_ribbon_back_start, it))
                ribbonBackEnd?.setImageDrawable(ribbonDrawable(R.drawable.kg_doodle_ribbon_back_end, it))
            }
            this.ribbonColor2.also {
                ribbonForeStart?.setImageDrawable(ribbonDrawable(R.drawable.kg_doodle_ribbon_fore_start, it))
                ribbonForeEnd?.setImageDrawable(ribbonDrawable(R.drawable.kg_doodle_ribbon_fore_end, it))
            }
        }
    }

    /**
     * Loads the drawable and tints it with the given color; a missing drawable yields null, which
     * clears the image.
     */
    private fun ribbonDrawable(id: Int, color: Int) = this.let {
        AppCompatResources.getDrawable(it.context, id)?.apply { setTint(color) }
    }

    /**
     * Sets the color layer directly, skipping the depth and subject checks of the no-argument
     * overload.
     */
    private fun updateColorLayer(color: Int) {
        (colorLayer as ImageView?)?.setImageDrawable(ColorDrawable(color))
    }

    /**
     * Copies the bean's extraFlag into the outgoing clock info and encodes visibility inversely in
     * enableDoodle: 0 when the doodle text shows, 1 when hidden.
     */
    override fun applyTemplateInfo(templateConfig: TemplateConfig?) {
        super.applyTemplateInfo(templateConfig)
        templateConfig?.clockInfo?.apply {
            extraFlag = currentClockBean.extraFlag
            Log.i(TAG, "it.extraFlag=" + extraFlag)
        }
        templateConfig?.wallpaperInfo?.let {
            it.enableDoodle = if (doodleTextVisible) 0 else 1
        }
    }

    /**
     * Picks the solid color only for a depth wallpaper with a segmented subject, without the
     * hierarchy-enable check the other overload makes. It then marks the wallpaper as
     * subject-capable, enables depth, tells the color handler, re-picks colors and shows the
     * ribbons whatever the magic type is.
     */
    override fun onHierarchyEnable() {
        super.onHierarchyEnable()
        val color = if (MagicType.isDepth(templateConfig()?.wallpaperInfo?.magicType)) {
            if (getSubjectInfo()?.bitmap != null) templateConfig()?.doodle?.solidColor ?: Color.WHITE else Color.TRANSPARENT
        } else Color.TRANSPARENT
        updateColorLayer(color)
        templateConfig()?.wallpaperInfo?.supportSubject = true
        setWallpaperSupportDepth(true)
        getColorPickHandler()?.onHierarchyEnableChange(true)
        startPickColorFromWallpaper(
            templateConfig()?.wallpaperInfo?.currentWallpaper, true,
            false
        )
        setRibbonVisibility(true)
        resetStyleEditor()
        Log.i(TAG, "onHierarchyEnable")
    }

    /**
     * All three must hold: gallery closed, supportSubject true, and subject info present.
     */
    private fun getCurrentWallpaperSupportSubject(): Boolean {
        return !isGalleryOpened() &&
                templateConfig()?.wallpaperInfo?.supportSubject == true &&
                getSubjectInfo() != null
    }

    /**
     * With the gallery closed, supportSubject is recomputed from its own current value, so it can
     * only stay true or drop to false. Depth then follows the recomputed value. With the gallery
     * open, depth is turned off and supportSubject is left as it was.
     */
    override fun onHierarchyDisable() {
        super.onHierarchyDisable()
        updateColorLayer(Color.TRANSPARENT)
        setRibbonVisibility(false)
        Log.i(TAG, "onHierarchyDisable")
        if (!isGalleryOpened()) {
            templateConfig()?.wallpaperInfo?.apply { supportSubject = getCurrentWallpaperSupportSubject() }
            setWallpaperSupportDepth(getCurrentWallpaperSupportSubject())
        } else {
            setWallpaperSupportDepth(false)
        }
        getColorPickHandler()?.onHierarchyEnableChange(false)
        startPickColorFromWallpaper(
            templateConfig()?.wallpaperInfo?.currentWallpaper, true,
            false
        )
        resetStyleEditor()
    }

    /**
     * Only the time-area frame reacts; clicks on null views or other ids are ignored.
     */
    override fun onClick(view: View?) {
        view ?: return
        when (view.id) {
            R.id.kg_time_area_frame -> {
                onClickClockFrame(view)
            }
        }
    }

    /**
     * The magic-type check is read before the switch. Id 30 may randomize the color type when the
     * wallpaper is unchanged. Id 140 updates the style only when it differs. Id 38 restores the
     * color layer and reports status 1 or 2, with ribbons only for magic type 20000. Id 37 hides
     * the color layer and ribbons and reports status 0.
     */
    override fun onEdited(id: Int, value: Any?) {
        super.onEdited(id, value)
        val isDoodle = (templateConfig()?.wallpaperInfo?.magicType == 20000)
        when (id) {
            30 -> {
                // Randomize the color type while the wallpaper is unchanged
                if (!wallpaperHasChanged()) {
                    templateConfig()?.let {
                        RandomColorUtil.tryRandomColorType(it, true)
                    }
                }
                // A video wallpaper disables the doodle text
                if (value is WallpaperTypeInfo && value.type == "video") {
                    EditFragmentViewModel.getViewModel(editFragment)?.updateDoodleStatus(0)
                }
            }
            140 -> {
                if (value is Int) {
                    if (value != currentClockBean.style) {
                        currentClockBean.style = value
                        onClockInfoUpdate()
                    }
                }
            }
            38 -> {
                colorLayer?.visibility = View.VISIBLE
                setRibbonVisibility(isDoodle)
                EditFragmentViewModel.getViewModel(editFragment)?.let {
                    if (doodleTextVisible) {
                        it.updateDoodleStatus(1)
                    } else {
                        it.updateDoodleStatus(2)
                    }
                }
                setDoodleTextVisible(doodleTextVisible)
            }
            37 -> {
                colorLayer?.visibility = View.GONE
                setRibbonVisibility(false)
                EditFragmentViewModel.getViewModel(editFragment)?.updateDoodleStatus(0)
            }
        }
    }

    /**
     * Returns no handler when the config has no doodle info. Otherwise the handler receives
     * currentClockBean itself and the hierarchy state as it is at creation time.
     */
    override fun createColorPickHandler(): ColorPickHandler? {
        val doodleInfo = templateConfig()?.doodle ?: return null
        val replaceColor = currentClockBean

        return DoodleColorPickHandler(this, replaceColor, doodleInfo, hierarchyEnable())
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return DoodleAutoColorPicker(context, getClockStyleType(), templateConfig())
    }

    /**
     * The style is captured before the async load, and the bitmap is applied only if that style is
     * still current. For example, if the style switches from 2 to 3 and the load for 2 finishes
     * last, its result is dropped.
     */
    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        doodleLayout?.setDoodleColor(currentClockBean.primaryColor)
        val style = currentClockBean.style
        Task.create {
            doodleLayout?.preLoadBitmap(context, currentClockBean.style)
        }
            .post({ bitmap ->
                if (style == currentClockBean.style) {
                    doodleLayout?.setDoodleBitmap(
                        bitmap, style
                    )
                }
            })
    }

    /**
     * Creates the style editor once and reuses it until something clears clockStyleEditor.
     */
    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        clockStyleEditor = clockStyleEditor ?: DoodleStyleEditor(
            this,
            currentClockBean.style, fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    /**
     * Drops any queued re-pick so the handler doesn't touch this view after destroy.
     */
    override fun destroy() {
        super.destroy()

        pickColorHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Clicks on the edit frames are routed to onClick.
     */
    override fun editFrameClickListener(): View.OnClickListener {
        return this
    }

    /**
     * Bit 1 clear means the text shows: flag 2 shows it, while flag 3 (3 and 1 = 1) hides it.
     */
    private fun showDoodleText(doodleFlag: Int): Boolean {
        return doodleFlag and 1 == 0
    }
}
