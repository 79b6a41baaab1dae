package com.miui.keyguard.editor.edit.base

/**
 * Implementations receive an Int source; its meaning is set by callers.
 */
interface OnScrollStatusChanged {

    fun onScroll(from: Int)

    /**
     * The page (0 lock, 1 home) that is in view once scrolling settles. Listeners that do not
     * care keep this default.
     */
    fun onPageSelect(position: Int) {}
}
