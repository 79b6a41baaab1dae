/*
 * Hosts a paged floor of templates backed by MyTemplateAdapter and handles removing pages from it.
 * Creation sets up the adapter and a horizontal spring touch manager. It also adds a touch
 * listener that marks the current page's holder as receiving an outside touch during down and move
 * events. A bind whose first payload is a RemoveInfo picks a neighbour to select, removes the
 * page, and tells the adapter about the removal and the affected range.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.RemoveInfo
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.homepage.view.viewpager.HorizontalSpringTouchManager
import com.miui.keyguard.editor.homepage.view.viewpager.SpringLayout

class MyFloorViewHolder(container: ViewGroup, pager2: DampViewPager2) :
    FloorViewHolder<MyTemplateAdapter>(container, pager2) {

    private val TAG = "KeyGuardEditor.MyFloorViewHolder"

    private val floorContain = container as SpringLayout

    override fun onViewHolderCreated(itemView: View) {
        super.onViewHolderCreated(itemView)
        // Keeps two pages on each side of the current one laid out.
        viewPager.offscreenPageLimit = 2
        val adapter = MyTemplateAdapter()
        adapter.setCallback(callback)
        pagerAdapter = adapter
        viewPager.adapter = pagerAdapter
        floorContain.setSpringTouchManager(
            HorizontalSpringTouchManager(
                floorContain.context,
                floorContain
            )
        )
        floorContain.setOnTouchListener { _, ev ->
            (getViewHolder(selectedPosition) as? BaseItemViewHolder?)?.isOutsideTouchEvent = listOf(
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE
            ).contains(ev.action)
            // Returning false leaves the event unconsumed, so normal touch handling goes on.
            false
        }
    }

    override fun onViewHolderBound(bean: FloorItemBean?, position: Int, payloads: List<Any?>) {
        super.onViewHolderBound(bean, position, payloads)
        removeItem(payloads)
    }

    private fun removeItem(payloads: List<*>) {
        (payloads.firstOrNull() as? RemoveInfo)?.let {
            val removePosition = it.position
            // The neighbour is chosen and flagged before removal, using the old indices. The flag
            // is set on the bean, so it stays with that item after the list shifts.
            val nextSelectedPosition = guessNextSelectedPosition(removePosition)
            (pagerAdapter as? MyTemplateAdapter?)
                ?.getItem(nextSelectedPosition)
                ?.apply { isSelected = true }
            val oldItemCount = (pagerAdapter as? MyTemplateAdapter?)?.itemCount ?: 0
            (pagerAdapter as? MyTemplateAdapter?)?.removeAt(removePosition)
                ?.let { pagerAdapter?.notifyItemRemoved(removePosition) }
            if (oldItemCount > 0) {
                // Removing the last page rebinds only the page before it. Otherwise every page
                // from the removed index to the new end is rebound; e.g. old count 5, removing 1
                // rebinds 3 pages starting at 1.
                if (removePosition == oldItemCount - 1) {
                    (pagerAdapter as? MyTemplateAdapter?)
                        ?.notifyItemRangeChanged(removePosition - 1, 1)
                } else {
                    (pagerAdapter as? MyTemplateAdapter?)
                        ?.notifyItemRangeChanged(removePosition, oldItemCount - 1 - removePosition)
                }
            }
        }
    }

    /**
     * Picks the page after the removed one, or the one before it when the last page is removed;
     * e.g. with 4 pages, removing 3 gives 2 and removing 1 gives 2. Returns -1 when one page or
     * none is left, or when the guess falls outside the list.
     */
    private fun guessNextSelectedPosition(removePosition: Int): Int {
        val itemCount = (pagerAdapter as? MyTemplateAdapter?)?.itemCount ?: 0
        if (itemCount <= 1) {
            Log.i(
                TAG,
                "reSelectNextSelectedPosition finished: itemCount = $itemCount"
            )
            return -1
        }
        val bound = itemCount - 1
        val guessPosition = if (removePosition == bound) {
            removePosition - 1
        } else {
            removePosition + 1
        }
        if (guessPosition < 0 || guessPosition > bound) {
            Log.i(
                TAG,
                "reSelectNextSelectedPosition failed: invalid guessPosition. guessPos = $guessPosition, itemCount = $itemCount"
            )
            return -1
        }
        return guessPosition
    }
}
