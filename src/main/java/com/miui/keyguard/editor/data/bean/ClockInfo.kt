package com.miui.keyguard.editor.data.bean

/**
 * The clock part of a template, read from and written to the template JSON with Gson.
 */
data class ClockInfo(
    var templateId: String = "",
    var style: Int = 0,
    var clockEffect: Int = 0,
    var primaryColor: Int = 0,
    var secondaryColor: Int = 0,
    var isAutoPrimaryColor: Boolean = false,
    var isAutoSecondaryColor: Boolean = false,
    var blendColor: Int = 0,
    var secondaryBlendColor: Int = 0,
    var clockWeight: Int = 0,
    var classicLine1: Int = 0,
    var classicLine2: Int = 0,
    var classicLine3: Int = 0,
    var classicLine4: Int = 0,
    var classicLine5: Int = 0,
    var classicSignature: String? = null,
    var signatureLine1: String? = null,
    var signatureLine2: String? = null,
    var signatureLine3: String? = null,
    var primaryFontColorPanelId: Int = 0,
    var secondaryFontColorPanelId: Int = 0,
    var primaryColorValueInfo: ColorValueInfo? = null,
    var secondaryColorValueInfo: ColorValueInfo? = null,
    var isDiffHourMinuteColor: Boolean = false,
    var enableDiffusion: Boolean = false,
    var isDarkClockArea: Boolean = false,
    var extraFlag: Int? = null
)
