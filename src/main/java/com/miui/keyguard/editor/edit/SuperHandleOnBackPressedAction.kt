/*
 * Adapts a back-pressed callback into a no-argument function that calls handleOnBackPressed.
 */
package com.miui.keyguard.editor.edit

private class SuperHandleOnBackPressedAction(private val callback: EditFragment.BackPressedCallback) : () -> Unit {
    override fun invoke() {
        callback.handleOnBackPressed()
    }
}
