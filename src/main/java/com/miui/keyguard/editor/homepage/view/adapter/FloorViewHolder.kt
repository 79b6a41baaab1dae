/*
 * Binds one floor row: it hands the floor's template items to an inner pager adapter, restores the
 * remembered page, sets the title, and reports scroll and selection changes of its DampViewPager2
 * to the shared callback along with its y value. Page changes flow back into the bound
 * FloorItemBean through selectPosition, which selectTargetPosition reads on the next bind. The
 * pager receives margin, scale and alpha transformers once at creation, and onPageTransformed
 * forwards transform progress to the selected page's holder. pagerAdapter starts null here; until
 * it is assigned, binding data, item lookups and selection toggles have no effect.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.util.TitleDescController
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.transformer.HorizontalScaleTransformer
import com.miui.keyguard.editor.homepage.view.transformer.PagerAlphaTransformer
import com.miui.keyguard.editor.homepage.view.transformer.PagerMarginTransformer
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.homepage.view.viewpager.ScrollHelper
import com.miui.keyguard.editor.view.viewpager2.CompositePageTransformer
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

open class FloorViewHolder<AdapterType>(container: ViewGroup, pager2: DampViewPager2) :
    BaseViewHolder<FloorItemBean, CrossViewPagerCallback>(container) where AdapterType : BaseAdapter<TemplateItemBean, CrossViewPagerCallback> {

    private val TAG = "Keyguard-Editor-FloorViewHolder"

    override val targetContentView: View
        get() = viewPager

    private var isFloorSelected = false

    val viewPager: DampViewPager2 = pager2

    protected var pagerAdapter: BaseAdapter<TemplateItemBean, CrossViewPagerCallback>? = null

    val titleController = TitleDescController(container)

    /**
     * Relies on ViewPager2 keeping its RecyclerView as child 0; if that differs, the cast throws,
     * which getViewHolder and onPageTransformed catch and log.
     */
    private val recyclerViewInViewPager: RecyclerView by lazy {
        viewPager.getChildAt(0) as RecyclerView
    }

    /**
     * Holds the last state from onPageScrollStateChanged, so onPageSelected can also pass the
     * scroll state in effect when a page is selected.
     */
    private var scrollState: Int = 0

    /**
     * Flags the template at this pager position and asks the inner adapter to rebind just that
     * page; a position with no item is ignored.
     */
    fun setFloorSelectItem(position: Int, isSelected: Boolean) {
        Log.i(TAG, "position:${position} isSelected:${isSelected}")
        val item = getItem(position)
        if (item != null) {
            item.isSelected = isSelected
            pagerAdapter?.notifyItemChanged(position)
        }
    }

    override fun onViewHolderCreated(itemView: View) {
        viewPager.apply {
            // Keeps one page alive on each side of the current page.
            offscreenPageLimit = 1
            registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    this@FloorViewHolder.scrollState = state
                    // Any state other than idle, whether dragging or settling, counts as scrolling
                    // for ScrollHelper.
                    ScrollHelper.setInScroll(state != ViewPager2.SCROLL_STATE_IDLE)
                    this@FloorViewHolder.callback?.onPageScrollStateChanged(
                        0,
                        this@FloorViewHolder.viewPager.currentItem,
                        this@FloorViewHolder.y,
                        state
                    )
                }

                override fun onPageSelected(position: Int) {
                    // Storing the page in the bean lets a later bind of the same item return to it
                    // through selectTargetPosition.
                    this@FloorViewHolder.itemData?.selectPosition = position
                    this@FloorViewHolder.callback?.onPageSelected(
                        0,
                        position,
                        this@FloorViewHolder.y,
                        this@FloorViewHolder.scrollState
                    )
                }
            })
            // The transformers are added in this order: margin, then scale, then alpha.
            val transformer = CompositePageTransformer()
            val offset = ResourcesProvider.provideHorizontalPagerOffscreenOffset(context)
            transformer.addTransformer(
                PagerMarginTransformer(viewPager, this@FloorViewHolder, offset.toInt())
                    .apply { attachViewPager2(this@FloorViewHolder.viewPager) }
            )
            transformer.addTransformer(HorizontalScaleTransformer(context))
            val alphaTransformer = PagerAlphaTransformer(0)
            // The alpha transformer is registered as a page-change callback and also added to the
            // composite, so it receives both kinds of updates.
            registerOnPageChangeCallback(alphaTransformer)
            transformer.addTransformer(alphaTransformer)
            setPageTransformer(transformer)
        }
    }

    override fun onViewHolderBound(bean: FloorItemBean?, position: Int) {
        super.onViewHolderBound(bean, position)
        val items = bean?.items
        // With no items the bind stops early, so the inner adapter keeps its old data and the
        // title is not updated.
        if (items.isNullOrEmpty()) {
            Log.w(TAG, "onViewHolderBound failed: items is empty")
            return
        }
        pagerAdapter?.let {
            // Data is set and the adapter notified before selectTargetPosition, so the target
            // index is checked against the new item count.
            it.setY(y)
            it.setData(items)
            it.notifyDataSetChanged()
            selectTargetPosition(bean)
        }
        bean?.title?.let {
            titleController.setTitle(it)
        }
    }

    /**
     * For example, selectPosition 2 with 3 items passes 2 <= 2 and jumps straight to page 2
     * without animation, while selectPosition 3 or the default -1 leaves the current page
     * unchanged.
     */
    protected open fun selectTargetPosition(bean: FloorItemBean?) {
        val targetPosition = bean?.selectPosition ?: -1
        val size = bean?.items?.size ?: 0
        if (targetPosition >= 0 && targetPosition <= size - 1) {
            viewPager.setCurrentItem(targetPosition, false)
        }
    }

    override fun onPageTransformed(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Float,
        pageSize: Int
    ) {
        try {
            // Only the currently selected page receives the transform progress; other pages, and
            // holders that are not BaseItemViewHolder, get nothing.
            val vh = recyclerViewInViewPager.findViewHolderForAdapterPosition(selectedPosition)
            if (vh is BaseItemViewHolder) {
                vh.onPageTransformed(position, positionOffset, positionOffsetPixels, pageSize)
            }
        } catch (e: Exception) {
            Log.e(TAG, "onPositionOffsetChanged error: $e")
        }
    }

    fun getLayoutManager() = recyclerViewInViewPager.layoutManager

    val selectedPosition: Int
        get() = viewPager.currentItem

    val selectedItem: TemplateItemBean?
        get() {
            return getItem(selectedPosition)
        }

    fun getItem(position: Int): TemplateItemBean? {
        return pagerAdapter?.getItem(position)
    }

    /**
     * Returns null both when no holder is laid out at that position and when the lookup throws.
     */
    fun getViewHolder(position: Int): RecyclerView.ViewHolder? {
        return try {
            recyclerViewInViewPager.findViewHolderForAdapterPosition(position)
        } catch (e: Exception) {
            Log.e(TAG, "getViewHolder error: $e")
            null
        }
    }

    /**
     * Horizontal scrolling of the pager is enabled only while this floor is the selected one.
     */
    open fun setFloorSelected(isFloorSelected: Boolean) {
        this.isFloorSelected = isFloorSelected
        viewPager.setCanScroll(isFloorSelected)
    }

}
