/*
 * Builds a vertical selector: an optional one-line label sits above a RecyclerView that a subclass
 * creates. The RecyclerView's layout manager, orientation and span count come from XML attributes.
 * Attributes are read once in init, in order: both views are added, the attributes are read, the
 * layout manager is attached, and then the label is shown or hidden. After construction, callers
 * set the adapter, label text, span lookup and scroll position through the public methods. These
 * methods act on that same list and label.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.ViewUtil
import miuix.recyclerview.widget.RecyclerView

/**
 * Any other attribute value selects a GridLayoutManager.
 */
private const val LAYOUT_MANAGER_LINEAR = 0
private const val LINEAR_LAYOUT_MANAGER_HORIZONTAL = 0
private const val GRID_LAYOUT_MANAGER_VERTICAL = 1

abstract class BaseStyleSelectorView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val label = TextView(context).apply {
        visibility = View.GONE
        val lp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        lp.leftMargin = resources.getDimensionPixelSize(R.dimen.kg_editor_container_padding)
        lp.rightMargin = resources.getDimensionPixelSize(R.dimen.kg_editor_container_padding)
        layoutParams = lp

        setTextAppearance(R.style.KgEditorLabelTextStyle)
        setLines(1)
        ellipsize = TextUtils.TruncateAt.END
        textDirection = View.TEXT_DIRECTION_LOCALE
    }

    private var labelVisible = true

    protected abstract fun createItemList(): RecyclerView
    /**
     * Lazy, but first touched by addView in this class's init, so createItemList runs before a
     * subclass's own properties are initialized and must not depend on them.
     */
    val itemList: RecyclerView by lazy { createItemList() }

    init {
        orientation = VERTICAL
        addView(label)
        addView(itemList)
        val ta =
            context.obtainStyledAttributes(attrs, R.styleable.StyleSelectorView)

        // Kept as a field because setLabelMarginBottom checks it later.
        labelVisible = ta.getBoolean(R.styleable.StyleSelectorView_labelVisible, true)
        val labelMarginBottom =
            ta.getDimensionPixelOffset(R.styleable.StyleSelectorView_labelMarginBottom, 0)
        val layoutManagerType =
            ta.getInt(R.styleable.StyleSelectorView_layoutManagerType, LAYOUT_MANAGER_LINEAR)
        // The default follows the manager type: linear gets 0 (horizontal) and grid gets 1
        // (vertical), matching the RecyclerView orientation constants.
        val orientation = ta.getInt(
            R.styleable.StyleSelectorView_layoutManagerOrientation,
            if (layoutManagerType == LAYOUT_MANAGER_LINEAR) {
                LINEAR_LAYOUT_MANAGER_HORIZONTAL
            } else {
                GRID_LAYOUT_MANAGER_VERTICAL
            }
        )
        val spanCount =
            ta.getInteger(R.styleable.StyleSelectorView_gridLayoutManagerSpanCount, 1)

        // Recycled only after every attribute has been read; the TypedArray can't be used
        // afterwards.
        ta.recycle()

        if (layoutManagerType == LAYOUT_MANAGER_LINEAR) {
            itemList.layoutManager =
                LinearLayoutManager(context).apply {
                    this.orientation = orientation
                }
        } else {
            itemList.layoutManager =
                GridLayoutManager(context, spanCount).apply {
                    this.orientation = orientation
                }
        }

        if (labelVisible) {
            label.visibility = View.VISIBLE
            ViewUtil.setViewMarginBottom(label, labelMarginBottom)
        } else {
            label.visibility = View.GONE
        }
    }

    /**
     * Returns the grid's span count after installing the lookup, or 0 when the manager isn't a
     * grid. The inner return leaves the function directly from run.
     */
    fun setGridLayoutManagerSpanSizeLookup(lookup: GridLayoutManager.SpanSizeLookup?): Int {
        return if (itemList.layoutManager is GridLayoutManager) {
            (itemList.layoutManager as GridLayoutManager).run {
                spanSizeLookup = lookup
                return spanCount
            }
        } else {
            0
        }
    }

    fun getGridLayoutManagerSpanCount(): Int {
        return (itemList.layoutManager as? GridLayoutManager)?.spanCount ?: 0
    }

    /**
     * Shows the label even when the labelVisible attribute was false.
     */
    fun setLabel(labelStr: String) {
        label.visibility = View.VISIBLE
        label.text = labelStr
    }

    fun setAdapter(adapter: StyleSelectorAdapter<*>?) {
        itemList.adapter = adapter
    }

    fun setItemViewCacheSize(cacheSize: Int) {
        itemList.setItemViewCacheSize(cacheSize)
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so this scrolls both manager types.
     */
    fun scrollToPositionWithOffset(position: Int, offset: Int) {
        (itemList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
            position,
            offset
        )
    }

    /**
     * Only applies when the XML flag allowed the label. A label shown later by setLabel does not
     * get the margin.
     */
    fun setLabelMarginBottom(labelMarginBottom: Int) {
        if (labelVisible) {
            ViewUtil.setViewMarginBottom(label, labelMarginBottom)
        }
    }

    fun setLabelViewGone() { label.visibility = View.GONE }

}
