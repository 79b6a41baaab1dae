/*
 * Describes one template entry tied to a floor number: its item type, optional text resources,
 * history, preset or current config, third-party theme previews and selection flags. After
 * construction only current, thirdPartyThemePreview, isSelected and isAutoDownload can be changed
 * from outside, and itemType only from inside the class. equals, hashCode and toString all cover
 * the same thirteen constructor values.
 */
package com.miui.keyguard.editor.homepage.bean

import android.graphics.Bitmap
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig

class TemplateItemBean(
    itemType: Int,
    private val floor: Int,
    val titleRes: Int? = null,
    val descriptionRes: Int? = null,
    val history: TemplateHistoryConfig? = null,
    val preset: PresetTemplateConfig? = null,
    var current: CommonConfig? = null,
    var thirdPartyThemePreview: Bitmap? = null,
    val thirdPartyThemeHomePreview: Bitmap? = null,
    val isThirdPartyDarkMode: Boolean = false,
    var isSelected: Boolean = false,
    private val isGuessSelect: Boolean = false,
    var isAutoDownload: Boolean = false
) {

    /**
     * Copied from the constructor argument; the private setter lets outside code only read it, and
     * nothing in this class writes it again.
     */
    var itemType = itemType
        private set

    /**
     * Compares every constructor value, including the private floor and isGuessSelect; because the
     * mutable isSelected, current, thirdPartyThemePreview and isAutoDownload take part, flipping
     * isSelected on one of two equal beans makes them unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateItemBean) return false
        if (itemType != other.itemType) return false
        if (floor != other.floor) return false
        if (titleRes != other.titleRes) return false
        if (descriptionRes != other.descriptionRes) return false
        if (history != other.history) return false
        if (preset != other.preset) return false
        if (current != other.current) return false
        if (thirdPartyThemePreview != other.thirdPartyThemePreview) return false
        if (thirdPartyThemeHomePreview != other.thirdPartyThemeHomePreview) return false
        if (isThirdPartyDarkMode != other.isThirdPartyDarkMode) return false
        if (isSelected != other.isSelected) return false
        if (isGuessSelect != other.isGuessSelect) return false
        return isAutoDownload == other.isAutoDownload
    }

    /**
     * Uses the same fields as equals, so equal beans hash alike, folding each in order as 31 *
     * result + hash with null fields adding 0; for itemType 1 and floor 2 the first step gives 31
     * * 1 + 2 = 33.
     */
    override fun hashCode(): Int {
        var result = itemType.hashCode()
        result = 31 * result + floor.hashCode()
        result = 31 * result + (titleRes?.hashCode() ?: 0)
        result = 31 * result + (descriptionRes?.hashCode() ?: 0)
        result = 31 * result + (history?.hashCode() ?: 0)
        result = 31 * result + (preset?.hashCode() ?: 0)
        result = 31 * result + (current?.hashCode() ?: 0)
        result = 31 * result + (thirdPartyThemePreview?.hashCode() ?: 0)
        result = 31 * result + (thirdPartyThemeHomePreview?.hashCode() ?: 0)
        result = 31 * result + isThirdPartyDarkMode.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + isGuessSelect.hashCode()
        result = 31 * result + isAutoDownload.hashCode()
        return result
    }

    /**
     * Prints every field in constructor order, private ones included.
     */
    override fun toString(): String {
        return "TemplateItemBean(" +
                "itemType=$itemType, " +
                "floor=$floor, " +
                "titleRes=$titleRes, " +
                "descriptionRes=$descriptionRes, " +
                "history=$history, " +
                "preset=$preset, " +
                "current=$current, " +
                "thirdPartyThemePreview=$thirdPartyThemePreview, " +
                "thirdPartyThemeHomePreview=$thirdPartyThemeHomePreview, " +
                "isThirdPartyDarkMode=$isThirdPartyDarkMode, " +
                "isSelected=$isSelected, " +
                "isGuessSelect=$isGuessSelect, " +
                "isAutoDownload=$isAutoDownload)"
    }
}
