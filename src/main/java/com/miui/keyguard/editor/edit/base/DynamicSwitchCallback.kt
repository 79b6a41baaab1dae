package com.miui.keyguard.editor.edit.base

/**
 * Hooks for hiding or showing the dynamic switch button and removing the download button.
 */
interface DynamicSwitchCallback {
    fun removeDynamicSwitchButton()
    fun showDynamicSwitchButton()

    fun removeDownloadButton()
}
