/*
 * Moves ViewPager2 pages toward the centre page by the width they lose to scaling: horizontally
 * through translationX, and vertically through translationY built from two fixed offsets. The
 * inherited scroll state and summed scroll deltas pick the path. At rest a fixed curve over
 * position is applied, and during a drag only whole-number positions snap. While settling, each
 * page's first position and translationY are stored in two maps, and later frames interpolate from
 * them. The maps are emptied whenever the state returns to idle or a new drag starts.
 */
package com.miui.keyguard.editor.homepage.view.transformer

import android.content.Context
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.FloorViewHolder
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

/**
 * Viewpager selected margin callback.
 */
class PagerMarginTransformer constructor(context: Context) : ScrollStateChangedPageTransformer() {
    private val _tag = "Keyguard-Editor-PagerMarginTransformer"
    private var mFloorViewHolder: FloorViewHolder<*>? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null

    private var mHorizontalOffscreenOffset = 0
    private var mVerticalTopOffset = 0
    private var mVerticalBottomOffset = 0
    private val minScale: Float
    /**
     * Fraction of the width a fully shrunk page loses, e.g. 0.2 for minScale 0.8; half of it times
     * the content width is the shrink on one side.
     */
    private val minScaleComplement: Float
    /**
     * Loaded lazily on the first horizontal transform; 0 means not yet loaded, so a resource value
     * that truncates to 0 is read again on every call.
     */
    private var mContainerPadding = 0

    private val halfMinScale: Float

    /**
     * Position each page had on its first settling frame, keyed by the page View; it is filled
     * only in state 2.
     */
    private val mSettlePositionsForPage: MutableMap<View, Float> = LinkedHashMap()
    /**
     * The page's translationY captured on that same first settling frame.
     */
    private val mSettleTranslateForPage: MutableMap<View, Float> = LinkedHashMap()

    init {
        minScale = ResourcesProvider.provideMinScaleForNeighboringItem(context)
        minScaleComplement = 1 - minScale
        halfMinScale = minScale + (1 - minScale) / 2
    }

    /**
     * Horizontal setup: neighbour pages are looked up through the floor holder, and without it,
     * neighbours and their shrink widths count as absent.
     */
    constructor(pager2: ViewPager2, floorViewHolder: FloorViewHolder<*>?, offscreenOffset: Int) : this(pager2.context) {
        mFloorViewHolder = floorViewHolder
        mHorizontalOffscreenOffset = offscreenOffset
        mLayoutManager = pager2.recyclerViewImpl.layoutManager
    }

    /**
     * Vertical setup: the offsets are truncated to whole pixels and become the targets at position
     * -1 (bottom offset) and position 1 (negative top offset).
     */
    constructor(
        context: Context,
        topOffset: Float,
        bottomOffset: Float
    ) : this(context) {
        mVerticalTopOffset = topOffset.toInt()
        mVerticalBottomOffset = bottomOffset.toInt()
        Log.d(_tag, "topOffset = $topOffset, bottomOffset = $bottomOffset")
    }

    /**
     * Pages without a BaseViewHolder tag, without a target content view, or not hosted in a
     * RecyclerView inside a ViewPager2 are left untouched.
     */
    override fun transformPage(page: View, position: Float) {
        val pageHolder = page.getTag(R.id.kg_template_holder)
        if (pageHolder !is BaseViewHolder<*, *>) return

        val contentView = pageHolder.targetContentView ?: return
        val pager = requireViewPager(page) ?: return

        // 0: 水平方向
        if (pager.orientation == 0) {
            transformPageHorizontally(page, contentView, position, pageHolder.layoutPosition)
        } else {
            transformPageVertically(page, position, pageHolder.y)
        }
    }

    /**
     * Idle and drag start both drop the settling snapshots, so the next settling phase records
     * fresh starting points; the super call keeps the inherited state and scroll sums current.
     */
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        when (state) {
            0 -> {
                mSettlePositionsForPage.clear()
                mSettleTranslateForPage.clear()
            }
            1 -> {
                mSettlePositionsForPage.clear()
                mSettleTranslateForPage.clear()
            }
            else -> {
            }
        }
    }

    private fun transformPageHorizontally(
        page: View, contentView: View,
        position: Float, pagePosition: Int
    ) {
        val pageHolder = page.getTag(R.id.kg_template_holder)
        if (pageHolder !is BaseItemViewHolder) {
            Log.w(_tag, "transformPageHorizontally failed: invalid pageHolder.")
            return
        }

        if (mContainerPadding == 0) mContainerPadding = ResourcesProvider.provideTemplateContainerPadding(page.context).toInt()
        val isRtlMode = DeviceUtil.isRtl(page.context)

        // Neighbours are fetched at the holder's x plus and minus one through the floor holder;
        // the casts expect a BaseItemViewHolder or null.
        val currentPosition = pageHolder.x
        val scrollDirection = getHorizontallyScrollDirection()

        val rightView = mFloorViewHolder?.getViewHolder(currentPosition + 1) as BaseItemViewHolder?
        val leftView = mFloorViewHolder?.getViewHolder(currentPosition - 1) as BaseItemViewHolder?

        var adjustPixels = when {
            position < -1 -> {
                -getViewScaleWidth(currentPosition + 1)
            }
            position > 1 -> {
                getViewScaleWidth(currentPosition - 1)
            }
            else -> {
                0f
            }
        }

        var containPadding = 0f

        // Only while neither this page nor either neighbour is selected, the container padding
        // times this page's scale factor is added for direction 1 (positive summed dx) or
        // subtracted for direction 2.
        when (scrollDirection) {
            1 -> { // 向右滑动
                if (rightView?.isSelected != true && !pageHolder.isSelected && leftView?.isSelected != true) {
                    containPadding = mContainerPadding * calculateScaleFactor(position)
                    adjustPixels += containPadding
                }
            }
            2 -> { // 向左滑动
                if (rightView?.isSelected != true && !pageHolder.isSelected && leftView?.isSelected != true) {
                    containPadding = mContainerPadding * calculateScaleFactor(position)
                    adjustPixels -= containPadding
                }
            }
        }

        // Worked example: width 1000, minScale 0.8, padding 20, pager margin 30 and position 1
        // give translateX = 100 + 20 * 0.8 - 30 = 86, so offset is 86 plus adjustPixels, and in
        // LTR translationX is -86, moving the right-hand page toward the centre.
        val translateX = (contentView.width * minScaleComplement / 2 + mContainerPadding * calculateScaleFactor(position)) - ResourcesProvider.provideHorizontalPagerMargin(page.context)
        val offset = translateX * position + adjustPixels

        Log.d(_tag, "item position: $pagePosition position: $position  adjustPixels:$adjustPixels" +
                " scrollDirection$scrollDirection translateX:$translateX  offset:$offset" +
                " currentPosition:$currentPosition" +
                "  contain padding:$containPadding  left select:${leftView?.isSelected}" +
                " right position: ${currentPosition + 1} right select:${rightView?.isSelected}"
        )

        page.translationX = if (isRtlMode) offset else -offset
    }

    /**
     * 得到指定位置的View缩放后单侧减少的宽度
     */
    private fun getViewScaleWidth(position: Int): Float {
        if (position < 0) return 0f
        val pageHolder = mFloorViewHolder?.getViewHolder(position)
        if (pageHolder !is BaseItemViewHolder) return 0f
        val contentView = pageHolder.targetContentView ?: return 0f
        // Uses the neighbour's current scaleX rather than minScale, so it follows whatever scale
        // that item last received: width 1000 at scaleX 0.8 gives 100. Negative indexes, holders
        // of other types and missing content views give 0.
        return pageHolder.itemView.scaleX.let { contentView.width * (1 - it) / 2 }
    }

    private fun transformPageVertically(page: View, position: Float, pagePosition: Int) {
        when (getScrollState()) {
            0 -> setupPageIdleLocation(page, position)
            1 -> setPageFinalLocation(page, position)
            2 -> {
                val mSettlePositionForCurrentPage = mSettlePositionsForPage[page]
                if (mSettlePositionForCurrentPage == null) {
                    mSettlePositionsForPage[page] = position
                }
                val mSettleTranslateForCurrentPage = mSettleTranslateForPage[page]
                if (mSettleTranslateForCurrentPage == null) {
                    mSettleTranslateForPage[page] = page.translationY
                }
                // Both values are read before being stored, so on a page's first settling frame
                // they are null and no translation is applied; only later frames interpolate.
                if (mSettlePositionForCurrentPage != null && mSettleTranslateForCurrentPage != null) {
                    updateSettlingTranslateYByPosition(
                        page,
                        position,
                        mSettlePositionForCurrentPage,
                        mSettleTranslateForCurrentPage,
                        pagePosition
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * 设置垂直方向页面空闲状态位置
     */
    private fun setupPageIdleLocation(page: View, position: Float) {
        // Piecewise linear: 0 at position 0, the bottom offset at -1, minus the top offset at 1,
        // back to 0 at 2, and 0 below -1 or from 2 up; e.g. top offset 40 at position 1.5 gives 40
        // * (1.5 - 2) = -20.
        val translation = when {
            position < -1 -> 0f
            position <= 0 -> -mVerticalBottomOffset * position
            position <= 1 -> -mVerticalTopOffset * position
            position < 2 -> mVerticalTopOffset * (position - 2)
            else -> 0f
        }
        page.translationY = translation
    }

    /**
     * 设置垂直方向页面拖动状态下位于整数位置时的位置
     */
    private fun setPageFinalLocation(page: View, position: Float) {
        // Matches the idle curve at whole positions from -2 to 2; a fractional position during a
        // drag yields null and keeps its current translationY.
        val translation = when (position) {
            -2f, 0f, 2f -> 0f
            -1f -> mVerticalBottomOffset.toFloat()
            1f -> -mVerticalTopOffset.toFloat()
            else -> null
        }
        translation?.let {
            page.translationY = it
        }
    }

    /**
     * 更新垂直方向页面惯性滑动中的translateY
     */
    @Suppress("UNUSED_PARAMETER")
    private fun updateSettlingTranslateYByPosition(
        page: View, position: Float, mSettlePositionForCurrentPage: Float,
        mSettleTranslateForCurrentPage: Float, pagePosition: Int
    ) {
        // Whole positions get their idle values directly. Inside each interval a fraction measured
        // from the stored settle position blends the stored translationY toward the idle value at
        // the interval end, with the lower end for direction 1 (positive summed dy) and the upper
        // end for direction 2. A null from the helpers, when summed dy is 0, leaves translationY
        // unchanged.
        val translation = when {
            position <= -2 -> 0f
            position < -1 -> calculateFractionInMinus21(position, mSettlePositionForCurrentPage)?.let { fraction ->
                calculateTranslateInMinus21(page, mSettleTranslateForCurrentPage, fraction)
            }
            position == -1f -> mVerticalBottomOffset.toFloat()
            position < 0 -> calculateFractionInMinus10(position, mSettlePositionForCurrentPage)?.let { fraction ->
                calculateTranslateInMinus10(page, mSettleTranslateForCurrentPage, fraction)
            }
            position == 0f -> 0f
            position < 1 -> calculateFractionIn01(position, mSettlePositionForCurrentPage)?.let { fraction ->
                calculateTranslateIn01(page, mSettleTranslateForCurrentPage, fraction)
            }
            position == 1f -> -mVerticalTopOffset.toFloat()
            position < 2 -> calculateFractionIn12(position, mSettlePositionForCurrentPage)?.let { fraction ->
                calculateTranslateIn12(page, mSettleTranslateForCurrentPage, fraction)
            }
            else -> 0f
        }

        translation?.let { page.translationY = it }
    }

    /**
     * Positions on the far side of the snapshot clamp to it (1 for direction 1, 0 for direction
     * 2), and the translate helper then returns the stored translation unchanged.
     */
    private fun calculateFractionInMinus21(currentPosition: Float, settlePosition: Float): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> {
                if (currentPosition >= settlePosition) {
                    1f
                } else 1f - (settlePosition - currentPosition) / (settlePosition + 2)
            }
            2 -> {
                if (currentPosition <= settlePosition) {
                    0f
                } else (currentPosition - settlePosition) / (-1 - settlePosition)
            }
            else -> null
        }
    }

    /**
     * Direction 1 reaches 0 at fraction 0 (position -2); direction 2 reaches the bottom offset at
     * fraction 1 (position -1).
     */
    private fun calculateTranslateInMinus21(
        @Suppress("UNUSED_PARAMETER") page: View,
        settleTranslate: Float,
        fraction: Float
    ): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> settleTranslate + (1f - fraction) * -settleTranslate
            2 -> settleTranslate + fraction * (mVerticalBottomOffset - settleTranslate)
            else -> null
        }
    }

    /**
     * Direction 1 runs from 0 at the snapshot to 1 at position -1, and direction 2 from 1 at the
     * snapshot to 0 at position 0; positions past the snapshot clamp to it.
     */
    private fun calculateFractionInMinus10(currentPosition: Float, settlePosition: Float): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> {
                if (currentPosition >= settlePosition) {
                    0f
                } else (settlePosition - currentPosition) / (settlePosition + 1)
            }
            2 -> {
                if (currentPosition <= settlePosition) {
                    1f
                } else 1f - (currentPosition - settlePosition) / -settlePosition
            }
            else -> null
        }
    }

    private fun calculateTranslateInMinus10(
        @Suppress("UNUSED_PARAMETER") page: View,
        settleTranslate: Float,
        fraction: Float
    ): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> settleTranslate + fraction * (mVerticalBottomOffset - settleTranslate)
            2 -> settleTranslate + (1f - fraction) * -settleTranslate
            else -> null
        }
    }

    /**
     * Same convention as the -2..-1 pair: direction 1 runs from 1 at the snapshot to 0 at position
     * 0, and direction 2 from 0 at the snapshot to 1 at position 1.
     */
    private fun calculateFractionIn01(currentPosition: Float, settlePosition: Float): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> {
                when {
                    currentPosition >= settlePosition -> 1f
                    else -> 1f - (settlePosition - currentPosition) / settlePosition
                }
            }
            2 -> {
                when {
                    currentPosition <= settlePosition -> 0f
                    else -> (currentPosition - settlePosition) / (1 - settlePosition)
                }
            }
            else -> null
        }
    }

    /**
     * Direction 1 ends at 0 for position 0; direction 2 ends at minus the top offset for position
     * 1.
     */
    private fun calculateTranslateIn01(
        @Suppress("UNUSED_PARAMETER") page: View,
        settleTranslate: Float,
        fraction: Float
    ): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> settleTranslate + (1f - fraction) * -settleTranslate
            2 -> settleTranslate + fraction * (-mVerticalTopOffset - settleTranslate)
            else -> null
        }
    }

    /**
     * Same convention as the -1..0 pair. Worked example: top offset 40, snapshot at 1.6 with
     * translationY -16, direction 1, position 1.3 gives fraction 0.3 / 0.6 = 0.5, and then -16 +
     * 0.5 * (-40 + 16) = -28, the idle value at 1.3.
     */
    private fun calculateFractionIn12(currentPosition: Float, settlePosition: Float): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> {
                if (currentPosition >= settlePosition) {
                    0f
                } else (settlePosition - currentPosition) / (settlePosition - 1)
            }
            2 -> {
                if (currentPosition <= settlePosition) {
                    1f
                } else 1f - (currentPosition - settlePosition) / (2 - settlePosition)
            }
            else -> null
        }
    }

    private fun calculateTranslateIn12(
        @Suppress("UNUSED_PARAMETER") page: View,
        settleTranslate: Float,
        fraction: Float
    ): Float? {
        return when (getVerticallyScrollDirection()) {
            1 -> settleTranslate + fraction * (-mVerticalTopOffset - settleTranslate)
            2 -> settleTranslate + (1f - fraction) * -settleTranslate
            else -> null
        }
    }

    /**
     * 计算缩放比例
     */
    private fun calculateScaleFactor(position: Float): Float {
        // Same linear scale as HorizontalScaleTransformer: 1 at position 0 and minScale at ±1 and
        // beyond; e.g. minScale 0.8 at 0.25 gives 0.95.
        return when {
            position < -1 || position > 1 -> minScale
            position < 0 -> minScale + (1 + position) * (1 - minScale)
            else -> minScale + (1 - position) * (1 - minScale)
        }
    }

    /**
     * 获取页面所在的ViewPager2
     */
    private fun requireViewPager(page: View): ViewPager2? {
        val parent = page.parent
        val parentParent = parent.parent
        // A pager is returned only when the page sits directly in a RecyclerView whose own parent
        // is a ViewPager2.
        return if (parent is RecyclerView && parentParent is ViewPager2) parentParent else null
    }
}
