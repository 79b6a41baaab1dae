/*
 * Handles a normal video's first rendered frame for a template: it flags the template to remove
 * its background. Then, on the main dispatcher, it hides the foreground view and, except for
 * HomeTemplateView, asks the template to check the video. Weak references keep it from holding the
 * context or views alive.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.util.Log
import android.view.View

import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FirstFrameCallBack(
    private val ctxWeak: WeakReference<Context?>,
    private val foregroundWeak: WeakReference<View?>,
    private val templateWeak: WeakReference<BaseTemplateView?>
) {
    fun onFirstFrame(path: String) {
        val template = templateWeak.get()
        val foreground = foregroundWeak.get()
        template?.needRemoveBackground = true
        val context = ctxWeak.get()
        // If the context has been collected, the template flag is still set, but the view updates
        // are skipped.
        if (context != null) {
            val scope = EditorActivityViewModel.getCoroutineScope(context)
            scope.launch(Dispatchers.Main) {
                Log.d(
                    "Keyguard-Editor-BaseTemplateView",
                    "BaseTemplateView::startForcePlayerWithNormalVideo:EVENT_FIRST_FRAME"
                )
                foreground?.visibility = View.GONE

                if (template !is HomeTemplateView) {
                    template?.checkVideoValid(0, path)
                }
            }
        }
    }
}
