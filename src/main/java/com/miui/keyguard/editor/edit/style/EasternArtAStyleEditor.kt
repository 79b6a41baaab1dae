/*
 * Builds the style picker for the Eastern Art A clock: a two-item selector whose cells each show a
 * live MiuiAestheticsAPreviewView. The init block sets the titles, records a container width and
 * hides the selector view, while createDrawableAdapter supplies the adapter the base
 * ViewStyleEditor uses. Binding gives each preview an equal share of the page width and sets its
 * style, calendar and dark mode. Selecting an item reports the chosen style value through
 * editCallback, then posts a relayout of the popup layer.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import com.miui.clock.aesthetics.MiuiAestheticsAPreviewView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil

class EasternArtAStyleEditor(
    templateView: BaseClockView,
    editCallback: EditCallback,
    resType: Int,
    callback: FontStyleEditCallback?
) : ViewStyleEditor(resType, templateView, editCallback, false, callback) {
    private val containerWidth: Int
    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        // Phones and small fold screens take the full current display width; every other device
        // takes the fixed pad container dimension.
        containerWidth = when {
            DeviceUtil.isPhone() || DeviceUtil.isFoldSmallScreen(context) -> {
                DeviceUtil.currentDisplaySize(context).width()
            }

            else -> {
                val res = context.resources
                res.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
            }
        }
        baseTemplateView = templateView
        setSelectorViewVisible(View.GONE)
    }

    override fun createDrawableAdapter(resType: Int): StyleSelectorAdapter<*>? {
        super.createDrawableAdapter(resType)
        val styleSelectorAdapter: StyleSelectorAdapter<Int> =
            object : StyleSelectorAdapter<Int>(EASTERN_ART_A_STYLE_LIST) {
                override fun itemLayoutId(): Int {
                    return R.layout.kg_layout_drawable_selector_item_eastern_a
                }

                override fun onBind(itemView: View?, position: Int) {
                    super.onBind(itemView, position)
                    val eastern =
                        itemView?.findViewById<MiuiAestheticsAPreviewView>(R.id.eastern_a_style_preview_view)
                    if (eastern != null) {
                        // Pads and large fold screens lay the row out inside a bottom sheet of
                        // fixed width, so both use that dimension; other devices span the display
                        // width.
                        val pageWidth = if (DeviceUtil.isPad()) {
                            eastern.resources
                                .getDimensionPixelSize(R.dimen.kg_bottom_sheet_width)
                        } else if (DeviceUtil.isFoldLargeScreen(eastern.context)) {
                            eastern.resources
                                .getDimensionPixelSize(R.dimen.kg_bottom_sheet_width)
                        } else {
                            DeviceUtil.currentDisplaySize(eastern.context).width()
                        }
                        // The padding is subtracted twice before integer division: a 1080 px page
                        // with 40 px padding gives (1080 - 80) / 2 = 500 px per preview, with any
                        // remainder dropped.
                        eastern.layoutParams.width =
                            (pageWidth - eastern.resources
                                .getDimensionPixelSize(R.dimen.kg_eastern_a_style2_frame_extra_padding) *
                                    2) / EASTERN_ART_A_STYLE_LIST.size
                        eastern.setStyle(data.get(position))
                        eastern.setCalendar(miuiXCalendar)
                        eastern.updateTimeView()
                        eastern.setClockDarkMode(
                            ViewUtil.getDarkMode(eastern.context)
                        )
                        // Names are looked up by the same position as the style list, so both
                        // lists must keep the same length and order.
                        eastern.contentDescription = eastern.context.getString(
                            EASTERN_ART_A_STYLE_NAME[position]
                        )
                    }
                }

                override fun onItemSelect(itemView: View?, position: Int) {
                    super.onItemSelect(itemView, position)
                    // Sends the fixed code 170 with the style value at this position rather than
                    // the position itself, so position 1 sends 2.
                    editCallback.onEdited(
                        170,
                        EASTERN_ART_A_STYLE_LIST.get(position)
                    )
                    popupLayerView().apply {
                        // updateLayout is posted, so it runs on a later main-thread pass instead
                        // of inside the selection callback.
                        post {
                            updateLayout()
                        }
                    }
                }
            }
        // indexOf gives -1 when resType is neither 1 nor 2, and that -1 is stored as the selected
        // index.
        styleSelectorAdapter.selectedIndex = EASTERN_ART_A_STYLE_LIST.indexOf(resType)
        return styleSelectorAdapter
    }
}
