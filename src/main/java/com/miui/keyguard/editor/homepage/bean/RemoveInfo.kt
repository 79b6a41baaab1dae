package com.miui.keyguard.editor.homepage.bean

/**
 * The payload that asks a floor to drop the page at position.
 */
data class RemoveInfo(val position: Int)
