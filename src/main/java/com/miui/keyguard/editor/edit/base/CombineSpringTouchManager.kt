/*
 * Drives a horizontal drag-and-snap gesture on the weakly held CombineEditView and separates it
 * from a two-finger wallpaper scale. onTouchEventDispatch sees every event first and decides, per
 * gesture, whether this manager claims the drag or a second finger turned it into a wallpaper
 * scale. Once the drag is claimed, onTouchEvent moves the view with offsetLeftAndRight, damping
 * travel beyond what the view can take, and on release picks template 0 or 1 from the fling or
 * lets CombineEditSnapHelper settle. State changes go through updateScrollState, which refreshes
 * selectViewPosition when returning to idle.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.utils.DeviceUtil
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.utils.ViewUtil
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.min

private const val TAG = "CombineSpringTouchManager"
/**
 * Scales the cubic friction curve, so a damped offset never exceeds screen height times 0.4
 * divided by 3.
 */
private const val FRICTION_FACTOR = 0.4f

class CombineSpringTouchManager(
    private val combineEditViewWeak: WeakReference<CombineEditView>
) {

    private var initialX = 0f
    private var initialY = 0f

    internal var isWallpaperScale = false
    /**
     * Set once a move passes the slop without a wallpaper scale; from then on onTouchEvent moves
     * the view.
     */
    private var shouldConsumeTouchEventBySelf = false

    /**
     * Holds a RecyclerView.SCROLL_STATE_* value, changed only through updateScrollState; volatile
     * so other threads see the latest write.
     */
    @Volatile
    var mScrollState = RecyclerView.SCROLL_STATE_IDLE
        private set

    /** 上一次最新的相对偏移量  */
    private var lastOffsetX = 0

    /** 连续滑动的最新偏移量  */
    private var overOffsetX = 0

    /** 上一次最新的相对偏移量  */
    private var lastOffsetY = 0

    /** 已经选中的页面  */
    var selectViewPosition = 0
    /**
     * Read in init; stays 1.0 if the view was already gone.
     */
    var density = 1.0f
        private set

    /** 触发滚动的阈值  用于区分click事件和滚动事件 */
    private var touchSlop: Int = 0
    private var mScroller: OverScroller? = null
    private var mVelocityTracker: VelocityTracker? = null

    /** 触发fling的最小速度  */
    private var mMinFlingVelocity = 0

    /**  fling的最大速度  */
    private var mMaxFlingVelocity = 0

    private var onWallpaperScaleChangedListener: WallpaperScaleChangedListener? = null

    /**
     * Set by ACTION_DOWN and cleared by resetTouchFlow; moves are ignored while false.
     */
    private var startTouch = false

    /**
     * Runs before the snapHelper initializer below, as Kotlin initializes in declaration order; if
     * the view reference is already cleared, touchSlop stays 0 and the scroller and tracker stay
     * null.
     */
    init {
        combineEditViewWeak.get()?.let {
            val viewConfiguration = ViewConfiguration.get(it.context)
            // Half the platform slop, so a drag starts sooner; a scaled slop of 16 px gives 8 px.
            touchSlop = (viewConfiguration.scaledTouchSlop * 0.5).toInt()
            mScroller = OverScroller(it.context)
            mVelocityTracker = VelocityTracker.obtain()
            mMinFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity
            mMaxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
            density = it.context.resources.displayMetrics.density
        }
    }

    val snapHelper = CombineEditSnapHelper(combineEditViewWeak, this)

    private fun setWallpaperScale(isWallpaperScale: Boolean) {
        if (this.isWallpaperScale == isWallpaperScale) {
            return
        }
        this.isWallpaperScale = isWallpaperScale
        onWallpaperScaleChangedListener?.onWallpaperScaleChanged(isWallpaperScale)
    }

    fun setOnWallpaperScaleChangedListener(onWallpaperScaleChangedListener: WallpaperScaleChangedListener?) {
        this.onWallpaperScaleChangedListener = onWallpaperScaleChangedListener
    }

    fun onTouchEventDispatch(ev: MotionEvent?) {
        ev ?: return
        combineEditViewWeak.get() ?: return
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a running fling and zeroes all per-gesture offsets so the new drag starts
                // from the touch point.
                snapHelper.stopFling()
                startTouch = true
                initialX = ev.x
                initialY = ev.y
                lastOffsetX = 0
                lastOffsetY = 0
                overOffsetX = 0
                shouldConsumeTouchEventBySelf = false
                setWallpaperScale(false)
            }

            MotionEvent.ACTION_MOVE -> {
                if (!startTouch) {
                    return
                }
                val dx = ev.x - initialX
                val dy = ev.y - initialY
                // Either axis past the halved slop starts a drag, unless a second finger already
                // started wallpaper scaling.
                if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    if (!isWallpaperScale) {
                        combineEditViewWeak.get()?.requestDisallowInterceptTouchEvent(false)
                        updateScrollState(RecyclerView.SCROLL_STATE_DRAGGING)
                        shouldConsumeTouchEventBySelf = true
                    }
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Snaps first, then forces idle through updateScrollState, which asks the snap
                // helper again.
                snapHelper.snapToTargetExistingView()
                if (mScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    updateScrollState(RecyclerView.SCROLL_STATE_IDLE)
                }
            }

            // 第二根手指按下且尚未开始滑动时，进入壁纸缩放
            MotionEvent.ACTION_POINTER_2_DOWN -> {
                // A drag already claimed keeps the gesture, so a late second finger does not start
                // scaling.
                if (!shouldConsumeTouchEventBySelf) {
                    setWallpaperScale(true)
                }
            }
        }

    }

    fun isInterceptTouchEvent(): Boolean = shouldConsumeTouchEventBySelf
    fun isWallpaperScale(): Boolean = isWallpaperScale
    fun isValidTouch(): Boolean = startTouch

    /** 重置一次完整的壁纸流程  */
    fun resetTouchFlow() {
        shouldConsumeTouchEventBySelf = false
        setWallpaperScale(false)
        startTouch = false
    }

    /** 是否正在滑动或缩放壁纸 */
    fun isEditTouchEvent(): Boolean = shouldConsumeTouchEventBySelf || isWallpaperScale

    fun onTouchEvent(ev: MotionEvent?): Boolean {
        return processTouchEventHorizontal(ev)
    }


    fun snapToSelectTemplate(index: Int) {
        snapHelper.snapToSelectView(index)
    }

    /**
     * Repeats of the current state are ignored. For idle, the snap helper is asked to snap first;
     * only when that returns false is idle committed, selectViewPosition taken from the snapped
     * holder's viewType (0 if none), the template rect refreshed and the view notified. Other
     * states are committed and reported at once.
     */
    fun updateScrollState(status: Int) {
        Log.d(TAG, "updateScrollState: status=$status mScrollState=$mScrollState")
        if (status == mScrollState) {
            return
        }
        if (status == RecyclerView.SCROLL_STATE_IDLE) {
            if (!snapHelper.snapToTargetExistingView()) {
                mScrollState = RecyclerView.SCROLL_STATE_IDLE
                selectViewPosition =
                    snapHelper.findSnapViewHolder()?.viewType ?: 0
                combineEditViewWeak.get()?.let {
                    it.updateTemplateRect()
                    it.onScrollStatusChanged(status)
                }
            }
        } else {
            mScrollState = status
            combineEditViewWeak.get()?.onScrollStatusChanged(status)

        }
    }

    private fun processTouchEventHorizontal(ev: MotionEvent?): Boolean {
        ev ?: return false
        // Acts only after onTouchEventDispatch claimed the drag; otherwise returns false.
        if (shouldConsumeTouchEventBySelf) {
            // This copy is what the velocity tracker receives, and it is recycled on every exit
            // path.
            val vtev = MotionEvent.obtain(ev)
            when (ev.action) {
                MotionEvent.ACTION_MOVE -> {
                    // totalOffsetX is finger travel since ACTION_DOWN, originGap the part not yet
                    // applied, and gap how much of it the view can really move.
                    val totalOffsetX = (ev.x - initialX).toInt()
                    val originGap = totalOffsetX - lastOffsetX
                    var gap = getHorizontalRealOffset(originGap)
                    val result: Int
                    if (originGap != gap) {
                        // 可移动量与手指移动方向不一致时视为不可移动
                        if ((originGap xor gap) <= 0) {
                            gap = 0
                        }
                        // While overOffsetX equals lastOffsetX the whole finger travel is damped;
                        // at an edge where gap is 0 on a 2000 px tall screen, travel 100 gives 38
                        // px and travel 200 gives 72 px, so that move shifts 34 px.
                        val notFirstEdge = overOffsetX != lastOffsetX

                        val offsetPixel = calculateScrollableOffset(
                            if (notFirstEdge) overOffsetX + originGap - gap else totalOffsetX
                        )
                        result = if (notFirstEdge) {
                            offsetPixel - overOffsetX + gap
                        } else {
                            offsetPixel - lastOffsetX
                        }
                        // Accumulates how far applied shifts went beyond the real movable amount.
                        overOffsetX += (result - gap)
                    } else {
                        result = totalOffsetX - lastOffsetX
                    }
                    lastOffsetX += result
                    combineEditViewWeak.get()?.offsetLeftAndRight(result)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mVelocityTracker?.addMovement(vtev)
                    // Pixels per second, capped at the platform maximum fling velocity.
                    mVelocityTracker?.computeCurrentVelocity(1000, mMaxFlingVelocity.toFloat())
                    val target = combineEditViewWeak.get()
                    if (target == null) {
                        vtev.recycle()
                        return true
                    }
                    val screenSize = target.screenSize
                    val xVelocity = mVelocityTracker?.xVelocity ?: 0.0f
                    // A short predicted fling, up to a fifth of screen width (216 px on a 1080 px
                    // screen), just settles to idle; a longer one picks a template by direction.
                    if (xVelocity == 0.0f || snapHelper
                            .getFlingDistance(xVelocity.toInt()) <= screenSize.x / 5
                    ) {
                        updateScrollState(RecyclerView.SCROLL_STATE_IDLE)
                    } else {
                        // Swiping left in LTR, or right in RTL, selects template 1; the other way
                        // selects 0.
                        if (if (DeviceUtil.isRtl(target.context)) xVelocity > 0 else xVelocity < 0) {
                            this.snapToSelectTemplate(1)
                        } else {
                            this.snapToSelectTemplate(0)
                        }
                    }
                    resetScroll()
                    vtev.recycle()
                    return true
                }
            }
            // Moves and other actions only feed the tracker and stay consumed.
            mVelocityTracker?.addMovement(vtev)
            vtev.recycle()
            return true
        }
        return false
    }


    // 按屏幕高度计算阻尼后的偏移量
    fun calculateScrollableOffset(finalOffset: Int): Int {
        // Returns 0 when the view is gone; the curve is scaled by screen height, not width.
        val view = combineEditViewWeak.get() ?: return 0
        val absFinalOffset = calculateFriction(finalOffset, view.screenSize.y)
        return (absFinalOffset * FRICTION_FACTOR).toInt()
    }

    private fun resetScroll() {
        mVelocityTracker?.clear()
    }

    // 产生阻尼的方法
    private fun calculateFriction(offset: Int, maxOffset: Int): Float {
        if (maxOffset <= 0) {
            return 0f
        }
        val dir = if (offset >= 0) 1 else -1
        val offsetP = min(abs(offset.toDouble()) * 1.0f / maxOffset, 1.0).toFloat()
        return dir * (offsetP * offsetP * offsetP / 3 - offsetP * offsetP + offsetP) * maxOffset
    }

    // 视图在水平方向实际可移动的偏移量
    fun getHorizontalRealOffset(gap: Int): Int {
        // Delegates to the view and returns 0 when it is gone.
        return combineEditViewWeak.get()?.getHorizontalRealOffset(gap) ?: 0
    }


    fun interface WallpaperScaleChangedListener {
        fun onWallpaperScaleChanged(scale: Boolean)
    }

}
