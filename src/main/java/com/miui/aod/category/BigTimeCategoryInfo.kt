/*
 * Describes the "big_time" clock category to the AOD layout code. Its layout hooks change the
 * LayoutParams they are given in place so the containers fill their parent, and return nothing.
 * createAodClock supplies the BigTimeClock that draws the time. The remaining overrides answer the
 * category's capability queries: it supports date and time, uses left gravity, handles the
 * notification widget layout itself, and needs no inflated notification.
 */
package com.miui.aod.category

import android.content.Context
import android.view.ViewGroup
import com.google.gson.annotations.SerializedName
import com.miui.aod.Utils
import com.miui.aod.widget.BigTimeClock
import com.miui.aod.widget.IAodClock

class BigTimeCategoryInfo : CategoryInfo("big_time") {

    /**
     * Gson reads and writes this property under the JSON key "title".
     */
    @SerializedName("title")
    var title: String = ""

    var alpha: Int = 76

    override fun dealAodContainerLayoutParam(layoutParams: ViewGroup.LayoutParams?, position: Int, context: Context?, isFullScreen: Boolean) {
        // Only position 3 is changed, and null params are ignored. Every other position keeps
        // whatever the caller already set.
        if (layoutParams != null && position == 3) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Margins are cleared only when the params carry margins, so the container reaches
            // every edge of its parent.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.setMargins(0, 0, 0, 0)
            }
        }
    }

    /**
     * Unlike dealAodContainerLayoutParam, this applies at every position.
     */
    override fun dealAodContentContainerLayoutParams(layoutParams: ViewGroup.LayoutParams?, position: Int) {
        layoutParams?.let {
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun dealClockContentContainerLayoutParams(layoutParams: ViewGroup.LayoutParams?, position: Int) {
        layoutParams?.let { it ->
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * isPreview and position are passed straight through, so the clock decides how each one looks.
     */
    override fun createAodClock(isPreview: Boolean, position: Int): IAodClock {
        return BigTimeClock(isPreview, position)
    }


    override fun supportDateAndTime(): Boolean {
        return true
    }

    override fun isLeftGravity(): Boolean {
        return true
    }

    override fun dealNotificationWidgetLayoutParams(): Boolean {
        return true
    }

    override fun needInflateNotification(): Boolean {
        return false
    }

    /**
     * The result depends only on Utils.isAodEnable for the given context, which may be null.
     */
    fun isPreviewEnable(context: Context?): Boolean {
        return Utils.isAodEnable(context)
    }

    companion object {
        const val STYLE_1 = "clock_time_style_1"
        const val STYLE_2 = "clock_time_style_2"
        const val STYLE_3 = "clock_time_style_3"
        const val STYLE_4 = "clock_time_style_4"
        const val STYLE_5 = "clock_time_style_5"
        const val STYLE_6 = "clock_time_style_6"
        const val STYLE_7 = "clock_time_style_7"
        const val STYLE_8 = "clock_time_style_8"

        /**
         * 60 * 1000 / 2 = 30000 milliseconds, that is 30 seconds.
         */
        const val UPDATE_POSITION_INTERVAL_IN_MILLIS = 60 * 1000 / 2
    }
}
