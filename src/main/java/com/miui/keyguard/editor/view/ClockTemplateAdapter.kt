/*
 * Shows a list of clock template items in a RecyclerView. It inflates one cell per entry and
 * leaves all binding to ClockTemplateItemViewHolder. Each bind passes the shared click callback
 * and the current title resource, so a click reports both the tapped item and that resource.
 */
package com.miui.keyguard.editor.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.miui.keyguard.editor.R

class ClockTemplateAdapter(
    val clickCallback: (ClockTemplateItem, Int) -> Unit
) : ListAdapter<ClockTemplateItem, ClockTemplateItemViewHolder>(diffCallback) {

    /**
     * Stays -1 until setTitleRes is called. Each holder's click listener captures this value when
     * it is bound, so set it before binding or already bound cells keep reporting the old value.
     */
    private var templatesTitleRes = -1

    fun setTitleRes(templatesTitleRes: Int) {
        this.templatesTitleRes = templatesTitleRes
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClockTemplateItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.kg_clock_template_item_view,
            parent,
            false
        )
        return ClockTemplateItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ClockTemplateItemViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        val clickCallback = clickCallback
        val titleRes = templatesTitleRes
        holder.bindTemplateItemView(item, clickCallback, titleRes)
    }

    companion object {
        private const val TAG = "ClockTemplateAdapter"

        val diffCallback = object : DiffUtil.ItemCallback<ClockTemplateItem>() {

            override fun areItemsTheSame(
                oldItem: ClockTemplateItem,
                newItem: ClockTemplateItem
            ): Boolean {
                // Identity is the template resource name alone. areContentsTheSame then compares
                // every equals field, including selection and grid position.
                return oldItem.templateRes == newItem.templateRes
            }

            override fun areContentsTheSame(
                oldItem: ClockTemplateItem,
                newItem: ClockTemplateItem
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
