/*
 * Builds the Eastern Art C clock style picker from two MiuiEasternArtCPreviewView cells. Unlike
 * the A and B editors, it leaves the selector view visibility as the base class set it. Binding
 * sizes each preview, sets its style, calendar, dark mode and spoken name, and rounds the cell
 * corners. Selecting reports the style value through editCallback and posts a relayout of the
 * popup layer.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import com.miui.clock.eastern.c.MiuiEasternArtCPreviewView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.FilterIconLayout

class EasternArtCStyleEditor(
    templateView: BaseClockView,
    editCallback: EditCallback,
    resType: Int,
    callback: FontStyleEditCallback?
) : ViewStyleEditor(resType, templateView, editCallback, false, callback) {
    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        baseTemplateView = templateView
    }

    override fun createDrawableAdapter(resType: Int): StyleSelectorAdapter<*>? {
        super.createDrawableAdapter(resType)
        val styleSelectorAdapter: StyleSelectorAdapter<Int> =
            object : StyleSelectorAdapter<Int>(EASTERN_ART_C_STYLE_LIST) {
                override fun itemLayoutId(): Int {
                    return R.layout.kg_layout_drawable_selector_item_eastern_c
                }

                override fun onBind(itemView: View?, position: Int) {
                    super.onBind(itemView, position)
                    val eastern =
                        itemView?.findViewById<MiuiEasternArtCPreviewView>(R.id.eastern_c_style_preview_view)
                    if (eastern != null) {
                        val pageWidth = if (DeviceUtil.isPad()) {
                            eastern.resources
                                .getDimensionPixelSize(R.dimen.kg_bottom_sheet_width)
                        } else if (DeviceUtil.isFoldLargeScreen(eastern.context)) {
                            eastern.resources
                                .getDimensionPixelSize(R.dimen.kg_bottom_sheet_width)
                        } else {
                            DeviceUtil.currentDisplaySize(eastern.context).width()
                        }
                        // Subtracts the C padding three times rather than twice: a 1080 px page
                        // with 30 px padding gives (1080 - 90) / 2 = 495 px per preview.
                        eastern.layoutParams.width =
                            (pageWidth - eastern.resources
                                .getDimensionPixelSize(R.dimen.kg_eastern_c_style1_frame_extra_padding) *
                                    3) / EASTERN_ART_C_STYLE_LIST.size
                        eastern.setStyle(data.get(position))
                        eastern.setCalendar(miuiXCalendar)
                        eastern.updateTimeView()
                        eastern.setClockDarkMode(
                            ViewUtil.getDarkMode(eastern.context)
                        )
                        // The C name list puts serif first and handwritten second, the reverse of
                        // A, and it must stay aligned with EASTERN_ART_C_STYLE_LIST.
                        eastern.contentDescription = eastern.context.getString(
                            EASTERN_ART_C_STYLE_NAME[position]
                        )
                    }
                    // The radius is applied whenever the cell root is a FilterIconLayout, even
                    // when the preview view was not found.
                    itemView?.let {
                        if (it is FilterIconLayout) {
                            it.setRadius(
                                it.context.resources.getDimensionPixelSize(
                                    R.dimen.kg_eastern_c_style1_clock_font_select_radius
                                ).toFloat()
                            )
                        }
                    }
                }

                override fun onItemSelect(itemView: View?, position: Int) {
                    super.onItemSelect(itemView, position)
                    // Sends the fixed code 190 with the style value at this position.
                    editCallback.onEdited(
                        190,
                        EASTERN_ART_C_STYLE_LIST.get(position)
                    )
                    popupLayerView().apply {
                        post {
                            updateLayout()
                        }
                    }
                }
            }
        // Stores -1 as the selected index when resType is not in the list.
        styleSelectorAdapter.selectedIndex = EASTERN_ART_C_STYLE_LIST.indexOf(resType)
        return styleSelectorAdapter
    }
}
