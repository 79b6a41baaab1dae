/*
 * Supplies the flip-linkage clock category. Its clock settings are parsed with Gson from the
 * file-level clockInfoString when each instance is built. The template and clock info getters read
 * that parsed object. Layout hooks make the clock and content containers fill their parent at
 * every position, replacing the wrap-content height the linkage base uses. Colour changes over
 * time are turned off.
 */
package com.miui.aod.category

import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.miui.aod.flip.FlipClockInfo
import com.miui.aod.flip.FlipLinkageTemplateId
import com.miui.aod.widget.FlipLinkageClock
import com.miui.aod.widget.IAodClock

/**
 * The default settings in JSON form, including the "classic" templateId.
 */
val DEFAULT_CLOCK_INFO = "{\"aodPrimaryColor\":0,\"blendColor\":-5526613,\"blendColor180\":-5526613,\"needInverseColor\":false,\"primaryColor\":-1,\"primaryColor180\":-1,\"style\":0,\"templateId\":\"classic\",\"wallpaperDark\":true,\"wallpaperDark180\":true}"
/**
 * A file-level variable shared by every instance. Reassigning it affects only instances created
 * afterwards.
 */
var clockInfoString = DEFAULT_CLOCK_INFO

class FlipLinkageClockCategoryInfo(categoryName: String = "Flip_Linkage") : LinkageClockCategoryInfo(categoryName) {
    /**
     * Parsed once at construction. A malformed clockInfoString makes Gson throw here.
     */
    private var clockinfo: FlipClockInfo = Gson().fromJson(clockInfoString, FlipClockInfo::class.java)

    /**
     * Evaluated on every access from the already parsed clockinfo.
     */
    val template: FlipLinkageTemplateId get() = clockinfo.getTemplate()
    val clockInfo: FlipClockInfo get() = clockinfo

    /**
     * Returns this class's own name instead of the LinkageStyleSelectView name inherited from the
     * parent.
     */
    override fun getStyleSelectViewName(): String {
        return FlipLinkageClockCategoryInfo::class.java.name
    }

    override fun createAodClock(isPreview: Boolean, position: Int): IAodClock {
        // isPreview is ignored, and only the position reaches the clock.
        return FlipLinkageClock(position)
    }

    /**
     * Overrides the parent's WRAP_CONTENT height with MATCH_PARENT for every position.
     */
    override fun dealClockContentContainerLayoutParams(layoutParams: ViewGroup.LayoutParams, position: Int) {
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun dealAodContentContainerLayoutParams(layoutParams: ViewGroup.LayoutParams, position: Int) {
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }
    override fun isChangeColorAlongTime(): Boolean {
        return false
    }

    override fun getParameterForAnalytic(): MutableMap<String, Any> {
        val paramsMap = ArrayMap<String, Any>()
        paramsMap["style_name"] = "flip_linkage"
        paramsMap["style_event"] = "flip_linkage"
        return paramsMap
    }
}
