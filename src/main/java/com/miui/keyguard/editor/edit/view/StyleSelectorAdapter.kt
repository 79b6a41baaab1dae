/*
 * Base RecyclerView adapter for a single-choice style list, where subclasses give the item layout
 * and may extend onBind and onItemSelect. It copies the given list, keeps the chosen position in
 * selectedIndex (-1 for none) and keeps the view showing it in selectedItemView. onBindViewHolder
 * marks the selected item while binding and sends each click through onItemSelect. onItemSelect
 * moves the highlight from the old view to the new one, with animation for FilterIconLayout items.
 */
package com.miui.keyguard.editor.edit.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.utils.ClickUtil
import com.miui.keyguard.editor.view.FilterIconLayout

abstract class StyleSelectorAdapter<T>(data: List<T>) :
    RecyclerView.Adapter<StyleSelectorAdapter.ItemViewHolder>() {
    /**
     * A copy of the constructor list, so later edits here do not touch the caller's list.
     */
    val data: MutableList<T> = ArrayList(data)

    internal var selectedItemView: View?
    var selectedIndex: Int = -1

    init {
        selectedItemView = null
    }

    @LayoutRes
    abstract fun itemLayoutId(): Int

    open fun onBind(itemView: View?, position: Int) {
        itemView ?: return

        // Binding the selected position also records its view, so onItemSelect can deselect it
        // later. Here the selection is set without animation.
        itemView.isSelected = position == selectedIndex
        if (itemView.isSelected) {
            if (itemView is FilterIconLayout) {
                itemView.changeSelect(isSelected = true, isAnim = false)
            }
            selectedItemView = itemView
        }
    }

    open fun onItemSelect(itemView: View?, position: Int) {
        // A tap on the item that is already selected changes nothing.
        if (position == selectedIndex) {
            return
        }

        (itemView as? FilterIconLayout)?.apply {
            itemView.changeSelect(true, isAnim = true)
            // The previous view is deselected with animation when it is a FilterIconLayout. A
            // previous view of any other type just has isSelected cleared.
            selectedItemView?.apply {
                (this as? FilterIconLayout)?.changeSelect(isSelected = false, isAnim = true)
                    ?: apply { isSelected = false }
            }

            selectedItemView = itemView
            selectedIndex = position
        } ?: run {
            // Items that are not FilterIconLayout only toggle isSelected, with no animation.
            selectedItemView?.isSelected = false
            selectedItemView = itemView
            itemView?.isSelected = true
            selectedIndex = position
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(itemLayoutId(), parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        onBind(holder.itemView, position)

        // Holders are kept out of the recycle pool, so a bound view is not reused for another
        // position while selectedItemView may still refer to it.
        holder.setIsRecyclable(false)
        holder.itemView.setOnClickListener { view ->
            ClickUtil.apply {
                // The lock holds this position while onItemSelect runs, and it is set back to
                // BUTTON_FREE only if it still holds that position.
                editButtonLock.compareAndSet(BUTTON_FREE, position)
                onItemSelect(view, position)
                editButtonLock.compareAndSet(position, BUTTON_FREE)
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
