/*
 * Shows a pager of 10000 virtual pages, each holding a 7-column grid of colour swatches, and keeps
 * a second "light" pager on the same page. Only two colour adapters exist: one backs every even
 * page and the other every odd page, so neighbouring pages always show different data. Paging
 * starts at 5000 so the user can move either way. To switch page, the code first loads colour data
 * into the adapter that backs the destination page's parity, rebinds that page, and then moves
 * both pagers. It uses the colour pager's current item to decide which adapter to refresh.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.FontFilterSelectInfo
import com.miui.keyguard.editor.view.FontColorSelectItemCallback
import com.miui.keyguard.editor.view.FontFilterViewStatus

class FontFilterColorViewPagerAdapter(
    private val context: Context,
    private val colorViewPager: ViewPager2,
    private val lightViewPager: ViewPager2,
    private val fontFilterData: FontFilter,
    private val currentSelectFilter: FontFilterSelectInfo,
    private val filterViewStatus: FontFilterViewStatus,
    private val listener: FontColorSelectItemCallback
) : RecyclerView.Adapter<FilterColorViewPagerViewHolder>() {

    companion object {
        private const val TAG = "FontFilterColorViewPagerAdapter"
    }

    private var lastPosition = 0
    /**
     * Backs every even page. It starts with the colours of the selected filter type within the
     * selected target group.
     */
    private var evenColorAdapter =
        FontFilterColorAdapter(
            fontFilterData.filterGroups[currentSelectFilter.targetIndex]
            [currentSelectFilter.getCurrentFilterTypeIndex()].colorData,
            currentSelectFilter,
            filterViewStatus,
            listener,
            context
        )
    /**
     * Backs every odd page. It starts from the same colour data as the even adapter, and the two
     * only diverge once a page switch loads new data.
     */
    private var oddColorAdapter =
        FontFilterColorAdapter(
            fontFilterData.filterGroups[currentSelectFilter.targetIndex]
            [currentSelectFilter.getCurrentFilterTypeIndex()].colorData,
            currentSelectFilter,
            filterViewStatus,
            listener,
            context
        )

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FilterColorViewPagerViewHolder {
        val viewHolder = FilterColorViewPagerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.kg_color_view_pager_item, parent, false)
        )
        return viewHolder
    }

    override fun onBindViewHolder(holder: FilterColorViewPagerViewHolder, position: Int) {
        val itemView = holder.itemView
        val colorRecyclerView = itemView.findViewById<RecyclerView>(R.id.color_list)
        // Holders are recycled, so the 7-column grid is created only the first time a holder is
        // bound.
        if (colorRecyclerView.layoutManager == null) {
            colorRecyclerView.layoutManager = GridLayoutManager(
                itemView.context,
                7
            )
        }

        Log.d(TAG, "onBindViewHolder: ")
        // Page parity picks the shared adapter. Only the visible page forces a full refresh, so it
        // shows data loaded by setColorData.
        if (position % 2 == 0) {
            if (lastPosition != position) {
                lastPosition = position
            }
            colorRecyclerView.adapter = evenColorAdapter
            if (position == colorViewPager.currentItem) evenColorAdapter.notifyDataSetChanged()
        } else {
            colorRecyclerView.adapter = oddColorAdapter
            if (position == colorViewPager.currentItem) oddColorAdapter.notifyDataSetChanged()
        }
    }

    fun initViewPager() {
        // Page 5000 is the middle of the 10000 pages, which leaves room to page backward and
        // forward. Passing false jumps there without animation.
        colorViewPager.setCurrentItem(5000, false)
    }

    /**
     * Moves one page in the direction of the filter type change. For example, with the current
     * item at 5000, filter type index 2 and position 1, the target is 5001. That page is odd, so
     * the odd adapter receives type 2's colours.
     */
    fun toNextFilterPager(position: Int) {
        val filterTypeSize =
            fontFilterData.filterGroups[currentSelectFilter.targetIndex].size
        val filterTypeIndex = currentSelectFilter.getCurrentFilterTypeIndex()
        if (filterTypeIndex < 0 || filterTypeIndex >= filterTypeSize || filterTypeIndex == colorViewPager.currentItem) {
            Log.d(
                TAG,
                "toNextPager: error position=$filterTypeIndex filterTypeSize=$filterTypeSize " +
                        "${filterTypeIndex == colorViewPager.currentItem}"
            )
            return
        }
        // Moving forward wraps from 9999 to 0. Moving backward stops at 0.
        val targetIndex = if (filterTypeIndex > position) {
            (colorViewPager.currentItem + 1) % 10000
        } else {
            (colorViewPager.currentItem - 1).coerceAtLeast(0)
        }
        // The destination page has the opposite parity to the current one, so loading only its
        // adapter leaves the outgoing page's colours intact during the swipe.
        if (targetIndex % 2 == 0) {
            evenColorAdapter.setColorData(
                fontFilterData.filterGroups
                    [currentSelectFilter.targetIndex][filterTypeIndex].colorData
            )
            evenColorAdapter.isSelectChanged = true
        } else {
            oddColorAdapter.setColorData(
                fontFilterData.filterGroups
                    [currentSelectFilter.targetIndex][filterTypeIndex].colorData
            )
            oddColorAdapter.isSelectChanged = true
        }

        // Rebinds the target page, which reattaches the freshly loaded adapter before the pager
        // scrolls to it.
        notifyItemChanged(targetIndex)
        colorViewPager.setCurrentItem(targetIndex)
        // Keeps the light pager on the same index as the colour pager.
        lightViewPager.setCurrentItem(targetIndex)
    }

    /**
     * Advances one page without changing the filter type, reloading the current type's colours
     * into the destination page's adapter.
     */
    fun toNextTargetPager(isPrevious: Boolean) {
        val targetIndex = if (isPrevious) {
            (colorViewPager.currentItem - 1).coerceAtLeast(0)
        } else {
            (colorViewPager.currentItem + 1) % 10000
        }
        if (targetIndex % 2 == 0) {
            evenColorAdapter.setColorData(
                fontFilterData.filterGroups
                    [currentSelectFilter.targetIndex]
                    [currentSelectFilter.getCurrentFilterTypeIndex()].colorData
            )
            evenColorAdapter.isSelectChanged = true
        } else {
            oddColorAdapter.setColorData(
                fontFilterData.filterGroups
                    [currentSelectFilter.targetIndex]
                    [currentSelectFilter.getCurrentFilterTypeIndex()].colorData
            )
            oddColorAdapter.isSelectChanged = true
        }
        notifyItemChanged(targetIndex)
        colorViewPager.setCurrentItem(targetIndex)
        lightViewPager.setCurrentItem(targetIndex)
    }

    /**
     * The position is an index inside the colour grid, not a pager page. Only the adapter behind
     * the current page is told to change.
     */
    fun updateColorItem(position: Int) {
        if (colorViewPager.currentItem % 2 == 0) {
            evenColorAdapter.notifyItemChanged(position)
        } else {
            oddColorAdapter.notifyItemChanged(position)
        }
    }

    fun updateCurrentColorPage() {
        if (colorViewPager.currentItem % 2 == 0) {
            evenColorAdapter.notifyDataSetChanged()
        } else {
            oddColorAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Pages are virtual: all 10000 share the two colour adapters.
     */
    override fun getItemCount() = 10000
}
