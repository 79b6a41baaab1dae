/*
 * Runs a linkage clock that picks a small or large layout by size code, binds the clock view
 * container and its date and lunar text views, and refreshes them. Calls must come in order:
 * getLayoutResource stores the style info that bindView passes to the container. bindView sets the
 * context and container that updateTime, update and the other calls need. Most other methods hand
 * their work to the container.
 */
package com.miui.aod.widget

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.aod.R
import com.miui.aod.common.StyleInfo
import com.miui.aod.linkagestyle.LinkageStyleClockView
import java.util.TimeZone
import miuix.pickerwidget.date.Calendar

open class LinkageClock @kotlin.jvm.JvmOverloads constructor(
    // Size Small = 1,Large =2
    private val mSize: Int
) :ILinkageClock {
    private lateinit var mStyleInfo: StyleInfo
    private lateinit var mClockViewContainer: LinkageStyleClockView
    /**
     * Created on first use with the default time zone of that moment. updateTime resets its
     * instant on each call.
     */
    protected val mCal by lazy {
        Calendar(TimeZone.getDefault())
    }
    private var mClockDate: TextView? = null
    private var mDateLunar: TextView? = null
    private var mFnContainer: LinearLayout? = null
    private var clockContainer: View? = null
    // need context
    protected lateinit var mContext : Context

    /**
     * Only non-null style info is stored, so bindView keeps the last one given. A size of 2 picks
     * the large layout and any other value picks the small one.
     */
    override fun getLayoutResource(styleInfo: StyleInfo?): Int {
       if (styleInfo != null) {
            mStyleInfo = styleInfo
        }
        return if (mSize == DATA_SIZE_LARGE) {
            R.layout.layout_linkage_clock_large
        } else {
            R.layout.layout_linkage_clock_small
        }
    }

    override fun bindView(clock: View) {
        mContext = clock.context
        mClockViewContainer = clock.findViewById(R.id.clock_content_view)
        mFnContainer = clock.findViewById(R.id.fn_container)
        // Style info must reach the container before its bindView(mSize).
        mClockViewContainer.setStyleInfo(mStyleInfo)
        mClockViewContainer.bindView(mSize)
        mClockViewContainer.setViewGravity()
        mClockViewContainer.setSize(mSize)
        // The date and lunar views are looked up inside this sub-container. If it is missing, both
        // stay null and updateTime skips them.
        clockContainer = mClockViewContainer.findViewById(R.id.lock_screen_container)
        mClockDate = clockContainer?.findViewById(R.id.lock_screen_date)
        mDateLunar = clockContainer?.findViewById(R.id.date_lunar_calendar)
        // Applies the file-level gradientIndex, so any value set before binding takes effect here.
        mClockViewContainer.getMiuiClockView()?.setGradientIndex(gradientIndex)
    }

    override fun updateTime(is24HourFormat: Boolean) {
        mClockViewContainer.updateTime()
        // Refreshes the calendar to now before formatting, so both texts show the current date.
        mCal.timeInMillis = System.currentTimeMillis()
        mClockDate?.let {
            val templateSmall: String = AODSettings.getDateFormat(mContext, is24HourFormat, false)
            it.text = mCal.format(mContext, templateSmall)
        }
        // When lunar time is supported but the lunar switch is off, the lunar text is left as it
        // was rather than hidden.
        if (mClockViewContainer.notSupportLunarTime()) {
            mDateLunar?.visibility = View.GONE
        } else {
            if (mStyleInfo.isLunarSwitchOn(mContext)) {
                mDateLunar?.text = mCal.format(mContext, AODSettings.getDateFormat(mContext, is24HourFormat, true))
            }
        }
    }

    override fun update(styleInfo: StyleInfo?, clockType: Int) {
        // A null style leaves colour, layout and bean state untouched.
        if (styleInfo == null) {
            return
        }
        updateClockColor(mSize)
        // The new style is stored after the colour update and before the layout refresh that
        // follows.
        mStyleInfo = styleInfo
        mClockViewContainer.updateClockViewLayout(clockType)
        // 需要动态更新 bean 属性
        mClockViewContainer.updateClockBeanChange()
    }

    override fun setClockViewVisible(visible: Boolean) {
        Log.d("LinkageClock", "setClockViewVisible: $visible")
        mClockViewContainer.setClockViewVisible(visible)
    }

    override fun releaseResources() {
        // Base implementation is empty
        // Subclasses can override if needed
    }

    override fun updateClockColor(color: Int) {
        Log.d("LinkageClock", "updateClockColor: $color")
        mClockViewContainer.updateClockColor(color)
    }

    override fun getClockGravity() : Int {
        return mClockViewContainer.getClockGravity()
    }

    override fun onInflateComplete() {
        updateClockColor(mSize)
    }

    override fun preDestroyForChange() {
        // Hide the clock container before the style changes
        clockContainer?.visibility = View.GONE
    }
}
