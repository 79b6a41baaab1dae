/*
 * Destroys the wrapped preview template view when the view it listens on is detached from its
 * window; attaching does nothing.
 */
package com.miui.keyguard.editor.homepage.util

import android.view.View

import com.miui.keyguard.editor.edit.base.BaseTemplateView

class PreviewViewDetachListener(
    private val previewTemplateView: BaseTemplateView,
) :
    View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {

    }

    override fun onViewDetachedFromWindow(v: View) {
        previewTemplateView.onDestroy()
    }
}
