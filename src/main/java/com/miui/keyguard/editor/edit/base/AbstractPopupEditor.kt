package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.view.EditorDialogTitleView
import com.miui.keyguard.editor.edit.view.PopupConfig
import com.miui.keyguard.editor.edit.view.PopupLayerView
import com.miui.keyguard.editor.utils.DensityUtils
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.FontFilterView

abstract class AbstractPopupEditor(
    protected val templateView: FrameLayout,
    editCallback: EditCallback,
    protected val fontStyleEditCallback: FontStyleEditCallback? = null,
    val popupConfig: PopupConfig = PopupConfig()
) : AbstractEditor(editCallback), PopupLayerView.OnPopupListener {

    val context: Context = templateView.context

    /**
     * Built on first call to popupLayerView(); 100 dp becomes 300 px at density 3.0.
     */
    private val popupLayerView by lazy {
        PopupLayerView(context).apply {
            ViewUtil.setBackgroundBlurModeWhenBlurEnabled(this, DensityUtils.dp2Px(100).toFloat())
            setPopupListener(this@AbstractPopupEditor)
        }
    }

    var fontFilterView: FontFilterView? = null

    /**
     * Runs on every detach, so onTemplateRemoved can fire more than once if the template is
     * re-attached; the listener is never removed.
     */
    init {
        templateView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                onTemplateRemoved()
            }
        })
    }

    open fun onTemplateRemoved() {}

    /** Redraws the editor's previews after the clock's font style changes. */
    open fun updateClockStyle() {}

    open fun editorViewContainer(): EditorDialogTitleView? = null

    open fun createFontEditorContent(): View {
        return View(context)
    }

    open fun loadFontEditorContentView(): View {
        // The callback's view takes precedence; createFontEditorContent is used only when there is
        // no callback or it returns null.
        fontStyleEditCallback?.getFontStyleView()?.let { return it }
        return createFontEditorContent()
    }

    fun popupLayerView(): PopupLayerView {
        return popupLayerView
    }

    /** The view that the popup layer shows. */
    open fun popupContainer(context: Context): View? = null

    open fun selectorContainer(): View? = null

    open fun switchView(): View? = null

    /** When false, the popup is placed by popupConfig against the layer's bottom, not the anchor. */
    open fun anchorViewEnabled(): Boolean = true

    /** True when this editor takes the back press while it is shown. */
    open fun handleOnBackPressed(): Boolean = false

    open fun onBackPressed() {}

    /**
     * Shows popupContainer() in the popup layer over the template's window, placed at anchorView
     * with popupConfig.
     */
    fun popup(anchorView: View?) {
        val container = popupContainer(context) ?: return
        val layer = popupLayerView
        if (layer.parent == null) {
            (templateView.rootView as? ViewGroup)?.addView(
                layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        layer.popup(container, if (anchorViewEnabled()) anchorView else null, popupConfig)
    }

    fun dismiss() {
        popupLayerView.dismiss()
    }
}
