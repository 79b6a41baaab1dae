/*
 * Declares callbacks for preview-mode, scroll and bottom-sheet changes, all with empty or zero
 * default bodies, so implementers override only what they need.
 */
package com.miui.keyguard.editor.edit.base

import android.content.res.Configuration

interface CombineAnimListener {
    fun onPreviewChanged(isPreviewMode :Boolean, isForward :Boolean = false) {}
    fun onScrolledChanged(isScrolled :Boolean, isAnim :Boolean) {}
    fun getCurrentSelect() :Int = 0
    fun onShowBottomSheet() {}
    fun onDismissBottomSheet() {}
    fun onDismissBottomSheetForScreenChange(newConfig: Configuration) {}
}
