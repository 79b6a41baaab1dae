/*
 * Builds the style editor for the magazine C clock. The init block sets the titles and hides the
 * selector view, and createDrawableAdapter lists MAGAZINE_C_STYLE_LIST as live clock previews.
 * Each bound item renders its style with the shared calendar and the current dark mode. Selecting
 * an item reports code 131 with that style to the edit callback.
 */
package com.miui.keyguard.editor.edit.style

import com.miui.clock.magazine.MagazineCClockPreviewView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.magazineclock.MagazineCTemplateView
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.FilterIconLayout
import android.view.View

class MagazineCStyleEditor(
    templateView: MagazineCTemplateView,
    editCallback: EditCallback,
    selectedStyle: Int, callback: FontStyleEditCallback?
) : ViewStyleEditor(
    selectedStyle, templateView, editCallback, false, callback
) {
    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        setSelectorViewVisible(View.GONE)
    }

    override fun createDrawableAdapter(selectedStyle: Int): StyleSelectorAdapter<Int> {
        // The base version still runs, but the adapter returned here is a new one.
        super.createDrawableAdapter(selectedStyle)
        val adapter: StyleSelectorAdapter<Int> =
            object : StyleSelectorAdapter<Int>(MAGAZINE_C_STYLE_LIST) {
                override fun itemLayoutId(): Int {
                    return R.layout.kg_layout_drawable_selector_item_magazine_c
                }

                override fun onBind(view: View?, pos: Int) {
                    super.onBind(view, pos)
                    view?.findViewById<MagazineCClockPreviewView>(R.id.magazine_c_style_preview_view)
                        ?.apply {
                            // The style and calendar are set before updateTimeView draws the time,
                            // and dark mode is applied after it.
                            setStyle(data[pos])
                            setCalendar(miuiXCalendar)
                            updateTimeView()
                            setClockDarkMode(ViewUtil.getDarkMode(context))
                            // The name is looked up by the same position as the style, so the two
                            // lists must keep the same order and length.
                            contentDescription = context.getString(MAGAZINE_C_STYLE_NAMES[pos])
                            (view as? FilterIconLayout).let {
                                it?.setRadius(
                                    it.context.resources.getDimensionPixelSize(
                                        R.dimen.kg_magazine_c_clock_style_frame_radius
                                    ).toFloat()
                                )
                            }
                        }
                }

                override fun onItemSelect(view: View?, pos: Int) {
                    super.onItemSelect(view, pos)
                    // The value passed is the style itself, not its position.
                    editCallback.onEdited(
                        131,
                        MAGAZINE_C_STYLE_LIST[pos]
                    )
                }
            }
        // indexOf returns -1 when selectedStyle is not in the list.
        adapter.selectedIndex = MAGAZINE_C_STYLE_LIST.indexOf(selectedStyle)
        return adapter
    }


}
