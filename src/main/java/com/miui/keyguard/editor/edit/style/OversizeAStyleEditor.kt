/*
 * Builds the editor for the oversize A clock. The init block hides the selector view, sets the
 * titles and computes containerWidth, while createDrawableAdapter lists OVERSIZE_A_STYLE_LIST as
 * live clock previews. Selecting an item reports code 160 with the style to the edit callback,
 * then relayouts the popup layer on a posted task.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import com.miui.clock.oversize.a.OversizeAPreviewView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil

class OversizeAStyleEditor(
    templateView: BaseClockView,
    editCallback: EditCallback,
    selectedStyle: Int, callback: FontStyleEditCallback?
) : ViewStyleEditor(
    selectedStyle, templateView, editCallback, false, callback
) {
    /**
     * Width of the editor container in pixels. The val has no initializer, so it must be assigned
     * exactly once in init.
     */
    private val containerWidth: Int
    override fun createDrawableAdapter(selectedStyle: Int): StyleSelectorAdapter<Int> {
        // The base version still runs, but the adapter returned here is a new one.
        super.createDrawableAdapter(selectedStyle)
        val adapter: StyleSelectorAdapter<Int> =
            object : StyleSelectorAdapter<Int>(OVERSIZE_A_STYLE_LIST) {
                public override fun itemLayoutId(): Int {
                    return R.layout.kg_layout_drawable_selector_item_oversize_a
                }

                override fun onBind(view: View?, pos: Int) {
                    super.onBind(view, pos)
                    view?.findViewById<OversizeAPreviewView>(R.id.oversize_a_style_preview_view)
                        ?.apply {
                            // Each preview renders its own style with the shared calendar and the
                            // current dark mode.
                            setStyle(data[pos])
                            setCalendar(miuiXCalendar)
                            updateTimeView()
                            setClockDarkMode(ViewUtil.getDarkMode(context))
                        }

                    // The description is set on the item root, not the preview, and is looked up
                    // by the same position as the style.
                    view?.contentDescription =
                        context.getString(OVERSIZE_A_STYLE_NAMES[pos])
                }

                override fun onItemSelect(view: View?, pos: Int) {
                    super.onItemSelect(view, pos)
                    editCallback.onEdited(
                        160,
                        OVERSIZE_A_STYLE_LIST[pos]
                    )
                    // Relayout the popup layer after the selection changes.
                    val layerView = popupLayerView()
                    // Posting runs updateLayout on a later pass of the UI thread, after the
                    // selection change has been handled.
                    layerView.post { layerView.updateLayout() }
                }
            }
        // indexOf returns -1 when selectedStyle is not in the list.
        adapter.selectedIndex = OVERSIZE_A_STYLE_LIST.indexOf(selectedStyle)
        return adapter
    }

    init {
        setSelectorViewVisible(View.GONE)
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        // Phones and folded small screens use the display width, and other devices use the pad
        // container dimension.
        containerWidth = if (DeviceUtil.isPhone() || DeviceUtil.isFoldSmallScreen(context)) {
            DeviceUtil.currentDisplaySize(context).width()
        } else {
            context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
        }
    }
}
