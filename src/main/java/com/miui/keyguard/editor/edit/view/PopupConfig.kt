package com.miui.keyguard.editor.edit.view

/**
 * Placement settings for PopupLayerView: the popup sits at anchorGravity of the anchor, moved by
 * yOffset, centred in the layer. Only fixedGap may be changed outside this class.
 */
class PopupConfig(anchorGravity: Gravity = Gravity.ABOVE, yOffset: Int = 0) {
    var bottomMargin = 0
        private set
    var fixedGap: Int? = null
    var verticalGravity: Gravity? = anchorGravity
        private set
    var verticalOffset = yOffset
        private set
    var horizontalGravity: Gravity? = Gravity.CENTER_HORIZONTAL
        private set
    var horizontalOffset = 0
        private set
}
