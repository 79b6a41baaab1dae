/*
 * Floor holder for a PreviewTemplateAdapter pager that restores a stored page and copies the
 * floor's selected state onto its container view. selectTargetPosition jumps without animation to
 * the bean's selectPosition. When no position is stored, it uses the adapter's initialPosition
 * instead.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2

class PreviewFloorViewHolder(container: ViewGroup, pager2: DampViewPager2) :
    FloorViewHolder<PreviewTemplateAdapter>(container, pager2) {

    private val touchLayout: ViewGroup = container

    override fun onViewHolderCreated(itemView: View) {
        super.onViewHolderCreated(itemView)
        val adapter = PreviewTemplateAdapter()
        adapter.setCallback(callback)
        pagerAdapter = adapter
        viewPager.adapter = pagerAdapter
    }

    override fun selectTargetPosition(bean: FloorItemBean?) {
        bean ?: return
        val pos = when (bean.selectPosition) {
            RecyclerView.NO_POSITION -> (pagerAdapter as? PreviewTemplateAdapter?)?.initialPosition
                ?: RecyclerView.NO_POSITION

            else -> {
                bean.selectPosition
            }
        }
        val itemCount = (pagerAdapter as? PreviewTemplateAdapter?)?.itemCount ?: 0
        val bound = itemCount - 1
        // Out-of-range or NO_POSITION targets leave the pager where it is, and so does an empty
        // adapter, where bound is -1.
        if (pos in 0..bound) {
            viewPager.setCurrentItem(pos, false)
        }
    }

    override fun setFloorSelected(isSelected: Boolean) {
        super.setFloorSelected(isSelected)
        touchLayout.isSelected = isSelected
    }
}
