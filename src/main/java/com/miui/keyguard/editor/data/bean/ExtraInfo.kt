/*
 * Holds an optional image path and an optional loop type, both null by default.
 */
package com.miui.keyguard.editor.data.bean

data class ExtraInfo(
    var originLivePhotoImagePath: String? = null,
    var loopType: Int? = null
)
