/*
 * Connects an IAodClock host to a BigTimeAodView found inside the bound view: it stores time
 * zones, style and size, then forwards update, time, icon and colour calls to that view. For size
 * 3 it also cycles the layout position through 0, 1 and 2, and every other size stays at position
 * 0.
 */
package com.miui.aod.widget

import android.content.Context
import android.view.View
import com.miui.aod.R
import com.miui.aod.common.StyleInfo
import java.util.TimeZone

class BigTimeClock(private val isDual: Boolean, private val size: Int) : IAodClock, OnClockColorChangeListener {
    private var mContext: Context? = null

    private var mStyleInfo: StyleInfo? = null
    private var mSize: Int = 3

    private var mTimeZone: TimeZone? = null
    private var mTimeZoneDual: TimeZone? = null

    /**
     * Starts at 2 so that the first step forward lands on position 0.
     */
    private var mLastPosition = 2

    private var mBigTimeAodView: BigTimeAodView? = null

    override fun setTimeZone(timeZone: TimeZone?) {
        mTimeZone = timeZone
    }

    override fun setTimeZone2(timeZone: TimeZone?) {
        mTimeZoneDual = timeZone
    }

    override fun bindView(clock: View) {
        mContext = clock.context
        mBigTimeAodView = clock.findViewById(R.id.layout_big_time)
    }

    override fun update(styleInfo: StyleInfo?, size: Int) {
        mStyleInfo = styleInfo
        mSize = size
        mBigTimeAodView?.update(styleInfo, size, isDual)
        // Resetting to 2 and stepping forward means each update lands on position 0, which is
        // applied without animation.
        mLastPosition = 2
        updateLayoutPosition(true, false)
    }

    override fun updateTime(withAnimation: Boolean) {
        // With no zone set, the device default is used, while the second zone is passed on even
        // when null.
        val tz = mTimeZone ?: TimeZone.getDefault()
        mBigTimeAodView?.updateTime(withAnimation, tz, mTimeZoneDual)
    }

    override fun handleUpdateNotificationIcons(aodView: IAodView?): Boolean {
        aodView?.let { view ->
            mBigTimeAodView?.let {
                // Returns the view's result only when both the host view and the big-time view
                // exist; otherwise the interface's default handles it.
                return it.handleUpdateNotificationIcons(view)
            }
        }
        return super.handleUpdateNotificationIcons(aodView)
    }

    override fun updateLayoutPosition(updateZeroPosition: Boolean, withAnimation: Boolean) {
        var position = 0
        if (mSize == 3) {
            // Advances only when asked to, otherwise it reapplies the last position.
            position = if (updateZeroPosition) {
                getNextPosition(mLastPosition)
            } else {
                mLastPosition
            }

            if (position != mLastPosition) {
                mLastPosition = position
            }
        }
        mBigTimeAodView?.updatePosition(position, withAnimation)
    }

    private fun getNextPosition(curPosition: Int): Int {
        val index = POSITION_ARRAY.indexOf(curPosition)
        // An unknown position is treated as the last entry, so the next position wraps to 0.
        val validIndex = if (index == -1) POSITION_ARRAY.size - 1 else index
        return POSITION_ARRAY[(validIndex + 1) % POSITION_ARRAY.size]
    }

    override fun isUpdatePositionBySelf(): Boolean = true

    override fun getLayoutResource(styleInfo: StyleInfo?): Int = R.layout.aod_clock_big_time_layout

    override fun updateClockColor(color: Int) {
        mBigTimeAodView?.updateClockColor()
    }

    companion object {
        private val POSITION_ARRAY = arrayOf(
            0,
            1,
            2,
        )
    }
}
