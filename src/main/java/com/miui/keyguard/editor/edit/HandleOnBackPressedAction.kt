/*
 * Adapts a back-pressed callback into a no-argument function that runs handleOnBackPressed.
 */
package com.miui.keyguard.editor.edit

private class HandleOnBackPressedAction(private val callback: EditFragment.BackPressedCallback): () -> Unit {
    override fun invoke() {
        callback.handleOnBackPressed()
    }
}
