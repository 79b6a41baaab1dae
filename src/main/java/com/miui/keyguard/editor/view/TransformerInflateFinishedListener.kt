package com.miui.keyguard.editor.view

import android.util.Log
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference
import miuix.internal.util.AsyncLayoutInflater

/**
 * Adds the asynchronously inflated content view to the transformer layer, held only weakly,
 * if the layer is still alive and has no inflated content yet.
 */
class TransformerInflateFinishedListener(
    private val transformerWeak: WeakReference<LockScreenTransformerLayer?>
) :
    AsyncLayoutInflater.OnInflateFinishedListener {

    override fun onInflateFinished(view: View?, resId: Int, parent: ViewGroup?) {
        // The layer may be gone by the time inflation finishes; nothing is added then.
        transformerWeak.get()?.let {
            // Adds the content only once; a later callback for the same layer is ignored.
            if (!it.isInflatedContentView) {
                val log = "Keyguard-Editor-LockScreenTransformerLayer"
                Log.i(log, "inflate content async")
                it.isInflatedContentView = true
                it.addView(view)
                it.onInit()
            }
        }
    }
}
