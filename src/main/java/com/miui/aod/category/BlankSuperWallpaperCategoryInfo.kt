/*
 * Describes the "blank_super_wallpaper" category, which runs in super wallpaper mode with the
 * normal position strategy. At position 2 it fills the background image with the blank super
 * wallpaper thumbnail. It draws no notification or battery views, but it asks for time-update and
 * notification commands. Toggling the battery, notification or lunar switch first updates the base
 * class state and then broadcasts the new value, so other components learn of the change.
 */
package com.miui.aod.category

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.collection.ArrayMap
import com.miui.aod.AODApplication
import com.miui.aod.R
import com.miui.aod.components.ApplyInstanceStyleSelectPresenter
import com.miui.aod.components.view.SuperWallpaperStyleSelectView
import com.miui.aod.util.WallPaperUtils
import com.miui.aod.widget.BlankSuperWallpaperClock
import com.miui.aod.widget.IAodClock

/**
 * The category name defaults to "blank_super_wallpaper", but callers may pass another name to the
 * base class.
 */
class BlankSuperWallpaperCategoryInfo(categoryName: String = "blank_super_wallpaper") : CategoryInfo(categoryName) {
    private val TAG = "BlankSuperWallpaperCategoryInfo"

    override fun supportSuperWallpaperMode(): Boolean {
        return true
    }

    override fun usingNormalPositionStrategy(): Boolean {
        return true
    }

    /**
     * The base setup runs first, and only position 2 changes its result. A missing aod_bg_image
     * view is skipped without error.
     */
    override fun setBg(aodView: View, position: Int) {
        super.setBg(aodView, position)

        when (position) {
            2 -> {
                val aodBgImage = aodView.findViewById<ImageView>(R.id.aod_bg_image)
                aodBgImage?.let {
                    it.visibility = View.VISIBLE
                    it.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The thumbnail is fetched again on every call, and centre-crop scaling fills
                    // the view without distorting it.
                    it.setImageBitmap(WallPaperUtils.getBlankSuperWallpaperThumbnail())
                }
            }
            else -> {
            }
        }
    }

    override fun createAodClock(isPreview: Boolean, position: Int): IAodClock {
        return BlankSuperWallpaperClock()
    }

    /**
     * Returns the view's fully qualified class name as a string, not an instance.
     */
    override fun getStyleSelectViewName(): String {
        return SuperWallpaperStyleSelectView::class.java.name
    }

    /**
     * The position is ignored, so every position gets the same presenter.
     */
    override fun getStyleSelectPresenterName(position: Int): String {
        return ApplyInstanceStyleSelectPresenter::class.java.name
    }

    override fun needInflateNotification(): Boolean {
        return false
    }

    override fun needInflateBattery(context: Context?): Boolean {
        return false
    }

    override fun needSendUpdateTimeCommand(): Boolean {
        return true
    }

    /**
     * Builds a new map on each call. style_name and style_event carry the same value.
     */
    override fun getParameterForAnalytic(): MutableMap<String, Any>? {
        val paramsMap = ArrayMap<String, Any>()
        paramsMap["style_name"] = "blank_super_wallpaper"
        paramsMap["style_event"] = "blank_super_wallpaper"
        return paramsMap
    }

    override fun needSendNotificationCommand(): Boolean {
        return true
    }

    /**
     * Each broadcast uses this action and carries exactly one of the three boolean extras below.
     */
    private val RECEIVER_AOD_CONTENT_SWITCH = "miui.aod.action.AOD_CONTENT_SWITCH"
    private val EXTRA_IS_BATTERY_ON = "aod_battery_on"
    private val EXTRA_IS_NOTIFICATION_ON = "aod_notification_on"
    private val EXTRA_IS_LUNAR_ON = "aod_lunar_on"

    /**
     * super runs before the broadcast, so the base state is already updated when the new value
     * goes out.
     */
    override fun switchOnBatteryIcon(isOn: Boolean) {
        super.switchOnBatteryIcon(isOn)
        sendSwitchChangeBroadcast(EXTRA_IS_BATTERY_ON, isOn)
    }

    override fun switchOnNotificationIcon(isOn: Boolean) {
        super.switchOnNotificationIcon(isOn)
        sendSwitchChangeBroadcast(EXTRA_IS_NOTIFICATION_ON, isOn)
    }

    override fun setLunarSwitchOn(isOn: Boolean) {
        super.setLunarSwitchOn(isOn)
        sendSwitchChangeBroadcast(EXTRA_IS_LUNAR_ON, isOn)
    }

    /**
     * Each call sends a new intent holding only the one key that changed. For example, turning the
     * battery off sends aod_battery_on=false. The intent goes out through the application
     * instance, so AODApplication.sInstance must already be set.
     */
    private fun sendSwitchChangeBroadcast(key: String, value: Boolean) {
        val intent = Intent(RECEIVER_AOD_CONTENT_SWITCH)
        intent.putExtra(key, value)
        AODApplication.sInstance.sendBroadcast(intent)
    }

}
