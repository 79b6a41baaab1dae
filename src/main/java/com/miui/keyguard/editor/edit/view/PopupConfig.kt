package com.miui.keyguard.editor.edit.view

/**
 * Placement settings for PopupLayerView. Every property is read-only outside this class.
 */
class PopupConfig {
    var bottomMargin = 0
        private set
    var fixedGap: Int? = null
        private set
    var verticalGravity: Gravity? = null
        private set
    var verticalOffset = 0
        private set
    var horizontalGravity: Gravity? = null
        private set
    var horizontalOffset = 0
        private set
}
