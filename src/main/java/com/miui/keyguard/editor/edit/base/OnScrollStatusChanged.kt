package com.miui.keyguard.editor.edit.base

/**
 * Implementations receive an Int source; its meaning is set by callers.
 */
interface OnScrollStatusChanged {

    fun onScroll(from: Int)
}
