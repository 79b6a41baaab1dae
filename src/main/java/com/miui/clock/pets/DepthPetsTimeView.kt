/*
 * Lays out and tints a clock view made of four image digits, a dot, a weekday label over a
 * background image and a month label, all positioned in code inside a ConstraintLayout.
 * onFinishInflate looks up the child views by id and must run first, because the later methods
 * dereference them with !!. setClockInfo stores the style info, rebuilds every child's constraints
 * through updateViewsLayoutParams, then tints everything through updateColor. updateTime picks the
 * digit drawables, fills the weekday and month text and sets the accessibility descriptions.
 * switchWeekAndMonthVisible is shared state, recording whether the weekday and month labels
 * currently hold each other's place and colors.
 */
package com.miui.clock.pets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.miui.clock.module.ClockStyleInfo
import com.miui.clock.utils.DateFormatUtils
import com.miui.clock.utils.DeviceConfig
import java.text.SimpleDateFormat
import java.util.Locale
import miuix.pickerwidget.date.Calendar
import miuix.pickerwidget.date.DateUtils

/**
 * Open so that subclasses can override the init steps and updateViewsLayoutParams to place the
 * same children differently.
 */
open class DepthPetsTimeView : ConstraintLayout {

    /**
     * Vertical anchor for the left hour digit in initTime; the other digits hang off that digit.
     */
    protected var clockSpace: Space? = null

    private var guidelineV50: Guideline? = null
    var weekBottom: ImageView? = null
    var weekToday: TextView? = null
    var timeDot: ImageView? = null
    var timeHourLeft: ImageView? = null
    var timeHourRight: ImageView? = null
    var timeMinuteLeft: ImageView? = null
    var timeMinuteRight: ImageView? = null
    /**
     * True while weekToday and mMonth hold each other's layout params, visibility and color roles;
     * set and cleared only by switchWeekAndMonth.
     */
    private var switchWeekAndMonthVisible = false
    /**
     * Holds the current colors; updateColor writes into it, and switchWeekAndMonth and updateTime
     * read from it.
     */
    var mInfo: DepthPetsClockBaseInfo? = null
    var mMonth: TextView? = null
    protected var mTimeDesc: ConstraintLayout? = null

    companion object {
    }

    /**
     * The context is forced non-null with !!, so a null context throws at construction.
     */
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, set: AttributeSet?) : super(context!!, set) {}
    constructor(context: Context?, set: AttributeSet?, defStyleAttr: Int) : super(
        context!!, set, defStyleAttr
    ) {
    }

    fun setClockInfo(info: ClockStyleInfo?) {
        Log.d("PetHourClockAodView", "change doodle clock base view")
        // Precondition: info must be a non-null DepthPetsClockBaseInfo, otherwise the cast throws.
        mInfo = (info as DepthPetsClockBaseInfo)
        // Layout runs before coloring because it ends in switchWeekAndMonth, which sets the flag
        // that updateColor reads to choose each label's color.
        updateViewsLayoutParams()
        updateColor(info.currentPrimaryColor, info.currentSecondaryColor)
    }

    /**
     * switchWeekAndMonth must stay last, since it swaps the params that initWeek and initDate have
     * just filled in.
     */
    open fun updateViewsLayoutParams() {
        initWeek()
        initTime()
        initDate()
        switchWeekAndMonth()
    }

    /**
     * Pins the month label to this view's top-left corner with wrap-content size.
     */
    protected open fun initDate() {
        val layoutParams =
            mMonth!!.layoutParams as LayoutParams
        layoutParams.width = -2
        layoutParams.height = -2
        // The bottom and right constraints are cleared because a swap may have handed this label
        // the weekday's params object, which still carries constraints to weekBottom.
        layoutParams.bottomToBottom = -1
        layoutParams.rightToRight = -1
        layoutParams.topToTop = id
        layoutParams.leftToLeft = id
        layoutParams.setMargins(
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_date_margin_left),
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_date_margin_top), 0, 0
        )
        // The dimension is applied as raw pixels, not scaled sp.
        mMonth!!.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_date_text_size).toFloat()
        )
        mMonth!!.layoutParams = layoutParams
    }

    fun updateColor(currentPrimaryColor: Int, currentSecondaryColor: Int) {
        Log.d(
            "PetHourClockAodView",
            "updateColor it.currentSecondaryColor " + mInfo?.currentSecondaryColor +
                    "  currentPrimaryColor  " + mInfo?.currentPrimaryColor + this
        )
        // Stores the colors so that a later switchWeekAndMonth or updateTime uses the same pair.
        mInfo?.apply {
            this.currentPrimaryColor = currentPrimaryColor
        }

        mInfo?.apply {
            this.currentSecondaryColor = currentSecondaryColor
        }

        timeDot?.let {
            val background = it.drawable
            background?.setTint(currentSecondaryColor)
        }

        // In the swapped state the label roles trade colors: the weekday takes the secondary color
        // and the month the primary.
        if (switchWeekAndMonthVisible) {
            weekToday?.setTextColor(currentSecondaryColor)
            mMonth!!.setTextColor(currentPrimaryColor)
        } else {
            weekToday?.setTextColor(currentPrimaryColor)
            mMonth!!.setTextColor(currentSecondaryColor)
        }

        timeHourLeft?.let {
            val background = it.drawable
            background?.setTint(currentPrimaryColor)
        }

        timeHourRight?.let {
            val background = it.drawable
            background?.setTint(currentPrimaryColor)
        }

        timeMinuteLeft?.let {
            val background = it.drawable
            background?.setTint(currentPrimaryColor)
        }

        timeMinuteRight?.let {
            val background = it.drawable
            background?.setTint(currentPrimaryColor)
        }

        timeHourLeft?.let {
            it.setImageDrawable(it.drawable)
        }

        timeHourRight?.let {
            it.setImageDrawable(it.drawable)
        }

        timeMinuteLeft?.let {
            it.setImageDrawable(it.drawable)
        }

        timeMinuteRight?.let {
            it.setImageDrawable(it.drawable)
        }

        // A fresh background drawable is loaded on each call and tinted with the primary color.
        val drawable =
            context.getDrawable(com.miui.clock.R.drawable.miui_depth_pets_week_bottom)
        drawable?.setTint(currentPrimaryColor)
        weekBottom?.setImageDrawable(drawable)

        timeDot?.let {
            it.setImageDrawable(it.drawable)
        }

        invalidate()
    }

    /**
     * Pins the background image to this view's top-left corner. The weekday text is centered on it
     * horizontally, because its left and right edges are both tied to weekBottom, and its top is
     * aligned with the image's top.
     */
    protected open fun initWeek() {
        val layoutParams =
            weekBottom!!.layoutParams as LayoutParams
        layoutParams.topToTop = id
        layoutParams.leftToLeft = id
        layoutParams.rightToRight = -1
        layoutParams.bottomToBottom = -1
        layoutParams.width =
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_week_bottom_width)
        layoutParams.height =
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_week_bottom_height)
        layoutParams.setMargins(
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_week_margin_left),
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_week_margin_top), 0, 0
        )
        val layoutParams2 =
            weekToday!!.layoutParams as LayoutParams
        layoutParams2.width = -2
        layoutParams2.height = -2
        layoutParams2.bottomToBottom = -1
        layoutParams2.topToTop = weekBottom!!.id
        layoutParams2.leftToLeft = weekBottom!!.id
        layoutParams2.rightToRight = weekBottom!!.id
        layoutParams2.setMargins(0, 0, 0, 0)
        weekToday!!.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_week_text_size).toFloat()
        )
        weekBottom!!.layoutParams = layoutParams
        weekToday!!.layoutParams = layoutParams2
    }

    protected fun getDimen(id: Int): Int {
        return DeviceConfig.getDimen(id, context)
    }

    /**
     * Chains the digits from the left hour digit. The right hour digit and the left minute digit
     * are offset from it by margins. The right minute digit takes its horizontal position from the
     * left minute digit but its vertical position from this view. The dot is placed independently
     * against this view.
     */
    protected open fun initTime() {
        val dotLayoutParams = timeDot!!.layoutParams as LayoutParams
        val layoutParamsHourLeft =
            timeHourLeft!!.layoutParams as LayoutParams
        val layoutParamsHourRight =
            timeHourRight!!.layoutParams as LayoutParams
        val layoutParamsMinuteLeft =
            timeMinuteLeft!!.layoutParams as LayoutParams
        val layoutParamsMinuteRight =
            timeMinuteRight!!.layoutParams as LayoutParams
        val timeWidth = getDimen(com.miui.clock.R.dimen.miui_depth_pets_time_width)
        val timeHeight = getDimen(com.miui.clock.R.dimen.miui_depth_pets_time_height)
        dotLayoutParams.leftToLeft = id
        dotLayoutParams.topToTop = id
        dotLayoutParams.width =
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_dot_width)
        dotLayoutParams.height =
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_dot_height)
        dotLayoutParams.setMargins(
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_dot_margin_left),
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_dot_margin_top), 0, 0
        )

        layoutParamsHourLeft.leftToLeft = id
        layoutParamsHourLeft.topToTop = clockSpace!!.id
        layoutParamsHourLeft.width = timeWidth
        layoutParamsHourLeft.height = timeHeight
        layoutParamsHourLeft.setMargins(0, 0, 0, 0)

        layoutParamsHourRight.leftToLeft = timeHourLeft!!.id
        layoutParamsHourRight.topToTop = timeHourLeft!!.id
        layoutParamsHourRight.width = timeWidth
        layoutParamsHourRight.height = timeHeight
        layoutParamsHourRight.setMargins(
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_hour_right_margin_left), 0, 0, 0
        )

        layoutParamsMinuteLeft.leftToLeft = timeHourLeft!!.id
        layoutParamsMinuteLeft.topToTop = timeHourLeft!!.id
        layoutParamsMinuteLeft.width = timeWidth
        layoutParamsMinuteLeft.height = timeHeight
        layoutParamsMinuteLeft.setMargins(
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_minute_margin_left),
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_minute_left_margin_top), 0, 0
        )

        layoutParamsMinuteRight.leftToLeft = timeMinuteLeft!!.id
        // This top constraint uses the parent rather than a digit, so its vertical place depends
        // only on its own top margin.
        layoutParamsMinuteRight.topToTop = id
        layoutParamsMinuteRight.width = timeWidth
        layoutParamsMinuteRight.height = timeHeight
        layoutParamsMinuteRight.setMargins(
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_minute_right_margin_left),
            getDimen(com.miui.clock.R.dimen.miui_depth_pets_minute_right_margin_top), 0, 0
        )
        // The edited params take effect only when they are assigned back here.
        timeDot!!.layoutParams = dotLayoutParams
        timeHourRight!!.layoutParams = layoutParamsHourRight
        timeHourLeft!!.layoutParams = layoutParamsHourLeft
        timeMinuteLeft!!.layoutParams = layoutParamsMinuteLeft
        timeMinuteRight!!.layoutParams = layoutParamsMinuteRight
    }

    /**
     * The dot starts tinted white until the first updateColor applies the style colors.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        Log.d("PetHourClockAodView", "onFinishInflate$this")
        guidelineV50 = findViewById(com.miui.clock.R.id.guideline)
        clockSpace = findViewById(com.miui.clock.R.id.clock_space)
        weekToday = findViewById(com.miui.clock.R.id.week)
        timeDot = findViewById(com.miui.clock.R.id.time_dot)
        timeHourLeft = findViewById(com.miui.clock.R.id.time_hour)
        timeHourRight = findViewById(com.miui.clock.R.id.time_hour_right)
        timeMinuteLeft = findViewById(com.miui.clock.R.id.time_minute)
        timeMinuteRight = findViewById(com.miui.clock.R.id.time_minute_right)
        mMonth = findViewById(com.miui.clock.R.id.month)
        mTimeDesc = findViewById(com.miui.clock.R.id.time_desc)
        weekBottom = findViewById(com.miui.clock.R.id.week_todayis)
        val weekBottomDrawable =
            context.getDrawable(com.miui.clock.R.drawable.miui_depth_pets_week_bottom)
        weekBottom?.setImageDrawable(weekBottomDrawable)
        val dot = context.getDrawable(com.miui.clock.R.drawable.miui_depth_pets_dot)
        dot?.setTint(Color.WHITE)
        timeDot!!.setImageDrawable(dot)
    }

    /**
     * First undoes any earlier swap, restoring only visibility and colors. Positions need no undo
     * here because initWeek and initDate rebuild both params objects just before this call in
     * updateViewsLayoutParams.
     */
    private fun switchWeekAndMonth() {
        val language = Locale.getDefault().language
        // Week and month swap places for every language except zh, en and de
        val shouldSwitch = when (language) {
            "zh", "en", "de" -> false
            else -> true
        }
        if (switchWeekAndMonthVisible) {
            val visibility = mMonth!!.visibility
            mMonth!!.visibility = weekToday!!.visibility

            weekToday!!.visibility = visibility
            mInfo?.apply {
                weekToday?.setTextColor(this.currentPrimaryColor)
                mMonth!!.setTextColor(this.currentSecondaryColor)
            }
            switchWeekAndMonthVisible = false
        }
        // For example, with the language "fr" the weekday label takes the month's params and
        // visibility and the secondary color, while the month takes the weekday's params and the
        // primary color.
        if (shouldSwitch) {
            val layoutParams = weekToday!!.layoutParams as LayoutParams
            val layoutParams2 = mMonth!!.layoutParams as LayoutParams
            mInfo?.apply {
                weekToday?.setTextColor(this.currentSecondaryColor)
                mMonth!!.setTextColor(this.currentPrimaryColor)
            }
            val visibility = mMonth!!.visibility
            mMonth!!.visibility = weekToday!!.visibility

            weekToday!!.visibility = visibility
            switchWeekAndMonthVisible = true
            // Swapping the params objects moves each label into the other's slot without changing
            // any constraint.
            weekToday!!.layoutParams = layoutParams2
            mMonth!!.layoutParams = layoutParams
        }
    }

    /**
     * curTime must be non-null; the bare !! throws otherwise.
     */
    fun updateTime(is24h: Boolean, curTime: Calendar?) {
        curTime!!
        // Calendar fields: 20 is the minute, 18 the hour of day
        val minutes = curTime[20]
        var hour = curTime[18]
        // 12-hour conversion: 13 becomes 1, and both 0 and 12 become 12.
        if (!is24h) {
            hour %= 12
            if (hour == 0) {
                hour = 12
            }
        }
        // Splits each value into tens and units, e.g. 09:45 gives 0, 9, 4, 5. Hour tens never
        // exceed 2 and minute tens never exceed 5.
        val timeIndexHourLeft = hour / 10
        val timeIndexHourRight = hour % 10
        val timeIndexMinuteLeft = minutes / 10
        val timeIndexMinuteRight = minutes % 10
        // Falls back to white when no style info has been set yet.
        val textColor = mInfo?.currentPrimaryColor ?: Color.WHITE
        weekToday!!.text = curTime.format(
            context,
            context.getString(com.miui.clock.R.string.classic_calendar_day_of_week_format)
        )

        // Each digit gets its own newly loaded drawable, so tinting one does not affect the
        // others.
        DepthPetsStyle.apply {
            val hourLeft = context.getDrawable(mTimeHourLeftResource[timeIndexHourLeft])
            val hourRight = context.getDrawable(mTimeHourRightResource[timeIndexHourRight])
            hourLeft?.setTint(textColor)
            hourRight?.setTint(textColor)
            timeHourLeft!!.setImageDrawable(hourLeft)
            timeHourRight!!.setImageDrawable(hourRight)

            val minuteLeft = context.getDrawable(mTimeMinuteLeftResource[timeIndexMinuteLeft])
            minuteLeft?.setTint(textColor)
            timeMinuteLeft!!.setImageDrawable(minuteLeft)

            val minuteRight = context.getDrawable(mTimeMinuteRightResource[timeIndexMinuteRight])
            minuteRight?.setTint(textColor)
            timeMinuteRight!!.setImageDrawable(minuteRight)
        }

        if (mMonth != null) {
            // The text is upper-cased with Locale.ROOT, so casing does not follow the device
            // language's rules. The content description below uses the same pattern but formats
            // curTime and keeps the original case.
            mMonth!!.text = DateFormatUtils.formatTime(
                resources.getString(com.miui.clock.R.string.miui_depth_pets_moth_format)
            ).uppercase(Locale.ROOT)
        }

        if (mMonth != null) {
            mMonth!!.contentDescription = curTime.format(
                context,
                context.getString(com.miui.clock.R.string.miui_depth_pets_moth_format)
            )
        }
        // Only the 24-hour choice changes the flags; the description is built from
        // System.currentTimeMillis(), not from curTime.
        val flags = if (is24h) 32 else 16
        mTimeDesc!!.contentDescription =
            DateUtils.formatDateTime(context, System.currentTimeMillis(), 76 or flags or 0)
        // A new formatter is built on each call, using the default locale.
        val dayOfWeek =
            SimpleDateFormat(resources.getString(com.miui.clock.R.string.format_full_day_of_week))
        weekToday!!.contentDescription = dayOfWeek.format(curTime.timeInMillis)
    }
}
