/*
 * Hosts one DepthPetsTimeView, bound after inflation, and forwards style info, time and colors to
 * it. It also applies and clears per-view color effects. updateClockBlendColor is the main path:
 * after the base class runs, it derives AOD and full-AOD flags from the display type and dark-text
 * values from the palette. It then attaches the time view to a blur container and applies the same
 * effect to each digit, both week views and the month with the primary color, and to the dot with
 * the secondary color. clearColorEffect undoes this on the same views, and layout pins the time
 * view top-center without scaling.
 */
package com.miui.clock.pets

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.miui.clock.R
import com.miui.clock.module.ClockStyleInfo
import com.miui.clock.module.ClockViewType
import com.miui.clock.utils.ClockEffectUtils
import com.miui.clock.utils.MiuiBlurUtils

class DepthPetsClock(
    context: Context,
    attrs: AttributeSet?
) : DepthPetsClockBase(context, attrs) {

    private var mTimeView: DepthPetsTimeView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        mTimeView = findViewById<View>(R.id.clock_time) as DepthPetsTimeView
        // Layout runs here because updateViewsLayoutParams skips the time view while mTimeView is
        // null; the cast throws if the view has another type.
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
        // The !! requires inflation, and nothing is cleared while mInfo is null; it clears the
        // container and every view that updateClockBlendColor styles, including mMonth.
        mTimeView!!.apply {
            this@DepthPetsClock.mInfo?.let { clockInfo ->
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
                ClockEffectUtils.clearClockEffectsView(mMonth, clockInfo, onlyClearBackground)
            }
        }
    }

    override fun getBackgroundBlurContainer(): View? {
        return mTimeView
    }

    override fun updateClockColor(primaryColor: Int, secondaryColor: Int) {
        // Without style info, colors are dropped even when the time view exists.
        mInfo ?: return
        mTimeView?.updateColor(primaryColor, secondaryColor)
    }

    override fun updateClockBlendColor(color: Int, dotColor: Int, alpha: Int, dotAlpha: Int) {
        super.updateClockBlendColor(color, dotColor, alpha, dotAlpha)
        // Throws if no style info has been set; this local shadows the field, so every later mInfo
        // in this method reads the same non-null snapshot.
        val mInfo = mInfo!!
        val aod: Boolean = ClockStyleInfo.isAODType(mInfo.getDisplayType())
        val fullAod = ClockStyleInfo.isFullAODType(mInfo.getDisplayType())
        // A null palette color config counts as false for both the dark-text flag and its alpha.
        val textDark = updateTextDark(paletteManager.colorConfig?.textDark ?: false)
        val textDarkAlpha: Int = getTextDarkAlpha(paletteManager.colorConfig?.textDark ?: false)
        // This radius is only used on the path below that builds the time view's own effects
        // container.
        val radius = getDimen(R.dimen.miui_magazine_c_clock_blur_radius)
        // With no inherited background blur container, the time view gets its own effects
        // container; otherwise its pass-through blur is cleared first and then it is attached to
        // the existing container.
        if (mBackgroundBlurContainer == null) {
            Log.w("DepthPetsClock", "updateClockBlendColor not blend background view container")
            ClockEffectUtils.setClockEffectsContainer(mTimeView, radius, mInfo, aod, fullAod)
        } else {
            val timeViewPlaceholder = mTimeView
            MiuiBlurUtils.clearContainerPassBlur(timeViewPlaceholder)
            MiuiBlurUtils.chooseBackgroundBlurContainer(
                mTimeView,
                mBackgroundBlurContainer
            )
        }

        // Dark text applies only outside full AOD: textDark true with fullAod true passes false.
        // The digits, both week views and the month all get color, alpha and the primary color.
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.timeHourLeft,
            mInfo,
            !fullAod && textDark,
            color,
            mInfo!!.getPrimaryColor(),
            alpha,
            aod,
            fullAod,
            textDarkAlpha
        )
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.timeHourRight,
            mInfo,
            !fullAod && textDark,
            color,
            mInfo!!.getPrimaryColor(),
            alpha,
            aod,
            fullAod,
            textDarkAlpha
        )
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.timeMinuteLeft,
            mInfo,
            !fullAod && textDark,
            color,
            mInfo!!.getPrimaryColor(),
            alpha,
            aod,
            fullAod,
            textDarkAlpha
        )
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.timeMinuteRight,
            mInfo,
            !fullAod && textDark,
            color,
            mInfo!!.getPrimaryColor(),
            alpha,
            aod,
            fullAod,
            textDarkAlpha
        )
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.weekToday,
            mInfo,
            !fullAod && textDark,
            color,
            mInfo!!.getPrimaryColor(),
            alpha,
            aod,
            fullAod,
            textDarkAlpha
        )
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.weekBottom,
            mInfo,
            !fullAod && textDark,
            color,
            mInfo!!.getPrimaryColor(),
            alpha,
            aod,
            fullAod,
            textDarkAlpha
        )
        // The dot alone takes dotColor, dotAlpha and the secondary color instead of the primary
        // set.
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.timeDot,
            mInfo,
            !fullAod && textDark,
            dotColor,
            mInfo!!.getSecondaryColor(),
            dotAlpha,
            aod,
            fullAod,
            textDarkAlpha
        )
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.mMonth,
            mInfo,
            !fullAod && textDark,
            color,
            mInfo!!.getPrimaryColor(),
            alpha,
            aod,
            fullAod,
            textDarkAlpha
        )
    }

    override fun updateViewsLayoutParams() {
        super.updateViewsLayoutParams()
        mTimeView?.let { timeView ->
            timeView.updateViewsLayoutParams()
            // Unlike the AOD variant, there is no scaling or height change: the view is centered
            // on the parent and offset by the normal top margin.
            val timeParams = timeView.layoutParams as ConstraintLayout.LayoutParams
            timeParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            timeParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            timeParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            timeParams.setMargins(0, getDimen(R.dimen.miui_depth_pets_top), 0, 0)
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
