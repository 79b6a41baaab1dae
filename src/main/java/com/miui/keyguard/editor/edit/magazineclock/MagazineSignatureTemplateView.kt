package com.miui.keyguard.editor.edit.magazineclock

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.signature.MagazineABSignatureEditor
import com.miui.lockscreeninfo.LockScreenInfoLayout
import com.miui.lockscreeninfo.model.ModelFactory
import com.miui.lockscreeninfo.model.SignatureInfo

/**
 * Base of the magazine clocks that show a signature beside the clock. The signature is edited in
 * currentSignatureInfo and written back into the template when it is applied.
 */
abstract class MagazineSignatureTemplateView(context: Context) : BaseClockView(context) {
    protected val currentSignatureInfo: SignatureInfo by lazy { ModelFactory.createModel(getClockStyleType()) }
    protected var signatureView: LockScreenInfoLayout? = null
        private set
    private var updateSignatureSuccess = false

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // With no saved signature, the model keeps the values it got from ModelFactory.
        templateConfig.signatureInfo?.let {
            currentSignatureInfo.setContent(it.content)
            currentSignatureInfo.setAlignment(it.alignment)
            currentSignatureInfo.setPrimaryColor(it.primaryColor)
            currentSignatureInfo.setAutoPrimaryColor(it.isAutoPrimaryColor)
            currentSignatureInfo.setTextsize(it.textSize)
            currentSignatureInfo.setLetterSpaceValue(it.letterSpaceValue)
            currentSignatureInfo.setLineSpaceValue(it.lineSpaceValue)
            currentSignatureInfo.setTemplateFontType(it.templateFontType)
            currentSignatureInfo.setBlendColor(it.blendColor)
            currentSignatureInfo.setClockEffect(it.clockEffect)
        }
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        val view = findViewById<LockScreenInfoLayout>(R.id.signature_view)
        view?.run {
            if (!isDualClock) {
                model = currentSignatureInfo
            } else {
                // In dual-clock mode the signature is hidden and its model is never set.
                visibility = View.GONE
            }
        }
        signatureView = view
        super.onMiuiClockViewCreated(templateConfig)
        val clockView = miuiClockView ?: return
        if (isDualClock) {
            (clockView.parent as? ViewGroup)?.removeView(clockView)
            post { getBackContentLayer<ViewGroup>()?.addView(clockView) }
        }
        if (!successUpdateClockView || !updateSignatureSuccess) {
            completeWithCacheColor(false)
        }
    }

    /**
     * Shows the edited signature and marks the template edited.
     */
    fun onSignatureInfoUpdate() {
        markEdited()
        signatureView?.model = currentSignatureInfo
    }

    override fun applyTemplateInfo(templateConfig: TemplateConfig?) {
        super.applyTemplateInfo(templateConfig)
        // A template with no saved signature gets one, so the edited signature is kept.
        if (templateConfig != null && templateConfig.signatureInfo == null) {
            templateConfig.signatureInfo = com.miui.keyguard.editor.data.bean.SignatureInfo(
                templateId = getClockStyleType(), primaryColor = 0, blendColor = 0,
                clockEffect = 0, alignment = 0,
                primaryFontColorPanelId = if (currentSignatureInfo.isAutoPrimaryColor) 0 else 13,
                templateFontType = 0, textSize = 0f, letterSpaceValue = 0f, lineSpaceValue = 0f
            )
        }
        templateConfig?.signatureInfo?.let {
            it.content = currentSignatureInfo.content ?: ""
            it.alignment = currentSignatureInfo.alignment
            it.primaryColor = currentSignatureInfo.primaryColor
            it.isAutoPrimaryColor = currentSignatureInfo.isAutoPrimaryColor
            it.blendColor = currentSignatureInfo.blendColor
            it.clockEffect = currentSignatureInfo.clockEffect
            it.templateFontType = currentSignatureInfo.templateFontType
            it.textSize = currentSignatureInfo.textsize
            it.letterSpaceValue = currentSignatureInfo.letterSpaceValue
            it.lineSpaceValue = currentSignatureInfo.lineSpaceValue
        }
    }

    /**
     * The view the clock frame is measured from: the clock view itself once created.
     */
    protected val clockContainer: View?
        get() = miuiClockView

    /**
     * The edit frame around the signature, once the frames are laid out.
     */
    protected fun getSignatureAreaFrame(): View? =
        baseTemplateView?.findViewById(R.id.kg_signature_area_frame)

    /**
     * The signature editor when it is the magazine A/B one.
     */
    protected fun getMagazineABSignatureEditor(): MagazineABSignatureEditor? =
        signatureStyleEditor as? MagazineABSignatureEditor

    @get:JvmName("magazineABSignatureEditorValue")
    protected val magazineABSignatureEditor: MagazineABSignatureEditor?
        get() = getMagazineABSignatureEditor()

    /**
     * Opens the signature editor in its bottom sheet, anchored at the tapped frame. The sheet is
     * created on first use and reused until the special sheets are reset.
     */
    open fun onClickSignatureFrame(anchor: View) {
        resetPrimaryButtonBar()
        inTalkBackCloseDialogs()
        if (signatureSheetModal == null) {
            signatureSheetModal = createBottomSheet(anchor, 1280, 0, 0, 0, sheetMarginBottom())
        }
        if (signatureCustomColorBottomSheetModal == null) {
            signatureCustomColorBottomSheetModal =
                createBottomSheet(anchor, 1280, 0, 0, 0, sheetMarginBottom())
        }
        signatureSheetModal?.setContentView(getSignatureStyleEditorView(anchor))
        signatureSheetModal?.setOnDismissListener { onSignatureBottomSheetDismiss() }
        signatureSheetModal?.show()
    }

    /**
     * In the secondary (smaller) mode the signature and the clock move apart; each magazine clock
     * says by how much.
     */
    protected open fun setClockTranslateInSecondaryMode() {}

    override fun applySecondaryMode() {
        super.applySecondaryMode()
        setClockTranslateInSecondaryMode()
    }

    override fun updateClockColor(colorData: ColorData) {
        miuiClockView?.setClockPalette(0, colorData.darkClockArea, colorData.clockPalette)
        signatureView?.setClockPalette(colorData.darkSignatureArea, colorData.signaturePalette)
        successUpdateClockView = miuiClockView != null
        updateSignatureSuccess = signatureView != null
    }
}
