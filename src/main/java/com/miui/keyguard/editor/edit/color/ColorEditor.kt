package com.miui.keyguard.editor.edit.color

import androidx.annotation.CallSuper
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.utils.OnHierarchyEnableChangeListener

/**
 * Builds the popup base with null and 0 arguments; subclasses must handle onHslColorSelected.
 */
abstract class ColorEditor protected constructor() : AbstractPopupEditor(null, null, null, 0), OnHierarchyEnableChangeListener {
    companion object

    abstract fun onHslColorSelected(bean: ColorSelectBean)

    /**
     * Ignores hierarchy changes by default; overrides must call super.
     */
    @CallSuper
    override fun onHierarchyEnableChange(isShow: Boolean) = Unit
}
