/*
 * A LayoutTransition that ignores cancel calls for APPEARING animations while interceptCancel is
 * true, so those animations keep running.
 */
package com.miui.keyguard.editor.edit.color

import android.animation.LayoutTransition

class ColorLayoutTransition : LayoutTransition() {
    var interceptCancel = false
    override fun cancel(transitionType: Int) {
        if (interceptCancel && transitionType == LayoutTransition.APPEARING) {
            return
        }
        super.cancel(transitionType)
    }
}
