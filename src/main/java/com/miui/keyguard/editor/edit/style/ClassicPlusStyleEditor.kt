/*
 * Offers a two-option clock layout picker: each grid cell binds a live preview of one style value,
 * drawn in the current font style. Picking a cell reports that value through the edit callback. A
 * time tick or a font style change rebinds every cell through notifyDataSetChanged, so the
 * previews stay current.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.clock.classic.ClassicPlusClockPreviewView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.utils.ViewUtil

/**
 * Matched by position with CLOCK_STYLES_NAME, so both lists must keep the same order and length.
 */
private val CLOCK_STYLES = listOf(72, 71)

private val CLOCK_STYLES_NAME = listOf(
    R.string.kg_classic_plus_clock_type_centered_vertically,
    R.string.kg_classic_plus_clock_type_centered_horizontally
)

class ClassicPlusStyleEditor protected constructor() : ViewStyleEditor(0, null, null, false, null) {

    // Read each time a cell binds, so a change only shows once updateClockStyle triggers a rebind.
    private var currentFontStyle: Int = 0

    override fun createDrawableAdapter(selectedStyle: Int): StyleSelectorAdapter<*> {
        super.createDrawableAdapter(selectedStyle)
        return object : StyleSelectorAdapter<Int>(CLOCK_STYLES) {
            override fun itemLayoutId(): Int {
                return R.layout.kg_layout_drawable_selector_item_classic_plus
            }

            override fun onBind(view: View?, position: Int) {
                super.onBind(view, position)
                view?.findViewById<ClassicPlusClockPreviewView>(R.id.classic_plus_style_preview_view)?.apply {
                    setFontStyle(currentFontStyle)
                    setStyle(data[position])
                    calendar = miuiXCalendar
                    updateTimeView()
                    clockDarkMode = ViewUtil.getDarkMode(context)
                    contentDescription = context.getString(CLOCK_STYLES_NAME[position])
                }
            }

            override fun onItemSelect(view: View?, position: Int) {
                super.onItemSelect(view, position)
                // Reports the style value rather than the position: position 1 sends 71 under code
                // 110.
                this@ClassicPlusStyleEditor.editCallback.onEdited(110, CLOCK_STYLES[position])
            }
        }.apply {
            // A selectedStyle that is not in CLOCK_STYLES gives indexOf -1 here; 72 gives 0 and 71
            // gives 1.
            selectedIndex = CLOCK_STYLES.indexOf(selectedStyle)
        }
    }

    // One column per style puts both previews side by side in a single row.
    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(context, CLOCK_STYLES.size)

    override fun onTimeUpdate() {
        super.onTimeUpdate()
        drawableAdapter?.notifyDataSetChanged()
    }

    fun updateClockStyle(currentFontStyle: Int) {
        this.currentFontStyle = currentFontStyle
        drawableAdapter?.notifyDataSetChanged()
    }

}
