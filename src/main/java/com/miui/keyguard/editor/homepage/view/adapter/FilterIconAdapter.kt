/*
 * Row of wallpaper filter icons with single selection, where currentIcon holds the selected
 * position. Binding draws each item in the selected or unselected style. The item that was just
 * deselected is recognised through lastIconResId, its old icon resource id, so only that item
 * plays the unselect animation. A click or performOnSelectItem changes currentIcon, rebinds all
 * items with notifyDataSetChanged and reports the position to the
 * WallpaperFilterSelectItemCallback. Each position is its own view type, and holders are kept out
 * of recycling.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.doTintAnim
import com.miui.keyguard.editor.data.preset.WallpaperFilter
import com.miui.keyguard.editor.view.FilterIconLayout
import com.miui.keyguard.editor.view.WallpaperFilterSelectItemCallback

class FilterIconAdapter(
    private val data: MutableList<WallpaperFilter>,
    private var currentIcon: Int,
    private val selectColor: Int,
    private val unselectColor: Int,
    private val listener: WallpaperFilterSelectItemCallback,
    boldFontName: String = "mipro-demibold",
    normalFontName: String = "mipro-medium",
    private var headTitle: CharSequence? = null
) :  RecyclerView.Adapter<FilterIconViewHolder>() {

    /**
     * Icon resource id of the previously selected item, or -1 once its unselect state has been
     * drawn or a drag has cleared it.
     */
    private var lastIconResId = -1
    private var lastTitleResId = -1

    /**
     * Width of a bound item, read after layout. It stays 0 until the first posted read runs.
     */
    var itemWidth = 0
        private set

    /**
     * Both typefaces are built once here, so binding only switches between them.
     */
    private val boldFont = Typeface.create(boldFontName, Typeface.BOLD)
    private val normalFont = Typeface.create(normalFontName, Typeface.NORMAL)

    /**
     * One-shot flags. performOnSelectItem may turn animation off, and the bind that uses a flag
     * sets it back to true.
     */
    private var needSelectAnim = true
    private var needUnselectAnim = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterIconViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.kg_filter_icon_item, parent, false)
        doTintAnim(view)
        // Lets the callback adjust each newly inflated item, keyed by its view type, which equals
        // the position.
        listener.onCreatedItem(viewType, view)
        return FilterIconViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterIconViewHolder, position: Int) {
        holder.setIsRecyclable(false)

        val itemView = holder.itemView
        val container = itemView.findViewById<FilterIconLayout>(R.id.filter_icon_container)
        val iconImageView = itemView.findViewById<ImageView>(R.id.filter_icon)
        val iconNameTv = itemView.findViewById<TextView>(R.id.filter_icon_name)
        val imgRes = data[position].iconsResId
        container.isSelected = false
        iconImageView.setImageResource(imgRes)
        // Example: the selection moves from 2 to 5. lastIconResId holds item 2's icon, so item 5
        // animates in and item 2 animates out, then lastIconResId returns to -1. Other items take
        // neither branch.
        if (position == currentIcon) {
            itemView.isSelected = true
            container.changeSelect(true, needSelectAnim)
            needSelectAnim = true
        } else if (lastIconResId == data[position].iconsResId) {
            itemView.isSelected = false
            container.changeSelect(false, needUnselectAnim)
            needUnselectAnim = true
            lastIconResId = -1
        }
        iconNameTv.setText(data[position].iconNameResId)
        if (headTitle != null) {
            // The description is the item name followed directly by the head title, with no
            // separator.
            itemView.contentDescription = iconNameTv.getText().toString() + headTitle
        }

        iconNameTv.typeface = normalFont
        iconNameTv.setTextColor(unselectColor)
        if (position == currentIcon) {
            iconNameTv.typeface = boldFont
            iconNameTv.setTextColor(selectColor)
        }

        // The lambda captures the bound position, so clicking the item that is already selected
        // does nothing.
        itemView.setOnClickListener { view: View? ->
            val isSelectedItem = position != currentIcon
            if (isSelectedItem) {
                // Recorded before currentIcon changes so the next bind can animate the old item
                // out.
                lastIconResId = data[currentIcon].iconsResId
                currentIcon = position
                notifyDataSetChanged()
                listener.onSelectItem(position, view)
            }
        }

        // post delays the read until after layout, when the measured width is available.
        if (itemWidth == 0) {
            itemView.post ( Runnable {
                itemWidth = itemView.width
            })
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setCurrentIcon(currentIcon: Int) {
        // Like a click, this stores the old selection's icon id, but it sends no change
        // notification.
        if (currentIcon != this.currentIcon) {
            val oldIconResId = data[this.currentIcon].iconsResId
            lastIconResId = oldIconResId
            this.currentIcon = currentIcon
        }
    }

    /**
     * Clears the remembered previous selections so no item plays the unselect animation on the
     * next bind.
     */
    fun onDragList() {
        lastIconResId = -1
        lastTitleResId = -1
    }

    /**
     * 执行选择Item，指定item选中
     *
     * @param position  index
     * @param needAnim  是否执行动画
     */
    fun performOnSelectItem(
        position: Int,
        isTriggerRule: Boolean = true,
        needAnim: Boolean = true
    ) {
        // Unlike a click, this leaves lastIconResId unchanged and passes null as the view, along
        // with isTriggerRule, to the listener.
        currentIcon = position
        needSelectAnim = needAnim
        needUnselectAnim = needAnim
        notifyDataSetChanged()
        listener.onSelectItem(position, null, isTriggerRule)
    }

    /**
     * One view type per position, so RecyclerView reuses a view only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
