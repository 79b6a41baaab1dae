/*
 * Animation listener that hides the given layout with View.GONE when its transition completes, so
 * the layout no longer takes space; with a null layout it does nothing.
 */
package com.miui.keyguard.editor.view

import android.view.View
import android.widget.LinearLayout
import miuix.animation.listener.TransitionListener

class DismissSecondColorGroupListener(secondColorGroup: LinearLayout?) : TransitionListener() {
    private val secondColorGroup: LinearLayout?

    init {
        this.secondColorGroup = secondColorGroup
    }

    override fun onComplete(toTag: Any?) {
        secondColorGroup?.visibility = View.GONE
    }
}
