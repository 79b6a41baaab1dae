/*
 * Base popup editor for clock signatures. It inflates a titled container that holds a ViewPager2,
 * whose pages come from a PagerContentController: the subclass's signature layout, or a font
 * wrapper that holds a FontFilterView built once. It watches the template view's window insets for
 * the soft keyboard's height, passes that height to the host bottom sheet, and animates the popup
 * layer up so the inputs stay above the keyboard. As a TextWatcher it reports text under
 * CLOCK_SIGNATURE. Properties are set in the order they are declared, and the init block at the
 * end finishes the wiring.
 */
package com.miui.keyguard.editor.edit.signature

import android.animation.ObjectAnimator
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnApplyWindowInsetsListener
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.style.PagerContentController
import com.miui.keyguard.editor.edit.view.EditorDialogTitleView
import com.miui.keyguard.editor.homepage.util.CrossListViewUtil
import com.miui.keyguard.editor.homepage.view.adapter.EditorDialogViewPagerAdapter
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.ColorModificationTarget
import com.miui.keyguard.editor.view.FontFilterView
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel

abstract class SignatureEditor(
    templateView: BaseClockView,
    editCallback: EditCallback
) : AbstractPopupEditor(templateView, editCallback),
    OnApplyWindowInsetsListener, TextWatcher {

    var container: EditorDialogTitleView = LayoutInflater.from(context).inflate(
        R.layout.kg_layout_drawable_editor, templateView, false
    ) as EditorDialogTitleView
        private set

    /**
     * getLayoutById() is called here, during base construction, so subclass overrides must not
     * depend on subclass fields.
     */
    protected val signatureEditorScrollContainer: View =
        LayoutInflater.from(context).inflate(getLayoutById(), templateView, false)

    protected val editorPagerContentWrapper: View = LayoutInflater.from(context).inflate(
        R.layout.kg_editor_dialog_font_scroll_view, templateView, false
    )

    private val editorViewPager: ViewPager2 =
        container.findViewById(R.id.editor_dialog_viewpager)

    /**
     * These four fields are assigned only in the init block, after every initializer above has
     * run.
     */
    private var pagerContentController: PagerContentController
    private var colorModificationTarget: ColorModificationTarget

    private val editorViewPagerAdapter: EditorDialogViewPagerAdapter

    private val editorFontContent: LinearLayout

    var baseTemplateView: BaseClockView = templateView

    private var keyboardHeight = 0
    /**
     * This stays null until setHostBottomSheet is called, and until then keyboard heights are not
     * passed on.
     */
    private var hostBottomSheet: AutoBottomSheet? = null

    fun setHostBottomSheet(sheet: AutoBottomSheet?) {
        hostBottomSheet = sheet
    }

    /**
     * This is called during base construction, so an override runs before its own class's fields
     * are set.
     */
    open fun getColorModificationTarget(): ColorModificationTarget =
        ColorModificationTarget.SECONDARY_PART

    abstract fun getLayoutById(): Int

    /**
     * This builds the font view once, using colorModificationTarget and editorFontContent, so it
     * only works after the init block has assigned them. Later calls just return the wrapper. The
     * view model must be non-null, or the !! throws.
     */
    override fun createFontEditorContent(): View {
        if (fontFilterView == null) {
            val view = FontFilterView(context)
            view.setFontFilterData(
                baseTemplateView.getFontFilter(),
                baseTemplateView.getFontFilterColorSelectInfo(),
                baseTemplateView.getMiuiClockViewSafeHolder(),
                baseTemplateView.isEnableAlphaTitle(),
                EditFragmentViewModel.getViewModel(baseTemplateView.editFragment)!!,
                colorModificationTarget
            )
            view.setCustomColorBottomSheet(baseTemplateView.getCustomFontBottomSheet())
            fontFilterView = view
            editorFontContent.addView(fontFilterView)
        }
        return editorPagerContentWrapper
    }

    private fun createEditorDialogViewPagerAdapter(): EditorDialogViewPagerAdapter {
        return EditorDialogViewPagerAdapter(false, pagerContentController)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * A null sequence is reported as an empty string.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Log.i("SignatureEditor", "onTextChanged: $s")
        editCallback.onEdited(CLOCK_SIGNATURE, s?.toString() ?: "")
    }

    override fun afterTextChanged(s: Editable?) {}

    /**
     * This reads the IME's bottom inset and does nothing when it matches the last height. For
     * example, a change from 0 to 900 marks the keyboard as visible, and a change from 900 to 0
     * marks it as hidden. The insets are returned unconsumed.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val height = insets.getInsets(WindowInsets.Type.ime()).bottom
        if (keyboardHeight == height) {
            return insets
        }
        keyboardHeight = height
        Log.i("SignatureEditor", "keyboardHeight=$height")
        onSoftKeyboardVisibleChanged(keyboardHeight > 0)
        hostBottomSheet?.onImeKeyboardHeightChanged(keyboardHeight)

        return insets
    }

    /**
     * This sets the same height on the container and on the font view's HSL pager, if that view
     * exists.
     */
    fun setEditorViewPagerHeight(height: Int) {
        container.layoutParams = container.layoutParams.apply {
            this.height = height
        }
        fontFilterView?.setHslPagerHeight(height)
    }

    // Shifts the popup up so the signature inputs stay above the soft keyboard.
    private fun onSoftKeyboardVisibleChanged(visible: Boolean) {
        Log.i("SignatureEditor", "onSoftKeyboardVisibleChanged: $visible")
        // This stays 0 when the keyboard is hidden, which moves the popup back to its resting
        // position.
        var translationDistance = 0
        if (visible) {
            val spaceMargin = context.resources.getDimensionPixelOffset(
                R.dimen.kg_signature_editor_margin_bottom_soft_keyboard
            )
            // Example: a display 2400 tall, a keyboard of 900 and a margin of 40 give 1460. A
            // container bottom of 1600 then gives a translation of -140, and a bottom of 1400
            // gives none.
            val spaceBottom =
                CrossListViewUtil.requireDisplayRealSize(context).y - keyboardHeight - spaceMargin
            if (spaceBottom < signatureEditorScrollContainer.bottom) {
                translationDistance = spaceBottom - signatureEditorScrollContainer.bottom
            }
        }
        updateContainerPosition(translationDistance)
    }

    private fun updateContainerPosition(translationY: Int) {
        val popupLayerView = popupLayerView()
        // This skips the animation when the popup is already at the target. Otherwise it starts
        // from the current translation, so an interrupted move carries on from where it is.
        if (popupLayerView.translationY == translationY.toFloat()) return
        ObjectAnimator.ofFloat(
            popupLayerView,
            View.TRANSLATION_Y,
            popupLayerView.translationY,
            translationY.toFloat()
        ).apply {
            interpolator = DecelerateInterpolator(1.5f)
            duration = 300
            start()
        }
    }

    init {
        pagerContentController = object : PagerContentController {
            // Clock template content is left to the interface's default.
            override fun loadClockTemplateEditorContent(): View? {
                return super.loadClockTemplateEditorContent()
            }

            override fun loadSignatureEditorContent(): View {
                return signatureEditorScrollContainer
            }

            // Both branches return the wrapper, and the first one builds the font view first if it
            // is missing.
            override fun loadFontEditorContent(): View {
                return if (fontFilterView == null) {
                    createFontEditorContent()
                } else {
                    editorPagerContentWrapper
                }
            }
        }

        colorModificationTarget = getColorModificationTarget()

        editorViewPagerAdapter = createEditorDialogViewPagerAdapter()
        editorViewPager.adapter = editorViewPagerAdapter
        // Swiping is turned off, so pages change only from code.
        editorViewPager.isUserInputEnabled = false
        editorFontContent = editorPagerContentWrapper.findViewById(R.id.drawable_font_container)
        container.setViewPager(editorViewPager, 0)
        // This makes this editor the template view's only insets listener, which replaces any
        // earlier one.
        templateView.setOnApplyWindowInsetsListener(this)
        // This runs last because it needs editorFontContent and colorModificationTarget.
        createFontEditorContent()
    }
}
