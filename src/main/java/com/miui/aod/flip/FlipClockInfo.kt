/*
 * Holds the settings for a flip clock's linkage template: a template name, colours and
 * wallpaper-darkness flags, each with a separate 180 variant, plus a style int and an
 * inverse-colour flag. Other code can read the public properties but can set them only inside the
 * class. equals, hashCode and toString cover all ten fields, including the private templateId and
 * aodPrimaryColor.
 */
package com.miui.aod.flip

class FlipClockInfo {
    private var templateId = ""

    /**
     * 主色调
     */
    var primaryColor = 0
        private set

    var primaryColor180 = 0
        private set

    /**
     * 填充色
     */
    var blendColor = 0
        private set

    var blendColor180 = 0
        private set

    /**
     * 是否是深色壁纸
     */
    var wallpaperDark = false
        private set

    var wallpaperDark180 = false
        private set

    var style = 0
        private set

    /**
     * No getter is exposed; inside the class this is read only by equals, hashCode and toString.
     */
    private var aodPrimaryColor = 0

    var needInverseColor = false
        private set

    /**
     * @return templateId 对应的模板，未知时为 SPLICING
     */
    fun getTemplate(): FlipLinkageTemplateId {
        // The match is exact and case-sensitive, so "Doodle" with a capital D, like any other
        // unlisted value, yields SPLICING.
        return when (templateId) {
            "splicing" -> FlipLinkageTemplateId.SPLICING
            "doodle" -> FlipLinkageTemplateId.Doodle
            "bubble" -> FlipLinkageTemplateId.Bubble
            "classic" -> FlipLinkageTemplateId.Classic
            "pets" -> FlipLinkageTemplateId.Pets
            "ai_pets" -> FlipLinkageTemplateId.AI_Pets
            "interactive_pets" -> FlipLinkageTemplateId.Interactive_Pets
            else -> FlipLinkageTemplateId.SPLICING
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FlipClockInfo) return false

        if (templateId != other.templateId) return false
        if (primaryColor != other.primaryColor) return false
        if (primaryColor180 != other.primaryColor180) return false
        if (blendColor != other.blendColor) return false
        if (blendColor180 != other.blendColor180) return false
        if (wallpaperDark != other.wallpaperDark) return false
        if (wallpaperDark180 != other.wallpaperDark180) return false
        if (style != other.style) return false
        if (aodPrimaryColor != other.aodPrimaryColor) return false
        if (needInverseColor != other.needInverseColor) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same ten fields that equals compares, so equal instances get equal hashes. A
        // Boolean contributes 1231 for true and 1237 for false; for example, with result 5 and a
        // true flag the step gives 31 * 5 + 1231 = 1386.
        var result = templateId.hashCode()
        result = 31 * result + primaryColor.hashCode()
        result = 31 * result + primaryColor180.hashCode()
        result = 31 * result + blendColor.hashCode()
        result = 31 * result + (blendColor180).hashCode()
        result = 31 * result + wallpaperDark.hashCode()
        result = 31 * result + wallpaperDark180.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + aodPrimaryColor.hashCode()
        result = 31 * result + needInverseColor.hashCode()
        return result
    }

    override fun toString(): String {
        // Includes the private fields too, so logged output shows templateId and aodPrimaryColor.
        return "FlipClockInfo(templateId=$templateId, primaryColor=$primaryColor, primaryColor180=$primaryColor180, blendColor=$blendColor, blendColor180=$blendColor180, wallpaperDark=$wallpaperDark, wallpaperDark180=$wallpaperDark180, style=$style, aodPrimaryColor=$aodPrimaryColor, needInverseColor=$needInverseColor)"
    }
}
