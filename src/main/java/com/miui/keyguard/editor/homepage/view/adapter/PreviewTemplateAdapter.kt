/*
 * Template adapter that lets three or more templates loop. It reports a fixed large item count and
 * maps each adapter position to a data index modulo the list size. With fewer than three
 * templates, positions map one to one. A bind passes the raw position to the holder as x and the
 * data index to onViewHolderBound.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback

class PreviewTemplateAdapter : TemplateAdapter() {

    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.itemType ?: RecyclerView.INVALID_TYPE
    }

    override fun getItemCount(): Int {
        return if (canLoop()) {
            INFINITE_SIZE
        } else {
            mData.size
        }
    }

    val initialPosition: Int
        get() = if (canLoop()) {
            // Gives a multiple of the size near the middle, so it maps to data index 0 with room
            // to scroll both ways; e.g. size 3 gives 5000 - 2 = 4998.
            INFINITE_SIZE / 2 - INFINITE_SIZE / 2 % mData.size
        } else {
            0
        }

    private fun getRealPosition(position: Int): Int {
        return position % mData.size
    }

    private fun canLoop(): Boolean {
        return mData.size >= 3
    }

    override fun getItem(position: Int): TemplateItemBean? {
        return super.getItem(getRealPosition(position))
    }

    override fun onBindViewHolder(holder: BaseViewHolder<TemplateItemBean, CrossViewPagerCallback>, position: Int) {
        holder.x = position
        holder.y = getY()
        holder.itemView.setTag(R.id.kg_template_holder, holder)
        holder.onViewHolderBound(getItem(position), getRealPosition(position))
    }

    companion object {
        private const val INFINITE_SIZE = 1000 * 10
    }
}
