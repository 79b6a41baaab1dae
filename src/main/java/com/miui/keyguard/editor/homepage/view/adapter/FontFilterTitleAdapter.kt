/*
 * Lists the filter group titles as buttons and keeps one of them highlighted. A click animates the
 * new title to selected and the previous one to unselected, records the new index, informs the
 * listener and rebinds the list. After that, binds only reset the titles that aren't selected.
 * After construction or updateTitleIndex, lastTitleResId is -1, which lets the next bind mark the
 * title at currentTitleIndex selected without animation.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.ClickUtil
import com.miui.keyguard.editor.view.FilterIconLayout
import com.miui.keyguard.editor.view.FontFilterSelectItemCallback
import com.miui.keyguard.editor.view.FontFilterViewStatus

class FontFilterTitleAdapter(
    private var titleResData: List<Int>,
    private var currentTitleIndex: Int,
    private val listener: FontFilterSelectItemCallback,
    private val filterViewStatus: FontFilterViewStatus?,
    private val enable: Boolean,
) : RecyclerView.Adapter<FilterTitleViewHolder>() {
    /**
     * The title currently drawn as selected, kept so that a click can animate it back to
     * unselected.
     */
    private var selectedView: FilterIconLayout? = null
    /**
     * Doubles as a flag: -1 means the selected title hasn't been marked since the last reset.
     */
    private var lastTitleResId = -1
    private var viewForMeasure: View? = null

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return titleResData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterTitleViewHolder {
        if (viewForMeasure == null) {
            viewForMeasure = LayoutInflater.from(parent.context)
                .inflate(R.layout.kg_filter_font_effect_title_item, null, false)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.kg_filter_font_effect_title_item, parent, false)
        return FilterTitleViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterTitleViewHolder, position: Int) {
        val view = holder.itemView as FilterIconLayout
        val intValue = titleResData[position]
        val button = view.findViewById<Button>(R.id.filter_title)
        // The overlap group's button is hidden only when enable is true; otherwise visibility
        // stays as inflated.
        if (enable) {
            if (R.string.kg_font_filter_group_label_overlap == intValue) {
                button.visibility = View.GONE
            } else {
                button.visibility = View.VISIBLE
            }
        }
        if (position == currentTitleIndex) {
            if (lastTitleResId == -1) {
                selectedView = view
                lastTitleResId = intValue
                view.changeSelect(true, false)
            }
        } else {
            view.changeSelect(false, false)
        }
        button.setText(titleResData[position])
        button.setOnClickListener { v: View ->
            if (filterViewStatus != null && filterViewStatus.colorViewPagerAnimStatus) return@setOnClickListener
            if (currentTitleIndex == position) return@setOnClickListener
            // Claims the shared ClickUtil flag; if another click already holds it, this click is
            // ignored.
            if (!ClickUtil.isClickProcessing.compareAndSet(false, true)) {
                return@setOnClickListener
            }
            view.changeSelect(true, true)
            if (selectedView != null) {
                selectedView!!.changeSelect(false, true)
            }
            selectedView = view
            currentTitleIndex = position
            listener.onSelectItem(position, v)
            notifyDataSetChanged()
        }
    }

    fun updateTitleIndex(currentTitleIndex: Int) {
        this.currentTitleIndex = currentTitleIndex
        // Resetting to -1 makes the rebind mark the new index selected without animation.
        lastTitleResId = -1
        notifyDataSetChanged()
    }
}
