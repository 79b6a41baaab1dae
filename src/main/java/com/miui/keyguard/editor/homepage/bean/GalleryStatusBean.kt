/*
 * Nullable gallery status fields with defaults; @Keep stops code shrinkers removing or renaming
 * them.
 */
package com.miui.keyguard.editor.homepage.bean

import androidx.annotation.Keep

@Keep
data class GalleryStatusBean(
    var isAgreePrivacy: Boolean? = false,
    var loopType: Int? = -1,
    var isCallGallery: Boolean? = false,
    var activityAction: String? = ""
)
