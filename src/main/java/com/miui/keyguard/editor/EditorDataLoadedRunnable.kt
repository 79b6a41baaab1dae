/*
 * Frame-commit callback that marks the activity ready to fill its cross view pager and unregisters
 * itself so it runs once. It then tells the editor service it is ready and clears the
 * launching-from-lock-screen flag.
 */
package com.miui.keyguard.editor

import android.util.Log
import com.miui.keyguard.editor.utils.ProcessManager

internal class EditorDataLoadedRunnable(private val editorActivity: EditorActivity) : Runnable {
    override fun run() {
        editorActivity.shouldFillDataToCrossViewPager = true
        val lockScreenTransformerLayer = editorActivity.lockScreenTransformerLayer
        val viewTreeObserver =
            if (lockScreenTransformerLayer == null) null else lockScreenTransformerLayer.viewTreeObserver
        viewTreeObserver?.unregisterFrameCommitCallback(this)
        Log.i("Keyguard-Editor-EditorActivity", "onDataLoadCompleted: sendEditorReadyCommand")
        EditorServiceManager.getInstance().sendEditorReadyCommand()
        ProcessManager.setLaunchingEditorFromLockScreen(false)
    }
}
