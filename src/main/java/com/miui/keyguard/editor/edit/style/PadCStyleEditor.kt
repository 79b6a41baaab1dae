/*
 * Sets up the pad clock style editor: it titles the dialog container with the clock and font
 * names, picks a container width for the device class, and passes the template view to the base
 * editor.
 */
package com.miui.keyguard.editor.edit.style

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.utils.DeviceUtil

class PadCStyleEditor(templateView: BaseClockView, editCallback: EditCallback, style: Int, callback: FontStyleEditCallback?) : ViewStyleEditor(style, templateView, editCallback, callback = callback) {
    private val containerWidth: Int

    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        // Devices that are neither phones nor small fold screens use the fixed pad width
        // dimension; all others use the current display width.
        containerWidth =
            if (!DeviceUtil.isPhone() && !DeviceUtil.isFoldSmallScreen(context)) {
                context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
            } else {
                DeviceUtil.currentDisplaySize(context).width()
            }

        baseTemplateView = templateView
    }
}
