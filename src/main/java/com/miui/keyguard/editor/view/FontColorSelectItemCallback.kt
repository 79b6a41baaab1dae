/*
 * Callbacks for selecting or clicking a ColorSelectView at a position; both default to no-ops.
 */
package com.miui.keyguard.editor.view

interface FontColorSelectItemCallback {
    fun onSelectItem(position: Int, item: ColorSelectView?) {}
    fun onClickItem(position: Int, item: ColorSelectView?) {}
}
