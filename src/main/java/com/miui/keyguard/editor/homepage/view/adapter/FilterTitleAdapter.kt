/*
 * Row of filter group titles, given as string resource ids, with single selection held in
 * currentTitle. Binding gives the selected title the bold font and select colour, and every other
 * title the normal font and unselect colour. When enable is set, the overlap group label is
 * hidden. A click on a different title updates currentTitle, notifies the listener and rebinds all
 * items, but clicks are ignored while filterViewStatus reports a colour pager animation.
 * getTitleWidth measures titles off screen with a spare inflated item and caches each width by
 * position.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.view.FontFilterViewStatus
import com.miui.keyguard.editor.view.WallpaperFilterSelectItemCallback

/**
 * Build instances through the secondary constructor, which is the only place the lateinit fields
 * are set.
 */
class FilterTitleAdapter() : RecyclerView.Adapter<FilterTitleViewHolder>() {

    private lateinit var titleResData: MutableList<Int>
    private var currentTitle = 0
    /**
     * Title resource id updated during binding; it starts at 0.
     */
    private var lastTitleResId = 0
    private var selectColor: Int = 0
    private var unselectColor: Int = 0
    private var enable = false

    private var normalFont: Typeface? = null
    private var boldFont: Typeface? = null

    private var filterViewStatus: FontFilterViewStatus? = null
    private lateinit var listener: WallpaperFilterSelectItemCallback

    /**
     * Detached item view used only for measuring title widths. It is created once, on the first
     * onCreateViewHolder.
     */
    private var viewForMeasure: View? = null
    /**
     * Width cache by position, where 0 means not measured yet.
     */
    private lateinit var titleWidthCache: Array<Int>

    /**
     *
     * @param titleResData 标题列表
     * @param selectPosition 选中标题
     * @param selectColor   选中颜色
     * @param unselectColor 未选中颜色
     * @param listener 点击监听
     * @param filterViewStatus 可点击状态
     * @param boldFontName 加粗字体名
     * @param normalFontName 标准字体名
     * @param enable 是否隐藏重叠分组标题
     */
    constructor(
        titleResData: MutableList<Int>,
        selectPosition: Int,
        selectColor: Int,
        unselectColor: Int,
        listener: WallpaperFilterSelectItemCallback,
        filterViewStatus: FontFilterViewStatus? = null,
        boldFontName: String = "mipro-demibold",
        normalFontName: String = "mipro-medium",
        enable: Boolean = false
    ) : this() {
        this.titleResData = titleResData
        this.currentTitle = selectPosition
        this.selectColor = selectColor
        this.unselectColor = unselectColor
        this.listener = listener
        this.boldFont = Typeface.create(boldFontName, Typeface.BOLD)
        this.normalFont = Typeface.create(normalFontName, Typeface.NORMAL)
        this.filterViewStatus = filterViewStatus
        this.enable = enable
        // One zero slot per title, so the cache size is fixed at construction.
        this.titleWidthCache = titleResData.map { 0 }.toTypedArray()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterTitleViewHolder {
        // Inflated without a parent, so it stays outside the list.
        if (viewForMeasure == null) {
            viewForMeasure = LayoutInflater.from(parent.context)
                .inflate(R.layout.kg_filter_title_item, null, false)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.kg_filter_title_item, parent, false)
        return FilterTitleViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterTitleViewHolder, position: Int) {
        val itemView = holder.itemView
        val titleId = titleResData[position]
        val titleView: TextView = itemView.findViewById(R.id.filter_title)
        //如果允许当空格GONE时，隐藏对应的View
        if (enable) {
            if (R.string.kg_font_filter_group_label_overlap == titleId) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
            }
        }

        // The style is reset on every bind so a title that lost the selection returns to normal.
        titleView.typeface = normalFont
        titleView.setTextColor(unselectColor)
        if (position == currentTitle) {
            titleView.typeface = boldFont
            titleView.setTextColor(selectColor)
            // The selected title takes its own id here only when lastTitleResId is -1. An
            // unselected title still holding lastTitleResId passes it on to the selected title's
            // id.
            if (lastTitleResId == -1) {
                lastTitleResId = titleId
            }
        } else {
            if (titleId == lastTitleResId) {
                lastTitleResId = getTitleResIdByPosition(currentTitle)
            }
        }

        titleView.setText(titleResData[position])

        itemView.setOnClickListener {
            // Clicks are dropped while the colour pager animation runs, and a null status never
            // blocks them.
            if (filterViewStatus?.colorViewPagerAnimStatus == true) return@setOnClickListener
            val isNewItem = position != currentTitle
            // Clicking the title that is already selected does nothing.
            if (isNewItem) {
                currentTitle = position
                listener.onSelectItem(position, it)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * 根据position获取title资源id
     *
     * @param position  获取的title index
     */
    private fun getTitleResIdByPosition(position: Int): Int {
        return titleResData[position]
    }

    override fun getItemCount(): Int {
        return titleResData.size
    }

    /**
     * 通过position获取对应标题的宽度
     */
    fun getTitleWidth(position: Int): Int {
        // Example: the first call for position 3 sets the measure view's text to title 3, measures
        // it with UNSPECIFIED specs to get its natural width, and caches that width, and later
        // calls return the cached value. If no holder has been created yet, viewForMeasure is
        // null, so 0 is stored and the next call measures again.
        if (titleWidthCache[position] <= 0) {
            val titleView: TextView? = viewForMeasure?.findViewById(R.id.filter_title)
            titleView?.setText(getTitleResIdByPosition(position))
            val spec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            viewForMeasure?.measure(spec, spec)
            titleWidthCache[position] = viewForMeasure?.measuredWidth ?: 0
        }
        return titleWidthCache[position]
    }

    /**
     * One view type per position, so a holder is reused only for the same title position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
