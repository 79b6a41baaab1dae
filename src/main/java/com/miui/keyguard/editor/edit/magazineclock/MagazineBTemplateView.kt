/*
 * Builds the "magazine_b" lock-screen template, supplying its layouts, edit-frame rectangles,
 * avoid rect, auto color picker and the clock and signature style editors. Clicks on the two edit
 * frames reach onClick, which sends them to the clock or signature handler. On phones and small
 * displays, opening the signature sheet slides the signature frame up and hides the clock
 * container, and dismissing the sheet reverses this. Signature edits arrive through onEdited,
 * which updates currentSignatureInfo and refreshes the view. The fields set in initTemplateBean,
 * onMiuiClockViewCreated and getFramesComplete are read by later steps, so those callbacks need to
 * have run first.
 */
package com.miui.keyguard.editor.edit.magazineclock

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.MagazineABAutoColorPicker
import com.miui.keyguard.editor.edit.signature.CLOCK_SIGNATURE
import com.miui.keyguard.editor.edit.signature.MagazineABSignatureEditor
import com.miui.keyguard.editor.edit.signature.SignatureEditor
import com.miui.keyguard.editor.edit.style.MagazineBStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.KgFrame
import com.miui.keyguard.editor.view.KgFrameParam

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class MagazineBTemplateView : MagazineSignatureTemplateView, View.OnClickListener {
    private var mSignatureFrame: View? = null
    private var mClockContainer: RelativeLayout? = null
    private var mSignatureAreaFrame: KgFrame? = null
    /**
     * Holds the config passed to initTemplateBean; getOrCreateSignatureStyleEditor builds an
     * editor only when this config and its signatureInfo are both non-null.
     */
    private var currentConfig: TemplateConfig? = null
    override fun getClockStyleType(): String = "magazine_b"

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_magazine_b_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_magazine_b_clock_back_content_layer
    }

    constructor(context: Context) : super(context) {}

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        currentConfig = templateConfig
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        // Assigned before the super call, so the clock's blur container is already on
        // signatureView for any work super does with it.
        signatureView?.backgroundBlurContainer = miuiClockView?.getBackgroundBlurContainer()
        super.onMiuiClockViewCreated(templateConfig)
        mSignatureFrame = findViewById(R.id.signature_magazine_b_frame)
        mClockContainer = findViewById(com.miui.clock.R.id.clock_container)
    }

    /**
     * Acts as the edit-frame click listener (see editFrameClickListener); ids other than the two
     * area frames are ignored.
     */
    override fun onClick(v: View) {
        val vid = v.id
        if (vid == R.id.kg_signature_area_frame) {
            onClickSignatureFrame(v)
        } else if (vid == R.id.kg_time_area_frame) {
            onClickClockFrame(v)
        }
    }

    override fun onClickSignatureFrame(anchor: View) {
        super.onClickSignatureFrame(anchor)
        signatureAnimation(true)
        // The sheet gets a one-item list holding the signature editor's text view; if
        // magazineABSignatureEditor is null, the list holds a single null.
        signatureSheetModal?.setEdits(
            listOf(
                magazineABSignatureEditor?.mSignatureEditeTextView
            )
        )
    }

    /**
     * With anima true, hides the clock container and animates the signature frame's Y to minus the
     * trans dimension; with false, shows the container and animates Y back to 0. Nothing happens
     * on devices that are neither a phone nor a small display.
     */
    private fun signatureAnimation(anima: Boolean) {
        if ((!DeviceUtil.isPhone() && !DeviceUtil.isSmallDisplay(context))) {
            return
        }
        mClockContainer?.visibility = if (!anima) View.VISIBLE else View.GONE
        Folme.useAt(mSignatureFrame).state().to(
            ViewProperty.Y,
            if (anima) -resources.getDimensionPixelOffset(R.dimen.kg_magazine_b_clock_signature_area_frame_trans) else 0,
            AnimConfig()
        )
    }

    override fun getFramesComplete() {
        super.getFramesComplete()
        mSignatureAreaFrame = findViewById(R.id.kg_signature_area_frame)
    }

    override fun onScreenSizeChanged(newConfig: Configuration) {
        super.onScreenSizeChanged(newConfig)
        // A clock container that is not visible means the sheet-open state is active. The frame is
        // animated back to Y 0 with show-all turned off, and only when that animation completes
        // are the edit frames rebuilt and both areas made visible.
        if (mClockContainer != null && mClockContainer!!.getVisibility() != View.VISIBLE) {
            editFrameController.canShowAll(false)

            Folme.useAt(mSignatureFrame).state().to(ViewProperty.Y, 0, AnimConfig().addListeners(
                object : TransitionListener() {
                    override fun onComplete(toTag: Any) {
                        super.onComplete(toTag)
                        generateEditFrames()
                        if (mSignatureAreaFrame != null) {
                            mSignatureAreaFrame!!.setVisibility(View.VISIBLE)
                        }
                        if (mClockContainer != null) {
                            mClockContainer!!.setVisibility(View.VISIBLE)
                        }
                    }
                }))
        } else {
            editFrameController.canShowAll(true)
        }
    }

    /**
     * Only a content change is compared with the old value before markEdited; alignment and font
     * changes are applied without calling markEdited.
     */
    override fun onEdited(editType: Int, editInfo: Any?) {
        super.onEdited(editType, editInfo)
        when (editType) {
            // signature content
            CLOCK_SIGNATURE -> {
                if (editInfo is String) {
                    if (currentSignatureInfo.content != editInfo) {
                        markEdited()
                    }
                    currentSignatureInfo.content = editInfo
                    onSignatureInfoUpdate()
                }
            }

            // signature alignment
            61 -> {
                if (editInfo is Int) {
                    currentSignatureInfo.alignment = editInfo
                    // The frame gravity is updated before onSignatureInfoUpdate, so the refresh
                    // runs against the new alignment.
                    updateSignatureAreaFrameGravity()
                    onSignatureInfoUpdate()
                    val wallpaper =
                        templateConfig()?.wallpaperInfo?.currentWallpaper
                    // After an alignment change, colors are picked again from the current
                    // wallpaper; if there is no config, wallpaper is null.
                    startPickColorFromWallpaper(wallpaper, false, true)
                }
            }

            // signature font type
            62 -> {
                if (editInfo is Int) {
                    currentSignatureInfo.templateFontType = editInfo
                    onSignatureInfoUpdate()
                }
            }

            else -> {}
        }
    }

    private fun updateSignatureAreaFrameGravity() {
        getSignatureAreaFrame()?.let { signatureAreaFrame ->
            ViewUtil.setGravity(
                signatureAreaFrame, signatureAreaFrameGravity(
                    currentSignatureInfo.alignment
                )
            )
        }
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return MagazineABAutoColorPicker(
            context,
            clockStyleType,
            currentClockBean,
            currentSignatureInfo
        )
    }

    /**
     * Builds both frame rects in the coordinates of their views. The time rect widens
     * clockContainer by the margin dimension on each side; for example, left 40, right 600 and
     * padding 16 give 24 to 616. Its bottom is the container's height, not its bottom, and every
     * edge is 0 when clockContainer is null.
     */
    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        val timeFramePadding = resources.getDimensionPixelSize(
            R.dimen.kg_magazine_signature_font_line_margin_left
        )
        val timeAreaFrameRect = Rect(
            clockContainer?.left?.minus(timeFramePadding) ?: 0,
            clockContainer?.top ?: 0,
            clockContainer?.right?.plus(timeFramePadding) ?: 0,
            clockContainer?.height ?: 0
        )

        // The text frame follows signatureView's first child. Without that child, the left, top
        // and right edges are 0, and the bottom is just the bottom-margin dimension.
        val templateText = signatureView?.getChildAt(0)
        val textFrameLeftPadding = if ((signatureView != null && templateText != null)) templateText.left - resources.getDimensionPixelSize(
            R.dimen.kg_magazine_signature_font_line_margin_left
        ) else 0
        val textFrameTopPadding = if (signatureView != null && templateText != null) templateText.top else 0
        val textFrameRightPadding = if (signatureView != null && templateText != null) templateText.right + resources.getDimensionPixelSize(
            R.dimen.kg_magazine_signature_font_line_margin_left
        ) else 0
        val textFrameBottomPadding = (if (signatureView != null && templateText != null) templateText.height else 0) + resources.getDimensionPixelSize(
            R.dimen.kg_magazine_signature_font_line_margin_bottom
        )
        val textAreaFrameRect = Rect(
            textFrameLeftPadding,
            textFrameTopPadding,
            textFrameRightPadding,
            textFrameBottomPadding
        )

        // The signature frame comes first and is the only one given a label; both frames use
        // CustomMarginType.ALL and no extra views.
        return mutableListOf(
            getFixationFrameParam(
                R.id.kg_signature_area_frame,
                textAreaFrameRect,
                CustomMarginType.ALL,
                *arrayOf<View?>(),
                labelRes = R.string.kg_classic_signature_label
            ),
            getFixationFrameParam(R.id.kg_time_area_frame, timeAreaFrameRect, CustomMarginType.ALL, *arrayOf<View?>())
        )
    }

    /**
     * Built from dimension resources: right is left plus width and bottom is top plus height, so
     * left 10 and width 100 give right 110.
     */
    override fun templateHierarchyAvoidRect(): Rect {
        val left = resources.getDimensionPixelSize(
            R.dimen.kg_magazine_b_hierarchy_avoid_rect_left
        )
        val top = resources.getDimensionPixelSize(
            R.dimen.kg_magazine_b_hierarchy_avoid_rect_top
        )
        val right = left + resources.getDimensionPixelSize(
            R.dimen.kg_magazine_b_hierarchy_avoid_rect_width
        )
        val bottom = top + resources.getDimensionPixelSize(
            R.dimen.kg_magazine_b_hierarchy_avoid_rect_height
        )
        return Rect(left, top, right, bottom)
    }

    /**
     * Returns the cached editor if one exists; otherwise it tries to create one. The view-pager
     * height is applied on every call, and templateConfig()!! throws if it returns null while an
     * editor is being built.
     */
    override fun getOrCreateSignatureStyleEditor(): SignatureEditor? {
        var signatureStyleEditor =
            signatureStyleEditor

        if (signatureStyleEditor == null) {
            if (currentConfig != null) {
                val info = currentConfig!!.signatureInfo

                if (info != null) {
                    val fontId = info.templateFontType
                    signatureStyleEditor = MagazineABSignatureEditor(
                        this,
                        currentSignatureInfo,
                        fontId,
                        templateConfig()!!,
                        signatureView
                    )
                }
            }
        }
        this.signatureStyleEditor = signatureStyleEditor
        signatureStyleEditor?.setEditorViewPagerHeight(context.resources.getDimensionPixelSize(R.dimen.kg_editor_dialog_signature_content_height_magazine_b))
        return this.signatureStyleEditor
    }

    /**
     * The editor is created once and then reused. The cast requires the cached editor to be a
     * MagazineBStyleEditor and throws otherwise. The view-pager height is set only on fold large
     * screens.
     */
    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        var clockStyleEditor =
            clockStyleEditor
        clockStyleEditor =
            clockStyleEditor ?: MagazineBStyleEditor(
                this,
                this,
                currentClockBean.style,
                fontStyleEditCallback
            )
        this.clockStyleEditor = clockStyleEditor
        val magazineBStyleEditor: MagazineBStyleEditor = clockStyleEditor as MagazineBStyleEditor
        if (DeviceUtil.isFoldLargeScreen(context)) {
            magazineBStyleEditor.setEditorViewPagerHeight(context.resources.getDimensionPixelSize(R.dimen.kg_editor_dialog_signature_content_height_magazine_b), true)
        }
        return this.clockStyleEditor!!
    }

    /**
     * The frame is animated back and the clock shown before the base dismiss handling runs.
     */
    override fun onSignatureBottomSheetDismiss() {
        signatureAnimation(false)
        super.onSignatureBottomSheetDismiss()
    }

    /**
     * Alignments 101 and 103 map to START and 104 and 106 to CENTER_HORIZONTAL; any other value,
     * such as 102 or 105, maps to END.
     */
    private fun signatureAreaFrameGravity(alignment: Int): Int {
        when (alignment) {
            101,
            103 -> return (Gravity.START)

            104,
            106 -> return (Gravity.CENTER_HORIZONTAL)

            else -> {
                return Gravity.END
            }
        }
    }

    /**
     * Returning this routes edit-frame clicks into onClick.
     */
    override fun editFrameClickListener(): View.OnClickListener? {
        return this
    }
}
