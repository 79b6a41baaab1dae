/*
 * Tracks how a ViewPager2 scrolls, using listeners on its inner RecyclerView and on the pager
 * itself, and uses that to predict which page a drag will snap to. Scroll deltas along the pager's
 * orientation add up to a running offset, and the sign of that offset against the drag-start
 * offset sets the direction. A pre-fling hook stores the offset at release, and page-state changes
 * reset or seed this state. attachToViewPager2 must run first to register the listeners, and each
 * event is also passed on to the optional ScrollCallback.
 */
package com.miui.keyguard.editor.homepage.view.viewpager

import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.view.viewpager2.ViewPager2
import kotlin.math.abs

class ScrollHelper {
    private var viewPager2: ViewPager2? = null

    private var onScrollListener: RecyclerView.OnScrollListener? = null
    private var onPageChangedListener: ViewPager2.OnPageChangeCallback? = null
    private var onFlingListener: RecyclerView.OnFlingListener? = null
    private var onPreFlingListener: ViewPager2.OnPreFlingListener? = null

    // 滚动总偏移
    private var totalOffset = 0

    // ViewPager开始拖动时view的起始位置
    private var startDragPositionOffsetPixels = -1

    // ViewPager结束滚动到静止时view的起始位置
    private var settlePositionOffsetPixels = -1

    // ViewPager开始拖动时与child view距离最近的view
    var startDragClosestChildPosition = -1
        private set

    // ViewPager的滚动方向，停顿 左 右
    private var scrollDirection = 0

    /**
     * Stays 0 until onViewPager2Attached finds a context, and while it is 0 any nonzero drag
     * distance counts as past the slop.
     */
    private var touchSlop = 0


    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null


    /**
     * Copied from the pager only in attachToViewPager2, so reset keeps the old value; onScrolled
     * uses it to pick dy or dx and logs an error for any other value.
     */
    var orientation: Int = -1
        private set

    // 滚动回调
    private var scrollCallback: ScrollCallback? = null

    /**
     * Must be called before anything else here takes effect, because listeners are registered only
     * through onViewPager2Attached.
     */
    fun attachToViewPager2(viewPager2: ViewPager2) {
        this.viewPager2 = viewPager2
        orientation = viewPager2.orientation
        onViewPager2Attached()
    }

    /**
     * Clears the drag bookkeeping and registers all listeners again; the attached pager and the
     * orientation stay as they were.
     */
    fun reset() {
        totalOffset = 0
        startDragPositionOffsetPixels = -1
        startDragClosestChildPosition = -1
        settlePositionOffsetPixels = -1
        scrollDirection = 0
        onViewPager2Attached()
    }

    /**
     * Listeners read this field each time an event fires, so it can be set or cleared before or
     * after attaching.
     */
    fun setPageScrollCallback(scrollCallback: ScrollCallback?) {
        this.scrollCallback = scrollCallback
    }

    /**
     * Each old listener is removed from the current recycler view or pager before a new one is
     * created, so a second call from reset does not register duplicates on the same views.
     */
    private fun onViewPager2Attached() {
        val recyclerView = viewPager2?.recyclerViewImpl

        // 监听 RecyclerView 的滚动事件，累计滚动偏移并计算滚动方向
        if (onScrollListener != null && recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener!!)
        }
        onScrollListener = object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                when (orientation) {
                    ViewPager2.ORIENTATION_HORIZONTAL, ViewPager2.ORIENTATION_VERTICAL -> {
                        val offset = if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
                            dy
                        } else {
                            dx
                        }
                        // Example: with a drag-start offset of 0, deltas of 30 and then -50 give a
                        // total of 30 (forward) and then -20 (backward).
                        totalOffset += offset
                        // The direction reuses the scroll-state constants: DRAGGING marks a
                        // positive net offset since drag start, SETTLING a negative one and IDLE
                        // none.
                        scrollDirection = when {
                            totalOffset - startDragPositionOffsetPixels > 0 -> ViewPager2.SCROLL_STATE_DRAGGING
                            totalOffset - startDragPositionOffsetPixels < 0 -> ViewPager2.SCROLL_STATE_SETTLING
                            else -> ViewPager2.SCROLL_STATE_IDLE
                        }
                        // Passes the raw dx and dy together with the running total, whatever the
                        // orientation is.
                        scrollCallback?.onPageScrolled(dx, dy, totalOffset)
                    }

                    else -> {
                        Log.e(TAG, "onViewPager2Attached#onScrolled skipped: invalid orientation: $orientation")
                    }
                }

            }
        }
        recyclerView?.addOnScrollListener(onScrollListener!!)

        // fling 开始前记录当前的滚动偏移
        if (onPreFlingListener != null && recyclerView != null) {
            recyclerView.removePreFlingListener(onPreFlingListener!!)
        }
        // Snapshot of the offset when the finger lifts into a fling; dragDistance measures from
        // drag start up to this point.
        onPreFlingListener = ViewPager2.OnPreFlingListener { _, _ ->
            settlePositionOffsetPixels = totalOffset
        }
        recyclerView?.addPreFlingListener(onPreFlingListener!!)

        if (onFlingListener != null && recyclerView != null) {
            recyclerView.removeFlingListener(onFlingListener!!)
        }
        onFlingListener = object: RecyclerView.OnFlingListener() {
            // Returning false reports the fling as not handled, so the callback only observes it.
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                scrollCallback?.onFling(velocityX, velocityY)
                return false
            }
        }
        recyclerView?.addFlingListener(onFlingListener!!)


        // 监听页面滚动状态与选中页
        if (onPageChangedListener != null && viewPager2 != null) {
            viewPager2!!.unregisterOnPageChangeCallback(onPageChangedListener!!)
        }
        onPageChangedListener = object : ViewPager2.OnPageChangeCallback() {
            // 滚动状态
            // SCROLL_STATE_DRAGGING
            // SCROLL_STATE_IDLE
            // SCROLL_STATE_SETTLING
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when(state) {
                    // Idle ends the gesture and returns all tracking to its resting values, with
                    // the drag-start and settle offsets at 0 rather than -1.
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        totalOffset = 0
                        startDragPositionOffsetPixels = 0
                        scrollDirection = ViewPager2.SCROLL_STATE_IDLE
                        settlePositionOffsetPixels = 0
                        startDragClosestChildPosition = -1
                    }
                    // A new drag restarts counting from 0, so the start offset is 0 at this point,
                    // and records the page nearest the centre for the closest-child prediction.
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        totalOffset = 0
                        startDragPositionOffsetPixels = totalOffset
                        startDragClosestChildPosition = findClosestChildViewIndex()
                        Log.i(TAG, "start drag ~ closest child index is $startDragClosestChildPosition")
                    }
                }
                // Settling matches no branch and changes nothing, so offsets keep adding up until
                // idle; the state is passed on in every case after the bookkeeping.
                scrollCallback?.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                scrollCallback?.onPageSelectChanged(position)
            }
        }
        viewPager2?.registerOnPageChangeCallback(onPageChangedListener!!)

        // Returns early without setting a slop when the pager or its context is missing; all
        // listeners are registered before this point.
        touchSlop = ViewConfiguration.get(viewPager2?.context ?: return).scaledTouchSlop
    }

    /**
     * Positive when content moved forward between drag start and the pre-fling snapshot; if
     * neither has been recorded, both are -1 and the distance is 0.
     */
    private val dragDistance: Int
        /**
         * 获取拖动距离
         */
        get() {
            Log.i(TAG, "settlePixels = $settlePositionOffsetPixels, dragPixels = $startDragPositionOffsetPixels")
            return settlePositionOffsetPixels - startDragPositionOffsetPixels
        }

    private val dragDistanceValue: Int
        /**
         * 获取拖动距离，并以绝对值返回
         */
        get() = abs(dragDistance)

    /**
     * 拖动距离是否超过 touchSlop
     */
    fun isOverlayScrollVertically(): Boolean {
        // Example: a slop of 8 and a drag distance of -12 give 12 > 8, so true; the settle side
        // comes from the pre-fling hook, or is 0 after idle.
        return dragDistanceValue > touchSlop
    }

    /**
     * 获取滑动方向
     *    0 -> 静止
     *    1 -> 正向
     *    2 -> 反向
     */
    private fun getScrollDirection(): Int {
        return scrollDirection
    }

    /**
     * 预测ViewPager最终需要滑动的position，根据传入的position与滑动方向
     */
    fun predictSnapTargetPosition(position: Int, layoutManager: RecyclerView.LayoutManager): Int {
        // Moves one page in the drag direction only when the drag is past the slop, kept within
        // the list: with itemCount 5, position 3 forward gives 4, position 4 forward stays 4 and
        // position 0 backward stays 0. An idle direction takes the backward branch.
        val overlayScrollVertically = isOverlayScrollVertically()
        val forwardDirection = getScrollDirection() == ViewPager2.SCROLL_STATE_DRAGGING
        val itemCount = layoutManager.itemCount
        Log.i(TAG,
            "predictSnapTargetPosition -> overlayScrollVertically: $overlayScrollVertically, " +
                    "forwardDirection: $forwardDirection, itemCount: $itemCount")
        var currentPosition = position
        if (forwardDirection && overlayScrollVertically) {
            currentPosition = position + 1
            if (currentPosition < itemCount) {
                return currentPosition
            }
        }
        if (!forwardDirection && overlayScrollVertically) {
            currentPosition = position - 1
            if (currentPosition >= 0) {
                return currentPosition
            }
        }
        return position
    }

    /**
     * 预测ViewPager最终需要滑动的position，根据开始拖动时最近的child与滑动方向
     */
    fun predictSnapTargetPosition(layoutManager: RecyclerView.LayoutManager): Int {
        val overlayScrollVertically = isOverlayScrollVertically()
        val forwardDirection = getScrollDirection() == ViewPager2.SCROLL_STATE_DRAGGING
        val itemCount = layoutManager.itemCount
        // Same rule as the other overload but based on the child nearest the centre at drag start;
        // if none was found this is -1, so a forward prediction past the slop gives 0 and a
        // backward one gives -1.
        val closestIndex = startDragClosestChildPosition
        Log.i(TAG,
            "predictSnapTargetPosition -> overlayScrollVertically: $overlayScrollVertically, " +
                    ", forwardDirection: $forwardDirection, " +
                    ",, itemCount: $itemCount, closestIndex: $closestIndex")
        var nextPosition = closestIndex
        if (forwardDirection && overlayScrollVertically) {
            nextPosition = closestIndex + 1
            if (nextPosition < itemCount) {
                return nextPosition
            }
        }
        if (!forwardDirection && overlayScrollVertically) {
            nextPosition = closestIndex - 1
            if (nextPosition >= 0) {
                return nextPosition
            }
        }
        return closestIndex
    }

    /**
     * 查找Container Child view的最靠近中间的view的position
     */
    private fun findClosestChildViewIndex(): Int {
        try {
            // Each missing piece becomes an exception so that the single catch logs it and the
            // method falls back to -1.
            val layoutManager = viewPager2?.recyclerViewImpl?.layoutManager ?: throw RuntimeException("layoutManager not found")
            val orientationHelper = getOrientationHelper(layoutManager)
                ?: throw RuntimeException("orientationHelper = null")
            return findCenterViewIndex(layoutManager, orientationHelper)
        } catch (e: Exception) {
            Log.e(TAG, "findClosestChildViewIndex", e)
        }
        return -1
    }

    /**
     * 查找离中间位置最近的View的position
     */
    private fun findCenterViewIndex(
        lm: RecyclerView.LayoutManager,
        helper: OrientationHelper
    ): Int {
        val childCount = lm.childCount
        if (childCount == 0) {
            return -1
        }
        val containerSpace = helper.totalSpace
        // Example: start padding 0 and total space 1000 give a centre of 500; a child starting at
        // 300 and 600 wide has its centre at 600 and a distance of 100.
        val containerCenter = helper.startAfterPadding + containerSpace / 2
        var closestChildDistance = Int.MAX_VALUE
        var closestChild: View? = null
        for (i in 0 until childCount) {
            val child = lm.getChildAt(i)
            val childStart = helper.getDecoratedStart(child)
            val childMeasurement = helper.getDecoratedMeasurement(child)
            val childCenter = childStart + childMeasurement / 2
            val childDistance = abs(childCenter - containerCenter)
            // The strict comparison keeps the first child in layout order when two children are
            // equally far away.
            if (childDistance < closestChildDistance) {
                closestChildDistance = childDistance
                closestChild = child
            }
        }
        if (closestChild != null) {
            // Converts the chosen child view into its adapter position.
            return lm.getPosition(closestChild)
        }
        return -1
    }

    /**
     * return OrientationHelper depending on Layout Manager's orientation
     * @return `OrientationHelper`
     */
    private fun getOrientationHelper(lm: RecyclerView.LayoutManager): OrientationHelper? {
        return when {
            // Vertical is tried first, so a layout manager that scrolls both ways gets the
            // vertical helper; one that scrolls neither way gives null, and the caller then
            // throws.
            lm.canScrollVertically() -> {
                getVerticalHelper(lm)
            }
            lm.canScrollHorizontally() -> {
                getHorizontalHelper(lm)
            }
            else -> null
        }
    }

    private fun getVerticalHelper(lm: RecyclerView.LayoutManager): OrientationHelper? {
        // The identity check rebuilds the cached helper whenever a different layout manager
        // instance is passed in.
        if (verticalHelper == null || verticalHelper?.getLayoutManager() !== lm) verticalHelper =
            OrientationHelper.createVerticalHelper(lm)
        return verticalHelper
    }

    private fun getHorizontalHelper(lm: RecyclerView.LayoutManager): OrientationHelper? {
        if (horizontalHelper == null || horizontalHelper?.getLayoutManager() !== lm) horizontalHelper =
            OrientationHelper.createHorizontalHelper(lm)
        return horizontalHelper
    }

    companion object {
        private const val TAG = "Keyguard-Editor-VerticalScrollHelper"

        /**
         * Shared by all instances through the companion object; setInScroll only stores the value.
         */
        private var inScroll = false
        fun setInScroll(inScroll: Boolean) {
            ScrollHelper.inScroll = inScroll
        }
    }
}
