/*
 * Lets the user pick one of two clock layouts from a single-row grid of live clock previews, and
 * reports the choice through the edit callback. The container width is fixed once at construction,
 * and every preview item and its children are sized from it. The current font style is held in the
 * editor and applied to each preview on bind. Because of that, updateClockStyle and onTimeUpdate
 * only need to rebind all items to refresh the previews.
 */
package com.miui.keyguard.editor.edit.classicclock

import android.annotation.SuppressLint
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.clock.classic.ClassicPlusClockPreviewView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.style.ViewStyleEditor
import com.miui.keyguard.editor.edit.view.Gravity
import com.miui.keyguard.editor.edit.view.PopupConfig
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil

class ClassicPlusStyleEditor(
    style: Int,
    fontStyle: Int,
    templateView: BaseTemplateView,
    editCallback: EditCallback
) : ViewStyleEditor(
    style,
    templateView,
    editCallback,
    popupConfig = PopupConfig(anchorGravity = Gravity.BELOW)
) {
    private val containerWidth: Int

    private var currentFontStyle: Int = fontStyle

    init {
        // Because && binds tighter than ||, this reads as a phone, or a fold with a small screen.
        // Both cases use the live window width.
        this.containerWidth = if (DeviceUtil.isPhone() || DeviceUtil.isFold() && DeviceUtil.isSmallScreen(context)) {// 手机使用当前窗口宽度
            DeviceUtil.currentDisplaySize(context).width()
        } else {// 非手机使用固定宽度
            context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
        }
        selectorContainer.setTitleVisible(false)
    }

    override fun createAdapter(style: Int): StyleSelectorAdapter<Int> {
        return object : StyleSelectorAdapter<Int>(CLOCK_STYLES) {

            override fun itemLayoutId(): Int {
                return R.layout.kg_layout_drawable_selector_item_classic_plus
            }

            /**
             * Each bind resets font, style, calendar, time, dark mode and accessibility text, so a
             * full rebind picks up any change to currentFontStyle or the time.
             */
            override fun onBind(view: View?, position: Int) {
                super.onBind(view, position)
                view?.findViewById<ClassicPlusClockPreviewView>(R.id.classic_plus_style_preview_view)?.apply {
                    val editor = this@ClassicPlusStyleEditor
                    setFontStyle(currentFontStyle)
                    setStyle(data[position])
                    setCalendar(miuiXCalendar)
                    updateTimeView()
                    setClockDarkMode(ViewUtil.getDarkMode(editor.context))
                    contentDescription = editor.context.getString(CLOCK_STYLES_NAME[position])
                    setClockViewWidth(this)
                }
                setItemWidth(view)
            }

            override fun onItemSelect(view: View?, position: Int) {
                super.onItemSelect(view, position)
                // Sends edit code 110 with the style id at that position, so position 1 sends 71.
                editCallback.onEdited(110, CLOCK_STYLES[position])
            }
        }.apply {
            // Style 72 selects index 0, while a style not in CLOCK_STYLES makes indexOf return -1.
            selectedIndex = CLOCK_STYLES.indexOf(style)
        }
    }

    private fun setItemWidth(v: View?) {
        v?.layoutParams?.apply {
            // With a containerWidth of 1080 and a margin of 40, each item gets (1080 - 80) / 2 =
            // 500 px. Integer division drops an odd pixel.
            width = (containerWidth - context.resources.getDimensionPixelSize(R.dimen.kg_classic_clock_font_margin_left) * 2) / 2
        }
    }

    private fun setClockViewWidth(v: View?) {
        val width = (containerWidth - context.resources.getDimensionPixelSize(R.dimen.kg_classic_clock_font_margin_left) * 2) / 2
        v?.layoutParams?.apply {
            this.width = width
        }
        (v as ClassicPlusClockPreviewView).children.forEach { it.layoutParams.width = width }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // The span count equals the number of styles, so both previews sit in one row.
        return GridLayoutManager(context, CLOCK_STYLES.size)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onTimeUpdate() {
        super.onTimeUpdate()
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateClockStyle(style: Int) {
        // This stores the font style despite the parameter name, and the next bind applies it.
        currentFontStyle = style
        adapter?.notifyDataSetChanged()
    }
}

/**
 * The order must match CLOCK_STYLES_NAME, since both are read by the same grid position.
 */
private val CLOCK_STYLES = listOf(72, 71)

private val CLOCK_STYLES_NAME = listOf(R.string.kg_classic_plus_clock_type_centered_vertically, R.string.kg_classic_plus_clock_type_centered_horizontally)
