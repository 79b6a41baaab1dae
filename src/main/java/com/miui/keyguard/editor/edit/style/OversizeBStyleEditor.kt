/*
 * Sets up the oversize B clock editor. It sets the clock and font titles, measures the container
 * width, stores the template view on the base class and hides the style selector view.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.utils.DeviceUtil

class OversizeBStyleEditor(
    templateView: BaseClockView,
    editCallback: EditCallback,
    selectedStyle: Int, callback: FontStyleEditCallback?
) : ViewStyleEditor(
    selectedStyle, templateView, editCallback, false, callback
) {
    private val containerWidth: Int

    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )

        // The width is the display width on phones and folded small screens, and the fixed pad
        // container width on other devices.
        containerWidth = if (DeviceUtil.isPhone() || DeviceUtil.isFoldSmallScreen(context)) {
            DeviceUtil.currentDisplaySize(context).width()
        } else {
            context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
        }
        baseTemplateView = templateView

        setSelectorViewVisible(View.GONE)
    }
}
