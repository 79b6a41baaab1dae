/*
 * Edits a three-line clock signature in a pad layout. The superclass inflates this class's layout
 * while it is being constructed, and this class then finds the three input fields in it. Each
 * field is filled from foreClockBean and moves its cursor to the end when it gains focus. On every
 * change, each field sends its full text to the edit callback under its own line key.
 */
package com.miui.keyguard.editor.edit.signature

import android.text.Editable
import android.text.TextWatcher
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import miuix.androidbasewidget.widget.ClearableEditText

class PadASignatureEditor(
    editCallback: EditCallback,
    templateView: BaseClockView,
    private val foreClockBean: ClockBean?
) : SignatureEditor(templateView, editCallback) {

    /**
     * These initializers run after the superclass constructor has inflated
     * signatureEditorScrollContainer from getLayoutById(), so the ids must exist in that layout.
     */
    val mSignatureInput1: ClearableEditText =
        signatureEditorScrollContainer.findViewById(R.id.signature_editor_input1)
    val mSignatureInput2: ClearableEditText =
        signatureEditorScrollContainer.findViewById(R.id.signature_editor_input2)
    val mSignatureInput3: ClearableEditText =
        signatureEditorScrollContainer.findViewById(R.id.signature_editor_input3)

    init {
        baseTemplateView = templateView
        initTextInput()
        container.setTitle(container.context.getString(R.string.kg_signature_title))
    }

    private fun initTextInput() {
        // A null foreClockBean passes null for all three lines.
        mSignatureInput1.setText(foreClockBean?.signatureLine1)
        mSignatureInput2.setText(foreClockBean?.signatureLine2)
        mSignatureInput3.setText(foreClockBean?.signatureLine3)
        setSelection(mSignatureInput1)
        setSelection(mSignatureInput2)
        setSelection(mSignatureInput3)
        // The watchers are attached only after the prefill above, so filling the fields from the
        // bean does not report edits. After that, each keystroke reports the whole current text,
        // not the change.
        mSignatureInput1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                editCallback.onEdited(CLOCK_SIGNATURE_LINE1, s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        mSignatureInput2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                editCallback.onEdited(CLOCK_SIGNATURE_LINE2, s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        mSignatureInput3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                editCallback.onEdited(CLOCK_SIGNATURE_LINE3, s.toString())
            }

            override fun afterTextChanged(s: Editable) {}

        })
    }

    // Moves the cursor to the end of the text when the input gains focus.
    private fun setSelection(editText: ClearableEditText?) {
        // This replaces any focus listener already on the field.
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // With text "Hello", the cursor goes to index 5, which is after the last
                // character.
                editText.text?.let { editText.setSelection(it.length) }
            }
        }
    }

    /**
     * The superclass constructor calls this before this class's fields are set, so it must not
     * read them.
     */
    override fun getLayoutById(): Int {
        return R.layout.kg_layout_pad_a_signature_editor
    }
}
