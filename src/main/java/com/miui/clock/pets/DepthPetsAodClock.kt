/*
 * Hosts one DepthPetsTimeView and forwards style info, time and colors to it, using the style
 * info's AOD color getters and the AOD dimensions. After inflation, onFinishInflate binds the time
 * view and lays it out. setClockStyleInfo hands the info to the time view and then refreshes the
 * time. updateColor picks a color pair and passes it through updateClockColor to the time view,
 * which only happens while the inherited mInfo is set. Layout shrinks the time view by the ratio
 * of the AOD time width to the normal time width and anchors it at the top center, and
 * getIClockView exposes its child views by type.
 */
package com.miui.clock.pets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.miui.clock.R
import com.miui.clock.module.ClockStyleInfo
import com.miui.clock.module.ClockViewType
import com.miui.clock.utils.ClockEffectUtils

class DepthPetsAodClock(
    context: Context,
    attrs: AttributeSet?
) : DepthPetsClockBase(context, attrs) {

    private var mTimeView: DepthPetsTimeView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The cast throws if R.id.clock_time is not a DepthPetsTimeView, and layout is applied
        // here because updateViewsLayoutParams skips the time view while mTimeView is still null.
        mTimeView = findViewById<View>(R.id.clock_time) as DepthPetsTimeView
        updateViewsLayoutParams()
    }

    override fun setClockStyleInfo(info: ClockStyleInfo?) {
        super.setClockStyleInfo(info)
        mTimeView?.setClockInfo(info)
        // updateTime runs after setClockInfo, so the time view already holds the new info when it
        // receives the time.
        updateTime()
    }

    override fun clearColorEffect(onlyClearBackground: Boolean) {
        super.clearColorEffect(onlyClearBackground)
        // The !! requires onFinishInflate to have run, and nothing is cleared while mInfo is null;
        // the container is cleared first, then the four digits, both week views and the dot.
        mTimeView!!.apply {
            this@DepthPetsAodClock.mInfo?.let { clockInfo ->
                ClockEffectUtils.clearClockEffectsContainer(this, clockInfo, onlyClearBackground)
                ClockEffectUtils.clearClockEffectsView(
                    timeHourLeft,
                    clockInfo,
                    onlyClearBackground
                )
                ClockEffectUtils.clearClockEffectsView(
                    timeHourRight,
                    clockInfo,
                    onlyClearBackground
                )
                ClockEffectUtils.clearClockEffectsView(
                    timeMinuteRight,
                    clockInfo,
                    onlyClearBackground
                )
                ClockEffectUtils.clearClockEffectsView(
                    timeMinuteLeft,
                    clockInfo,
                    onlyClearBackground
                )
                ClockEffectUtils.clearClockEffectsView(weekToday, clockInfo, onlyClearBackground)
                ClockEffectUtils.clearClockEffectsView(weekBottom, clockInfo, onlyClearBackground)
                ClockEffectUtils.clearClockEffectsView(timeDot, clockInfo, onlyClearBackground)
            }
        }
    }

    override fun getBackgroundBlurContainer(): View? {
        return mTimeView
    }

    override fun updateColor() {
        mInfo?.let { info ->
            if (info.getClockEffect() == 1) {
                updateClockColor(
                    info.getAodBlendColor(),
                    info.getAodSecondaryBlendColor()
                )
            } else {
                updateClockColor(
                    info.getAodPrimaryColor(),
                    info.getAodSecondaryColor()
                )
            }
        }
    }

    override fun updateClockColor(primaryColor: Int, secondaryColor: Int) {
        // Without style info, colors are dropped even when the time view exists.
        mInfo ?: return
        mTimeView?.updateColor(primaryColor, secondaryColor)
    }

    override fun updateViewsLayoutParams() {
        super.updateViewsLayoutParams()
        val layoutParams = layoutParams
        // The root height adds the AOD top margin to the AOD content height, so the time view
        // still fits after it is pushed down by that margin.
        layoutParams.height = getDimen(R.dimen.miui_depth_pets_aod_height) +
                getDimen(R.dimen.miui_depth_pets_aod_top)
        mTimeView?.let { timeView ->
            timeView.updateViewsLayoutParams()
            // The 1f makes this float division: for example, widths of 300 and 400 give 0.75,
            // where integer division would give 0.
            val scale = 1f * getDimen(R.dimen.miui_depth_pets_aod_time_width) /
                    getDimen(R.dimen.miui_depth_pets_time_width)
            // The pivot sits on the top edge at half the clock width, so scaling shrinks the view
            // toward its top center and the top margin set below stays in place.
            timeView.pivotY = 0f
            timeView.pivotX = getDimen(R.dimen.miui_depth_pets_width) / 2f
            timeView.scaleX = scale
            timeView.scaleY = scale
            val timeParams = timeView.layoutParams as ConstraintLayout.LayoutParams
            // Constraining top, left and right to the parent centers the view horizontally, and
            // the top margin offsets it down; reassigning layoutParams makes the view request a
            // new layout.
            timeParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            timeParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            timeParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            timeParams.setMargins(0, getDimen(R.dimen.miui_depth_pets_aod_top), 0, 0)
            timeView.layoutParams = timeParams
        }
    }

    override fun getIClockView(type: ClockViewType?): View? {
        // FULL_TIME uses !! and so requires inflation, while the other listed types return null
        // before it; unlisted types fall back to the base class.
        return when (type) {
            ClockViewType.FULL_TIME -> {
                mTimeView!!
            }

            ClockViewType.HOUR2 -> {
                mTimeView?.timeHourRight
            }

            ClockViewType.HOUR1 -> {
                mTimeView?.timeHourLeft
            }

            ClockViewType.FULL_WEEK -> {
                mTimeView?.weekToday
            }

            ClockViewType.FULL_DATE -> {
                mTimeView?.mMonth
            }

            else -> {
                super.getIClockView(type)
            }
        }
    }

    override fun updateTime() {
        super.updateTime()
        // The time view gets the inherited 24-hour flag and calendar only after super.updateTime
        // has run.
        mTimeView?.updateTime(m24HourFormat, mCalendar)
    }
}
