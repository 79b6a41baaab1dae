/*
 * Carries the styling of a signature's text. Only content and isAutoPrimaryColor have defaults, so
 * every other field must be passed when constructing it.
 */
package com.miui.keyguard.editor.data.bean

data class SignatureInfo(
    var templateId: String,
    var content: String = "",
    var primaryColor: Int,
    var blendColor : Int,
    var clockEffect: Int,
    var alignment: Int,
    var primaryFontColorPanelId: Int,
    var isAutoPrimaryColor: Boolean = false,
    var templateFontType: Int,
    var textSize: Float,
    var letterSpaceValue: Float,
    var lineSpaceValue: Float
)
