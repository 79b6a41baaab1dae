/*
 * Asks the KeyguardManager to dismiss the lock screen when the editor, opened from the lock
 * screen, stops for a reason other than launching its own activity. onCreate records the
 * lock-screen origin, onStartActivity marks a launch by the editor, onEditorStop uses up that
 * mark, and onEditorDestroy cancels the coroutine scope the stop handling runs on.
 */
package com.miui.keyguard.editor.utils

import android.app.Activity
import android.app.KeyguardManager
import android.util.Log
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val TAG = "Keyguard-Editor-EditorObserver"

class EditorObserver(val activity: Activity) {
    private var callFromKeyguard = false
    /**
     * Setting this to false skips dismissal for the next stop only, because onEditorStop resets it
     * to true.
     */
    var shouldTryDismissKeyguardWhenStop = true
    private var startByEditor: Boolean? = null
    fun onCreate(callFromKeyguard: Boolean) {
        this.callFromKeyguard = callFromKeyguard
    }

    fun onEditorStop() {
        Log.i(TAG, "onActivityStop shouldTryDismissKg = $shouldTryDismissKeyguardWhenStop")
        if (!shouldTryDismissKeyguardWhenStop || !callFromKeyguard || activity.isFinishing) {
            shouldTryDismissKeyguardWhenStop = true
            return
        }
        Log.i(TAG, "onActivityStop $this")
        // startByEditor is read when the coroutine runs, not when the stop happened.
        EditorActivityViewModel.getCoroutineScope(activity).launch {
            Log.i(TAG, "onActivityStop startByEditor = $startByEditor")
            // 不是由编辑器自身启动页面导致的 stop 时，请求解除锁屏
            if (startByEditor == null || startByEditor == false) {
                val manager = activity.getSystemService("keyguard")
                val keyguardManager = manager as KeyguardManager
                keyguardManager.requestDismissKeyguard(activity, null)
            }
            // Clearing the mark means only the one stop caused by an editor launch skips
            // dismissal.
            if (startByEditor == true) {
                startByEditor = false
            }
        }
    }

    fun onEditorDestroy() {
        if (activity.isDestroyed) {
            EditorActivityViewModel.getCoroutineScope(activity).cancel()
        }
    }

    fun onStartActivity() {
        Log.i(TAG, "startActivityForResult $this")
        startByEditor = true
    }
}
