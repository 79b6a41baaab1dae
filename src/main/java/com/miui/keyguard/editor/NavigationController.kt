package com.miui.keyguard.editor

/**
 * Lets a screen toggle whether the host's apply button is enabled.
 */
interface NavigationController {
    fun setApplyButtonEnabled(enabled: Boolean)
}
