/*
 * Base for page transformers that also need the pager's scroll state and drag direction.
 * attachViewPager2 registers this object as a page-change callback and adds a scroll listener that
 * sums dx and dy. Until it is called, the state stays 0 and no direction is reported.
 */
package com.miui.keyguard.editor.homepage.view.transformer

import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

abstract class ScrollStateChangedPageTransformer : ViewPager2.OnPageChangeCallback(), ViewPager2.PageTransformer {
    private var pageScrollState = 0
    private var totalDx = 0
    private var totalDy = 0

    /** 为ViewPager2注册回调和滑动监听 */
    fun attachViewPager2(viewPager2: ViewPager2) {
        viewPager2.registerOnPageChangeCallback(this)
        viewPager2.recyclerViewImpl?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalDx += dx
                totalDy += dy
            }
        })
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        pageScrollState = state
        // 空闲或开始拖动时重置累计滑动距离
        if (state == 0 || state == 1) {
            totalDx = 0
            totalDy = 0
        }
    }

    fun getScrollState(): Int {
        return pageScrollState
    }

    /**
     * Only the sign of the sum since the last reset counts: 1 for positive, 2 for negative, 0 when
     * movements cancel or none arrived.
     */
    fun getHorizontallyScrollDirection(): Int {
        return when {
            totalDx > 0 -> 1 // 向右滑动
            totalDx < 0 -> 2 // 向左滑动
            else -> 0
        }
    }

    fun getVerticallyScrollDirection(): Int {
        return when {
            totalDy > 0 -> 1
            totalDy < 0 -> 2
            else -> 0
        }
    }
}
