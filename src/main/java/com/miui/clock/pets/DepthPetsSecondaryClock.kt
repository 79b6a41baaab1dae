/*
 * Secondary pets clock built around a single DepthPetsTimeView that holds month and week text.
 * Inflation finds that view and sizes it. Setting style info passes the info down and refreshes
 * the time. Palette updates from the base class reach the view through updateClockColor, and blend
 * updates apply blur and color effects to its month and week children. The time view is assigned
 * in onFinishInflate, and several overrides dereference it with !!, so they must run after
 * inflation.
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

class DepthPetsSecondaryClock(
    context: Context, attrs: AttributeSet?
) : DepthPetsClockBase(
    context, attrs
) {

    private var mTimeView: DepthPetsTimeView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout must contain a DepthPetsTimeView with id clock_time, or this cast throws.
        mTimeView = findViewById<View>(R.id.clock_time) as DepthPetsTimeView

        updateViewsLayoutParams()
    }

    override fun setClockStyleInfo(clockStyleInfo: ClockStyleInfo?) {
        super.setClockStyleInfo(clockStyleInfo)
        // super stores mInfo and clears effects first; after that the time view gets the info and
        // the time is redrawn.
        mTimeView?.setClockInfo(clockStyleInfo)
        updateTime()
    }

    override fun clearColorEffect(isDark: Boolean) {
        super.clearColorEffect(isDark)

        // The time view is dereferenced before the info check, so a missing time view throws even
        // when no info is set.
        val mTimeView = mTimeView!!
        val mInfo = mInfo ?: return

        // Effects are cleared on the container first, then on the month and week children.
        ClockEffectUtils.clearClockEffectsContainer(mTimeView, mInfo, isDark)
        ClockEffectUtils.clearClockEffectsView(mTimeView.mMonth, mInfo, isDark)
        ClockEffectUtils.clearClockEffectsView(mTimeView.weekToday, mInfo, isDark)
    }

    override fun getBackgroundBlurContainer(): View? {
        return mTimeView
    }

    override fun updateClockBlendColor(
        blendColor: Int,
        secondaryBlendColor: Int,
        blendMode: Int,
        alpha: Int
    ) {
        super.updateClockBlendColor(blendColor, secondaryBlendColor, blendMode, alpha)

        val info = mInfo!!
        val isAODType = ClockStyleInfo.isAODType(info.displayType)
        val isFullAODType = ClockStyleInfo.isFullAODType(info.displayType)
        // A null color config counts as light text.
        val isTextDark = paletteManager.colorConfig?.textDark == true
        val textColorTransSwapColorFilter = updateTextDark(isTextDark)
        val shadowAlpha = getTextDarkAlpha(isTextDark)
        val radius = getDimen(R.dimen.miui_magazine_c_clock_blur_radius)

        // Without a background blur container, the time view itself becomes the effect container
        // with the blur radius. Otherwise its own pass-blur is cleared and both text children blur
        // against the background container.
        if (mBackgroundBlurContainer == null) {
            Log.w("DepthPetsSecondaryClock", "updateClockBlendColor not blend background view container")
            ClockEffectUtils.setClockEffectsContainer(mTimeView, radius, mInfo, isAODType, isFullAODType)
        } else {
            MiuiBlurUtils.clearContainerPassBlur(mTimeView)
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeView?.weekToday, mBackgroundBlurContainer)
            MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeView?.mMonth, mBackgroundBlurContainer)
        }

        // Month and week get identical parameters. The color-swap flag is true only outside full
        // AOD and only when updateTextDark returned true.
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.mMonth,
            mInfo,
            !isFullAODType && textColorTransSwapColorFilter,
            secondaryBlendColor,
            info.secondaryColor,
            alpha,
            isAODType,
            isFullAODType,
            shadowAlpha
        )
        ClockEffectUtils.setClockEffectsView(
            mTimeView?.weekToday,
            mInfo,
            !isFullAODType && textColorTransSwapColorFilter,
            secondaryBlendColor,
            info.secondaryColor,
            alpha,
            isAODType,
            isFullAODType,
            shadowAlpha
        )
    }

    /**
     * The base layout runs first, then the time view's own layout, then its size and constraints.
     */
    override fun updateViewsLayoutParams() {
        super.updateViewsLayoutParams()
        mTimeView?.let {
            it.updateViewsLayoutParams()
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = getDimen(R.dimen.miui_depth_pets_height)
            layoutParams.width = getDimen(R.dimen.miui_depth_pets_width)
            // Pinning top, left and right to the parent centers the view horizontally; only the
            // top margin offsets it.
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.setMargins(0, getDimen(R.dimen.miui_depth_pets_top), 0, 0)
            // Setting the params again makes the view lay itself out anew.
            it.setLayoutParams(layoutParams)
        }
    }

    /**
     * FULL_DATE maps to the month view, FULL_WEEK to the week view and FULL_TIME to the whole time
     * view; other types go to the base class.
     */
    override fun getIClockView(type: ClockViewType?): View? {
        return when(type) {
            ClockViewType.FULL_DATE -> mTimeView?.mMonth
            ClockViewType.FULL_TIME -> mTimeView!!
            ClockViewType.FULL_WEEK -> mTimeView?.weekToday
            else -> super.getIClockView(type)
        }
    }

    /**
     * Colors are ignored until style info is set, then passed to the time view unchanged.
     */
    override fun updateClockColor(primaryColor: Int, secondaryColor: Int) {
        mInfo?.let {
            mTimeView?.updateColor(primaryColor, secondaryColor)
        }
    }

    override fun updateTime() {
        super.updateTime()
        // Runs after super.updateTime so the time view reads m24HourFormat and mCalendar as the
        // base class left them.
        mTimeView?.updateTime(m24HourFormat, mCalendar)
    }
}
