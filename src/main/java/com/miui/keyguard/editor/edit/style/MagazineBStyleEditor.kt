/*
 * Sets up the magazine B clock editor with the clock and font titles, hides the style selector
 * view and sends color edits to the primary part of the clock.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.magazineclock.MagazineBTemplateView
import com.miui.keyguard.editor.view.ColorModificationTarget

class MagazineBStyleEditor(
    templateView: MagazineBTemplateView,
    editCallback: EditCallback,
    selectedStyle: Int,
    callback: FontStyleEditCallback?,
) : ViewStyleEditor(selectedStyle, templateView, editCallback, false, callback) {

    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        // The style selector view starts out hidden.
        setSelectorViewVisible(View.GONE)
    }

    override fun getColorModificationTarget(): ColorModificationTarget = ColorModificationTarget.PRIMARY_PART

}
