/*
 * Builds a vertical list of clock template rows, marks the template that should start selected,
 * and scrolls to its row. The init block inflates the layout, then initSelectedInfo walks the
 * lazily loaded rows to give every item its row and column index and a selection flag. Only after
 * that are the adapter built and the rows submitted, so items carry their state when first bound.
 * The scroll is posted so it runs after the RecyclerView has laid out.
 */
package com.miui.keyguard.editor.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.edit.base.EditCallback
import miuix.recyclerview.widget.RecyclerView

@SuppressLint("ViewConstructor")
class ClockTemplatePagerView @JvmOverloads constructor(
    context: Context,
    editCallback: EditCallback,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val initTemplateId: String?,
    private val style: Int?,
    private val classicLine2: Int? = null
) : ConstraintLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "ClockTemplatePagerView"
    }

    private val clockVerticalRecyclerView: RecyclerView by lazy {
        findViewById(R.id.clock_vertical_recycler_view)
    }

    private val templateRowList: List<ClockTemplateRow> by lazy {
        TemplateDataUtil.getClockTemplate(context)
    }

    private lateinit var clockTemplatePagerAdapter: ClockTemplatePagerAdapter

    init {
        // Inflation has to come first, because the lazy findViewById behind
        // clockVerticalRecyclerView is resolved on first access and needs the inflated children.
        ViewGroup.inflate(context, R.layout.kg_clock_template_pager_view, this)
        // This also triggers loading of templateRowList, so it must run before submitList.
        val initSelectedInfo = initSelectedInfo()
        clockTemplatePagerAdapter = ClockTemplatePagerAdapter(editCallback, initSelectedInfo)
        clockVerticalRecyclerView.also {
            it.adapter = clockTemplatePagerAdapter
            it.layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        clockTemplatePagerAdapter.submitList(templateRowList)
        // With no matching template the rowIndex is null and the list scrolls to row 0.
        clockVerticalRecyclerView.post {
            (clockVerticalRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                initSelectedInfo?.rowIndex ?: 0, 0
            )
        }
    }

    /**
     * 为所有模板项设置行列索引，并确定初始状态下选中的时钟模板。
     *
     * @return 与初始模板ID（及样式或经典第二行配置）匹配的[ClockTemplateItem]，没有匹配时返回null
     */
    private fun initSelectedInfo(): ClockTemplateItem? {
        // Gathers every item in every row whose templateId equals initTemplateId, and marks each
        // one selected for now.
        val matchTemplates = mutableListOf<ClockTemplateItem>()
        templateRowList.forEachIndexed { indexRow, rowItem ->
            rowItem.templateList.forEachIndexed { indexList, listItem ->
                listItem.setIndex(indexRow, indexList)
                if (initTemplateId == listItem.templateConfig.clockInfo.templateId) {
                    matchTemplates.add(listItem)
                    listItem.isSelected = true
                }
            }
        }
        // For classic_plus with a given classicLine2, filtering runs even on a single match. If
        // that one match has a different classicLine2, it is deselected and the method returns
        // null.
        if (initTemplateId == "classic_plus" && classicLine2 != null) {
            matchTemplates.run {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    val currentLine2 = next.templateConfig?.clockInfo?.classicLine2
                    if (currentLine2 != classicLine2) {
                        next.isSelected = false
                        iterator.remove()
                    }
                }
            }
        } else {
            // Style only narrows when there is more than one match, so a lone match is kept
            // whatever its style. For example, with two matches of style 1 and 2 and style = 2,
            // only the second stays selected. When style is null, only items whose style is null
            // survive.
            if (matchTemplates.size > 1) {
                matchTemplates.run {
                    val iterator = iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        val currentStyle = next.templateConfig?.clockInfo?.style
                        if (currentStyle != style) {
                            next.isSelected = false
                            iterator.remove()
                        }
                    }
                }
            }
        }
        // If several items survive, all of them stay selected but only the first decides which row
        // is scrolled to.
        return matchTemplates.getOrNull(0)
    }
}
