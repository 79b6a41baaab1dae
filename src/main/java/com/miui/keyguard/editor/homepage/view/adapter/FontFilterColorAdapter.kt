/*
 * Shows one font filter's color swatches in a RecyclerView and tracks which one is selected. The
 * swatch list and the selected color id both come from currentSelectFilter for targetIndex. The id
 * is read again on every bind, so a rebind after a click shows whatever the click listener
 * changed. Each bind draws the swatch by its colorType and sets its selected state. It reports a
 * newly selected item to listener.onSelectItem once and wires clicks that rebind the whole list
 * when the selection moves. The fields isSelectChanged and lastSelectColorId carry that state from
 * one bind to the next.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.doTintAnim
import com.miui.keyguard.editor.data.preset.DEFAULT_FILTER_COLORS
import com.miui.keyguard.editor.data.preset.FontFilterSelectInfo
import com.miui.keyguard.editor.view.ColorSelectView
import com.miui.keyguard.editor.view.FontColorSelectItemCallback
import com.miui.keyguard.editor.view.FontFilterViewStatus

class FontFilterColorAdapter(
    private val targetIndex: Int,
    private val currentSelectFilter: FontFilterSelectInfo,
    private val filterViewStatus: FontFilterViewStatus,
    private val listener: FontColorSelectItemCallback,
    private val context: Context
) : RecyclerView.Adapter<FilterColorViewHolder>() {
    /**
     * Color id that was selected at the previous rebind. The item still holding it is deselected,
     * and the field then catches up to the current id.
     */
    private var lastSelectColorId: Int
    /**
     * Set at construction, or when a click moves the selection, so that the next bind of the
     * selected item calls onSelectItem only once; that bind clears it.
     */
    internal var isSelectChanged: Boolean
    private var colorData = currentSelectFilter.getCurrentColorData(targetIndex)
    /**
     * Labels kept in insertion order; the n-th key becomes the accessibility description of the
     * swatch at position n. The values match fontFilterColorArray entry for entry.
     */
    private var colorDefines: MutableMap<String, Int> = mutableMapOf(
        context.getString(R.string.kg_font_filter_color_default) to 0,
        context.getString(R.string.kg_font_filter_color_white) to -1,
        context.getString(R.string.kg_font_filter_color_grey) to -5066062,
        context.getString(R.string.kg_font_filter_color_pale_red) to -146496,
        context.getString(R.string.kg_font_filter_color_pale_orange_red) to -11596,
        context.getString(R.string.kg_font_filter_color_pale_orange) to -7500,
        context.getString(R.string.kg_font_filter_color_pale_yellow) to -2894,
        context.getString(R.string.kg_font_filter_color_light_green) to -2099533,
        context.getString(R.string.kg_font_filter_color_pale_green) to -4460348,
        context.getString(R.string.kg_font_filter_color_pale_blue) to -4722705,
        context.getString(R.string.kg_font_filter_color_pale_purple) to -4007425,
        context.getString(R.string.kg_font_filter_color_pale_pink_purple) to -2698755,
        context.getString(R.string.kg_font_filter_color_pale_pink) to -473377,
        context.getString(R.string.kg_font_filter_color_customize) to -16777216,
    )

    init {
        lastSelectColorId = currentSelectFilter.getCurrentColorId(targetIndex)
        isSelectChanged = true
    }

    /**
     * Returning the position gives every swatch its own view type, so a holder is never rebound to
     * a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return colorData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterColorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.kg_font_filter_color_item, parent, false)
        val itemView = view.findViewById<ColorSelectView>(R.id.color_select_view)
        doTintAnim(itemView)
        return FilterColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterColorViewHolder, position: Int) {
        val itemView: View = holder.itemView
        val colorSelectView = itemView.findViewById<ColorSelectView>(R.id.color_select_view)
        val filterColorId = currentSelectFilter.getCurrentColorId(targetIndex)
        val filterColor = colorData[position]
        val supportSelect = filterColor.supportSelect
        // colorType 0 shows the drawable as an auto-pick source, 1 shows a solid color and 2 shows
        // the drawable as an HSL source. Any other value calls no color setter.
        when (filterColor.colorType) {
            0 -> {
                colorSelectView.setColorSource(
                    filterColor.colorDrawable,
                    ColorSelectView.ColorSource.AUTO_PICK
                )
            }

            1 -> {
                colorSelectView.setColor(filterColor.color)
            }

            2 -> {
                colorSelectView.setColorSource(
                    filterColor.colorDrawable,
                    ColorSelectView.ColorSource.HSL
                )
                // An HSL swatch that isn't selected and still holds the color of
                // DEFAULT_FILTER_COLORS[13] gets no solid fill; otherwise its current color is
                // filled in.
                if (filterColorId != filterColor.colorId && filterColor.color == DEFAULT_FILTER_COLORS[13].color) {
                    colorSelectView.setHslSolidColor(null, true)
                } else {
                    colorSelectView.setHslSolidColor(filterColor.color, true)
                }
            }
        }

        // Three cases: the currently selected id is marked and, if flagged, reported; the
        // previously selected id is cleared and lastSelectColorId moves to the current id; every
        // other item is cleared.
        if (filterColorId == filterColor.colorId) {
            colorSelectView.changeSelect(true)
            if (isSelectChanged) {
                listener.onSelectItem(position, colorSelectView)
                isSelectChanged = false
            }
        } else if (lastSelectColorId == filterColor.colorId) {
            colorSelectView.changeSelect(false)
            lastSelectColorId = filterColorId
        } else {
            colorSelectView.changeSelect(false)
        }

        if (supportSelect) {
            colorSelectView.setOnClickListener {
                // Clicks are dropped while the color light animation status is above zero.
                if (filterViewStatus.colorLightAnimStatus > 0) return@setOnClickListener
                listener.onClickItem(position, colorSelectView)
                // A rebind is needed only when the clicked id differs from the last selection. It
                // redraws both the old and the new swatch and lets the new one report through
                // onSelectItem.
                if (lastSelectColorId != filterColor.colorId) {
                    isSelectChanged = true
                    notifyDataSetChanged()
                } else isSelectChanged = false
            }
            colorSelectView.isEnabled = true
            colorSelectView.alpha = 1.0f
        } else {
            // Swatches that can't be selected get no click listener and are dimmed to half
            // opacity.
            colorSelectView.isEnabled = false
            colorSelectView.alpha = 0.5f
        }

        // 设置滤镜颜色名称
        if (colorDefines.size > position && position >= 0) {
            colorSelectView.contentDescription = colorDefines.keys.toList()[position]
        }
    }

    companion object {
        /**
         * Holds the same color values as colorDefines, in the same order, and is readable without
         * an adapter instance.
         */
        val fontFilterColorArray: Array<Int> = arrayOf(
            0,
            -1,
            -5066062,
            -146496,
            -11596,
            -7500,
            -2894,
            -2099533,
            -4460348,
            -4722705,
            -4007425,
            -2698755,
            -473377,
            -16777216
        )
    }
}
