/*
 * Sets up the classic lock-screen clock template for the editor. onMiuiClockViewCreated caches the
 * clock's text, time, content and signature sub-views before calling the superclass, and later
 * methods read these cached views. getEditFrames turns their positions into three fixed edit-frame
 * rectangles, and getFramesComplete then looks up those frames by id so onEdited can update their
 * accessibility. Style choices from selectors are written into currentClockBean and pushed back to
 * the clock view. showComponentView builds one bottom sheet the first time it runs, holding a
 * ClassicTextStyleEditor, and reuses that sheet afterwards.
 */
package com.miui.keyguard.editor.edit.classicclock

import com.miui.keyguard.editor.view.KgFrameParam
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.miui.clock.MiuiTextGlassView
import com.miui.clock.classic.ClassicClockView
import com.miui.clock.classic.ClassicContentAreaView
import com.miui.clock.classic.ClassicTextAreaView
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.CLASSIC_TEMPLATE_FONT_FILTER
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.clock.ClassicSelectorBean
import com.miui.keyguard.editor.edit.clock.ClassicTextStyleEditor
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.view.EditorDialogNoTitleBarView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.KeyboardUtils
import com.miui.keyguard.editor.view.KgFrame

class ClassicTemplateView(context: Context) : AbstractClassicTemplateView(context) {
    override fun getClockStyleType(): String = "classic"

    override val foreClockStyleType: String
        get() = "classic_signature"

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_classic_clock_back_content_layer
    }

    /**
     * Cached clock sub-views, null until onMiuiClockViewCreated runs. Each one comes from an as?
     * cast, so a view of an unexpected type is left null rather than throwing.
     */
    private var timeAreaView: MiuiTextGlassView? = null
    private var contentAreaView1: ClassicContentAreaView? = null
    private var contentAreaView2: ClassicContentAreaView? = null
    private var area1: View? = null
    private var line3: View? = null
    private var line4: View? = null
    /**
     * Frames found by id in getFramesComplete; until then the null-safe uses in onEdited do
     * nothing.
     */
    private var mTextAreaFrame: KgFrame? = null
    private var mTimeAreaFrame: KgFrame? = null
    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        // The fore clock is only initialised with foreClockBean when this is not a dual clock.
        if (!isDualClock) {
            foreMiuiClockView?.init(foreClockBean, false)
        }

        textAreaView =
            miuiClockView?.getIClockView(ClockViewType.TEXT_AREA) as? ClassicTextAreaView
        area1 = findViewById(com.miui.clock.R.id.area1)

        timeAreaView =
            miuiClockView?.getIClockView(ClockViewType.TIME_AREA) as? MiuiTextGlassView

        contentAreaView1 =
            miuiClockView?.getIClockView(ClockViewType.CONTENT_AREA1) as? ClassicContentAreaView
        contentAreaView2 =
            miuiClockView?.getIClockView(ClockViewType.CONTENT_AREA2) as? ClassicContentAreaView
        // Edit mode and the signature EditText are set only when editable; otherwise
        // signatureAreaView is not assigned here.
        if (editable()) {
            miuiClockView?.setEditMode(true)
            signatureAreaView =
                foreMiuiClockView?.getIClockView(ClockViewType.SIGNATURE_EDIT_AREA) as? EditText
        }
        line3 = clock?.findViewById(com.miui.clock.R.id.line3)
        line4 = clock?.findViewById(com.miui.clock.R.id.line4)
        clickView = findViewById(R.id.click_view)

        // All cached fields are assigned before the superclass step runs, and the signature hint
        // is applied after it.
        super.onMiuiClockViewCreated(templateConfig)
        setSignatureTextHintVisible()
    }

    override fun getFontFilter(): FontFilter = CLASSIC_TEMPLATE_FONT_FILTER

    override fun applyPrimaryMode() {
        super.applyPrimaryMode()
        setContentLinesVisibility(
            currentClockBean.classicLine3 != 0,
            currentClockBean.classicLine4 != 0
        )
    }

    private fun setContentLinesVisibility(showLine3: Boolean, showLine4: Boolean) {
        // If clock is not a ClassicClockView, the method returns before changing either the
        // user-defined flags or the line views.
        val classicView = clock as? ClassicClockView ?: return
        classicView.setUserDefineShowLine3(showLine3)
        classicView.setUserDefineShowLine4(showLine4)
        line3?.visibility = if (showLine3) View.VISIBLE else View.GONE
        line4?.visibility = if (showLine4) View.VISIBLE else View.GONE
    }

    /**
     * Secondary mode shows both lines whatever the bean holds, and does not call the superclass.
     */
    override fun applySecondaryMode() {
        setContentLinesVisibility(true, true)
    }

    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        val dimen = resources
        // In LTR the frame starts a margin left of the text area. In RTL the edge is mirrored:
        // with display width 1080, text area right 900 and margin 20, left = 1080 - 920 = 160. A
        // null text area gives 1080 - 0 in RTL and null in LTR, and null becomes 0 in the Rects.
        var textAreaLeft =
            if (!DeviceUtil.isRtl(context)) {
                textAreaView?.left?.minus(
                    dimen.getDimensionPixelSize(
                        R.dimen.kg_classic_clock_area_frame_margin_left
                    )
                )
            } else {
                val displaySize = DeviceUtil.currentDisplaySize(context)
                displaySize.width()
                    .minus(
                        textAreaView?.right?.plus(
                            dimen.getDimensionPixelSize(
                                R.dimen.kg_classic_clock_area_frame_margin_left
                            )
                        ) ?: 0
                    )
            }
        // On pads and large fold screens the right edge is left plus a fixed extra width.
        // Elsewhere it is the display width minus a fixed right inset, so the frame reaches nearly
        // to the screen edge.
        var textAreaRight: Int? =
            if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
                textAreaLeft?.plus(
                    dimen.getDimensionPixelSize(
                        R.dimen.kg_classic_clock_style_frame_pad_extra_width
                    )
                )
            } else {
                DeviceUtil.currentDisplaySize(context)
                    .width()
                    .minus(
                        dimen.getDimensionPixelSize(
                            R.dimen.kg_classic_clock_style_frame_extra_right
                        )
                    )
            }
        // The time frame begins below the text area plus an extra gap. Its bottom is the signature
        // container's top minus area1's top and a padding, and each null view falls back to 0.
        val rectTime = Rect(
            textAreaLeft ?: 0,
            textAreaView?.bottom?.plus(
                dimen.getDimensionPixelSize(
                    R.dimen.kg_classic_clock_style_time_area_frame_extra_bottom
                )
            ) ?: 0,
            textAreaRight ?: 0,
            (signatureAreaView?.parent as? View)?.top?.minus(
                (area1?.top
                    ?: 0) + dimen.getDimensionPixelSize(
                    R.dimen.kg_classic_clock_style_signature_padding_time_extra
                )
            ) ?: 0
        )
        // The top is the text area's top minus a margin. The fourth value is the text area height
        // dimension plus a bottom margin, not an offset from the top.
        val rectText = Rect(
            textAreaLeft ?: 0,
            (textAreaView?.top?.minus(
                dimen.getDimensionPixelSize(
                    R.dimen.kg_classic_plus_clock_time_area_margin_top
                )
            ) ?: 0),
            textAreaRight ?: 0,
            dimen.getDimensionPixelSize(com.miui.clock.R.dimen.classic_plus_text_area_height) +
                    dimen.getDimensionPixelSize(
                        R.dimen.kg_classic_plus_clock_time_area_margin_bottom
                    )
        )

        // The top sits a margin above the signature container, and the fourth value is the
        // signature area height dimension.
        val rectSignature = Rect(
            textAreaLeft ?: 0,
            (signatureAreaView?.parent as? View)?.top?.minus(
                dimen.getDimensionPixelSize(
                    R.dimen.kg_classic_clock_style_signature_margin_time_top
                )
            ) ?: 0,
            textAreaRight ?: 0,
            dimen.getDimensionPixelSize(R.dimen.kg_classic_plus_clock_signature_area_height)
        )
        // Frames are listed text, time, signature, and only the signature frame gets a visible
        // label.
        val editList = mutableListOf(
            getFixationFrameParam(
                R.id.kg_text_area_frame,
                rectText,
                CustomMarginType.ALL,
            ),
            getFixationFrameParam(
                R.id.kg_time_area_frame,
                rectTime,
                CustomMarginType.ALL,
            ),
            getFixationFrameParam(
                R.id.kg_signature_area_frame,
                rectSignature,
                CustomMarginType.ALL,
                labelRes = R.string.kg_classic_signature_label
            )
        )
        return editList
    }

    override fun exitEdite() {
        super.exitEdite()
        // On leaving edit mode an empty signature is hidden, undoing the hint shown while editing.
        if (signatureAreaView?.text?.isEmpty() == true) {
            signatureAreaView?.visibility = GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun getFramesComplete() {
        super.getFramesComplete()
        // The frame lookups only succeed after super.getFramesComplete, and their order follows
        // that call. Blank text area content falls back to a "no content" string as the spoken
        // description.
        mKgSignatureAreaFrame = findViewById(R.id.kg_signature_area_frame)
        mTextAreaFrame = findViewById(R.id.kg_text_area_frame)
        if (mTextAreaFrame != null) {
            mTextAreaFrame?.contentDescription =
                if (!textAreaView?.text.isNullOrBlank()) {
                    textAreaView?.text
                } else {
                    context.getString(R.string.kg_dialog_no_content_available_the_moment)
                }
        }
        mTimeAreaFrame = findViewById(R.id.kg_time_area_frame)
    }

    private fun setSignatureTextHintVisible() {
        // The empty signature field stays visible as an input hint, but only while editing and
        // only when no signature is stored.
        if (TextUtils.isEmpty(currentClockBean.classicSignature) && editable()) {
            signatureAreaView?.visibility = VISIBLE
        }
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        ensureContentAreaAndSignatureVisible()
        // The main clock's blur container is handed to the fore clock before its bean is
        // reapplied.
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        foreMiuiClockView?.setClockBean(foreClockBean)
    }

    private fun ensureContentAreaAndSignatureVisible() {
        if (!editable()) return
        setContentLinesVisibility(true, true)
        signatureAreaView?.visibility = VISIBLE
    }

    override fun onEdited(type: Int, value: Any?) {
        super.onEdited(type, value)
        // Any ClassicSelectorBean reapplies the bean and refreshes accessibility, even for a type
        // outside 100..103, which leaves every line unchanged.
        if (value is ClassicSelectorBean) {
            // Types 100..103 select the style of classic content lines 1..4
            when (type) {
                100 -> {
                    currentClockBean.classicLine1 = value.style
                }

                101 -> {
                    currentClockBean.classicLine2 = value.style
                }

                102 -> {
                    currentClockBean.classicLine3 = value.style
                }

                103 -> {
                    currentClockBean.classicLine4 = value.style
                }
            }
            miuiClockView?.setClockBean(currentClockBean)
            // The text frame is exposed to accessibility, with the text as its description, only
            // when the text area shows something.
            if (!textAreaView?.text.isNullOrEmpty()) {
                mTextAreaFrame?.importantForAccessibility =
                    IMPORTANT_FOR_ACCESSIBILITY_YES
                mTextAreaFrame?.contentDescription =
                    textAreaView?.text
            } else {
                mTextAreaFrame?.importantForAccessibility =
                    IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            ensureContentAreaAndSignatureVisible()
        }

        // Type 20 asks the live editor to restyle, but only if it is a ClassicTextStyleEditor.
        if (type == 20) {
            (realtimeEditor as? ClassicTextStyleEditor)?.updateClockStyle()
        }
    }

    override fun showComponentView(anchor: View) {
        super.showComponentView(anchor)
        var anchorContent = anchor
        // The sheet and its dialog are built only once. Later calls reuse them and only adjust the
        // anchor.
        if (mTimeContentBottomSheetModal == null) {
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            createDialogView(layout, ClockViewType.TIME_AREA)
            mTimeContentBottomSheetModal = createBottomSheet(anchor, 1280, 0, 0, 0, sheetMarginBottom())
            mTimeContentBottomSheetModal?.setContentView(layout)
        }

        // When the font-colour sheet has an anchor, this sheet moves to that anchor and its align
        // mode. Otherwise it uses the given anchor and 1280.
        if (mTimeContentBottomSheetModal?.anchorView !=
            clockCustomFontColorBottomSheetModal?.anchorView
        ) {
            mTimeContentBottomSheetModal?.setAnchorView(
                clockCustomFontColorBottomSheetModal?.anchorView ?: anchorContent,
                clockCustomFontColorBottomSheetModal?.alignMode
                    ?: 1280)
                ?.setMargin(0, 0, 0, sheetMarginBottom())
        }

        mEditorDialogNoTitleBarView?.sendAccessibilityEvent()
        mTimeContentBottomSheetModal?.show()
    }

    /**
     * Builds a vertical layout with a title bar whose close button dismisses the time-content
     * sheet, followed by a scroll view sized by dialogWidth and dialogHeight that holds the editor
     * content.
     */
    private fun createDialogView(layout: LinearLayout, type: ClockViewType) {
        this.mEditorDialogNoTitleBarView = EditorDialogNoTitleBarView(context).apply {
            setTitle(context.getString(R.string.kg_function_text_omponent_contents))
            setOnCloseDialogListener(object : EditorDialogNoTitleBarView.OnCloseDialogListener {
                override fun closeDialog() {
                    mTimeContentBottomSheetModal?.dismiss()
                }
            })
            setOrientation(LinearLayout.VERTICAL)
        }

        layout.addView(this.mEditorDialogNoTitleBarView)

        val scrollView = NestedScrollView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                dialogWidth(), dialogHeight()
            )
        }
        scrollView.addView(addDialogView(LinearLayout(scrollView.context).apply {
            orientation = LinearLayout.VERTICAL
        }, type))
        layout.addView(scrollView)
    }

    /**
     * Each call replaces realtimeEditor. The flags passed in tell the editor whether it edits the
     * text area, whether the bean's style is 0, and whether this is not a plus-max template.
     */
    private fun addDialogView(layout: LinearLayout, type: ClockViewType): View {
        this.realtimeEditor = ClassicTextStyleEditor(
            this, this, type,
            currentClockBean,
            styleEditorFontColor,
            type == ClockViewType.TEXT_AREA,
            currentClockBean.style == 0,
            !isPlusMaxTemplate(),
            fontStyleEditCallback
        )
        // The hard cast is valid because realtimeEditor was assigned a ClassicTextStyleEditor just
        // above.
        val container = (realtimeEditor as ClassicTextStyleEditor).container
        container?.apply {
            setOnCloseDialogListener(this@ClassicTemplateView)
            setTitleVisible(false)
        }
        layout.addView(
            container
        )
        return layout
    }

    override fun createAutoColorPicker(): AutoColorPicker? {
        return AutoColorPicker(context, clockStyleType, currentClockBean)
    }

    /**
     * The avoid box sits at the top-left in LTR and is mirrored to the right edge in RTL. With
     * display width 1080 and avoid width 400, RTL gives left 680 and right 1080, and the top and
     * height stay the same.
     */
    override fun templateHierarchyAvoidRect(): Rect {
        val isRtl = DeviceUtil.isRtl(context)
        val hierarchyCheckAvoidTop =
            resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_avoid_check_top)
        val hierarchyCheckAvoidWidth =
            resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_avoid_check_width)
        val hierarchyCheckAvoidHeight =
            resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_avoid_check_height)
        var left =
            if (isRtl) {
                val displaySize = DeviceUtil.currentDisplaySizeByContext(context)
                displaySize.width - hierarchyCheckAvoidWidth
            } else {
                0
            }
        return Rect(
            left,
            hierarchyCheckAvoidTop,
            left + hierarchyCheckAvoidWidth,
            hierarchyCheckAvoidTop + hierarchyCheckAvoidHeight
        )
    }

    /**
     * Only the left offset depends on orientation, while the width and height come from dimensions
     * shared with other templates.
     */
    override fun largeScreenWithNotificationAvoidRect(isPortrait: Boolean): Rect {
        val hierarchyNotificationAvoidTop =
            resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_notification_avoid_check_top)
        val hierarchyNotificationAvoidLeft =
            if (isPortrait) {
                resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_port_notification_avoid_check_left)
            } else {
                resources.getDimensionPixelSize(R.dimen.kg_classic_hierarchy_land_notification_avoid_check_left)
            }
        val hierarchyNotificationAvoidWidth =
            resources.getDimensionPixelSize(R.dimen.kg_hierarchy_notification_avoid_check_width)
        val hierarchyNotificationAvoidHeight =
            resources.getDimensionPixelSize(R.dimen.kg_hierarchy_notification_avoid_check_height)
        return Rect(
            hierarchyNotificationAvoidLeft,
            hierarchyNotificationAvoidTop,
            hierarchyNotificationAvoidLeft + hierarchyNotificationAvoidWidth,
            hierarchyNotificationAvoidTop + hierarchyNotificationAvoidHeight
        )
    }

    /**
     * Beyond the base reset, hides the keyboard and deselects the signature frame. It also clears
     * the field's focus so editing does not carry on under a closed sheet.
     */
    override fun resetAllBottomSheet() {
        super.resetAllBottomSheet()
        KeyboardUtils.hideSoftInput(context)
        mKgSignatureAreaFrame?.isSelected = false
        signatureAreaView?.clearFocus()
    }

    /**
     * Edit-frame clicks are routed to this view's own click handling.
     */
    override fun editFrameClickListener(): OnClickListener {
        return this
    }

    /**
     * Returning false means the style editor's last flag, !isPlusMaxTemplate(), is always true for
     * this template.
     */
    override fun isPlusMaxTemplate(): Boolean {
        return false
    }
}
