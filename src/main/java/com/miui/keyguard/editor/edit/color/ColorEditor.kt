package com.miui.keyguard.editor.edit.color

import android.widget.FrameLayout
import androidx.annotation.CallSuper
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.utils.OnHierarchyEnableChangeListener

/**
 * Popup base of the colour editors, anchored at the template view; subclasses must handle
 * onHslColorSelected.
 */
abstract class ColorEditor protected constructor(
    templateView: FrameLayout,
    editCallback: EditCallback,
) : AbstractPopupEditor(templateView, editCallback), OnHierarchyEnableChangeListener {
    companion object {}

    abstract fun onHslColorSelected(bean: ColorSelectBean)

    /**
     * Ignores hierarchy changes by default; overrides must call super.
     */
    @CallSuper
    override fun onHierarchyEnableChange(isShow: Boolean) = Unit
}
