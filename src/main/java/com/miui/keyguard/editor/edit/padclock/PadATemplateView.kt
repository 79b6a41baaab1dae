/*
 * Shows a tablet lock-screen clock template with two clock views: the main clock uses the
 * inherited currentClockBean, and a foreground clock uses foreClockBean, which also holds three
 * signature lines. initTemplateBean fills both beans from the template config,
 * onMiuiClockViewCreated binds the foreground clock and writes the signature text, and onEdited
 * updates beans and text before onClockInfoUpdate pushes foreClockBean to the foreground clock.
 * applyTemplateInfo copies the signature lines back into the config. Taps on the two edit frames
 * open bottom sheets, and signatureShowing blocks a second signature sheet while one is opening.
 */
package com.miui.keyguard.editor.edit.padclock

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.PAD_A_FONT_FILTER
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.handler.PadAColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.signature.CLOCK_SIGNATURE_LINE1
import com.miui.keyguard.editor.edit.signature.CLOCK_SIGNATURE_LINE2
import com.miui.keyguard.editor.edit.signature.CLOCK_SIGNATURE_LINE3
import com.miui.keyguard.editor.edit.signature.PadASignatureEditor
import com.miui.keyguard.editor.edit.signature.SignatureEditor
import com.miui.keyguard.editor.edit.style.PadAStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.KeyboardUtils
import com.miui.keyguard.editor.view.KgFrameParam
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PadATemplateView(context: Context) : BaseClockView(context), View.OnClickListener, EditCallback {
    private var clockView: TextView? = null
    private var foreMiuiClockView: MiuiClockView? = null
    /**
     * Holds the foreground clock's colours, style and signature lines, and is the only bean given
     * signature text. applyTemplateInfo reads the lines back from it, so onEdited must keep it
     * current.
     */
    private val foreClockBean = ClockBean("pad_exclusive_a_signature")
    
    var editor: PadASignatureEditor? = null
    
    /**
     * Set when the signature sheet opens. It is cleared by the delayed focus step, by dismiss, or
     * by resetSpecialBottomSheet, and while it is true onClick ignores the signature frame.
     */
    var signatureShowing = false

    override fun foreContentLayerId(): Int = R.layout.kg_layout_clock_fore_content_layer

    override fun backContentLayerId(): Int = R.layout.kg_layout_clock_back_content_layer

    override fun getClockStyleType(): String = "pad_exclusive_a"

    override fun createAutoColorPicker(): AutoColorPicker {
        return AutoColorPicker(context, getClockStyleType(), currentClockBean)
    }

    override fun getFontFilter(): FontFilter = PAD_A_FONT_FILTER

    /**
     * Gives both clocks the same palette. successUpdateClockView is true only when both views
     * exist; otherwise onMiuiClockViewCreated falls back to completeWithCacheColor(false).
     */
    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(
            0,
            colorData.darkClockArea,
            colorData.clockPalette
        )
        foreMiuiClockView?.setClockPalette(
            0,
            colorData.darkClockArea,
            colorData.clockPalette
        )
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    override fun createColorPickHandler(): ColorPickHandler {
        return PadAColorPickHandler(this, currentClockBean, foreClockBean)
    }

    /**
     * Both beans get the same style, colour, blend and effect fields from clockInfo, but only
     * foreClockBean receives the three signature lines.
     */
    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        val clockInfo = templateConfig.clockInfo
        currentClockBean.apply {
            style = clockInfo.style
            primaryColor = clockInfo.primaryColor
            isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
            secondaryColor = clockInfo.secondaryColor
            isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
            blendColor = clockInfo.blendColor
            secondaryBlendColor = clockInfo.secondaryBlendColor
            clockEffect = clockInfo.clockEffect
        }
        foreClockBean.apply {
            blendColor = clockInfo.blendColor
            secondaryBlendColor = clockInfo.secondaryBlendColor
            clockEffect = clockInfo.clockEffect
            style = clockInfo.style
            primaryColor = clockInfo.primaryColor
            isAutoPrimaryColor = clockInfo.isAutoPrimaryColor
            secondaryColor = clockInfo.secondaryColor
            isAutoSecondaryColor = clockInfo.isAutoSecondaryColor
            signatureLine1 = clockInfo.signatureLine1
            signatureLine2 = clockInfo.signatureLine2
            signatureLine3 = clockInfo.signatureLine3
        }
    }

    /**
     * Runs after the base writes the config. It overwrites the config's signature lines with the
     * fore bean's, and is skipped when the config or its clockInfo is null.
     */
    override fun applyTemplateInfo(config: TemplateConfig?) {
        super.applyTemplateInfo(config)
        config?.clockInfo?.apply {
            signatureLine1 = foreClockBean.signatureLine1
            signatureLine2 = foreClockBean.signatureLine2
            signatureLine3 = foreClockBean.signatureLine3
        }
    }

    override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock)
    }

    override fun getForeClock(): MiuiClockView? {
        return foreMiuiClockView
    }

    /**
     * clockView is the main clock's FULL_TIME view, which getEditFrames uses for the clock frame
     * bounds. If that view is missing or not a TextView, it stays null and those bounds fall back
     * to 0.
     */
    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        clockView = miuiClockView?.getIClockView(ClockViewType.FULL_TIME) as? TextView
        foreMiuiClockView?.visibility = if (foreMiuiClockView?.isDualClock == true) {
            GONE
        } else {
            VISIBLE
        }
        // The foreground clock reuses the main clock's blur container.
        foreMiuiClockView?.backgroundBlurContainer = miuiClockView?.getBackgroundBlurContainer()
        // Uses this view's own isDualClock, not the foreground clock's. Only then is the
        // foreground clock initialised and its three text areas filled.
        if (!isDualClock) {
            foreMiuiClockView?.init(foreClockBean, false)
            foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA)?.let {
                (it as TextView).text = foreClockBean.signatureLine1
            }
            foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA2)?.let {
                (it as TextView).text = foreClockBean.signatureLine2
            }
            foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA3)?.let {
                (it as TextView).text = foreClockBean.signatureLine3
            }
        }
        // Applies cached colours when updateClockColor has not yet succeeded for both clocks.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.kg_pad_a_clock_area_frame -> {
                onClickClockFrame(v)
            }
            R.id.kg_signature_area_frame -> {
                // Drops repeated taps while the sheet is still opening.
                if (signatureShowing) {
                    return
                }
                onClickSignatureFrame(v)
            }
        }
    }

    /**
     * Opens the signature sheet. Its content is rebuilt each time, and its three inputs are
     * registered through setEdits; if the editor is not a PadASignatureEditor, those entries are
     * null.
     */
    fun onClickSignatureFrame(anchor: View) {
        resetPrimaryButtonBar()
        inTalkBackCloseDialogs()

        signatureShowing = true
        // Both sheets are created on first use and reused until resetSpecialBottomSheet sets them
        // to null.
        if (signatureSheetModal == null) {
            signatureSheetModal = createBottomSheet(
                anchor,
                1280,
                0,
                0,
                0,
                sheetMarginBottom()
            )
        }
        if (signatureCustomColorBottomSheetModal == null) {
            signatureCustomColorBottomSheetModal = createBottomSheet(
                anchor,
                1280,
                0,
                0,
                0,
                sheetMarginBottom()
            )
        }
        signatureSheetModal?.apply {
            setContentView(getSignatureStyleEditorView(anchor))
        }

        signatureSheetModal?.apply {
            setEdits(
                listOf(
                    getPadASignatureEditor()?.mSignatureInput1,
                    getPadASignatureEditor()?.mSignatureInput2,
                    getPadASignatureEditor()?.mSignatureInput3
                )
            )
        }
        // After 600 ms the first input is focused and the keyboard shown, but only if the sheet is
        // still showing and the input lacks focus. If the sheet is dismissed within 600 ms,
        // isShowing is false, the block is skipped, and the dismiss listener clears
        // signatureShowing instead.
        signatureSheetModal?.setOnShowListener {
            getPadASignatureEditor()?.let { pad ->
                val mExtEdit = pad.mSignatureInput1 ?: return@let
                // Wait for the sheet to settle before focusing the first input and raising the keyboard
                EditorActivityViewModel.getCoroutineScope(mExtEdit.context).launch {
                    delay(600)
                    signatureSheetModal?.takeIf { it.isShowing && !mExtEdit.hasFocus() }?.let {
                        mExtEdit.requestFocus()
                        KeyboardUtils.showSoftInput(mExtEdit.context, mExtEdit)
                        signatureShowing = false
                    }
                }
            }
        }
        signatureSheetModal?.setOnDismissListener {
            onSignatureBottomSheetDismiss()
            signatureShowing = false
        }
        mShow = true
        signatureSheetModal?.show()
    }

    /**
     * For type 160, Int data becomes the style of both beans, and colour is picked again from the
     * current wallpaper. Each signature type updates the fore bean and its matching text area, and
     * non-String data is ignored. onClockInfoUpdate runs for every type, unknown ones included.
     */
    override fun onEdited(type: Int, data: Any?) {
        super.onEdited(type, data)
        when (type) {
            160 -> {
                (data as? Int)?.let {
                    currentClockBean.style = it
                    foreClockBean.style = it
                    startPickColorFromWallpaper(
                        templateConfig()?.wallpaperInfo?.currentWallpaper,
                        false,
                        true
                    )
                }
            }
            CLOCK_SIGNATURE_LINE1 -> {
                if (data is String) {
                    foreClockBean.signatureLine1 = data
                    (foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA) as? TextView)?.text = data
                }
            }
            CLOCK_SIGNATURE_LINE2 -> {
                if (data is String) {
                    foreClockBean.signatureLine2 = data
                    (foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA2) as? TextView)?.text = data
                }
            }
            CLOCK_SIGNATURE_LINE3 -> {
                if (data is String) {
                    foreClockBean.signatureLine3 = data
                    (foreMiuiClockView?.getIClockView(ClockViewType.TEXT_AREA3) as? TextView)?.text = data
                }
            }
        }
        onClockInfoUpdate()
    }

    /**
     * Pushes foreClockBean to the foreground clock after the base update.
     */
    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        foreMiuiClockView?.setClockBean(foreClockBean)
    }

    /**
     * Builds the two tappable frames whose ids onClick handles.
     */
    override fun getEditFrames(templateView: FrameLayout): MutableList<KgFrameParam> {
        val signatureView = foreMiuiClockView?.getIClockView(ClockViewType.SIGNATURE_AREA)

        //时钟描述框
        val clockFrameRect = Rect(
            clockView?.left ?: 0,
            resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_time_clock_frame_extra_margin_top),
            clockView?.right ?: 0,
            clockView?.let {
                // The bottom is the clock height minus the extra bottom margin, so height 400 and
                // margin 30 give 370. With no clockView the rect is (0, top margin, 0, 0).
                it.height -
                        resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_time_clock_frame_extra_margin_bottom)
            } ?: 0
        )
        val clockFrame = getFixationFrameParam(
            R.id.kg_pad_a_clock_area_frame,
            clockFrameRect,
            CustomMarginType.ALL
        )

        //签名框view
        val signatureFrameRect = Rect(
            signatureView?.left?.minus(resources.getDimensionPixelSize(R.dimen.kg_magazine_signature_font_line_margin_left)) ?: 0,
            signatureView?.top?.minus(resources.getDimensionPixelSize(R.dimen.kg_magazine_signature_font_line_margin_left)) ?: 0,
            signatureView?.right?.plus(resources.getDimensionPixelSize(R.dimen.kg_magazine_signature_font_line_margin_left)) ?: 0,
            signatureView?.height?.plus(resources.getDimensionPixelSize(R.dimen.kg_magazine_signature_font_line_margin_left)) ?: 0
        )
        // All four sides grow by the same margin, and the bottom comes from the height rather than
        // the bottom edge. Left 100, top 50, right 500, height 120 and margin 8 give Rect(92, 42,
        // 508, 128).
        val signatureFrame = getFixationFrameParam(
            R.id.kg_signature_area_frame,
            signatureFrameRect,
            CustomMarginType.ALL,
            labelRes = R.string.kg_signature_title
        )
        // Copies the signature view's layout direction so the frame follows right-to-left layouts.
        if (signatureView != null) {
            signatureFrame.layoutDirection = signatureView.layoutDirection
        }
        return mutableListOf(
            clockFrame,
            signatureFrame
        )
    }

    override fun supportGradientBlur(): Boolean = true

    override fun unSupportHierarchyTypes(): Set<String> = hierarchyWithNotificationTypes()

    /**
     * Centres a fixed-width box horizontally on the current display. A width of 2560 and a box of
     * 1000 give left 780 and right 1780; top and height come from dimensions.
     */
    override fun templateHierarchyAvoidRect(): Rect {
        val hierarchyAvoidCheckWidth =
            resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_hierarchy_avoid_check_width)
        val screenCenterHorizontal =
            (DeviceUtil.currentDisplaySizeByContext(context).width - hierarchyAvoidCheckWidth) / 2
        val hierarchyAvoidCheckTop =
            resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_hierarchy_avoid_check_top)
        val hierarchyAvoidCheckHeight =
            resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_hierarchy_avoid_check_height)
        return Rect(
            screenCenterHorizontal, hierarchyAvoidCheckTop,
            screenCenterHorizontal + hierarchyAvoidCheckWidth,
            hierarchyAvoidCheckTop + hierarchyAvoidCheckHeight
        )
    }

    /**
     * Same centring as templateHierarchyAvoidRect but with the notification dimensions.
     * includePadding does not enter the result.
     */
    override fun largeScreenWithNotificationAvoidRect(includePadding: Boolean): Rect {
        val hierarchyAvoidCheckWidth =
            resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_hierarchy_notification_avoid_check_width)
        val screenCenterHorizontal =
            (DeviceUtil.currentDisplaySizeByContext(context).width - hierarchyAvoidCheckWidth) / 2
        val hierarchyAvoidCheckTop =
            resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_hierarchy_notification_avoid_check_top)
        val hierarchyAvoidCheckHeight =
            resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_hierarchy_notification_avoid_check_height)
        return Rect(
            screenCenterHorizontal, hierarchyAvoidCheckTop,
            screenCenterHorizontal +
                    hierarchyAvoidCheckWidth, hierarchyAvoidCheckTop + hierarchyAvoidCheckHeight
        )
    }

    /**
     * The editor is built once around foreClockBean, so signature edits land in that bean. On a
     * pad the view pager height is set again on every call.
     */
    override fun getOrCreateSignatureStyleEditor(): SignatureEditor? {
        signatureStyleEditor = signatureStyleEditor ?: PadASignatureEditor(this, this, foreClockBean)
        if (DeviceUtil.isPad()) {
            signatureStyleEditor?.setEditorViewPagerHeight(
                context.resources.getDimensionPixelSize(R.dimen.kg_pad_a_style_dialog_content_height_common)
            )
        }
        return signatureStyleEditor
    }

    /**
     * The editor takes currentClockBean.style only when it is created. The non-null assertion
     * holds because the line above assigns a new editor whenever the field was null.
     */
    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        clockStyleEditor = clockStyleEditor ?: PadAStyleEditor(
            this,
            this,
            currentClockBean.style,
            fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    /**
     * Hides the keyboard first, since a signature input may still hold it.
     */
    override fun resetAllBottomSheet() {
        KeyboardUtils.hideSoftInput(context)
        super.resetAllBottomSheet()
    }

    /**
     * Drops both signature sheets so the next tap builds fresh ones. It also clears
     * signatureShowing so the signature frame responds again; only the first sheet receives the
     * create flag.
     */
    override fun resetSpecialBottomSheet(create: Boolean) {
        super.resetSpecialBottomSheet(create)

        signatureSheetModal?.reset(create)
        signatureSheetModal = null
        signatureShowing = false
        signatureCustomColorBottomSheetModal?.reset()
        signatureCustomColorBottomSheetModal = null
    }

    /**
     * Returns null when no editor exists yet or it is a different SignatureEditor type.
     */
    private fun getPadASignatureEditor(): PadASignatureEditor? {
        return signatureStyleEditor as? PadASignatureEditor
    }

    /**
     * Routes edit-frame taps to onClick, which matches the frame ids set in getEditFrames.
     */
    override fun editFrameClickListener(): View.OnClickListener = this
}
