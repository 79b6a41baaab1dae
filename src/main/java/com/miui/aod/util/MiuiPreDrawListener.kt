/*
 * Wraps a per-frame callback as a pre-draw listener created through add(), which registers it with
 * the view's tree observer and as an attach-state listener. The stored observer is replaced on
 * each attach, because the view's tree observer changes with its window. A detach drops only the
 * pre-draw registration, so the next attach can restore it; removeListener drops both
 * registrations.
 */
package com.miui.aod.util

import android.view.View
import android.view.ViewTreeObserver

/**
 * Pre-draw listener of one view that calls [onPreDraw] before each frame until [removeListener]
 * is called; the callback's result decides whether the frame draws. Re-registers itself on the
 * view's current tree observer when the view is attached to another window.
 */
class MiuiPreDrawListener private constructor(
    private val view: View,
    private val onPreDraw: (MiuiPreDrawListener) -> Boolean
) : ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

    private var viewTreeObserver: ViewTreeObserver = view.viewTreeObserver

    override fun onPreDraw(): Boolean = onPreDraw.invoke(this)

    /** Stops the calls; safe to call from inside the callback. */
    fun removeListener() {
        removePreDrawListener()
        view.removeOnAttachStateChangeListener(this)
    }

    private fun removePreDrawListener() {
        // An observer that is no longer alive can't be changed, so the view's current observer is
        // used instead.
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnPreDrawListener(this)
        } else {
            view.viewTreeObserver.removeOnPreDrawListener(this)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        viewTreeObserver = v.viewTreeObserver
        // Removing first leaves a single registration when an attach follows add without a detach
        // in between.
        viewTreeObserver.removeOnPreDrawListener(this)
        viewTreeObserver.addOnPreDrawListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        removePreDrawListener()
    }

    companion object {
        @JvmStatic
        fun add(view: View, onPreDraw: (MiuiPreDrawListener) -> Boolean): MiuiPreDrawListener {
            val listener = MiuiPreDrawListener(view, onPreDraw)
            view.viewTreeObserver.addOnPreDrawListener(listener)
            view.addOnAttachStateChangeListener(listener)
            return listener
        }
    }
}
