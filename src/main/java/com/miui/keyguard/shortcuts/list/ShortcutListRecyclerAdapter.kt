/*
 * Shows a fixed list of shortcut items as RecyclerView rows with icon and name, and each row's
 * selected state mirrors its item's flag. A click plays haptic feedback and asks for the
 * previously selected row and the clicked row to be rebound. It then passes the entity's index to
 * the listener. The adapter never changes isSelected itself, so a rebound row shows whatever the
 * flags hold by the next layout pass, including changes the listener makes during the click.
 */
package com.miui.keyguard.shortcuts.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.shortcuts.R
import com.miui.keyguard.shortcuts.utils.HapticFeedbackUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import miuix.animation.Folme
import miuix.view.HapticFeedbackConstants

/**
 * 快捷方式列表适配器
 */
class ShortcutListRecyclerAdapter(
    private val items: List<ShortcutItem>,
    private val clickListener: OnItemClickListener,
) : RecyclerView.Adapter<ShortcutListRecyclerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.keyguard_item_shortcut, parent, false)
        return ViewHolder(view)
    }

    /**
     * A new click listener is set on every bind and captures this item, so a recycled holder
     * always reports the item it was last bound to.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.shortcutImage.setImageDrawable(item.shortcutEntity.drawable)
        holder.shortcutText.text = item.shortcutEntity.shortcutName
        holder.itemView.run {
            contentDescription = item.shortcutEntity.shortcutName
            isSelected = item.isSelected
            setOnClickListener {
                HapticFeedbackUtils.performHapticFeedback(
                    this,
                    HapticFeedbackConstants.MIUI_BUTTON_LARGE,
                    HapticFeedbackConstants.MIUI_MESH_NORMAL,
                    150L,
                )

                // The position is read again at click time because the position passed to this
                // bind can be stale after list changes.
                val clickedPosition = holder.absoluteAdapterPosition
                LogUtils.logI(TAG, "clickedPosition = $clickedPosition")
                if (clickedPosition != RecyclerView.NO_POSITION) {
                    val selectedPosition = items.indexOfFirst { it.isSelected }
                    // Clicking the row that is already selected refreshes nothing, but the
                    // listener is still notified below.
                    if (selectedPosition != clickedPosition) {
                        notifyItemChanged(selectedPosition)
                        notifyItemChanged(clickedPosition)
                    }
                }
                // This passes the entity's own index, not the adapter position, and it runs even
                // when clickedPosition is NO_POSITION.
                clickListener.onItemClick(item.shortcutEntity.index)
            }
        }
    }

    override fun getItemCount() = items.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shortcutImage: ImageView = itemView.findViewById(R.id.shortcutImage)
        val shortcutText: TextView = itemView.findViewById(R.id.shortcutText)

        init {
            // The Folme touch effect is applied to the icon but is driven by touches anywhere on
            // the row.
            Folme.useAt(shortcutImage).touch().handleTouchOf(itemView)
        }
    }

    private companion object {
        const val TAG = "ShortcutListRecyclerAdapter"
    }
}
