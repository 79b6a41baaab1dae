package com.miui.keyguard.editor.data.bean

/**
 * The doodle part of a doodle template.
 */
data class DoodleInfo(
    var solidColor: Int = 0,
    var autoSolidColor: Boolean = false,
    var ribbonColor1: Int = 0,
    var ribbonColor2: Int = 0,
    var primaryFontColorPanelId: Int = 0
)
