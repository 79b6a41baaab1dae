/*
 * Shows one template row: a title, plus a horizontal RecyclerView of that row's items. The item
 * adapter is created once per holder and passes item clicks to clickCallback. Each bind updates
 * the title, gives the adapter the title resource and the items, and, if an item in the row is
 * selected, scrolls the horizontal list to it after layout.
 */
package com.miui.keyguard.editor.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R

/**
 * 时钟模板行的ViewHolder，负责模板分类标题及该类下子模板列表的显示与交互。
 *
 * @param itemView 模板行项的视图。
 * @param clickCallback 当模板项被点击时的回调。
 */
class ClockTemplatesViewHolder(
    itemView: View,
    clickCallback: (ClockTemplateItem, Int) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    private val templatesTitle: TextView = itemView.findViewById(R.id.clock_template_title)

    private val recyclerView: RecyclerView =
        itemView.findViewById(R.id.kg_clock_template_horizontal_recycler)

    val clockTemplateAdapter = ClockTemplateAdapter(clickCallback)

    init {
        recyclerView.also {
            it.adapter = clockTemplateAdapter
            it.layoutManager = LinearLayoutManager(it.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        }
    }

    /**
     * 绑定时钟模板行的显示、标题及子项，并在必要时滚动到首个选中项。
     *
     * @param clockTemplateRow 模板行数据，包括标题和对应的模板子项列表。
     */
    fun bindClockTemplatesView(clockTemplateRow: ClockTemplateRow) {
        templatesTitle.text = itemView.resources.getString(clockTemplateRow.titleId)
        // Setting an empty listener makes the root view clickable, so taps on it are consumed
        // without doing anything.
        templatesTitle.rootView.setOnClickListener { }
        clockTemplateAdapter.run {
            setTitleRes(clockTemplateRow.titleId)
            submitList(clockTemplateRow.templateList)
        }
        // indexOfFirst gives -1 when no item in the row is selected, and then no scroll is posted.
        var targetPosition = clockTemplateRow.templateList.indexOfFirst {
            it.isSelected
        }
        if (targetPosition != -1) {
            // The scroll is posted so it runs after layout. The offset puts the selected item one
            // start-margin dimension in from the list's start edge.
            recyclerView.post {
                (recyclerView.layoutManager as? LinearLayoutManager)?.
                    scrollToPositionWithOffset(
                        targetPosition,
                        itemView.resources.getDimensionPixelSize(
                            R.dimen.kg_clock_template_recycler_view_margin_start
                        )
                    )
            }
        }
    }
}
