/*
 * Callback that receives a ClassicSelectorBean and a ClockViewType when a classic text style is
 * selected.
 */
package com.miui.keyguard.editor.edit.view

import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.edit.clock.ClassicSelectorBean

interface OnClassicTextStyleSelectedListener {
    fun onClassicTextStyleSelected(bean: ClassicSelectorBean, clockViewType: ClockViewType)
}
