/*
 * Drives the "magazine_a" lock-screen template, which stacks a signature area and a clock and lets
 * each be edited through a tappable frame. getEditFrames turns the signature and clock containers
 * into the two frame rectangles, and onClick sends taps on them to the signature or clock editor.
 * Edit events arrive in onEdited, which updates the shared currentSignatureInfo or
 * currentClockBean, moves the matching frame's gravity, refreshes the view and re-picks colours
 * from the wallpaper. The style editors are created lazily, and the signature editor needs
 * initTemplateBean to have stored the config first.
 */
package com.miui.keyguard.editor.edit.magazineclock

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.MagazineABAutoColorPicker
import com.miui.keyguard.editor.edit.signature.MagazineABSignatureEditor
import com.miui.keyguard.editor.edit.signature.SignatureEditor
import com.miui.keyguard.editor.edit.style.MagazineAStyleEditor
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.KgFrame
import com.miui.keyguard.editor.view.KgFrameParam

class MagazineATemplateView(context: Context) : MagazineSignatureTemplateView(context),
    View.OnClickListener {

    override fun getClockStyleType(): String = "magazine_a"

    override fun foreContentLayerId(): Int = R.layout.kg_layout_magazine_a_clock_fore_content_layer

    override fun backContentLayerId(): Int = R.layout.kg_layout_magazine_a_clock_back_content_layer

    private var timeAreaFrame: KgFrame? = null

    /**
     * Set only in initTemplateBean; getOrCreateSignatureStyleEditor reads its signature font type,
     * so no signature editor exists before that call.
     */
    private var currentConfig: TemplateConfig? = null

    /**
     * -1f means no letter space is saved; it holds the editor's original letter space only while
     * justify (106) is the selected alignment.
     */
    private var originalLetterSpace = -1f

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        currentConfig = templateConfig
        // Seeds the clock bean with the template's style, so the gravity mapping and the style
        // editor start from it.
        currentClockBean.style = templateConfig.clockInfo.style
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        // The blur container is handed over before delegating, so it is in place when the base
        // class handles the created clock view.
        miuiClockView?.setBackgroundBlurContainer(signatureView?.getBackgroundBlurContainer())
        super.onMiuiClockViewCreated(templateConfig)
    }

    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        val signatureContainer = signatureView?.signatureContainer
        val signatureFontLineMarginLeft = resources.getDimensionPixelSize(
            R.dimen.kg_magazine_signature_font_line_margin_left
        )
        // Top is the container's top minus the padding, e.g. 200 - 20 = 180; with no container it
        // falls back to 0.
        val signatureFrameTop = signatureContainer?.let {
            it.top - resources.getDimensionPixelSize(
                R.dimen.kg_magazine_a_signature_padding_top
            )
        } ?: 0
        // The bottom slot takes the container's height plus padding, not top plus height, e.g. 300
        // + 24 = 324.
        val signatureFrameBottom = signatureContainer?.let {
            it.height + resources.getDimensionPixelSize(
                R.dimen.kg_magazine_a_signature_padding_bottom
            )
        } ?: 0
        // The same margin is used on both sides: on a 1080px display with a 48px margin, left is
        // 48 and right is 1032.
        val signatureFrameRect = Rect(
            signatureFontLineMarginLeft,
            signatureFrameTop,
            DeviceUtil.currentDisplaySize(context).width() - resources.getDimensionPixelSize(
                R.dimen.kg_magazine_signature_font_line_margin_left
            ),
            signatureFrameBottom
        )

        val clockFontLineMarginLeft = resources.getDimensionPixelSize(
            R.dimen.kg_magazine_signature_font_line_margin_left
        )
        // As with the signature, the clock's top and height fill the top and bottom slots, and
        // each is 0 when clockContainer is null.
        val clockFrameTop = clockContainer?.top ?: 0
        val clockFrameRight = DeviceUtil.currentDisplaySize(context).width() - resources.getDimensionPixelSize(
            R.dimen.kg_magazine_signature_font_line_margin_left
        )
        val clockFrameBottom = clockContainer?.height ?: 0
        val clockFrameRect = Rect(
            clockFontLineMarginLeft,
            clockFrameTop,
            clockFrameRight,
            clockFrameBottom
        )

        // The frame ids must match the branches in onClick. Only the signature frame carries a
        // view and a label.
        return listOf(
            getFixationFrameParam(
                R.id.kg_signature_area_frame,
                signatureFrameRect,
                CustomMarginType.ALL,
                *arrayOf<View?>(signatureView?.signatureView),
                labelRes = R.string.kg_classic_signature_label
            ),
            getFixationFrameParam(
                R.id.kg_time_area_frame,
                clockFrameRect,
                CustomMarginType.ALL,
                *emptyArray<View?>()
            )
        )
    }

    /**
     * Taps on views with any other id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.kg_signature_area_frame -> onClickSignatureFrame(v)

            R.id.kg_time_area_frame -> onClickClockFrame(v)
        }
    }

    /**
     * The base class sees every event first. A value that is not an Int makes a branch return
     * without changing anything.
     */
    override fun onEdited(type: Int, value: Any?) {
        super.onEdited(type, value)
        when (type) {
            // signature font
            62 -> {
                if (value !is Int) return
                currentSignatureInfo.templateFontType = value
                onSignatureInfoUpdate()
            }

            // signature alignment; 106 is justify
            61 -> {
                if (value !is Int) return
                currentSignatureInfo?.alignment = value
                updateSignatureAreaFrameGravity()
                // Choosing 106 saves the editor's letter space (0 if there is no editor). Leaving
                // justify writes the saved value back once and resets the sentinel, so a second
                // non-justify choice restores nothing.
                originalLetterSpace = if (value == 106) {
                    getMagazineABSignatureEditor()?.getOriginalLetterSpace() ?: 0f
                } else {
                    // 切换到非justify时恢复默认letterSpace
                    if (originalLetterSpace != -1f) {
                        currentSignatureInfo?.letterSpaceValue = originalLetterSpace
                    }
                    -1f
                }
                onSignatureInfoUpdate()
                // The signature's layout changed, so colours are picked from the current wallpaper
                // again.
                startPickColorFromWallpaper(
                    templateConfig()?.wallpaperInfo?.currentWallpaper,
                    false,
                    true
                )
                // Word spacing is limited only while justify is selected.
                getMagazineABSignatureEditor()?.limitWordSpacing(value == 106)
            }

            // clock style
            130 -> {
                if (value !is Int) return
                currentClockBean.style = value
                // The frame moves before the clock refreshes, so both reflect the new style.
                updateTimeAreaFrameGravity()
                onClockInfoUpdate()
                startPickColorFromWallpaper(
                    templateConfig()?.wallpaperInfo?.currentWallpaper,
                    false,
                    true
                )
            }
        }
    }

    /**
     * 动态调整Frame位置
     */
    private fun updateTimeAreaFrameGravity() {
        timeAreaFrame?.let {
            ViewUtil.setGravity(it, timeAreaFrameGravity(currentClockBean.style))
        }
    }

    /**
     * 动态调整Frame位置
     */
    private fun updateSignatureAreaFrameGravity() {
        getSignatureAreaFrame()?.let {
            ViewUtil.setGravity(it, signatureAreaFrameGravity(currentSignatureInfo.alignment))
        }
    }

    private fun signatureAreaFrameGravity(textAlign: Int): Int {
        return when (textAlign) {
            // Alignments 101 and 103 map to START and 104 and 106 to CENTER_HORIZONTAL; every
            // other value maps to END.
            101, 103 -> Gravity.START
            104, 106 -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.END
        }
    }

    private fun timeAreaFrameGravity(style: Int): Int {
        return when (style) {
            // Every style pins the frame to BOTTOM; only the horizontal part changes.
            1 -> Gravity.START or Gravity.BOTTOM

            2 -> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM

            else -> Gravity.END or Gravity.BOTTOM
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

    override fun setClockTranslateInSecondaryMode() {
        // With a 40px translate the signature gets a 40px top margin and the clock a -40px bottom
        // margin, so both shift down by the same amount.
        val translateSecondary = resources.getDimensionPixelSize(
            R.dimen.kg_clock_view_secondary_mode_translate
        )
        signatureView?.let { ViewUtil.setMarginTop(it, translateSecondary) }
        miuiClockView?.let { ViewUtil.setMarginBottom(it, -translateSecondary) }
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // Built once and reused, so the style passed in is the one current at first creation.
        clockStyleEditor = clockStyleEditor ?: MagazineAStyleEditor(
            this,
            this,
            currentClockBean.style,
            fontStyleEditCallback
        )
        return clockStyleEditor!!
    }

    override fun getOrCreateSignatureStyleEditor(): SignatureEditor? {
        // Stays null while the config has no signature font type, and the method then returns
        // null. templateConfig() must not be null when the editor is first built.
        signatureStyleEditor = signatureStyleEditor ?: currentConfig?.signatureInfo?.templateFontType?.let {
            MagazineABSignatureEditor(
                this,
                currentSignatureInfo,
                it,
                templateConfig()!!,
                signatureView
            )
        }
        // The pager height is applied on every call, not just when the editor is first created.
        signatureStyleEditor?.setEditorViewPagerHeight(
            context.resources.getDimensionPixelSize(R.dimen.kg_editor_dialog_signature_content_height_magazine_a)
        )
        return signatureStyleEditor
    }

    override fun editFrameClickListener(): View.OnClickListener {
        // Returning this sends clicks on both edit frames to onClick.
        return this
    }
}
