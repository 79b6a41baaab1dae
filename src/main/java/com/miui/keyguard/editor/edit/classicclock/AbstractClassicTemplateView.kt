/*
 * Backs the classic-clock templates in the lock screen editor. It keeps two clock beans in step:
 * currentClockBean for the main clock view and foreClockBean for the foreground clock view.
 * initTemplateBean fills both from a TemplateConfig, the edit callbacks and the signature
 * TextWatcher update them, and applyTemplateInfo writes the edited values back. Taps on the frames
 * go through onClick, either to bottom-sheet style editors or to inline signature editing with the
 * soft keyboard. Signature editing depends on onMiuiClockViewCreated running after the clock views
 * exist, because it looks up the signature EditText and installs the focus, overlay and keyboard
 * listeners.
 */
package com.miui.keyguard.editor.edit.classicclock

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import com.miui.clock.MiuiClockView
import com.miui.clock.classic.ClassicTextAreaView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.base.MultiTouchFrameLayout
import com.miui.keyguard.editor.edit.clock.ClassicTextStyleEditor
import com.miui.keyguard.editor.edit.clock.ClassicTimeStyleEditor
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.view.EditorDialogNoTitleBarView
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.utils.Debouncer
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.KeyboardUtils
import com.miui.keyguard.editor.utils.LockPatternUtils
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.KgFrame

/**
 * Subclasses supply the foreground clock style type and say whether the template is the plus-max
 * variant. This class handles bean loading and saving, the signature field, and the text and time
 * bottom sheets.
 */
abstract class AbstractClassicTemplateView(context: Context) : BaseClockView(context),
    View.OnClickListener, EditCallback, EditorDialogNoTitleBarView.OnCloseDialogListener, TextWatcher {
    protected var mEditorDialogNoTitleBarView: EditorDialogNoTitleBarView? = null
    protected var mTimeContentBottomSheetModal: AutoBottomSheet? = null
    protected var mTextAreaBottomSheetModal: AutoBottomSheet? = null
    /**
     * Created with the text-area sheet and cleared together with it, so the next tap builds a new
     * editor from the current bean.
     */
    protected var mClassicTextStyleEditor: ClassicTextStyleEditor? = null
    protected var mKgSignatureAreaFrame: KgFrame? = null

    /**
     * Set only by tapping the signature frame. While it is false, the focus listener drops any
     * focus the EditText gains, so the field cannot be edited without tapping the frame first.
     */
    private var clickSignatureFocus = false
    /**
     * Overlay shown during signature editing. Tapping it ends editing, and its visibility is what
     * clearEditeStatus and the keyboard listener test to know that editing is in progress.
     */
    protected var clickView: View? = null
    protected var signatureAreaView: EditText? = null
    protected var textAreaView: ClassicTextAreaView? = null
    protected var foreMiuiClockView: MiuiClockView? = null
    /**
     * Built with the style type the subclass supplies, and loaded alongside currentClockBean so
     * the foreground clock renders the same lines, colors and signature.
     */
    protected val foreClockBean = ClockBean(foreClockStyleType)

    /**
     * Captures screenChanged at the moment of a signature tap. Together with tapManually it makes
     * the next keyboard-listener pass use a fixed keypad height instead of a measured one.
     */
    private var activelyClick = false
    private var screenChanged = false
    private var tapManually = false
    /**
     * Kept so onDetachedFromWindow can remove the same listener instance it registered.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun foreContentLayerId(): Int {
        return R.layout.kg_layout_clock_fore_content_layer
    }

    override fun backContentLayerId(): Int {
        return R.layout.kg_layout_clock_back_content_layer
    }

    override fun applyPrimaryMode() {
        setClockExtraMarginTopWhenPrimaryMode()
    }

    private fun setClockExtraMarginTopWhenPrimaryMode() {
        // The margin is the dimension divided by the template scale, then truncated. For example,
        // a 30 px dimension with a scale of 0.6 gives a 50 px top margin on the main clock view.
        val dpExtraTopDistance = (resources.getDimension(R.dimen.kg_classic_clock_view_primary_mode_translate) / resources.getFloat(R.dimen.kg_template_view_scale)).toInt()
        val miuiClockView = miuiClockView
        if (miuiClockView != null) {
            ViewUtil.setMarginTop(miuiClockView, dpExtraTopDistance)
        }
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        // Both beans receive the same values from clockInfo. Later edits must also touch both, or
        // the main and foreground clocks drift apart.
        currentClockBean.style = templateConfig.clockInfo.style
        currentClockBean.primaryColor = templateConfig.clockInfo.primaryColor
        currentClockBean.classicLine1 = templateConfig.clockInfo.classicLine1
        currentClockBean.classicLine2 = templateConfig.clockInfo.classicLine2
        currentClockBean.classicLine3 = templateConfig.clockInfo.classicLine3
        currentClockBean.classicLine4 = templateConfig.clockInfo.classicLine4
        // classicLine5 is always forced to 12, whatever the config holds. applyTemplateInfo later
        // writes this value back into the config.
        currentClockBean.classicLine5 = 12
        currentClockBean.isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
        currentClockBean.secondaryColor = templateConfig.clockInfo.secondaryColor
        currentClockBean.isAutoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
        currentClockBean.blendColor = templateConfig.clockInfo.blendColor
        currentClockBean.secondaryBlendColor = templateConfig.clockInfo.secondaryBlendColor
        currentClockBean.clockEffect = templateConfig.clockInfo.clockEffect
        currentClockBean.clockWeight = templateConfig.clockInfo.clockWeight
        foreClockBean.classicLine1 = templateConfig.clockInfo.classicLine1
        foreClockBean.classicLine2 = templateConfig.clockInfo.classicLine2
        foreClockBean.classicLine3 = templateConfig.clockInfo.classicLine3
        foreClockBean.classicLine4 = templateConfig.clockInfo.classicLine4
        foreClockBean.classicLine5 = 12
        foreClockBean.clockWeight = templateConfig.clockInfo.clockWeight
        foreClockBean.style = templateConfig.clockInfo.style
        foreClockBean.primaryColor = templateConfig.clockInfo.primaryColor
        foreClockBean.isAutoPrimaryColor = templateConfig.clockInfo.isAutoPrimaryColor
        foreClockBean.secondaryColor = templateConfig.clockInfo.secondaryColor
        foreClockBean.isAutoSecondaryColor = templateConfig.clockInfo.isAutoSecondaryColor
        foreClockBean.blendColor = templateConfig.clockInfo.blendColor
        foreClockBean.secondaryBlendColor = templateConfig.clockInfo.secondaryBlendColor
        foreClockBean.clockEffect = templateConfig.clockInfo.clockEffect

        // Only when the template source is -1 does the lock screen owner info take precedence, and
        // only if it is non-empty. In every other case the signature comes from the config.
        if (getTemplateSource() == -1L) {
            val ownerInfo = getOwnerInfo()
            if (!TextUtils.isEmpty(ownerInfo)) {
                currentClockBean.classicSignature = ownerInfo
                foreClockBean.classicSignature = ownerInfo
            } else {
                currentClockBean.classicSignature = templateConfig.clockInfo.classicSignature
                foreClockBean.classicSignature = templateConfig.clockInfo.classicSignature
            }
        } else {
            currentClockBean.classicSignature = templateConfig.clockInfo.classicSignature
            foreClockBean.classicSignature = templateConfig.clockInfo.classicSignature
        }

        // A first line of 11 is replaced with 0 in both beans on devices that DeviceUtil reports
        // as not data capable.
        if (currentClockBean.classicLine1 == 11) {
            if (!DeviceUtil.isDataCapable(context)) {
                currentClockBean.classicLine1 = 0
                foreClockBean.classicLine1 = 0
            }
        }

        //set presetHealth And presetWeather
        extraParameters?.also { params ->
            currentClockBean.presetHealthJson = params.getString("health")?.also {
                Log.i(TAG, "health preseted")
            }
            foreClockBean.presetHealthJson = params.getString("health")?.also {
                Log.i(TAG, "health preseted")
            }
            currentClockBean.presetWeatherJson = params.getString("weather")?.also {
                Log.i(TAG, "weather preseted")
            }
            foreClockBean.presetWeatherJson = params.getString("weather")?.also {
                Log.i(TAG, "weather preseted")
            }
        }
    }


    private fun getOwnerInfo(): String? {
        return LockPatternUtils.getOwnerInfo(context)
    }

    override fun hideSignature(hide: Boolean) {
        super.hideSignature(hide)
        // Hiding applies only to an empty signature. A non-empty one stays visible even when hide
        // is true, while the keyboard is dismissed regardless of the text.
        val isHide = hide && signatureAreaView != null && signatureAreaView!!.text?.isEmpty() == true
        if (signatureAreaView != null) {
            signatureAreaView!!.visibility = if (isHide) GONE else VISIBLE
        }
        if (hide && KeyboardUtils.keyboardIsShow(context)) {
            KeyboardUtils.hideSoftInput(context)
        }
    }

    /**
     * With text present, the default list is used. With an empty or missing signature, its parent
     * view is returned instead, so the empty field is left out of the screenshot.
     */
    override fun getHideViewInScreenShot(): List<View>? {
        val text = signatureAreaView?.text
        return if (text != null && text.length > 0) {
            super.getHideViewInScreenShot()
        } else {
            listOfNotNull(
                signatureAreaView?.parent as? View
            )
        }
    }

    override fun onEdited(type: Int, value: Any?) {
        super.onEdited(type, value)
        // Type 20 carries a nullable font style. Type 112 must carry a non-null Int weight,
        // because the unchecked cast throws otherwise. Type 113 opens the time area frame through
        // showComponentView, which does nothing unless a subclass overrides it.
        if (type == 20) {
            setFontStyle(value as? Int)
        } else if (type == 112) {
            setFontWeight(value as Int)
        } else if (type == 113) {
            showComponentView(findViewById(R.id.kg_time_area_frame))
        }
    }

    private fun setFontWeight(value: Int) {
        // Weight goes into both beans before the clock refresh. By contrast, setFontStyle below
        // changes only currentClockBean.
        currentClockBean.clockWeight = value
        foreClockBean.clockWeight = value
        onClockInfoUpdate()
    }

    /**
     * Open so subclasses can also push the style to the foreground bean. A null style returns
     * without refreshing.
     */
    protected open fun setFontStyle(fontStyle: Int?) {
        if (fontStyle == null) return
        currentClockBean.style = fontStyle
        onClockInfoUpdate()
    }

    override fun applyTemplateInfo(templateConfig: TemplateConfig?) {
        // super runs first, and a null config or clockInfo leaves nothing further to write. Values
        // come only from currentClockBean, and a null signature is saved as an empty string.
        super.applyTemplateInfo(templateConfig)
        if (templateConfig == null) return
        templateConfig.clockInfo?.also {
            it.classicLine1 = currentClockBean.classicLine1
            it.classicLine2 = currentClockBean.classicLine2
            it.classicLine3 = currentClockBean.classicLine3
            it.classicLine4 = currentClockBean.classicLine4
            it.classicLine5 = currentClockBean.classicLine5
            it.classicSignature = currentClockBean.classicSignature ?: ""
            it.enableDiffusion = currentClockBean.isEnableDiffusion
            it.clockWeight = currentClockBean.clockWeight
        }

    }

    override fun onExitTransform() {
        // Fades out an empty signature when the edit transform ends, so the empty field does not
        // remain visible.
        if (signatureAreaView != null && signatureAreaView!!.text != null && signatureAreaView!!.text.isEmpty()) {
            signatureAreaView!!.alphaTo(0f, 0f, 0.3f, null)
        }
    }

    override fun createColorPickHandler(): ColorPickHandler {
        // The handler gets both beans, so color picks can reach the main and the foreground clock.
        return ColorPickHandler(this, currentClockBean, foreClockBean);
    }

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        super.onMiuiClockViewCreated(templateConfig)
        // successUpdateClockView is true only if updateClockColor reached both clock views.
        // Otherwise the cached colors are applied.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }

        if (editable()) {
            miuiClockView?.setEditMode(true)
            foreMiuiClockView?.setEditMode(true)
            // signatureAreaView is only looked up in editable mode. In preview mode it stays null,
            // so the visibility, listener and text-change code below skips it.
            signatureAreaView =
                foreMiuiClockView?.getIClockView(ClockViewType.SIGNATURE_EDIT_AREA) as? EditText
        }

        if (signatureAreaView != null) {
            signatureAreaView!!.visibility =
                if (!editable() && foreClockBean.classicSignature.isNullOrEmpty()) GONE else {
                VISIBLE
            }
        }

        initListener()
        if (context is Activity) {
            // The global-layout keyboard watcher is installed only for an Activity context with a
            // software keyboard active and not for dual clocks. Without it, losing the keyboard
            // does not end editing.
            if (KeyboardUtils.isSoftwareKeyboardActive(context) && !isDualClock) {
                setupKeyboardListener(context as Activity)
            }
        }
    }

    override fun clearEditeStatus() {
        super.clearEditeStatus()
        // Edit state is cancelled only while the overlay is visible, which means signature editing
        // is in progress.
        if (clickView != null && clickView!!.visibility == VISIBLE) {
            cancelEdite(clickView)
        }
    }

    /**
     * 取消编辑
     */
    private fun cancelEdite(clickView: View?) {
        // Clearing focus here fires the focus listener from initListener, which restores the hint
        // and the frames. Top buttons are re-enabled last.
        KeyboardUtils.hideSoftInput(context)
        clickView?.visibility = GONE
        signatureAreaView?.clearFocus()
        controlTopButtonState(true)
    }

    private fun signatureClickAction() {
        resetPrimaryButtonBar()
        if (signatureAreaView == null) {
            return
        }
        // Both flags are set before requestFocus. The focus listener reads clickSignatureFocus
        // synchronously, and without it the new focus would be cleared again right away.
        clickSignatureFocus = true
        tapManually = true
        hideAllFrame()
        mKgSignatureAreaFrame?.visibility = VISIBLE
        signatureAreaView?.isFocusableInTouchMode = true
        clickView?.visibility = VISIBLE
        controlTopButtonState(false)
        signatureAreaView?.requestFocus()
        // 调整光标至文字末尾
        signatureAreaView?.setSelection(signatureAreaView?.text?.length ?: 0)
        if (signatureAreaView != null) {
            KeyboardUtils.showSoftInput(signatureAreaView!!.context, signatureAreaView!!)
        }
        // activelyClick copies screenChanged, so after a configuration change the keyboard
        // listener also skips measuring on its next pass.
        activelyClick = screenChanged
    }


    override fun resetAllBottomSheet() {
        super.resetAllBottomSheet()
        // Each sheet is reset and then set to null, along with the dialog view and the editor, so
        // the next show builds fresh ones.
        if (mTextAreaBottomSheetModal != null) {
            mTextAreaBottomSheetModal!!.reset()
            mTextAreaBottomSheetModal = null
        }
        if (mTimeContentBottomSheetModal != null) {
            mTimeContentBottomSheetModal!!.reset()
            mTimeContentBottomSheetModal = null
        }
        mEditorDialogNoTitleBarView = null
        mClassicTextStyleEditor = null
    }

    override fun resetSpecialBottomSheet(onSelectStyleChanged: Boolean) {
        super.resetSpecialBottomSheet(onSelectStyleChanged)
        if (mTextAreaBottomSheetModal != null) {
            // Same as resetAllBottomSheet, except the text-area sheet receives the style-change
            // flag.
            mTextAreaBottomSheetModal!!.reset(onSelectStyleChanged)
            mTextAreaBottomSheetModal = null
        }
        if (mTimeContentBottomSheetModal != null) {
            mTimeContentBottomSheetModal!!.reset()
            mTimeContentBottomSheetModal = null
        }
        mEditorDialogNoTitleBarView = null
        mClassicTextStyleEditor = null
    }

    protected override fun initForeClock(templateView: FrameLayout) {
        foreMiuiClockView = templateView.findViewById(R.id.fore_clock)
    }

    protected override fun getForeClock(): MiuiClockView? {
        return foreMiuiClockView
    }

    abstract val foreClockStyleType: String

    public override fun updateClockColor(colorData: ColorData) {
        if (miuiClockView != null) {
            miuiClockView!!.setClockPalette(
                0,
                colorData.darkClockArea,
                colorData.clockPalette
            )
        }
        if (foreMiuiClockView != null) {
            foreMiuiClockView!!.setClockPalette(
                0,
                colorData.darkClockArea,
                colorData.clockPalette
            )
        }
        // Becomes true only when both views exist. onMiuiClockViewCreated reads it to decide on
        // the cached-color fallback.
        successUpdateClockView = miuiClockView != null && foreMiuiClockView != null
    }

    private fun initListener() {
        // The value is captured locally, so listeners attach to the EditText that exists now. A
        // later reassignment of the field does not rewire them.
        val finalSignatureAreaView = signatureAreaView
        if (finalSignatureAreaView != null) {
            finalSignatureAreaView.setOnClickListener(this)
            finalSignatureAreaView.addTextChangedListener(this)
        }
        if (clickView != null) {
            // 点击遮罩关闭键盘
            clickView!!.setOnClickListener { v ->
                cancelEdite(v)
                clickSignatureFocus = false
            }
        }

        finalSignatureAreaView?.setOnFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            val multiTouchFrameLayout = getForeContentLayer() as MultiTouchFrameLayout?

            if (multiTouchFrameLayout != null) {
                multiTouchFrameLayout.updateNeedDispatch(hasFocus)
            }

            if (hasFocus) {
                // The hint is removed while typing and restored on blur only if the text is empty.
                signatureAreaView?.hint = ""
            } else {
                if (TextUtils.isEmpty(signatureAreaView?.text)) {
                    signatureAreaView?.hint = signatureAreaView?.context?.getString(com.miui.clock.R.string.miui_clock_classic_signature_area_hint)
                }
            }

            // Frame handling happens only for a signature edit that began with a tap, and frame
            // selection only for single clocks. On blur, the frames are shown again, and a posted
            // check ends editing only if the keyboard is still up.
            if (clickSignatureFocus) {
                clickView?.visibility = if (hasFocus) VISIBLE else GONE
                controlTopButtonState(!hasFocus)
                if (!isDualClock) {
                    mKgSignatureAreaFrame?.also {
                        it.setSelected(hasFocus)
                        if (hasFocus) {
                            hideAllFrame()
                            it.visibility = VISIBLE
                            baseTemplateView?.onShowBottomSheet()
                        } else {
                            showAllFrame()
                            val finalClickView =  clickView
                            finalClickView?.post {
                                if (KeyboardUtils.keyboardIsShow(it.context)) {
                                    cancelEdite(finalClickView)
                                    baseTemplateView?.onDismissBottomSheet()
                                    clickSignatureFocus = false
                                }
                            }
                        }
                    }
                }
            } else if (hasFocus) {
                // 如果未先点击签名区域，则立即取消焦点
                signatureAreaView?.post { signatureAreaView?.clearFocus() }
            }
        })


        editFragment?.combineEditView?.setOnClickListener {
            // A tap on the combined edit view ends signature editing only when the edit fragment
            // reports template status 2.
            if (editFragment?.getTemplateStatus() == 2) {
                clickView?.also {
                    cancelEdite(it)
                    clickSignatureFocus = false
                }
            }
        }
    }

    override fun onClick(v: View) {
        // The primary button bar is reset and TalkBack dialogs are closed before any routing. Ids
        // without a match do nothing more.
        resetPrimaryButtonBar()
        inTalkBackCloseDialogs()
        when (v.id) {
            R.id.kg_text_area_frame -> {
                // The text area hides the keyboard only if it is shown. The time area below hides
                // it unconditionally.
                if (KeyboardUtils.keyboardIsShow(context)) {
                    KeyboardUtils.hideSoftInput(context)
                }
                showClassicTextStyleEditor(ClockViewType.TEXT_AREA, v)
            }

            R.id.kg_time_area_frame -> {
                KeyboardUtils.hideSoftInput(context)
                onClickClockFrame(v)
            }

            R.id.kg_signature_area_frame -> {
                signatureClickAction()
            }

            else -> {}
        }
    }

    private fun showClassicTextStyleEditor(type: ClockViewType, view: View) {
        // The editor and sheet are built once and reused until one of the reset methods sets them
        // to null. Each call still sends an accessibility event and shows the sheet.
        if (mTextAreaBottomSheetModal == null) {
            mClassicTextStyleEditor = ClassicTextStyleEditor(
                this,
                this,
                type,
                currentClockBean,
                styleEditorFontColor,
                true,
                currentClockBean.style == 0,
                !isPlusMaxTemplate(),
                fontStyleEditCallback
            )
            mTextAreaBottomSheetModal = createBottomSheetView(mClassicTextStyleEditor!!, view)
                .setOnBeforeShowListener {
                    baseTemplateView?.onShowBottomSheet()
                    controlTopButtonState(false)
                }
                .setOnDismissListener {
                    baseTemplateView?.onDismissBottomSheet()
                    controlTopButtonState(true)
                }
        }
        mClassicTextStyleEditor?.container?.sendAccessibilityEvent()
        showBottomSheetView(mTextAreaBottomSheetModal)
    }

    private fun createBottomSheetView(
        editor: ClassicTextStyleEditor,
        view: View
    ): AutoBottomSheet {
        // The cast requires the view's context to be an EditorActivity. The container's close
        // events come back through this view's OnCloseDialogListener.
        val autoBottomSheet = AutoBottomSheet(context as EditorActivity)
        val container = editor.container
        container?.setOnCloseDialogListener(this)

        return autoBottomSheet
            .setContentView(container)
            .setAnchorView(view, 1280)
            .setMargin(0, 0, 0, sheetMarginBottom())
            .setOnBeforeShowListener({ controlTopButtonState(false) })
           .also {
                // Both the collapsed and the half-expanded states are skipped.
                it.setSkipCollapsed(true)
                it.setSkipHalfExpanded(true)
            }
    }

    protected fun showBottomSheetView(autoBottomSheet: AutoBottomSheet?) {
        autoBottomSheet?.also {
            it.setOnDismissListener {
                onClockBottomSheetDismiss()
            }
        }
        // mShow is set even when the sheet is null, in which case nothing is shown.
        mShow = true
        if (autoBottomSheet != null) {
            autoBottomSheet?.show()
        }
    }


    override fun beforeTextChanged(
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Every keystroke copies the text into both beans and marks the template edited. A null
        // sequence is stored as an empty string.
        currentClockBean.classicSignature = charSequence?.toString() ?: ""
        foreClockBean.classicSignature = charSequence?.toString() ?: ""
        markEdited()
    }

    override fun afterTextChanged(editable: Editable) {}
    protected fun dialogWidth(): Int {
        // On pads and large foldable screens the width is a fixed dimension. Otherwise it is the
        // full current display width.
        return if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
            resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
        } else {
            DeviceUtil.currentDisplaySize(context).width()
        }
    }

    protected fun dialogHeight(): Int {
        return resources.getDimensionPixelSize(R.dimen.kg_editor_dialog_content_height_classic)
    }

    override fun getAutoBottomSheetList(): Array<AutoBottomSheet?> {
        // Order is clock style, custom font color, time content, then text area. Entries may be
        // null when a sheet has not been created.
        return arrayOf(
            clockBottomSheetModal,
            clockCustomFontColorBottomSheetModal,
            mTimeContentBottomSheetModal,
            mTextAreaBottomSheetModal
        )
    }

    override fun dismissBottomSheet() {
        val sheet1 = clockCustomFontColorBottomSheetModal
        val sheet2 = mTimeContentBottomSheetModal
        // Only the custom color and time content sheets are checked. If neither is showing, the
        // whole dialog is closed; otherwise only the sheets are dismissed.
        if ((sheet1 == null || !sheet1.isShowing) && (sheet2 == null || !sheet2.isShowing)) {
            closeDialog()
            return
        }
        clockCustomFontColorBottomSheetModal?.dismiss()
        mTimeContentBottomSheetModal?.dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recorded so the next signature tap sets activelyClick, which stops the keyboard listener
        // from measuring a frame taken across the change.
        screenChanged = true
    }

    override fun getOrCreateClockStyleEditor(): AbstractPopupEditor {
        // Created lazily and kept afterwards. The return cast requires any editor already stored
        // in clockStyleEditor to be an AbstractPopupEditor.
        clockStyleEditor = clockStyleEditor ?: ClassicTimeStyleEditor(
            this,
            this,
            currentClockBean.style,
            isPlusMaxTemplate(),
            currentClockBean.clockWeight,
            fontStyleEditCallback
        )
        return clockStyleEditor as AbstractPopupEditor
    }

    override fun getFontStyleContentView(): View {
        getOrCreateClockStyleEditor()
        // The cast requires clockStyleEditor to be a ClassicTimeStyleEditor, which holds only if
        // nothing else assigned it before the call above.
        return (clockStyleEditor as ClassicTimeStyleEditor).createDialogView()
    }

    abstract fun isPlusMaxTemplate(): Boolean
    open fun showComponentView(timeAreaFrame: View) {}
    override fun getFilterBottomSheetAlignModel(): Int = 264

    private fun setupKeyboardListener(activity: Activity) {
        val rootView = activity.window.decorView.findViewById<View>(android.R.id.content)
        val debouncer = Debouncer()
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Work runs only while signature editing started by a tap is active, and it is
            // debounced so bursts of layout passes run once.
            if (clickView != null && clickView!!.visibility == VISIBLE && clickSignatureFocus) {
                debouncer.debounce {
                    val r = Rect()
                    rootView.getWindowVisibleDisplayFrame(r)

                    val screenHeight = rootView.height
                    // When measured, keypad height is the root height minus the visible frame
                    // bottom. For example, 2400 − 1500 = 900. After a tap or a configuration
                    // change it is fixed at 200 instead.
                    val keypadHeight =
                        if (activelyClick || tapManually) 200 else screenHeight - r.bottom

                    // Editing ends, with focus cleared, buttons restored and selection cleared, if
                    // the keyboard is not shown or the height falls below the display-height
                    // dimension, and only while the signature frame is selected.
                    if ((!KeyboardUtils.keyboardIsShow(context) || keypadHeight < context.resources.getDimensionPixelSize(
                            R.dimen.kg_keypad_soft_keyboard_display_height
                        )) && clickView != null && mKgSignatureAreaFrame != null && mKgSignatureAreaFrame!!.isSelected
                    ) {
                        signatureAreaView?.clearFocus()
                        controlTopButtonState(true)
                        clearSelectState()
                        baseTemplateView?.onDismissBottomSheet()
                        clickSignatureFocus = false
                    }
                    // The one-shot flags reset after every debounced pass, so later passes measure
                    // the real keypad height.
                    screenChanged = false
                    activelyClick = false
                    tapManually = false

                }
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener!!)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val listener = keyboardListener
        // The listener is removed only if one was registered and this view's root observer is
        // still alive.
        if (listener != null && rootView != null) {
            val observer = rootView.viewTreeObserver
            if (observer != null && observer.isAlive) {
                observer.removeOnGlobalLayoutListener(listener)
            }
        }
    }

    companion object {
        private const val TAG = "AbstractClassicTemplateView"
    }
}
