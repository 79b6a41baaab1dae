package com.miui.keyguard.editor.edit.base

/**
 * Hooks for hiding or showing the dynamic switch button and the download button, and for setting
 * the switch's state.
 */
interface DynamicSwitchCallback {
    fun removeDynamicSwitchButton()
    fun showDynamicSwitchButton()

    fun removeDownloadButton()

    fun showDownloadButton(needAnim: Boolean) {}

    fun setClosed() {}

    fun showPlayButton() {}
}
