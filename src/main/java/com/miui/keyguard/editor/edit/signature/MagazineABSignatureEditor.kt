/*
 * Builds the signature editing dialog for the magazine clock templates. It lets the user edit the
 * signature text, font, alignment, text size, letter spacing and line spacing. Each control writes
 * into the shared signatureInfo and then asks the template view to refresh. The editor then reads
 * the resulting values back from signatureView and shows them in the dialog. Edits are reported
 * through editCallback.onEdited with a separate code for size, letter spacing and line spacing.
 */
package com.miui.keyguard.editor.edit.signature

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.magazineclock.MagazineSignatureTemplateView
import com.miui.keyguard.editor.edit.view.AlignSelectAdapter
import com.miui.keyguard.editor.edit.view.FontSelectAdapter
import com.miui.keyguard.editor.edit.view.StyleSelectorHorizontalView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.lockscreeninfo.LockScreenInfoLayout
import com.miui.lockscreeninfo.model.SignatureInfo

import miuix.androidbasewidget.widget.ClearableEditText

class MagazineABSignatureEditor(
    templateView: MagazineSignatureTemplateView,
    private val signatureInfo: SignatureInfo?,
    private val fontType: Int,
    private val config: TemplateConfig,
    private val signatureView: LockScreenInfoLayout?
) : SignatureEditor(templateView, templateView),
    View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private val signatureContent: String? = signatureInfo?.content
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this field is
     * ready before the first init block uses it.
     */
    private val mSignatureEditText: ClearableEditText = signatureEditorScrollContainer.findViewById(R.id.signature_editor_input)

    var mSignatureEditeTextView: ClearableEditText? = null
        private set

    private var fontSelectorContainer: LinearLayout? = null
    private var alignContainer: LinearLayout? = null
    private var mTextSizeSeekBar: miuix.androidbasewidget.widget.SeekBar? = null
    private var mInitProgress = 0

    private var mLetterPaceSize: TextView? = null
    private var mLinePaceSize: TextView? = null
    private var mWordSpacing: RelativeLayout? = null
    private var mLetterPaceSubtract: ImageView? = null
    private var mLetterPaceAdd: ImageView? = null

    private var fontSelectorView: StyleSelectorHorizontalView<Int>? = null
    private var alignSelectorView: StyleSelectorHorizontalView<Int>? = null

    init {
        // The listener is attached before setText, so the initial content also passes through it.
        mSignatureEditText.addTextChangedListener(this)
        mSignatureEditText.setText(signatureContent, TextView.BufferType.EDITABLE)
        // The text is set again after layout, and the cursor is moved to the end; a null content
        // puts the cursor at 0.
        mSignatureEditText.post {
            mSignatureEditText.setText(signatureContent, TextView.BufferType.EDITABLE)
            mSignatureEditText.setSelection(signatureContent?.length ?: 0)
        }
    }

    /**
     * The safe cast leaves this null if the service is not an InputMethodManager.
     */
    private val inputManager: InputMethodManager? = context.getSystemService("input_method") as? InputMethodManager

    init {
        container.setTitle(container.context.getString(R.string.kg_signature_title), null, 0)

        // On pads and large fold screens the dialog height follows the display height
        if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(container.context)) {
            val layoutParams = container.layoutParams
            // For example, a display height of 2000 px and a proportion of 0.8 give a dialog
            // height of 1600 px.
            layoutParams.height = (DeviceUtil.currentDisplaySize(container.context).height() *
                container.resources.getFloat(R.dimen.kg_classic_clock_screen_height_proportion)).toInt()
        }

        initView()
        initData()
        initListener()
    }

    override fun getLayoutById(): Int {
        return R.layout.kg_editor_dialog_signature_scroll_view
    }

    private fun initView() {
        alignContainer = signatureEditorScrollContainer.findViewById(R.id.signature_editor_align_container)
        alignSelectorView = signatureEditorScrollContainer.findViewById(R.id.signature_editor_align_selector_view)
        mSignatureEditeTextView = signatureEditorScrollContainer.findViewById(R.id.signature_editor_input)
        mTextSizeSeekBar = signatureEditorScrollContainer.findViewById(R.id.font_size_seekbar)
        mLetterPaceSize = signatureEditorScrollContainer.findViewById(R.id.letter_pace_size)
        mLinePaceSize = signatureEditorScrollContainer.findViewById(R.id.line_pace)
        mWordSpacing = signatureEditorScrollContainer.findViewById(R.id.word_spacing)
        mLetterPaceSubtract = signatureEditorScrollContainer.findViewById(R.id.letter_pace_subtract)
        mLetterPaceAdd = signatureEditorScrollContainer.findViewById(R.id.letter_pace_add)

        // The alignment row shows only for the template id "magazine_a"; a null signatureInfo
        // hides it.
        if (signatureInfo?.templateId == "magazine_a") {
            alignContainer?.visibility = View.VISIBLE
        } else {
            alignContainer?.visibility = View.GONE
        }

        // If signatureView is null, the range falls back to 10..400 with a starting value of 200.
        mTextSizeSeekBar?.max = signatureView?.maxTextSize ?: 400
        mTextSizeSeekBar?.min = 10
        mTextSizeSeekBar?.progress = signatureView?.initTextSize?.toInt() ?: 200
        // The starting progress is kept so onProgressChanged can tell a real change from the
        // initial value.
        mInitProgress = mTextSizeSeekBar?.progress ?: 0
        // The listener is registered after progress is set, so the initial setup does not trigger
        // onProgressChanged.
        mTextSizeSeekBar?.setOnSeekBarChangeListener(this)
        alignSelectorView?.apply {
            setLabelViewGone()
            setLabelMarginBottom(0)
        }

        // The font selector is looked up in editorPagerContentWrapper, not in the scroll
        // container.
        fontSelectorContainer = editorPagerContentWrapper.findViewById(R.id.signature_editor_font_selector_container)
        fontSelectorView = editorPagerContentWrapper.findViewById(R.id.signature_editor_font_selector_view)
        fontSelectorView?.setLabelViewGone()
        (fontSelectorContainer as LinearLayout).visibility = View.VISIBLE
    }

    private fun initData() {
        mLetterPaceSize?.text = signatureView?.letterSpaceValue.toString()
        mLinePaceSize?.text = signatureView?.lineSpaceValue.toString()
        fontSelectorView?.setAdapter(FontSelectAdapter(editCallback, fontType, config.clockInfo.templateId, context))
        // If signatureInfo is null, no alignment adapter is set.
        alignSelectorView?.setAdapter(signatureInfo?.let {
            AlignSelectAdapter(context, editCallback, it.alignment)
        })
    }

    /**
     * Clears both selector adapters when the template is removed.
     */
    override fun onTemplateRemoved() {
        super.onTemplateRemoved()
        alignSelectorView?.setAdapter(null)
        fontSelectorView?.setAdapter(null)
    }

    private fun initListener() {
        mLetterPaceSubtract?.setOnClickListener(this)
        mLetterPaceAdd?.setOnClickListener(this)
        // The line-spacing buttons are not stored in fields, so limitWordSpacing does not affect
        // them.
        signatureEditorScrollContainer.findViewById<ImageView>(R.id.line_pace_subtract).setOnClickListener(this)
        signatureEditorScrollContainer.findViewById<ImageView>(R.id.line_pace_add).setOnClickListener(this)
    }

    /**
     * Passing true dims the letter-spacing row to 30% opacity and makes its buttons unclickable;
     * passing false restores both. In either case the shown value is refreshed from signatureView.
     */
    fun limitWordSpacing(limit: Boolean) {
        mWordSpacing?.alpha = if (limit) 0.3f else 1f
        mLetterPaceSubtract?.isClickable = !limit
        mLetterPaceAdd?.isClickable = !limit
        mLetterPaceSize?.text = signatureView?.letterSpaceValue.toString()
    }

    fun getOriginalLetterSpace(): Float {
        return signatureView?.letterSpaceValue ?: 0f
    }

    /**
     * Clicks from any view other than the four spacing buttons are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.letter_pace_subtract -> subtractLetterSpace()
            R.id.letter_pace_add -> addLetterSpace()
            R.id.line_pace_subtract -> subtractLineSpace()
            R.id.line_pace_add -> addLineSpace()
        }
    }

    private fun subtractLetterSpace() {
        // Nothing happens once the value is at or below -9.99. Each press changes the value by
        // 0.01.
        if ((signatureView?.letterSpaceValue ?: 0f) <= -9.99f) return
        signatureInfo?.setLetterSpaceUnit(-0.01f)
        updateLetterViewSpace()
    }

    private fun addLetterSpace() {
        signatureInfo?.setLetterSpaceUnit(0.01f)
        updateLetterViewSpace()
    }

    private fun subtractLineSpace() {
        // Steps are 10. Starting from 0, nine presses reach -90, and further presses do nothing.
        if ((signatureView?.lineSpaceValue ?: 0f) <= -90f) return
        signatureInfo?.setLineSpaceUnit(-10f)
        updateLineViewSpace()
    }

    private fun addLineSpace() {
        signatureInfo?.setLineSpaceUnit(10f)
        updateLineViewSpace()
    }

    private fun updateTextViewSize() {
        (templateView as? MagazineSignatureTemplateView)?.onSignatureInfoUpdate()
        // The size read back is truncated to a whole number, so 23.7 is stored as 23.0.
        updateTextSizeInfo(signatureView?.textsize?.toInt()?.toFloat())
    }

    private fun updateTextSizeInfo(textSize: Float?) {
        // A null size leaves signatureInfo unchanged.
        textSize?.let { signatureInfo?.textsize = it }
    }

    private fun updateLetterViewSpace() {
        // Records the edit, refreshes the template, and then stores and displays the letter
        // spacing read back from signatureView.
        editCallback.onEdited(67, "")
        (templateView as? MagazineSignatureTemplateView)?.onSignatureInfoUpdate()
        updateLetterSpaceInfo(signatureView?.letterSpaceValue)
    }

    private fun updateLetterSpaceInfo(letterSpaceValue: Float?) {
        letterSpaceValue?.let {
            // The label is updated only when signatureView supplies a value.
            signatureInfo?.letterSpaceValue = it
            mLetterPaceSize?.text = it.toString()
        }
    }

    private fun updateLineViewSpace() {
        // Same sequence as the letter-spacing update, but for line spacing.
        editCallback.onEdited(68, "")
        (templateView as? MagazineSignatureTemplateView)?.onSignatureInfoUpdate()
        updateLineSpaceInfo(signatureView?.lineSpaceValue)
    }

    private fun updateLineSpaceInfo(lineSpaceValue: Float?) {
        lineSpaceValue?.let {
            signatureInfo?.lineSpaceValue = it
            mLinePaceSize?.text = it.toString()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The edit is reported only while the progress differs from its starting value. Moving the
        // slider back to that value sends no report.
        if (mInitProgress != progress) {
            editCallback.onEdited(66, "")
        }
        // This raw progress is overwritten by updateTextViewSize with the truncated size that
        // signatureView reports after the refresh.
        signatureInfo?.textsize = progress.toFloat()
        updateTextViewSize()
    }

    /**
     * Only progress changes matter here; the start and stop of a drag are ignored.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
