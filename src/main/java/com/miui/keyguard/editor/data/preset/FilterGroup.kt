/*
 * Bundles the color presets offered under one filter effect with a title resource and a support
 * flag that the templates set from device capability; isSupport just reads support.
 */
package com.miui.keyguard.editor.data.preset

/**
 * 表示一个滤镜组，包含多种预设颜色
 */
class FilterGroup(
    //当前滤镜组ID
    val filterId: Int,
    //标题ID
    titleRes: Int,
    //预设颜色集合
    val colorData: Array<FilterColor>,
    //是否支持更换颜色
    private val supportMutableColor: Boolean = true,
    //是否支持当前颜色集合
    var support: Boolean = true,
) {
    val titleResId: Int = titleRes

    val isSupport: Boolean
        get() = support

    /**
     * Only the id, the title and the colors (compared element by element) count. support and
     * supportMutableColor are ignored, so two groups that differ only in device support still
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FilterGroup

        if (filterId != other.filterId) return false
        if (titleResId != other.titleResId) return false
        if (!colorData.contentEquals(other.colorData)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = filterId
        result = 31 * result + titleResId
        result = 31 * result + colorData.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "FilterGroup(filterId=$filterId, titleResId=$titleResId, colorData=${colorData.contentToString()}, supportMutableColor=$supportMutableColor, isSupport=$isSupport)"
    }
}
