/*
 * Holds references to the views of a lockscreen/AOD dialog so that they can be released together
 * when it is dismissed.
 */
package com.miui.keyguard.editor.view

import android.view.View

import com.miui.clock.MiuiClockView
import com.miui.keyguard.editor.edit.base.BaseTemplateView

class AodDialogViewManager {
    var rootView: View? = null
    var lockscreenPreview: BaseTemplateView? = null
    var aodPreview: View? = null
    val aodClockViews: MutableList<MiuiClockView> = mutableListOf()

    fun onDismiss() {
        rootView = null
        // The preview is destroyed before its reference is dropped. The clock list is cleared but
        // the same list instance is kept.
        lockscreenPreview?.onDestroy()
        lockscreenPreview = null
        aodPreview = null
        aodClockViews.clear()
    }
}
