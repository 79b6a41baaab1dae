/*
 * Lays out the top block of a big-time always-on display: city, time and date text, a lunar date,
 * a battery row, a notification widget and notification icon slots. Child views are looked up in
 * onFinishInflate, so until then every field is null and each safe call does nothing. update
 * chooses visibility and spacing from the StyleInfo switches, the mode and the fold state. The
 * text setters hand their strings to BigTimeAodView.updateText. handleUpdateNotificationIcons asks
 * an IAodView to fill four icon slots and then shows or hides the overflow icon.
 */
package com.miui.aod.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.miui.aod.common.StyleInfo
import com.miui.keyguard.editor.utils.ViewUtil

import miuix.mgl.R

class BigTimeTopContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var mBigTimeDualContainer: View? = null
    private var mCityTv: TextView? = null
    private var mTimeTv: TextView? = null
    private var mDateTv: TextView? = null
    private var mDateLunarTv: TextView? = null
    private var mCityTv2: TextView? = null
    private var mTimeTv2: TextView? = null
    private var mDateTv2: TextView? = null
    private var mBatteryContainer: View? = null
    private var mNotificationWidget: View? = null
    private var mMoreIv: ImageView? = null
    private var mFirstIv: ImageView? = null
    private var mSecondIv: ImageView? = null
    private var mThirdIv: ImageView? = null
    private var mFourthIv: ImageView? = null
    private var mShowTop = false

    /**
     * A child ID that is not in the inflated layout leaves its field null, and later calls skip
     * that view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mBigTimeDualContainer = findViewById(R.id.big_time_dualtime_container)
        mCityTv = findViewById(R.id.city)
        mTimeTv = findViewById(R.id.time)
        mDateTv = findViewById(R.id.date)
        mDateLunarTv = findViewById(R.id.date_lunar)
        mCityTv2 = findViewById(R.id.city2)
        mTimeTv2 = findViewById(R.id.time2)
        mDateTv2 = findViewById(R.id.date2)
        mBatteryContainer = findViewById(R.id.battery_state_container)
        mNotificationWidget = findViewById(R.id.notification_widget)
        mFirstIv = findViewById(R.id.first_icon)
        mSecondIv = findViewById(R.id.second_icon)
        mThirdIv = findViewById(R.id.third_icon)
        mFourthIv = findViewById(R.id.fourth_icon)
        mMoreIv = findViewById(R.id.more_icon)
    }

    /**
     * Example: folded with the date switch on makes lunarOn false, so city, time and the dual
     * container show, the lunar date hides and the date's end margin is 0.
     */
    fun update(styleInfo: StyleInfo, mode: Int, folded: Boolean) {
        // Only modes 3 and 1 show the top container
        mShowTop = mode == 3 || mode == 1
        visibility = if (mShowTop) View.VISIBLE else View.GONE
        val dateAndTimeSwitchOn = styleInfo.isDateAndTimeSwitchOn
        // The lunar date is hidden whenever the view is folded, whatever the lunar switch says.
        val lunarOn: Boolean = styleInfo.isLunarSwitchOn(context) && !folded
        mCityTv?.visibility = if (folded && dateAndTimeSwitchOn) View.VISIBLE else View.GONE
        mTimeTv?.visibility = if (folded && dateAndTimeSwitchOn) View.VISIBLE else View.GONE
        mDateTv?.visibility = if (dateAndTimeSwitchOn) View.VISIBLE else View.GONE
        mDateTv2?.visibility = if (dateAndTimeSwitchOn) View.VISIBLE else View.GONE
        mDateLunarTv?.visibility = if (lunarOn) View.VISIBLE else View.GONE
        mBigTimeDualContainer?.visibility =
            if (folded && dateAndTimeSwitchOn) View.VISIBLE else View.GONE
        mBatteryContainer?.alpha = resources.getFloat(2131165459)
        mBatteryContainer?.visibility = if (styleInfo.isBatterySwitchOn) View.VISIBLE else View.GONE
        // The battery row gets a top margin only when a date or lunar line sits above it,
        // otherwise 0.
        val showDate = dateAndTimeSwitchOn || lunarOn
        mBatteryContainer?.let {
            ViewUtil.setMarginTop(
                it,
                if (showDate) resources.getDimensionPixelSize(2131165450) else 0
            )
        }
        val dateMarginEnd = resources.getDimensionPixelSize(2131165457)
        // The end margin only spaces the date from the lunar date, so it is dropped when the lunar
        // date is hidden.
        mDateTv?.let { with(ViewUtil) { it.setMarginEnd(if (lunarOn) dateMarginEnd else 0) } }
        // This is true when anything is enabled above the notification widget, so the widget's top
        // margin is 0 only when date, lunar date and battery are all off.
        val showBattery = showDate || styleInfo.isBatterySwitchOn
        mNotificationWidget?.let {
            ViewUtil.setMarginTop(
                it,
                if (showBattery) resources.getDimensionPixelSize(2131165462) else 0
            )
        }
        mNotificationWidget?.visibility =
            if (styleInfo.isNotificationSwitchOn) View.VISIBLE else View.GONE
    }

    /**
     * Each text setter does nothing if its view was not found during inflation.
     */
    fun updateCityText(text: String?) {
        mCityTv?.let {
            BigTimeAodView.updateText(
                it,
                text
            )
        }
    }

    fun updateCityText2(text: String?) {
        mCityTv2?.let {
            BigTimeAodView.updateText(
                it,
                text
            )
        }
    }

    fun updateTimeText(text: String?) {
        mTimeTv?.let {
            BigTimeAodView.updateText(
                it,
                text
            )
        }
    }

    fun updateTimeText2(text: String?) {
        mTimeTv2?.let {
            BigTimeAodView.updateText(
                it,
                text
            )
        }
    }

    fun updateDateText(text: String?) {
        mDateTv?.let {
            BigTimeAodView.updateText(
                it,
                text
            )
        }
    }

    fun updateDateText2(text: String?) {
        mDateTv2?.let {
            BigTimeAodView.updateText(
                it,
                text
            )
        }
    }

    fun updateDateLunar(text: String?) {
        mDateLunarTv?.let {
            BigTimeAodView.updateText(
                it,
                text
            )
        }
    }

    /**
     * With the panel expanded, the first and more icons swap roles and the second and fourth swap
     * roles, so slot 0 draws into the more icon. The third icon always takes slot 2.
     */
    fun handleUpdateNotificationIcons(aodView: IAodView, isPanelExpand: Boolean) {
        val firstView = if (isPanelExpand) mMoreIv else mFirstIv
        val secondView = if (isPanelExpand) mFourthIv else mSecondIv
        val fourthView = if (isPanelExpand) mSecondIv else mFourthIv
        val moreView = if (isPanelExpand) mFirstIv else mMoreIv
        aodView.bindNotificationIconView(firstView, 0)
        aodView.bindNotificationIconView(secondView, 1)
        aodView.bindNotificationIconView(mThirdIv, 2)
        aodView.bindNotificationIconView(fourthView, 3)
        // Four slots are bound, so with five or more notifications the overflow icon is shown.
        if (aodView.notificationDatas.size > 4) {
            moreView?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the overflow icon's space in the layout, so the row does not shift
            // when it toggles.
            moreView?.visibility =
                View.INVISIBLE // Use INVISIBLE rather than GONE
        }
    }
}
