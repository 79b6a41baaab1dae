/*
 * Supplies the outer list of floors, where each row is a horizontal DampViewPager2 plus a title
 * view inside either a SpringLayout or a TouchLayout, depending on the item type. Each floor's id
 * comes from its floor number, and that id keys a map of inner layout-manager states.
 * onViewRecycled stores a state when a row is recycled, and the full onBindViewHolder restores it
 * when a row with that id is bound again, so a floor keeps its horizontal position across
 * recycling. Payload binds skip that restore and only pass the payloads on to the holder.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.Context
import android.os.Parcelable
import android.util.LongSparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.homepage.view.generator.TitleViewFactory
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.homepage.view.viewpager.SpringLayout
import com.miui.keyguard.editor.homepage.view.viewpager.TouchLayout
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

class FloorAdapter : BaseAdapter<FloorItemBean, CrossViewPagerCallback>(1) {

    // Saved layout state of each floor's inner pager, keyed by floor id
    private val floorRVStates = LongSparseArray<Parcelable>()

    /**
     * A missing item reports -1, which createMyViewHolder handles in its else branch like any type
     * other than 1.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.itemType ?: -1.toInt()
    }

    /**
     * Every pager made here writes the same shared DampViewPager2.isSliding flag, so the flag
     * reflects whichever pager last changed scroll state: true while dragging or settling, false
     * once idle.
     */
    private fun createDampViewPager(context: Context): DampViewPager2 {
        return DampViewPager2(context).apply {
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    DampViewPager2.isSliding = state == ViewPager2.SCROLL_STATE_DRAGGING ||
                            state == ViewPager2.SCROLL_STATE_SETTLING
                }
            })
        }
    }

    override fun createMyViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<FloorItemBean, CrossViewPagerCallback> {
        val factoryParams = FactoryParams(false)
        // Lazy, so the title factory is built only when a branch first asks for it; both branches
        // do, once per created holder.
        val viewFactory = lazy {
            TitleViewFactory(parent.context)
        }

        return when (viewType) {
            // Type 1 gets a pager whose fixed height comes from the template container size,
            // wrapped in a SpringLayout and bound to MyFloorViewHolder.
            1 -> {
                val viewPager = createDampViewPager(parent.context).apply {
                    val lp = FrameLayout.LayoutParams(
                        ResourcesProvider.provideTemplateContainerWidth(parent.context).toInt(),
                        ResourcesProvider.provideTemplateContainerHeight(
                            parent.context,
                            factoryParams
                        ).toInt()
                    )
                    lp.gravity = Gravity.CENTER_HORIZONTAL
                    lp.topMargin = parent.resources.getDimensionPixelSize(
                        R.dimen.kg_main_internal_pager_margin_top
                    )
                    this.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                    // With clipping off, pages that the holder's transformers shift or scale can
                    // draw outside the pager's bounds.
                    this.clipChildren = false
                    layoutParams = lp
                }

                val floatLayout =
                    SpringLayout(parent.context).apply {
                        this.clipChildren = false
                        this.layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // The pager is added before the title view, so the title draws on top
                        // wherever the two overlap.
                        addView(viewPager)
                        addView(viewFactory.value.create())
                        // Only the container itself is left out of accessibility; its children
                        // remain reachable.
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }

                MyFloorViewHolder(floatLayout, viewPager)
            }

            else -> {
                // Any other type, including -1, gets a pager whose height wraps its content,
                // wrapped in a TouchLayout and bound to PreviewFloorViewHolder.
                val viewPager = createDampViewPager(parent.context).apply {
                    val lp = FrameLayout.LayoutParams(
                        ResourcesProvider.provideTemplateContainerWidth(parent.context).toInt(),
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    lp.gravity = Gravity.CENTER_HORIZONTAL
                    lp.topMargin =
                        parent.resources.getDimensionPixelSize(
                            R.dimen.kg_main_internal_pager_margin_top
                        )
                    this.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                    this.clipChildren = false
                    layoutParams = lp
                }
                val floatLayout = TouchLayout(parent.context).apply {
                    this.clipChildren = false
                    this.layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    addView(viewPager)
                    addView(viewFactory.value.create())
                    // init() is called only after both children have been added.
                    init()
                }
                PreviewFloorViewHolder(floatLayout, viewPager)
            }
        }
    }

    /**
     * The floor number doubles as the key for floorRVStates, so two items with the same floor
     * share one saved state.
     */
    override fun getItemId(position: Int): Long {
        return mData[position].floor.toLong()
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<FloorItemBean, CrossViewPagerCallback>,
        position: Int
    ) {
        // Base binding runs first; then the saved layout state for this holder's id, if there is
        // one, is applied to the inner pager's RecyclerView.
        super.onBindViewHolder(holder, position)
        (holder as? FloorViewHolder<*>)?.let {
            floorRVStates[it.itemId]?.let { state ->
                it.viewPager.recyclerViewImpl.layoutManager?.onRestoreInstanceState(state)
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder<FloorItemBean, CrossViewPagerCallback>) {
        super.onViewRecycled(holder)
        if (holder is FloorViewHolder<*>) {
            // Saved before the holder is reused, so the next full bind of the same floor id can
            // restore it; a null state leaves any earlier entry in place.
            holder.viewPager.recyclerViewImpl.layoutManager?.onSaveInstanceState()?.let {
                floorRVStates.put(holder.itemId, it)
            }
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<FloorItemBean, CrossViewPagerCallback>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, which also restores the saved state;
        // otherwise only the holder's payload-aware bind runs, with no restore.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            holder.onViewHolderBound(getItem(position), position, payloads)
        }
    }
}
