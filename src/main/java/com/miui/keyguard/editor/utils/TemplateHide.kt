/*
 * Decides whether to hide a template from a bit-flag filter, where each bit names a device or
 * locale condition. Bits 0x1 to 0x20 are checked in order and stop at the first one that hides.
 * Non-positive values never hide, and Int.MAX_VALUE always hides.
 */
package com.miui.keyguard.editor.utils

object TemplateHide {

    fun shouldHide(filterType: Int): Boolean {
        if (filterType <= 0) return false
        if (filterType == Int.MAX_VALUE) return true

        var shouldHide = false
        if ((filterType and 0x1) != 0) {
            shouldHide = !DeviceUtil.isGreaterChinaByRegion
        }

        if (!shouldHide && ((filterType and 0x2) != 0)) {
            shouldHide = !DeviceUtil.isChineseLanguage()
        }

        if (!shouldHide && ((filterType and 0x4) != 0)) {
            shouldHide = !DeviceUtil.isGteAndroidV || !DeviceUtil.isGteOS22
        }

        if (!shouldHide && ((filterType and 0x8) != 0)) {
            shouldHide = DeviceUtil.isGteOS22
        }

        if (!shouldHide && ((filterType and 0x10) != 0)) {
            shouldHide = !DeviceUtil.isO8
        }

        if (!shouldHide && ((filterType and 0x20) != 0)) {
            shouldHide = DeviceUtil.isLiteDevice()
        }

        // Bit 0x40 applies even when earlier bits left the template visible. For example, 0x41 in
        // Greater China on a phone still hides.
        return shouldHide || ((filterType and 0x40) != 0 && !DeviceUtil.isPad())
    }
}
