/*
 * Snaps a horizontally scrolling edit view so that the holder whose center lies nearest the view's
 * center lands on it, and animates the view frame by frame. findSnapViewHolder picks the holder,
 * calculateDistanceToFinalSnap turns it into an x offset, and CombineViewFlinger.smoothScrollBy
 * stores that distance, a duration and an interpolator, reports SETTLING, then reposts itself each
 * frame, moving the view with offsetLeftAndRight until it reports IDLE. When mMode is FLING, the
 * same runnable walks a spline phase, then a ballistic overshoot, then a cubic spring-back, all
 * through shared state fields. initSnapHelper must fill the spline tables before any spline fling
 * frame reads them. The view is held weakly, so each step quietly does nothing once it is gone.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import miuix.animation.utils.SpringInterpolator

/**
 * touchManager supplies screen density, scroll-state reporting and clamping of fling offsets.
 */
class CombineEditSnapHelper(private val combineEditViewWeak: WeakReference<CombineEditView>, private val touchManager: CombineSpringTouchManager) {

    /**
     * One flinger per helper, so starting any new scroll stops the previous one, because both
     * share this instance's state.
     */
    private val viewFling = CombineViewFlinger()

    /**
     * Returns true only when a snap animation was started; it returns false when the view or a
     * holder is missing, or when the nearest holder is already centered (zero x distance).
     */
    fun snapToTargetExistingView(): Boolean {
        val snapView = findSnapViewHolder() ?: return false
        val snapDistance = calculateDistanceToFinalSnap(snapView)
        if (snapDistance.x == 0) {
            return false
        }
        viewFling.smoothScrollBy(snapDistance.x, snapDistance.y)
        return true
    }

    /**
     * index must lie within the holder collection; a null holder or an already centered one starts
     * nothing.
     */
    fun snapToSelectView(index: Int) {
        combineEditViewWeak.get()?.getAllEditViewHolder()?.get(index)?.let {
            val snapDistance = calculateDistanceToFinalSnap(it)
            if (snapDistance.x != 0) {
                viewFling.smoothScrollBy(snapDistance.x, snapDistance.y)
            }
        }
    }

    fun stopFling() {
        viewFling.stop()
    }

    /**
     * Works on the magnitude only, so opposite velocities give the same distance.
     */
    fun getFlingDistance(velocity: Int): Double {
        return viewFling.getSplineFlingDistance(velocity)
    }

    /**
     * Linear scan comparing only horizontal centers, and ties keep the earlier holder because the
     * comparison is strict. Example: with the view center at 540, holders at 300 and 780 are both
     * 240 away, so the first one listed wins. Null holders or holders without a center are
     * skipped, and the result is null when none qualify.
     */
    fun findSnapViewHolder(): EditViewHolder? {
        val combineEditView = combineEditViewWeak.get() ?: return null
        val layoutManager = combineEditView.getAllEditViewHolder()
        val editViewCenter = combineEditView.getCenter()
        var closestDistance = Int.MAX_VALUE
        var closestHolder: EditViewHolder? = null
        for (holder in layoutManager) {
            val center = holder?.getCenter() ?: continue
            val distance = abs(center.x - editViewCenter.x)
            if (distance < closestDistance) {
                closestDistance = distance
                closestHolder = holder
            }
        }

        Log.d(TAG, "findSnapViewHolder: closestHolder viewType=${closestHolder?.viewType}")
        return closestHolder
    }

    /**
     * The result is the view center minus the holder center, so a negative x moves content left.
     * Example: view center 540, holder center 620 gives x = -80. y is always 0, and a null holder
     * or a missing view yields (0,0), which callers treat as nothing to do.
     */
    private fun calculateDistanceToFinalSnap(holder: EditViewHolder?): Point {
        val snapDistance = Point()
        val editView = combineEditViewWeak.get() ?: return snapDistance
        holder?.getCenter()?.let {
            val distanceToEnd = editView.getCenter().x - it.x
            snapDistance.set(distanceToEnd, 0)
        }
        return snapDistance
    }

    /**
     * Runnable reposted on every animation frame; SCROLL runs a timed interpolated move, FLING
     * runs the physics phases, and IDLE stops further frames.
     */
    inner class CombineViewFlinger : Runnable {
        internal var IDLE = 0
        private val SCROLL = 1
        private val FLING = 2
        private var SPLINE = 0
        private val CUBIC = 1
        private val BALLISTIC = 2

        private val mFlingFriction = ViewConfiguration.getScrollFriction()
        /**
         * Both values depend on touchManager.density, which is read once when the flinger is
         * built.
         */
        private val ppi = touchManager.density * 160.0f
        private val mPhysicalCoeff = ppi * 386.0878f * 0.84f

        /**
         * currentDx counts the pixels already applied in SCROLL mode and dx is the total, so their
         * difference is what remains.
         */
        private var currentDx = 0
        private var currentDy = 0
        private var dx = 0
        private var dy = 0
        private var startTime = 0L

        private var currentInterpolator: Interpolator? = null
        private var duration = 0

        /**
         * The fling fields below are shared by computeFlingOffset, continueWhenFinished,
         * onEdgeReached and startSpringBack; positions are absolute, and mLastFlingX keeps the
         * last applied one, so each frame moves only by the change.
         */
        internal var mCurrentPosition = 0
        internal var mMode = IDLE
        internal var mState = SPLINE

        private var mSplineDuration = 0
        private var mFinal = 0
        private var mStart = 0
        private var mVelocity = 0

        internal var mFinished = false
        private var mSplineDistance = 0
        private var mCurrVelocity = 0.0F

        internal var mLastFlingX = 0
        private var mDeceleration = 0.0F
        private var mOver = 0
        private val defaultInterpolator = SpringInterpolator(1f, 0.4f)

        /**
         * The default Int.MIN_VALUE for scrollDuration means the duration is derived from the
         * distance, and any other value is used as given. The method stops any running animation,
         * resets progress and reports SETTLING before posting the first frame.
         */
        fun smoothScrollBy(dx: Int, dy: Int, scrollDuration: Int = Int.MIN_VALUE, interpolator: Interpolator = defaultInterpolator) {
            val editView = combineEditViewWeak.get() ?: return
            stop()
            mMode = SCROLL
            mFinished = false
            startTime = AnimationUtils.currentAnimationTimeMillis()
            this.dx = dx
            this.dy = dy
            currentDx = 0
            currentDy = 0
            currentInterpolator = interpolator
            duration = if (scrollDuration == Int.MIN_VALUE) {
                computeScrollDuration(dx, dy)
            } else {
                scrollDuration
            }
            touchManager.updateScrollState(RecyclerView.SCROLL_STATE_SETTLING)
            Log.d(TAG, "smoothScrollBy: dx=$dx dy=$dy mDuration=$duration startTime=$startTime")
            postOnAnimation(editView)
        }

        /**
         * Clears only the mode and pending frames; it neither reports IDLE nor resets the scroll
         * or fling fields, so the next start must set them.
         */
        fun stop() {
            if (mMode == IDLE) {
                return
            }

            mMode = IDLE
            combineEditViewWeak.get()?.removeCallbacks(this)
        }

        /**
         * Each frame applies only the change since the previous frame, so the total movement
         * accumulates in the view's own layout offset.
         */
        override fun run() {
            val editView = combineEditViewWeak.get() ?: return
            when (mMode) {
                SCROLL -> {
                    editView.offsetLeftAndRight(computeScrollXOffset())
                    // After the frame that reaches dx, the state returns to IDLE and touchManager
                    // is told; otherwise another frame is posted.
                    if (isScrollFinish()) {
                        mMode = IDLE
                        touchManager.updateScrollState(RecyclerView.SCROLL_STATE_IDLE)
                        resetScroll()
                    } else {
                        postOnAnimation(editView)
                    }
                }

                FLING -> {
                    fun cancel() {
                        Log.d(TAG, "cancel run")
                        mMode = IDLE
                        touchManager.updateScrollState(RecyclerView.SCROLL_STATE_IDLE)
                        resetFling()
                    }
                    fun start() {
                        // The position change is negated so the view moves opposite to the fling
                        // position, and touchManager may hand back a smaller realOffset.
                        val available = -(mCurrentPosition - mLastFlingX)
                        val realOffset = touchManager.getHorizontalRealOffset(available)
                        editView.offsetLeftAndRight(realOffset)
                        Log.d(
                            TAG,
                            "run: unconsumedX=$available realOffset=$realOffset mLastFlingX=$mLastFlingX x=$mCurrentPosition mFinished=$mFinished mState=$mState"
                        )

                        mLastFlingX = mCurrentPosition
                        // A clamped offset ends the fling at once instead of pushing on past the
                        // limit.
                        if (realOffset != available) {
                            mFinished = true
                        }

                        if (!mFinished) {
                            postOnAnimation(editView)
                        } else {
                            cancel()
                        }
                    }
                    // While the current phase has time left, the view keeps moving; once it runs
                    // out, continueWhenFinished may switch to the next phase and move within this
                    // same frame.
                    if (computeFlingOffset()) {
                        start()
                    } else if (continueWhenFinished()) {
                        start()
                    } else {
                        cancel()
                    }
                }

                else -> {}
            }
        }

        /**
         * Leaves the interpolator and startTime as they are, because smoothScrollBy overwrites
         * both.
         */
        private fun resetScroll() {
            this.duration = 0

            this.dx = 0
            this.dy = 0
            currentDx = 0
            currentDy = 0
        }

        /**
         * Setting mFinished to true makes a leftover frame stop without moving the view.
         */
        internal fun resetFling() {
            this.mSplineDuration = 0
            this.mVelocity = 0
            this.mCurrVelocity = 0F
            this.mStart = 0
            this.mCurrentPosition = 0
            this.mSplineDistance = 0
            this.mFinal = 0
            this.mLastFlingX = 0
            this.mFinished = true
            this.mDeceleration = 0F
            this.mOver = 0
        }

        /**
         * Distance is friction * coeff * exp(DECELERATION_RATE / (DECELERATION_RATE - 1) *
         * ln(INFLEXION * |v| / (friction * coeff))), and zero velocity gives 0.
         */
        fun getSplineFlingDistance(velocity: Int): Double {
            val l = getSplineDeceleration(velocity)
            val decelMinusOne = DECELERATION_RATE - 1.0
            return mFlingFriction * mPhysicalCoeff * exp(DECELERATION_RATE / decelMinusOne * l)
        }

        private fun getSplineDeceleration(velocity: Int): Double {
            return ln(INFLEXION * abs(velocity.toDouble()) / (mFlingFriction * mPhysicalCoeff).toDouble())
        }

        /**
         * Compares magnitudes so negative distances work; a dx of 0 finishes on the first frame.
         */
        private fun isScrollFinish(): Boolean {
            return abs(currentDx) >= abs(dx)
        }

        /**
         * Interpolated progress is capped at 1; once elapsed time reaches duration the target
         * becomes exactly dx, which removes rounding drift. Example: dx=100, progress 0.6,
         * currentDx 45 gives target 60 and returns 15.
         */
        private fun computeScrollXOffset(): Int {
            val elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime
            var offsetX = 0
            val isNotFinish = abs(currentDx) < abs(dx)
            val xProgress = currentInterpolator!!.getInterpolation(elapsedTime.toFloat() / duration).coerceAtMost(1F)
            if (isNotFinish) {
                val targetX = if (elapsedTime < duration) Math.round(xProgress * dx).toInt() else dx
                offsetX = targetX - currentDx
            }
            currentDx += offsetX
            return offsetX
        }

        /**
         * Returns false when the fling is finished or this phase's time has passed, leaving
         * mCurrentPosition unchanged; otherwise it sets mCurrentPosition to mStart plus the phase
         * offset.
         */
        private fun computeFlingOffset(): Boolean {
            if (mFinished) {
                return false
            }

            val curTime = AnimationUtils.currentAnimationTimeMillis() - startTime
            if (curTime == 0L) {
                return duration > 0
            }
            if (curTime > duration) {
                return false
            }

            var position = 0.0

            if (mState == SPLINE) {
                // t runs from 0 to 1 over 101 samples with linear interpolation between neighbors;
                // index 100 or more pins the distance to 1 and the velocity to 0. Example: t=0.253
                // blends samples 25 and 26.
                val t = curTime.toFloat() / mSplineDuration
                val index = (100.0f * t).toInt()
                var distanceCoef = 1.0f
                var velocityCoef = 0.0f
                if (index < 100) {
                    val tInf = index / 100.0f
                    val tSup = (index + 1) / 100.0f
                    val dInf = SPLINE_POSITION[index]
                    val dSup = SPLINE_POSITION[index + 1]
                    velocityCoef = (dSup - dInf) / (tSup - tInf)
                    distanceCoef = dInf + (t - tInf) * velocityCoef
                }

                position = (distanceCoef * mSplineDistance).toDouble()
                // The slope per millisecond times 1000 gives a velocity per second.
                mCurrVelocity = velocityCoef * mSplineDistance / mSplineDuration * 1000.0f
            } else if (mState == BALLISTIC) {
                // Constant deceleration gives x = v*t + a*t²/2, with t in seconds.
                val timeSinceStart = curTime / 1000.0f
                mCurrVelocity = mVelocity.toFloat() + mDeceleration * timeSinceStart
                position = (mVelocity * timeSinceStart + mDeceleration * timeSinceStart * timeSinceStart / 2.0f).toDouble()
            } else if (mState == CUBIC) {
                // The offset sign*mOver*(3r² - 2r³) eases from 0 to mOver over the duration; r=0.5
                // gives half of mOver.
                val onScreenRatio = curTime.toFloat() / duration
                val overRatio = onScreenRatio * onScreenRatio
                val sign = Math.signum(mVelocity.toDouble()).toFloat()
                mCurrVelocity = sign * mOver * 6.0f * (-onScreenRatio + overRatio)
                position = (sign * mOver * (3.0f * overRatio - 2.0f * onScreenRatio * overRatio)).toDouble()
            }

            mCurrentPosition = mStart + Math.round(position).toInt()
            return true
        }

        private fun continueWhenFinished(): Boolean {
            if (mState == SPLINE) {
                Log.d(TAG, "continueWhenFinished: duration=$duration mSplineDuration=$mSplineDuration")
                // A spline phase cut short carries its remaining velocity into a ballistic
                // overshoot, and startTime advances so the next phase's clock starts at zero.
                if (duration < mSplineDuration) {
                    mStart = mFinal
                    mCurrentPosition = mStart
                    // Velocity when splineFlingDuration was finished
                    mVelocity = mCurrVelocity.toInt()
                    mDeceleration = getDeceleration(mVelocity)
                    startTime += duration
                    onEdgeReached()
                } else {
                    // Fling finished
                    Log.d(TAG, "SPLINE finish")
                    return false
                }
            } else if (mState == BALLISTIC) {
                startTime += duration.toLong()
                // After the overshoot, the view springs back from mFinal to mStart, where the
                // overshoot began.
                startSpringBack(mFinal, /* end */mStart, 0)
            } else if (mState == CUBIC) {
                Log.d(TAG, "CUBIC finish")
                return false
            }

            computeFlingOffset()
            return true
        }

        /**
         * The overshoot v²/(2|a|) is capped at mOver; when capped, deceleration grows so velocity
         * reaches zero exactly there. Example: v=1000 and a=-2000 give 250, and with mOver=100 a
         * becomes -5000 and the duration becomes 200 ms.
         */
        private fun onEdgeReached() {
            // The velocity is squared as a float so that large values do not overflow an Int.
            val velocitySquared = mVelocity.toFloat() * mVelocity
            var overX = (velocitySquared / (2.0f * Math.abs(mDeceleration.toDouble()))).toFloat()

            val sign = Math.signum(mVelocity.toDouble()).toFloat()
            if (overX > mOver) {
                mDeceleration = -sign * velocitySquared / (2.0f * mOver)
                overX = mOver.toFloat()
            }

            mOver = overX.toInt()
            mState = BALLISTIC
            mFinal = mStart + (if (mVelocity > 0) overX else -overX).toInt()
            duration = -(mVelocity * 1000.0f / mDeceleration).toInt()
            Log.d(TAG, "onEdgeReached: duration=$duration mSplineDuration=$mSplineDuration")
        }

        /**
         * Deceleration is a fixed 2000 against delta, and the duration is sqrt(-2*delta/a)
         * seconds. Example: start 100, end 0 gives about 316 ms, moving -100 from mStart.
         */
        private fun startSpringBack(start: Int, end: Int, velocity: Int) {
            mFinished = false
            mState = CUBIC
            mStart = start
            mCurrentPosition = start
            mFinal = end
            val delta = start - end
            mDeceleration = getDeceleration(delta)
            mVelocity = -delta // only sign is used
            mOver = Math.abs(delta)
            duration = (Math.sqrt(-2.0 * delta / mDeceleration) * 1000.0).toInt()
        }

        /**
         * The duration is BASE_DURATION*(1 + distance/container size) on the dominant axis, capped
         * at MAX_DURATION. Example: dx=540 in a view 1080 wide gives 450 ms.
         */
        private fun computeScrollDuration(dx: Int, dy: Int): Int {
            val combineEditView = combineEditViewWeak.get() ?: return 0
            val absDx = Math.abs(dx.toDouble()).toInt()
            val absDy = Math.abs(dy.toDouble()).toInt()
            val horizontal = absDx > absDy
            val delta = if (horizontal) absDx else absDy
            val containerSize = if (horizontal) combineEditView.width else combineEditView.height
            val distanceRatio = delta / containerSize.toFloat()
            return MAX_DURATION.coerceAtMost(((distanceRatio + 1) * BASE_DURATION).toInt())
        }

        private fun postOnAnimation(view: View) {
            // Removing the runnable first keeps at most one pending frame.
            view.removeCallbacks(this)
            view.postOnAnimation(this)
        }
    }

    companion object {
        private const val TAG = "CombineEditSnapHelper"
        private val DECELERATION_RATE = (ln(0.78) / ln(0.9)).toFloat()
        /**
         * Both tables stay zero until initSnapHelper runs; the 101 slots keep index+1 valid for
         * index 0 to 99.
         */
        private val SPLINE_POSITION = FloatArray(101)
        private val SPLINE_TIME = FloatArray(101)

        // Fills the spline lookup tables by bisecting the cubic curves for each sample.
        fun initSnapHelper() {
            // For each alpha i/100, bisection finds the x whose first cubic equals alpha within
            // 1e-5 and stores the second cubic there; x_min is not reset because each root lies
            // above the previous one.
            val snap_REGENERATE_RATE = 100
            val snap_START_TENSION = 0.5f
            val snap_END_TENSION = 1.0f
            val snap_P1 = snap_START_TENSION * INFLEXION
            val snap_P2 = 1.0f - snap_END_TENSION * (1.0f - INFLEXION)

            var x_min = 0.0f
            var y_min = 0.0f
            var i = 0
            while (i < snap_REGENERATE_RATE) {
                val alpha = i.toFloat() / snap_REGENERATE_RATE
                var x_max = 1.0f
                while (true) {
                    val x = x_min + (x_max - x_min) / 2.0f
                    val snap_co = 1.0f - x
                    val snap_coef = x * 3.0f * snap_co
                    val snap_cube = x * x * x
                    val snap_tx = (snap_co * snap_P1 + x * snap_P2) * snap_coef + snap_cube
                    if (abs((snap_tx - alpha).toDouble()) < .00001) {
                        SPLINE_POSITION[i] = snap_coef * (snap_co * snap_START_TENSION + x) + snap_cube
                        break
                    }
                    if (snap_tx > alpha) {
                        x_max = x
                    } else {
                        x_min = x
                    }
                }
                // The same search runs with the two cubics swapped, filling SPLINE_TIME, and y_min
                // carries over the same way.
                var y_max = 1.0f
                while (true) {
                    val dy = y_min + (y_max - y_min) / 2.0f
                    val co = 1.0f - dy
                    val coef = dy * 3.0f * co
                    val cube = dy * dy * dy
                    val dy_alpha = (co * snap_START_TENSION + dy) * coef + cube
                    if (abs((dy_alpha - alpha).toDouble()) < .00001) {
                        SPLINE_TIME[i] = coef * (co * snap_P1 + dy * snap_P2) + cube
                        break
                    }
                    if (dy_alpha > alpha) {
                        y_max = dy
                    } else {
                        y_min = dy
                    }
                }
                i++
            }
            // Both endpoints are pinned to exactly 1 so the curves end at full distance.
            SPLINE_POSITION[100] = 1.0f
            SPLINE_TIME[100] = 1.0f
        }

        /**
         * The magnitude is always 2000 and opposes the argument's sign; zero counts as
         * non-positive and gets +2000.
         */
        fun getDeceleration(velocity: Int): Float {
            return if (velocity > 0) -2000.0f else 2000.0f
        }
    }

}
