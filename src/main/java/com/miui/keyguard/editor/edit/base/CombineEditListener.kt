/*
 * Callbacks for the combined editor about template readiness, the bottom sheet, preview, scrolling
 * and the keyboard; every method has a default, and getCurrentSelect returns 0.
 */
package com.miui.keyguard.editor.edit.base

import android.content.res.Configuration

interface CombineEditListener {
    fun onTemplateReady(templateType: Int) {}
    fun onShowBottomSheet() {}
    fun onDismissBottomSheet() {}
    fun onDismissBottomSheetForScreenChange(newConfig: Configuration) {}
    fun onPreviewChanged(open: Boolean, skipAodScreenOffEvent: Boolean = false) {}
    fun onScrolledChanged(scrolled: Boolean, animations: Boolean) {}
    fun onDismissKeyboard() {}
    fun getCurrentSelect() = 0
}
