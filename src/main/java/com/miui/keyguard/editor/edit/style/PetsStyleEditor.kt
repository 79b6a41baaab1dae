/*
 * Configures the pets clock style editor: it titles the container with the clock and font names,
 * sets the clock view as the base template, and hides the style selector row.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback

class PetsStyleEditor(clockView: BaseClockView,editCallback: EditCallback,fontIndex: Int,callback: FontStyleEditCallback?) : ViewStyleEditor(fontIndex, clockView, editCallback = editCallback, callback = callback) {
    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        baseTemplateView = clockView

        // This runs after the base init, where the default createDrawableAdapter made the row
        // visible, so the row ends up hidden.
        setSelectorViewVisible(View.GONE)
    }
}
