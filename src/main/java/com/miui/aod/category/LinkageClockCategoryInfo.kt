/*
 * Supplies the base "Linkage" clock category, which FlipLinkageClockCategoryInfo extends. It hides
 * the background image and uses zero preview padding and top margin. It inflates neither battery
 * nor notification views. Its layout hooks give the containers full width and a height that wraps
 * their content. At positions 1, 3 and 5 they also set the gravity and, at some positions, a top
 * margin. Subclasses may replace any of these hooks.
 */
package com.miui.aod.category

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.collection.ArrayMap
import com.miui.aod.R
import com.miui.aod.components.view.LinkageStyleSelectView
import com.miui.aod.widget.IAodClock
import com.miui.aod.widget.LinkageClock

/**
 * 联动
 */
open class LinkageClockCategoryInfo(categoryName:String = "Linkage") : CategoryInfo(categoryName) {

    /**
     * The category title comes from the linkage style string resource.
     */
    override fun getTitleResId(): Int {
        return R.string.aod_custom_style_entry_type_linkage
    }

    override fun getPreviewTopPaddingResId(): Int {
        return 0
    }

    override fun getStyleSelectViewName(): String {
        return LinkageStyleSelectView::class.java.name
    }

    override fun createAodClock(isPreview: Boolean, position: Int): IAodClock {
        return LinkageClock(position)
    }

    /**
     * super is not called, so none of the base background setup runs. The image is only hidden
     * when it exists.
     */
    override fun setBg(aodView: View, position: Int) {
        val bg = aodView.findViewById<View>(R.id.aod_bg_image)
        bg?.let {
            it.visibility = View.GONE
        }
    }

    override fun getParameterForAnalytic(): MutableMap<String, Any> {
        val paramsMap = ArrayMap<String, Any>()
        paramsMap["style_name"] = "linkage"
        paramsMap["style_event"] = "linkage"
        return paramsMap
    }

    override fun dealClockContentContainerLayoutParams(layoutParams: ViewGroup.LayoutParams, position: Int) {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Position 4 is left exactly as the caller set it.
     */
    override fun dealContentLayoutParams(contentLayoutParams: ViewGroup.LayoutParams, position: Int) {
        if (position != 4) {
            contentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun dealAodContentContainerLayoutParams(layoutParams: ViewGroup.LayoutParams, position: Int) {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Only positions 1, 3 and 5 are changed. The gravity from getClockGravity() is set only when
     * the params are FrameLayout params.
     */
    override fun dealAodContainerLayoutParam(layoutParams: ViewGroup.LayoutParams?, position: Int, context: Context, isFullScreen: Boolean) {
        if (position == 1 || position == 3 || position == 5) {
            val hasLayoutParams = layoutParams is FrameLayout.LayoutParams
            if (hasLayoutParams) {
                (layoutParams as FrameLayout.LayoutParams).gravity = getClockGravity()
            }
            layoutParams?.let {
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            layoutParams?.let {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            // Position 1 gets a negative top margin equal to the linkage_top_gap dimension in
            // pixels, which pulls the container upward. Position 3 replaces the gravity set above
            // with Gravity.TOP. Position 5 keeps getClockGravity().
            if (position == 1 && hasLayoutParams) {
                (layoutParams as FrameLayout.LayoutParams).topMargin = -context.resources.getDimensionPixelSize(com.miui.aod.theme.R.dimen.linkage_top_gap)
            } else if (position == 3) {
                (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
            }
        }

    }

    /**
     * The top margin is 0 for every context, including null.
     */
    override fun getTopMargin(context: Context?): Int {
        return 0
    }

    override fun needInflateBattery(context: Context?): Boolean {
        return false
    }

    override fun needInflateNotification(): Boolean {
        return false
    }
}
